/*
 * Client-side Binder proxy for the IDynamiteLoader interface. Each method obtains a parcel
 * carrying the interface token, then writes its arguments. It transacts with a fixed code and
 * reads the single strong binder in the reply as an IObjectWrapper. The write order and
 * transaction codes must match what the remote implementation reads. The reply parcel is recycled
 * after reading, and the wrapper is returned to the caller.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelCodec;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class DynamiteLoaderProxy extends BaseProxy {
	public DynamiteLoaderProxy(final IBinder binder) {
		super(binder, "com.google.android.gms.dynamite.IDynamiteLoader");
	}

	/**
	 * Transaction code 2: context wrapper, module id, version.
	 */
	public final IObjectWrapper createModuleContext(final IObjectWrapper contextWrapper, final String moduleId, final int moduleVersion) throws RemoteException {
		final Parcel parcel = this.obtainAndWriteInterfaceToken();
		ParcelCodec.writeStrongInterface(parcel, contextWrapper);
		parcel.writeString(moduleId);
		parcel.writeInt(moduleVersion);
		final Parcel parcel2 = this.transactAndReadException(parcel, 2);
		// A null binder in the reply yields a null wrapper from Stub.asInterface.
		final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel2.readStrongBinder());
		parcel2.recycle();
		return wrapper;
	}

	/**
	 * Transaction code 4, with the same argument layout as createModuleContext.
	 */
	public final IObjectWrapper loadModuleLocal(final IObjectWrapper contextWrapper, final String moduleId, final int moduleVersion) throws RemoteException {
		final Parcel parcel = this.obtainAndWriteInterfaceToken();
		ParcelCodec.writeStrongInterface(parcel, contextWrapper);
		parcel.writeString(moduleId);
		parcel.writeInt(moduleVersion);
		final Parcel parcel2 = this.transactAndReadException(parcel, 4);
		final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel2.readStrongBinder());
		parcel2.recycle();
		return wrapper;
	}

	/**
	 * Transaction code 8: the same layout as loadModuleLocal, with a second wrapper appended last.
	 */
	public final IObjectWrapper loadModuleWithLocal(
			final IObjectWrapper contextWrapper,
			final String             moduleId,
			final int                moduleVersion,
			final IObjectWrapper extraWrapper
	) throws RemoteException {
		final Parcel parcel = this.obtainAndWriteInterfaceToken();
		ParcelCodec.writeStrongInterface(parcel, contextWrapper);
		parcel.writeString(moduleId);
		parcel.writeInt(moduleVersion);
		ParcelCodec.writeStrongInterface(parcel, extraWrapper);

		final Parcel parcel2 = this.transactAndReadException(parcel, 8);
		final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel2.readStrongBinder());
		parcel2.recycle();
		return wrapper;
	}

	/**
	 * Transaction code 7: the int version slot holds the flag instead, followed by a long
	 * timestamp.
	 */
	public final IObjectWrapper loadModuleWithTimestamp(
			final IObjectWrapper contextWrapper,
			final String             moduleId,
			final boolean            flag,
			final long               timestamp
	) throws RemoteException {
		final Parcel parcel = this.obtainAndWriteInterfaceToken();
		ParcelCodec.writeStrongInterface(parcel, contextWrapper);
		parcel.writeString(moduleId);
		// The boolean goes over the wire as an int, 1 for true and 0 for false.
		parcel.writeInt(flag == true ? 1 : 0);
		parcel.writeLong(timestamp);

		final Parcel parcel2 = this.transactAndReadException(parcel, 7);
		final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel2.readStrongBinder());
		parcel2.recycle();
		return wrapper;
	}
}
