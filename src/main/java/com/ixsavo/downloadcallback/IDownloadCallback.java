/*
 * Defines a Binder callback that reports download progress, completion or failure and answers
 * whether a download should stop or cancel, together with the Stub and Proxy that carry these
 * calls between processes. Stub.asInterface turns an IBinder into a callback: it returns the local
 * object for a same-process binder and wraps any other in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends a numbered transaction, and reads back
 * the status header and any boolean result. On the receiving side, Stub.onTransact checks the
 * token, reads the arguments in the same order and calls the concrete method. When the remote does
 * not handle a code, the proxy falls back to a process-wide default implementation if one is
 * registered.
 */
package com.ixsavo.downloadcallback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadCallback extends IInterface {
    /**
     * Interface token that every proxy call writes first and that enforceInterface checks in
     * onTransact; it is also the key under which the Stub registers itself for local lookup.
     */
    String DESCRIPTOR = "com.ixsavo.downloadcallback.IDownloadCallback";

    void cancel() throws RemoteException;

    boolean isCancel() throws RemoteException;

    boolean isStop() throws RemoteException;

    void onDownloadComplete() throws RemoteException;

    void onDownloadFailed(String errorMsg) throws RemoteException;

    void onDownloading(long downloadedSize, long total) throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Receiving side: a concrete subclass implements the seven methods, and the Stub routes
     * incoming transactions to them and answers asBinder with itself.
     */
    abstract class Stub extends Binder implements IDownloadCallback {
        /**
         * onTransact and Proxy use the literals 1 to 7 rather than these constants, so renumbering
         * a method means changing the matching literal on both sides.
         */
        static final int TRANSACTION_cancel = 7;
        static final int TRANSACTION_isCancel = 6;
        static final int TRANSACTION_isStop = 4;
        static final int TRANSACTION_onDownloadComplete = 3;
        static final int TRANSACTION_onDownloadFailed = 1;
        static final int TRANSACTION_onDownloading = 2;
        static final int TRANSACTION_stop = 5;

        public static IDownloadCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers the fallback that every Proxy uses when transact returns false. A null
         * argument returns false and stores nothing; once a value is stored, any further call
         * throws IllegalStateException, even with null.
         */
        public static boolean setDefaultImpl(IDownloadCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means the binder belongs to this process, so calls go
            // straight to the object without marshalling; otherwise a Proxy wraps the remote
            // binder.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IDownloadCallback)) {
                return new Proxy(binder);
            }
            return (IDownloadCallback) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            boolean cancelFlag = false;
            switch (code) {
                case 1:
                    // enforceInterface throws if the caller wrote a different token, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadFailed(data.readString());
                    // writeNoException writes the status header that Proxy's readException
                    // consumes; results must follow it, as in cases 4 and 6.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy wrote them: downloaded size first,
                    // then total.
                    onDownloading(data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadComplete();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isStop = isStop();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, and the proxy treats
                    // any nonzero value as true; case 6 reaches the same encoding through
                    // cancelFlag.
                    reply.writeInt(isStop ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isCancel = isCancel();
                    reply.writeNoException();
                    if (isCancel) {
                        cancelFlag = true;
                    }
                    reply.writeInt(cancelFlag ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side wrapper whose only state is the remote binder; sDefaultImpl is shared by all
         * proxies.
         */
        private static class Proxy implements IDownloadCallback {
            public static IDownloadCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDownloadFailed(String errorMsg) throws RemoteException {
                // Parcels come from a pool and go back in finally, so they are recycled even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(errorMsg);
                    // Flag 0 makes a two-way call that waits for the reply. transact returns false
                    // when the remote did not handle the code, and only then, with a default
                    // implementation registered, is the call handed to that implementation instead
                    // of reading the reply.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDownloadFailed(errorMsg);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloading(long downloadedSize, long total) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(downloadedSize);
                    data.writeLong(total);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDownloading(downloadedSize, total);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDownloadComplete();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean result = false;
                    // The fallback returns the default implementation's answer. Otherwise the
                    // status header is read first and the next int gives the result, so the two
                    // reads must stay in this order.
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isStop();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stop();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean result = false;
                    if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isCancel();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().cancel();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
