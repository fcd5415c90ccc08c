/*
 * Binder wrapper for the search callback with no methods of its own. A Stub attaches the
 * descriptor so that asInterface in the same process hands back the local object; from another
 * process it gets a Proxy that only holds the remote binder. Stub does not override onTransact, so
 * any incoming code falls to Binder's default handling.
 */
package com.oplus.music.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Callback that the music service's private interface takes for asynchronous song searches
 * (registerListener / unRegisterListener). Nothing here calls into it; it travels as a binder.
 */
public interface ISearchCallBack extends IInterface {

    abstract class Stub extends Binder implements ISearchCallBack {
        static final String DESCRIPTOR = "com.oplus.music.service.ISearchCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, which is how IPrivateMusicInterface's Stub passes a null
         * callback on.
         */
        public static ISearchCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISearchCallBack) {
                return (ISearchCallBack) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Exists only to return the remote binder, so the callback can be sent back across, as
         * Proxy.unRegisterListener does with callBack.asBinder().
         */
        private static class Proxy implements ISearchCallBack {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
