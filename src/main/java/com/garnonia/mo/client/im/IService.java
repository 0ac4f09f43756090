package com.garnonia.mo.client.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that declares no methods beyond the IInterface ones. Stub answers only the
 * interface-descriptor query and passes other codes to Binder's default handling. asInterface
 * returns the local object when the binder lives in this process, and otherwise wraps it in a
 * Proxy that only exposes the remote binder and the descriptor.
 */
public interface IService extends IInterface {

	public static abstract class Stub extends Binder implements IService {
		private static final String DESCRIPTOR = "com.garnonia.mo.client.im.IService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.garnonia.mo.client.im.IService interface,
		 * generating a proxy if needed.
		 */
		public static IService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IService))) {
				return ((IService) iin);
			}
			// A Proxy is made when no local IService is found, for example for a binder from
			// another process.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}
