/*
 * Static helper for Binder proxies that writes an interface argument as its binder, turning a null
 * interface into a null binder.
 */
package binder;

import android.os.IInterface;
import android.os.Parcel;

/** Writes Binder interface arguments into a request parcel. */
public final class ParcelCodec {
	private ParcelCodec() {
	}

	/** Writes the interface's binder, or null for a null interface. */
	public static void writeStrongInterface(final Parcel parcel, final IInterface iface) {
		parcel.writeStrongBinder(iface == null ? null : iface.asBinder());
	}
}
