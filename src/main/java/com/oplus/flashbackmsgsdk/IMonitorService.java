/*
 * Defines a Binder interface for a monitoring service, plus the client and server code around it.
 * A caller gets an IMonitorService from Stub.asInterface, whose Proxy turns each method into a
 * Parcel tagged with DESCRIPTOR and a transaction code. The service side subclasses Stub, so
 * onTransact unpacks the same Parcel and calls the matching abstract method. Listener and callback
 * objects travel as binders and are rebuilt with their own Stub.asInterface on the receiving side.
 * Every call except isSupported is sent one-way, so only isSupported waits for and reads a reply.
 * A process-wide fallback, set once through setDefaultImpl, is used when a transaction returns
 * false, and Default is a no-op implementation.
 */
package com.oplus.flashbackmsgsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callers should treat each method as possibly remote: all of them declare RemoteException, and
 * the void ones return without waiting for the service because they are one-way.
 */
public interface IMonitorService extends IInterface {
    /**
     * Written as the interface token at the head of each request, checked by enforceInterface on
     * receipt, and returned as the answer to INTERFACE_TRANSACTION, so both processes must agree
     * on it exactly.
     */
    String DESCRIPTOR = "com.oplus.flashbackmsgsdk.IMonitorService";

    boolean isSupported() throws RemoteException;
    void registerListener(IMonitorListener iMonitorListener) throws RemoteException;

    void registerListenerWithOption(IMonitorListener iMonitorListener, Bundle bundle) throws RemoteException;

    void registerPackageListener(String packageName, IMonitorListener iMonitorListener) throws RemoteException;

    void registerTagListener(int tag, IMonitorListener iMonitorListener) throws RemoteException;

    void send(MessageStub messageStub, int buttonKey, ISendCallback iSendCallback) throws RemoteException;

    void unregisterListener(IMonitorListener iMonitorListener) throws RemoteException;

    void unregisterPackageListener(String packageName, IMonitorListener iMonitorListener) throws RemoteException;

    void unregisterTagListener(int tag, IMonitorListener iMonitorListener) throws RemoteException;

