/*
 * Defines a one-method Binder callback that carries a single int result back to whoever passed it.
 * The receiving side subclasses Stub and implements onResult, while Stub.asInterface wraps a
 * remote binder in a Proxy that sends the int one-way under TRANSACTION_onResult. The pattern
 * follows IMonitorService, with the same interface-token check, the same one-shot process-wide
 * fallback through setDefaultImpl, and a no-op Default.
 */
package com.oplus.flashbackmsgsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISendCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.flashbackmsgsdk.ISendCallback";

    void onResult(int result) throws RemoteException;

    public static abstract class Stub extends Binder implements ISendCallback {
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out; a Stub living in this process is returned as is, and a remote binder
         * gets a new Proxy.
         */
        public static ISendCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(ISendCallback.DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof ISendCallback)) ? new Proxy(iBinder) : (ISendCallback) localInterface;
        }

        public static ISendCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Throws on any call once a fallback is set and returns false for null, so the fallback
         * can be set at most once per process.
         */
        public static boolean setDefaultImpl(ISendCallback iSendCallback) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iSendCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iSendCallback;
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The result code is handled first; any other code is either INTERFACE_TRANSACTION,
            // answered with the descriptor, or passed to Binder.
            if (code != TRANSACTION_onResult) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(ISendCallback.DESCRIPTOR);
                return true;
            }
            data.enforceInterface(ISendCallback.DESCRIPTOR);
            // One-way, so nothing is written to the reply after onResult returns.
            onResult(data.readInt());
            return true;
        }

        private static class Proxy implements ISendCallback {
            public static ISendCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISendCallback.DESCRIPTOR;
            }

            @Override // com.oplus.flashbackmsgsdk.ISendCallback
            public void onResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISendCallback.DESCRIPTOR);
                    data.writeInt(result);
                    // One-way send: the caller does not wait for onResult to run, and the fallback
                    // is used only if transact returns false and one is set.
                    if (this.mRemote.transact(TRANSACTION_onResult, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onResult(result);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Ignores the result and has no binder, so asBinder returns null.
     */
    public static class Default implements ISendCallback {
        @Override // com.oplus.flashbackmsgsdk.ISendCallback
        public void onResult(int result) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
