/*
 * Base for hand-written Binder proxies. A subclass gets a parcel from
 * obtainAndWriteInterfaceToken, writes its arguments, then calls transactAndReadException with a
 * transaction code. The request parcel is always recycled there. The reply goes back to the caller
 * to read and recycle, or is recycled here when the transaction or the remote exception throws.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a Binder interface: writes the interface token, sends a call with its
 * transaction code and hands back the reply once the remote side's exception, if any, is rethrown.
 */
public class BaseProxy implements IInterface {
	private final IBinder remote;
	private final String descriptor;

	protected BaseProxy(final IBinder remote, final String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/** A new request parcel that starts with the interface token. */
	protected final Parcel obtainAndWriteInterfaceToken() {
		final Parcel data = Parcel.obtain();
		data.writeInterfaceToken(descriptor);
		return data;
	}

	/** Sends the request (recycled here) with the code and returns the reply; the caller recycles it. */
	protected final Parcel transactAndReadException(final Parcel data, final int code) throws RemoteException {
		final Parcel reply = Parcel.obtain();
		try {
			// Flags 0 make this a two-way call that blocks until the reply arrives.
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}
}
