/*
 * Client-side Binder proxy for the IDynamiteLoaderV2 interface. It writes the interface token,
 * context wrapper, module id, version and a trailing extra wrapper. It then transacts with code 2
 * to create a module context or code 3 to load locally. The reply's strong binder is unwrapped as
 * an IObjectWrapper, and the reply parcel is recycled. The argument order must match the remote
 * side's reads.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelCodec;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class DynamiteLoaderV2Proxy extends BaseProxy {
	public DynamiteLoaderV2Proxy(final IBinder binder) {
		super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
	}

	public final IObjectWrapper createModuleContextV2(final IObjectWrapper contextWrapper, final String moduleId, final int moduleVersion, final IObjectWrapper extraWrapper) throws RemoteException {
		final Parcel parcel = this.obtainAndWriteInterfaceToken();
		ParcelCodec.writeStrongInterface(parcel, contextWrapper);
		parcel.writeString(moduleId);
		parcel.writeInt(moduleVersion);
		ParcelCodec.writeStrongInterface(parcel, extraWrapper);
		// Code 2 here belongs to the V2 descriptor, so it is not the same call as code 2 in
		// DynamiteLoaderProxy.
		final Parcel parcel2 = this.transactAndReadException(parcel, 2);
		final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel2.readStrongBinder());
		parcel2.recycle();
		return wrapper;
	}

	public final IObjectWrapper loadModuleLocalV2(final IObjectWrapper contextWrapper, final String moduleId, final int moduleVersion, final IObjectWrapper extraWrapper) throws RemoteException {
		final Parcel parcel = this.obtainAndWriteInterfaceToken();
		ParcelCodec.writeStrongInterface(parcel, contextWrapper);
		parcel.writeString(moduleId);
		parcel.writeInt(moduleVersion);
		ParcelCodec.writeStrongInterface(parcel, extraWrapper);
		final Parcel parcel2 = this.transactAndReadException(parcel, 3);
		final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel2.readStrongBinder());
		parcel2.recycle();
		return wrapper;
	}
}
