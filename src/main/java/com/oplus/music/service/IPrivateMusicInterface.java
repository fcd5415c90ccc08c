/*
 * Binder plumbing for the music service's private interface. Proxy turns each method into a
 * synchronous transaction: start() writes the token, the arguments follow, and call() sends them
 * and checks the reply for a remote exception before the result is read. Stub.onTransact checks
 * the token, reads the arguments in the order the Proxy wrote them, calls the method and writes
 * writeNoException followed by any result. A Track or Bundle argument travels as a 1/0 presence
 * int, followed by its fields only when present.
 */
package com.oplus.music.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.music.media.Track;

import java.util.List;

/**
 * The music service's private interface, handed out by IMediaPlaybackService
 * .getPrivateMusicInterface(): song search, local songs, online state and the play mood.
 */
public interface IPrivateMusicInterface extends IInterface {
    void registerListener(ISearchCallBack callBack) throws RemoteException;

    void unRegisterListener(ISearchCallBack callBack) throws RemoteException;

    void searchSongsAsync(Bundle bundle) throws RemoteException;

    List<Track> searchSongsSync(Bundle bundle) throws RemoteException;

    boolean isTrackOnline(Track track) throws RemoteException;

    void playTrack(Track track) throws RemoteException;

    int getLocalSongsNumber() throws RemoteException;

    List<Track> getLocalSongs(int start, int requestNum) throws RemoteException;

    void setPlayMoodIndex(int index) throws RemoteException;

    int getPlayMoodIndex() throws RemoteException;