    public static abstract class Stub extends Binder implements IMonitorService {
        /**
         * Transaction codes are each method's identity on the wire and must match between Proxy
         * and onTransact in every peer. They run 1 to 9 without gaps but are not in declaration
         * order, and renumbering any of them breaks calls with a peer that still uses the old
         * numbers.
         */
        static final int TRANSACTION_isSupported = 1;
        static final int TRANSACTION_registerListener = 2;
        static final int TRANSACTION_registerListenerWithOption = 3;
        static final int TRANSACTION_registerPackageListener = 7;
        static final int TRANSACTION_registerTagListener = 5;
        static final int TRANSACTION_send = 9;
        static final int TRANSACTION_unregisterListener = 4;
        static final int TRANSACTION_unregisterPackageListener = 8;
        static final int TRANSACTION_unregisterTagListener = 6;

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR so that queryLocalInterface
            // in asInterface can hand it back directly when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it lives in this process and
         * implements IMonitorService. Otherwise it returns a new Proxy that marshals calls across
         * the binder, so each remote lookup creates a fresh Proxy.
         */
        public static IMonitorService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(IMonitorService.DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IMonitorService)) ? new Proxy(iBinder) : (IMonitorService) localInterface;
        }

        public static IMonitorService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * One-shot setter for the fallback shared by every Proxy of this interface. A second call
         * throws even when passed null, and null on the first call returns false and leaves the
         * fallback unset.
         */
        public static boolean setDefaultImpl(IMonitorService iMonitorService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iMonitorService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iMonitorService;
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor without enforceInterface.
            // Every other known code first checks the token, which throws if the caller wrote a
            // different descriptor.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_isSupported:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        boolean isSupported = isSupported();
                        // Only isSupported writes a reply: an empty exception header that the
                        // proxy's readException consumes, then the result as 1 or 0.
                        reply.writeNoException();
                        reply.writeInt(isSupported ? 1 : 0);
                        return true;
                    case TRANSACTION_registerListener:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        // One-way calls leave the reply parcel untouched, so these cases return
                        // right after dispatch.
                        registerListener(IMonitorListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_registerListenerWithOption:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        IMonitorListener listener = IMonitorListener.Stub.asInterface(data.readStrongBinder());
                        Bundle bundle = null;
                        // The leading int mirrors the proxy's presence flag: 0 means a null Bundle
                        // with nothing after it, and any other value means the Bundle's contents
                        // come next.
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        registerListenerWithOption(listener, bundle);
                        return true;
                    case TRANSACTION_unregisterListener:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        unregisterListener(IMonitorListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_registerTagListener:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        // Java evaluates arguments left to right, so the tag int is read before
                        // the binder, matching the order in which the proxy writes them.
                        registerTagListener(data.readInt(), IMonitorListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_unregisterTagListener:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        unregisterTagListener(data.readInt(), IMonitorListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_registerPackageListener:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        // Same left-to-right rule as the tag cases: the package name string is
                        // consumed before the listener binder.
                        registerPackageListener(data.readString(), IMonitorListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_unregisterPackageListener:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        unregisterPackageListener(data.readString(), IMonitorListener.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_send:
                        data.enforceInterface(IMonitorService.DESCRIPTOR);
                        MessageStub messageStub = null;
                        if (data.readInt() != 0) {
                            messageStub = MessageStub.CREATOR.createFromParcel(data);
                        }
                        // buttonKey is read only after the optional MessageStub so the read
                        // position lines up with the proxy, which writes flag, message, key and
                        // callback in that order.
                        int buttonKey = data.readInt();
                        send(messageStub, buttonKey, ISendCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    default:
                        // Unknown codes go to Binder, which handles the framework's own codes and
                        // returns false for the rest.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IMonitorService {
            /**
             * Static, so one fallback serves every Proxy instance; it is looked up through
             * Stub.getDefaultImpl each time a transaction returns false.
             */
            public static IMonitorService sDefaultImpl;
            /**
             * The service's binder; asBinder returns it unchanged, and every transact goes through
             * it.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not declared by IMonitorService; it returns the same token the proxy writes at the
             * head of every request.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public void registerListener(IMonitorListener iMonitorListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null listener is sent as a null binder, which the service's asInterface
                    // turns back into null.
                    data.writeStrongBinder(iMonitorListener != null ? iMonitorListener.asBinder() : null);
                    // FLAG_ONEWAY sends the call one-way with no reply parcel. The fallback runs only
                    // when transact returns false and a fallback is set; a true result ends the
                    // call here.
                    if (this.mRemote.transact(TRANSACTION_registerListener, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().registerListener(iMonitorListener);
                } finally {
                    // Recycled in finally so the pooled parcel goes back even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public void registerListenerWithOption(IMonitorListener iMonitorListener, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(iMonitorListener != null ? iMonitorListener.asBinder() : null);
                    // Writes the presence flag 1 or 0 before the optional Bundle, the layout
                    // onTransact expects for this code.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_registerListenerWithOption, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().registerListenerWithOption(iMonitorListener, bundle);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public void unregisterListener(IMonitorListener iMonitorListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(iMonitorListener != null ? iMonitorListener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_unregisterListener, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().unregisterListener(iMonitorListener);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public void registerTagListener(int tag, IMonitorListener iMonitorListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The tag goes before the listener binder because onTransact reads them in
                    // that same order.
                    data.writeInt(tag);
                    data.writeStrongBinder(iMonitorListener != null ? iMonitorListener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_registerTagListener, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().registerTagListener(tag, iMonitorListener);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public void unregisterTagListener(int tag, IMonitorListener iMonitorListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(tag);
                    data.writeStrongBinder(iMonitorListener != null ? iMonitorListener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_unregisterTagListener, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().unregisterTagListener(tag, iMonitorListener);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public void registerPackageListener(String packageName, IMonitorListener iMonitorListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The package name precedes the listener binder, matching the read order on
                    // the service side.
                    data.writeString(packageName);
                    data.writeStrongBinder(iMonitorListener != null ? iMonitorListener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_registerPackageListener, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().registerPackageListener(packageName, iMonitorListener);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public void unregisterPackageListener(String packageName, IMonitorListener iMonitorListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(iMonitorListener != null ? iMonitorListener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_unregisterPackageListener, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().unregisterPackageListener(packageName, iMonitorListener);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public void send(MessageStub messageStub, int buttonKey, ISendCallback iSendCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Presence flag, then the MessageStub contents, which nest the message as a
                    // Parcelable; buttonKey and the callback binder follow.
                    if (messageStub != null) {
                        data.writeInt(1);
                        messageStub.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(buttonKey);
                    // The callback binder is the only channel back to this caller, since this
                    // one-way call returns nothing; ISendCallback carries a single int result.
                    data.writeStrongBinder(iSendCallback != null ? iSendCallback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_send, data, null, FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().send(messageStub, buttonKey, iSendCallback);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.flashbackmsgsdk.IMonitorService
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean supported = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes this a synchronous call that blocks until the service has
                    // written the reply. The fallback is used only when transact returns false and
                    // one is set.
                    if (!this.mRemote.transact(TRANSACTION_isSupported, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSupported();
                    }
                    // readException rethrows an exception the service reported before the boolean
                    // is read; a reply of 0 yields false and any other int yields true.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        supported = true;
                    }
                    return supported;
                } finally {
                    // The finally block recycles both parcels on every path, including the early
                    // return through the fallback.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: each void method does nothing, isSupported reports false, and asBinder
     * returns null, so an instance is written as a null binder if passed to another process.
     */
    public static class Default implements IMonitorService {
        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public boolean isSupported() throws RemoteException {
            return false;
        }

        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public void registerListener(IMonitorListener iMonitorListener) throws RemoteException {
        }

        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public void registerListenerWithOption(IMonitorListener iMonitorListener, Bundle bundle) throws RemoteException {
        }

        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public void registerPackageListener(String packageName, IMonitorListener iMonitorListener) throws RemoteException {
        }

        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public void registerTagListener(int tag, IMonitorListener iMonitorListener) throws RemoteException {
        }

        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public void send(MessageStub messageStub, int buttonKey, ISendCallback iSendCallback) throws RemoteException {
        }

        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public void unregisterListener(IMonitorListener iMonitorListener) throws RemoteException {
        }

        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public void unregisterPackageListener(String packageName, IMonitorListener iMonitorListener) throws RemoteException {
        }

        @Override // com.oplus.flashbackmsgsdk.IMonitorService
        public void unregisterTagListener(int tag, IMonitorListener iMonitorListener) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
