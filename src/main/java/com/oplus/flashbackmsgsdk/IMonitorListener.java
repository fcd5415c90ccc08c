/*
 * Binder plumbing for the listener callback. On the sending side, Proxy writes the interface
 * token, a 1/0 presence flag, the stub when present and then the reason, and sends them one-way.
 * On the receiving side, Stub.onTransact checks the token, reads the values in that same order and
 * calls onChanged.
 */
package com.oplus.flashbackmsgsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the monitor service calls with each message. onChanged is sent one-way.
 */
public interface IMonitorListener extends IInterface {
    String DESCRIPTOR = "com.oplus.flashbackmsgsdk.IMonitorListener";

    void onChanged(MessageStub messageStub, int reason) throws RemoteException;

    public static abstract class Stub extends Binder implements IMonitorListener {
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, the first code open to user methods.
         */
        static final int TRANSACTION_onChanged = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMonitorListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // In the same process the local Stub is returned directly, with no parcelling;
            // otherwise calls go through a Proxy over the remote binder.
            return localInterface instanceof IMonitorListener ? (IMonitorListener) localInterface : new Proxy(iBinder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without calling onChanged.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_onChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The flag is read before the stub and the reason after it, matching the Proxy's write
            // order.
            MessageStub stub = data.readInt() != 0 ? MessageStub.CREATOR.createFromParcel(data) : null;
            onChanged(stub, data.readInt());
            return true;
        }

        private static class Proxy implements IMonitorListener {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorListener
            public void onChanged(MessageStub messageStub, int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (messageStub != null) {
                        data.writeInt(1);
                        messageStub.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(reason);
                    // The reply parcel is null because FLAG_ONEWAY returns without waiting, so
                    // errors on the receiving side are not reported back to the caller.
                    this.mRemote.transact(TRANSACTION_onChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