    abstract class Stub extends Binder implements IPrivateMusicInterface {
        static final String DESCRIPTOR = "com.oplus.music.service.IPrivateMusicInterface";
        /**
         * The ten codes run from FIRST_CALL_TRANSACTION up to FIRST_CALL_TRANSACTION + 9 in
         * declaration order. The range check in onTransact and its default branch both depend on
         * this order.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unRegisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_searchSongsAsync = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_searchSongsSync = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isTrackOnline = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_playTrack = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getLocalSongsNumber = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getLocalSongs = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setPlayMoodIndex = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getPlayMoodIndex = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrivateMusicInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A Stub in the caller's own process is returned as-is, so calls skip parceling; a
            // binder from another process is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrivateMusicInterface) {
                return (IPrivateMusicInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the range check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes below registerListener or above getPlayMoodIndex go to Binder's default
            // handling. For example, FIRST_CALL_TRANSACTION + 10 never reaches the switch.
            if (code < TRANSACTION_registerListener || code > TRANSACTION_getPlayMoodIndex) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a call whose token differs from the one Proxy.start() writes.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerListener:
                    // A null binder makes asInterface return null, so a null callback reaches
                    // registerListener as null.
                    registerListener(ISearchCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unRegisterListener:
                    unRegisterListener(ISearchCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_searchSongsAsync:
                    // Reads the presence int that Proxy.writeBundle wrote; 0 means a null bundle.
                    searchSongsAsync(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                case TRANSACTION_searchSongsSync:
                    List<Track> found = searchSongsSync(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // writeTypedList is read back by the Proxy's createTypedArrayList, and a null
                    // list comes back as null.
                    reply.writeTypedList(found);
                    break;
                case TRANSACTION_isTrackOnline:
                    boolean online = isTrackOnline(data.readInt() != 0 ? Track.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // The boolean travels as 1 or 0; the Proxy treats any nonzero value as true.
                    reply.writeInt(online ? 1 : 0);
                    break;
                case TRANSACTION_playTrack:
                    playTrack(data.readInt() != 0 ? Track.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                case TRANSACTION_getLocalSongsNumber:
                    int number = getLocalSongsNumber();
                    reply.writeNoException();
                    reply.writeInt(number);
                    break;
                case TRANSACTION_getLocalSongs:
                    // Java evaluates arguments left to right, so the first readInt is start and
                    // the second is requestNum, matching the Proxy's write order.
                    List<Track> local = getLocalSongs(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(local);
                    break;
                case TRANSACTION_setPlayMoodIndex:
                    setPlayMoodIndex(data.readInt());
                    reply.writeNoException();
                    break;
                // After the range check, the only code that can reach this branch is
                // TRANSACTION_getPlayMoodIndex.
                default:
                    int mood = getPlayMoodIndex();
                    reply.writeNoException();
                    reply.writeInt(mood);
                    break;
            }
            return true;
        }

        private static class Proxy implements IPrivateMusicInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; the reply parcel is returned unread past the exception header. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // The caller owns the returned reply and must recycle it; every Proxy method below
                // does so, either at once or in a finally block after reading.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a blocking call that waits for the reply, unlike the
                    // one-way listener callback.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the Stub side recorded in place of
                    // writeNoException, so even void methods see remote failures.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here before the exception is rethrown, so
                    // the caller only ever receives a reply on success.
                    reply.recycle();
                    throw e;
                } finally {
                    // The data parcel is recycled in every case, so callers must not touch it
                    // after passing it in.
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                // The token goes first so the Stub's enforceInterface accepts the call.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static void writeTrack(Parcel data, Track track) {
                // Writes 1 followed by the track's fields, or 0 on its own; this mirrors the
                // Stub's data.readInt() != 0 check.
                if (track != null) {
                    data.writeInt(1);
                    track.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            private static void writeBundle(Parcel data, Bundle bundle) {
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void registerListener(ISearchCallBack callBack) throws RemoteException {
                Parcel data = start();
                // A null callback is sent as a null binder.
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                // The reply carries nothing beyond the exception header, so it is recycled as soon
                // as call() returns.
                call(Stub.TRANSACTION_registerListener, data).recycle();
            }

            @Override
            public void unRegisterListener(ISearchCallBack callBack) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                call(Stub.TRANSACTION_unRegisterListener, data).recycle();
            }

            @Override
            public void searchSongsAsync(Bundle bundle) throws RemoteException {
                Parcel data = start();
                writeBundle(data, bundle);
                call(Stub.TRANSACTION_searchSongsAsync, data).recycle();
            }

            @Override
            public List<Track> searchSongsSync(Bundle bundle) throws RemoteException {
                Parcel data = start();
                writeBundle(data, bundle);
                Parcel reply = call(Stub.TRANSACTION_searchSongsSync, data);
                try {
                    // Reads the list that the Stub wrote with writeTypedList; null if the Stub's
                    // list was null.
                    return reply.createTypedArrayList(Track.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isTrackOnline(Track track) throws RemoteException {
                Parcel data = start();
                writeTrack(data, track);
                Parcel reply = call(Stub.TRANSACTION_isTrackOnline, data);
                try {
                    // Any nonzero int reads as true; the Stub writes 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void playTrack(Track track) throws RemoteException {
                Parcel data = start();
                writeTrack(data, track);
                call(Stub.TRANSACTION_playTrack, data).recycle();
            }

            @Override
            public int getLocalSongsNumber() throws RemoteException {
                // No arguments, so the parcel from start() holds only the token.
                Parcel reply = call(Stub.TRANSACTION_getLocalSongsNumber, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<Track> getLocalSongs(int start, int requestNum) throws RemoteException {
                Parcel data = start();
                // Written as start, then requestNum, the order in which the Stub's two readInt
                // calls consume them.
                data.writeInt(start);
                data.writeInt(requestNum);
                Parcel reply = call(Stub.TRANSACTION_getLocalSongs, data);
                try {
                    return reply.createTypedArrayList(Track.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setPlayMoodIndex(int index) throws RemoteException {
                Parcel data = start();
                data.writeInt(index);
                call(Stub.TRANSACTION_setPlayMoodIndex, data).recycle();
            }

            @Override
            public int getPlayMoodIndex() throws RemoteException {
                Parcel reply = call(Stub.TRANSACTION_getPlayMoodIndex, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
