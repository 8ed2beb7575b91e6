/*
 * Defines the one-call binder interface to the billing service and the stub and proxy pair that
 * carry it across processes. A caller gets an implementation from asInterface; the proxy writes
 * the request bundle into a parcel and transacts; the stub's onTransact reads the bundle back,
 * calls the local sendBillingRequest and writes the answer. Both sides mark a null bundle with a
 * leading int 0 and a present one with 1, so writeBundle and the readInt checks must stay paired.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The Market's in-app billing interface, written by hand as its aidl compiles: one call that
 * takes a request bundle and answers with a response bundle.
 */
public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	public static abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		/**
		 * This is the only transaction code; any other code falls through to Binder's own
		 * handling.
		 */
		static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The binder itself when it lives in this process, else a proxy that calls it across.
		 */
		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_sendBillingRequest) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a parcel whose interface token is not DESCRIPTOR, which the proxy always
			// writes first.
			data.enforceInterface(DESCRIPTOR);
			Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			Bundle response = sendBillingRequest(request);
			// The reply must begin with the no-exception marker, because the proxy calls
			// readException before it reads the bundle.
			reply.writeNoException();
			writeBundle(reply, response, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			return true;
		}

		private static void writeBundle(Parcel parcel, Bundle bundle, int flags) {
			if (bundle == null) {
				parcel.writeInt(0);
			} else {
				parcel.writeInt(1);
				bundle.writeToParcel(parcel, flags);
			}
		}

		private static final class Proxy implements IMarketBillingService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public Bundle sendBillingRequest(Bundle request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeBundle(data, request, 0);
					// Blocks until the stub has filled reply; flag 0 makes this a two-way call.
					remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					// Both parcels go back to the pool on every path, including a thrown
					// RemoteException.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
