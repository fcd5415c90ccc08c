/*
 * Defines the cross-process contract of a music playback service: playlist editing, transport
 * control, position and buffering queries, play modes, volume, and switching between normal and
 * DLNA output. Stub.asInterface returns the service object itself when it lives in the caller's
 * process, and otherwise wraps the binder in Proxy. Each Proxy method writes the interface token
 * and its arguments into a Parcel, transacts under a fixed code and reads the reply.
 * Stub.onTransact reads the same fields in the same order, calls the implementation and writes the
 * result back. Default gives inert answers and may be registered once as the shared fallback for
 * unhandled transactions.
 */
package com.oplus.music.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.music.media.Playlist;
import com.oplus.music.media.PlaylistItem;
import com.oplus.music.media.Track;

import java.util.List;

/**
 * Implementations extend Stub, and a client holds either that object or a Proxy, which is why
 * every method declares RemoteException. Playlist, PlaylistItem and Track cross processes through
 * writeToParcel and CREATOR.createFromParcel. A remote caller therefore works on fresh copies, and
 * its changes to them do not reach the service. A same-process caller handed the Stub itself
 * shares the very objects it passes and receives.
 */
public interface IMediaPlaybackService extends IInterface {
    /**
     * Across processes the array goes out as a typed array in which every element carries its own
     * presence marker, so null entries arrive as null. addPosition follows the array, and the
     * service's int result is read back unchanged.
     */
    int addTracks(PlaylistItem[] items, int addPosition) throws RemoteException;

    void bindDlnaPlayerService() throws RemoteException;

    String getAlbumUnknownString() throws RemoteException;

    String getArtistUnknownString() throws RemoteException;

    int getBufferingPercent() throws RemoteException;

    int getCueInnerPosition() throws RemoteException;

    /**
     * Returns a nullable Track. A remote null is signalled by a 0 marker in the reply, and Proxy
     * turns it back into null rather than an empty object.
     */
    Track getCurrentCueTrack() throws RemoteException;

    PlaylistItem getCurrentPlaylistItem() throws RemoteException;

    long getCurrentPosition() throws RemoteException;

    Track getCurrentTrack() throws RemoteException;

    int getDlnaDeviceID() throws RemoteException;

    List<String> getDlnaDeviceList() throws RemoteException;

    long getDuration() throws RemoteException;

    String getLyricPath(PlaylistItem item) throws RemoteException;

    int getMediaMountedCount() throws RemoteException;

    int getPlayMode() throws RemoteException;

    Playlist getPlaylist() throws RemoteException;

    int getPlaylistCurrentPosition() throws RemoteException;

    PlaylistItem getPlaylistItem(int index) throws RemoteException;

    int getPlaylistLength() throws RemoteException;

    /**
     * The result crosses processes as a binder rather than as copied fields, so the caller gets a
     * handle to an object that stays in the service. Proxy rebuilds it through
     * IPrivateMusicInterface.Stub.asInterface.
     */
    IPrivateMusicInterface getPrivateMusicInterface() throws RemoteException;

    Track getTrack(PlaylistItem item) throws RemoteException;

    String getTrackThumbPath(PlaylistItem item) throws RemoteException;

    boolean isBufferingBlocked() throws RemoteException;

    boolean isDlnaAutoMode() throws RemoteException;

    boolean isDlnaMode() throws RemoteException;

    boolean isDlnaOperator() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void next() throws RemoteException;

    void openPlaylist(Playlist playlist, int startPosition) throws RemoteException;

    void openPlaylistItem(PlaylistItem item) throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    void playOnDlnaAutoMode() throws RemoteException;

    void playOnDlnaMode(int id) throws RemoteException;

    void playOnNormalMode() throws RemoteException;

    void previous() throws RemoteException;

    /**
     * Identifiers go out as a long array together with its length. The int answer comes from the
     * service and is passed through without interpretation.
     */
    int removeTracks(long[] tracks) throws RemoteException;

    /**
     * The target is an int of milliseconds, while getDuration and getCurrentPosition report longs.
     * The largest value this signature can carry is therefore 2147483647 ms, roughly 24.8 days,
     * and a long position must be narrowed by the caller before it fits.
     */
    void seekTo(int msec) throws RemoteException;

    void setCueInnerPosition(int position) throws RemoteException;

    /**
     * Takes an int, unlike setPlayerVolume, which takes a float. Each goes over the wire in its
     * own primitive form (writeInt versus writeFloat), so changing either type means changing both
     * the Proxy write and the onTransact read.
     */
    void setDlnaPlayerVolume(int volume) throws RemoteException;

    void setPlayMode(int mode) throws RemoteException;

    void setPlayerAutoSave() throws RemoteException;

    void setPlayerVolume(float volume) throws RemoteException;

    void setPlaylistCurrentPosition(int index) throws RemoteException;

    void shakeSwitch(boolean isShake) throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Service-side base class: a subclass supplies the interface methods, and incoming
     * transactions arrive at onTransact, which decodes them and invokes those methods on the
     * subclass. Its static helpers also give clients their entry point (asInterface) and manage
     * the process-wide fallback (setDefaultImpl, getDefaultImpl).
     */
    public static abstract class Stub extends Binder implements IMediaPlaybackService {
        /**
         * Serves three roles that must stay in step. Proxy writes it as the token at the head of
         * every request, and onTransact checks it with enforceInterface before reading any
         * argument. The constructor also registers it so that queryLocalInterface can find a
         * same-process object. If client and service disagree on this string, every call fails the
         * token check.
         */
        private static final String DESCRIPTOR = "com.oplus.music.service.IMediaPlaybackService";
        /**
         * Client and service must agree on every code. The 47 codes here run from 1 to 47 with no
         * gaps, one per interface method, and are listed by name rather than by number; an
         * unlisted code reaches the default branch of onTransact. Changing a number on one side
         * only would make the other side decode the request as a different method with a different
         * argument layout.
         */
        static final int TRANSACTION_addTracks = 13;
        static final int TRANSACTION_bindDlnaPlayerService = 45;
        static final int TRANSACTION_getAlbumUnknownString = 34;
        static final int TRANSACTION_getArtistUnknownString = 33;
        static final int TRANSACTION_getBufferingPercent = 28;
        static final int TRANSACTION_getCueInnerPosition = 14;
        static final int TRANSACTION_getCurrentCueTrack = 10;
        static final int TRANSACTION_getCurrentPlaylistItem = 8;
        static final int TRANSACTION_getCurrentPosition = 24;
        static final int TRANSACTION_getCurrentTrack = 9;
        static final int TRANSACTION_getDlnaDeviceID = 39;
        static final int TRANSACTION_getDlnaDeviceList = 40;
        static final int TRANSACTION_getDuration = 23;
        static final int TRANSACTION_getLyricPath = 32;
        static final int TRANSACTION_getMediaMountedCount = 30;
        static final int TRANSACTION_getPlayMode = 26;
        static final int TRANSACTION_getPlaylist = 6;
        static final int TRANSACTION_getPlaylistCurrentPosition = 4;
        static final int TRANSACTION_getPlaylistItem = 7;
        static final int TRANSACTION_getPlaylistLength = 5;
        static final int TRANSACTION_getPrivateMusicInterface = 47;
        static final int TRANSACTION_getTrack = 11;
        static final int TRANSACTION_getTrackThumbPath = 31;
        static final int TRANSACTION_isBufferingBlocked = 27;
        static final int TRANSACTION_isDlnaAutoMode = 38;
        static final int TRANSACTION_isDlnaMode = 37;
        static final int TRANSACTION_isDlnaOperator = 46;
        static final int TRANSACTION_isPlaying = 16;
        static final int TRANSACTION_next = 21;
        static final int TRANSACTION_openPlaylist = 2;
        static final int TRANSACTION_openPlaylistItem = 1;
        static final int TRANSACTION_pause = 18;
        static final int TRANSACTION_play = 19;
        static final int TRANSACTION_playOnDlnaAutoMode = 41;
        static final int TRANSACTION_playOnDlnaMode = 42;
        static final int TRANSACTION_playOnNormalMode = 43;
        static final int TRANSACTION_previous = 20;
        static final int TRANSACTION_removeTracks = 12;
        static final int TRANSACTION_seekTo = 22;
        static final int TRANSACTION_setCueInnerPosition = 15;
        static final int TRANSACTION_setDlnaPlayerVolume = 44;
        static final int TRANSACTION_setPlayMode = 25;
        static final int TRANSACTION_setPlayerAutoSave = 35;
        static final int TRANSACTION_setPlayerVolume = 36;
        static final int TRANSACTION_setPlaylistCurrentPosition = 3;
        static final int TRANSACTION_shakeSwitch = 29;
        static final int TRANSACTION_stop = 17;

        private static class Proxy implements IMediaPlaybackService {
            /**
             * Static, so one fallback is shared by every Proxy in the process. setDefaultImpl
             * fills it at most once, and getDefaultImpl reads it. While it is null, an unhandled
             * transaction is not answered locally.
             */
            public static IMediaPlaybackService sDefaultImpl;
            /**
             * The binder passed to asInterface. Every transaction goes through it, and asBinder
             * hands the same object back to callers that need the underlying binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor the service checks, so a caller can tell which contract
             * this proxy speaks without a round trip.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Shows the pattern every Proxy method follows: obtain request and reply parcels,
             * write the token, then the arguments, and transact with flags 0 so the call blocks
             * until the service replies. A nullable Parcelable argument is preceded by an int
             * marker: 1 followed by the object's fields, or 0 alone. onTransact tests that marker
             * to decide whether to call createFromParcel.
             */
            @Override // com.oplus.music.service.IMediaPlaybackService
            public void openPlaylistItem(PlaylistItem playlistItem) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first in the request, because enforceInterface on the
                    // service side reads it before any argument and rejects the call on a
                    // mismatch.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (playlistItem != null) {
                        _data.writeInt(1);
                        playlistItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // There are three outcomes. If transact returns true, the reply is read. If it
                    // returns false and no default is registered, the reply is still read. If it
                    // returns false and a default is registered, the call is repeated on that
                    // object with the original arguments and the reply is skipped. readException
                    // rethrows on this side any exception the service reported in the reply
                    // header.
                    if (this.mRemote.transact(Stub.TRANSACTION_openPlaylistItem, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().openPlaylistItem(playlistItem);
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws, so a failed call does not keep them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void openPlaylist(Playlist playlist, int startPosition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (playlist != null) {
                        _data.writeInt(1);
                        playlist.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // startPosition is written after the playlist, and onTransact reads the
                    // marker, the playlist and then this int in that order. For openPlaylist(p, 3)
                    // the request holds the token, 1, p's fields and 3. For a null playlist it
                    // holds the token, 0 and 3, so the service still receives 3 as the position.
                    _data.writeInt(startPosition);
                    if (this.mRemote.transact(Stub.TRANSACTION_openPlaylist, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().openPlaylist(playlist, startPosition);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void setPlaylistCurrentPosition(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The index is written as given; any range check against the playlist length
                    // happens only inside the service.
                    _data.writeInt(index);
                    if (this.mRemote.transact(Stub.TRANSACTION_setPlaylistCurrentPosition, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPlaylistCurrentPosition(index);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int getPlaylistCurrentPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPlaylistCurrentPosition, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The service wrote the exception header first and the int after it, so
                        // readException must consume the header before readInt can see the value.
                        return _reply.readInt();
                    }
                    // Reached only when transact returned false and a default implementation
                    // exists. Its answer is returned as is, and the reply parcel is never read.
                    return Stub.getDefaultImpl().getPlaylistCurrentPosition();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int getPlaylistLength() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPlaylistLength, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getPlaylistLength();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public Playlist getPlaylist() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    Playlist _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPlaylist, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The service writes 1 then the playlist's fields, or 0 alone for a null
                        // result. Reading 0 leaves _result null, so a null Playlist on the service
                        // side arrives as null here.
                        if (_reply.readInt() != 0) {
                            _result = Playlist.CREATOR.createFromParcel(_reply);
                        }
                    } else {
                        _result = Stub.getDefaultImpl().getPlaylist();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public PlaylistItem getPlaylistItem(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    PlaylistItem _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The requested index precedes nothing else in the request. A null item in the
                    // reply is decoded as null, like any other Parcelable result.
                    _data.writeInt(index);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPlaylistItem, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = PlaylistItem.CREATOR.createFromParcel(_reply);
                        }
                    } else {
                        _result = Stub.getDefaultImpl().getPlaylistItem(index);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public PlaylistItem getCurrentPlaylistItem() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    PlaylistItem _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCurrentPlaylistItem, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Same marker-then-fields decoding as getPlaylist, but through
                        // PlaylistItem.CREATOR. The CREATOR must match the type the service wrote,
                        // or the fields would be read as the wrong structure.
                        if (_reply.readInt() != 0) {
                            _result = PlaylistItem.CREATOR.createFromParcel(_reply);
                        }
                    } else {
                        _result = Stub.getDefaultImpl().getCurrentPlaylistItem();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public Track getCurrentTrack() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    Track _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCurrentTrack, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = Track.CREATOR.createFromParcel(_reply);
                        }
                    } else {
                        _result = Stub.getDefaultImpl().getCurrentTrack();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public Track getCurrentCueTrack() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    Track _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCurrentCueTrack, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Decoded with Track.CREATOR like getCurrentTrack. The two calls differ
                        // only in transaction code, so swapping those codes would silently return
                        // the other track.
                        if (_reply.readInt() != 0) {
                            _result = Track.CREATOR.createFromParcel(_reply);
                        }
                    } else {
                        _result = Stub.getDefaultImpl().getCurrentCueTrack();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public Track getTrack(PlaylistItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    Track _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The item travels as a copy of its fields, so the service works on a snapshot
                    // taken at this moment rather than on the caller's object.
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_getTrack, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = Track.CREATOR.createFromParcel(_reply);
                        }
                    } else {
                        _result = Stub.getDefaultImpl().getTrack(item);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int removeTracks(long[] tracks) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeLongArray records the length before the values, which lets
                    // createLongArray on the service side rebuild an array of the same size, or
                    // null for a null array.
                    _data.writeLongArray(tracks);
                    if (this.mRemote.transact(Stub.TRANSACTION_removeTracks, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().removeTracks(tracks);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int addTracks(PlaylistItem[] items, int addPosition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Each element gets its own presence marker before its fields. The int
                    // addPosition comes after the whole array, matching the order in which
                    // createTypedArray and readInt are evaluated on the service side.
                    _data.writeTypedArray(items, 0);
                    _data.writeInt(addPosition);
                    if (this.mRemote.transact(Stub.TRANSACTION_addTracks, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().addTracks(items, addPosition);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int getCueInnerPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCueInnerPosition, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getCueInnerPosition();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void setCueInnerPosition(int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The position is sent as a plain int with no marker. The reply carries only
                    // the exception header, which readException consumes.
                    _data.writeInt(position);
                    if (this.mRemote.transact(Stub.TRANSACTION_setCueInnerPosition, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCueInnerPosition(position);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public boolean isPlaying() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Booleans cross as ints: the service writes 1 for true and 0 for false,
                        // and any nonzero value read here counts as true.
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().isPlaying();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Commands without arguments send only the token. The reply still carries an
                    // exception header, so a failure inside the service surfaces here as a thrown
                    // exception.
                    if (this.mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().stop();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void pause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().pause();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void play() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_play, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().play();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void previous() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_previous, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().previous();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void next() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_next, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().next();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void seekTo(int msec) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(msec);
                    if (this.mRemote.transact(Stub.TRANSACTION_seekTo, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().seekTo(msec);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public long getDuration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getDuration, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Duration and position are read with readLong to match writeLong on the
                        // service side. Reading an int here would decode a different number from
                        // the same bytes.
                        return _reply.readLong();
                    }
                    return Stub.getDefaultImpl().getDuration();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public long getCurrentPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCurrentPosition, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readLong();
                    }
                    return Stub.getDefaultImpl().getCurrentPosition();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void setPlayMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The mode travels as a raw int, and getPlayMode returns one the same way.
                    // Nothing in this class checks its range, so any int reaches the service.
                    _data.writeInt(mode);
                    if (this.mRemote.transact(Stub.TRANSACTION_setPlayMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPlayMode(mode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int getPlayMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPlayMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getPlayMode();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public boolean isBufferingBlocked() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_isBufferingBlocked, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().isBufferingBlocked();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int getBufferingPercent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getBufferingPercent, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The percentage arrives exactly as the service wrote it; nothing here
                        // clamps it to 0..100.
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getBufferingPercent();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void shakeSwitch(boolean isShake) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The flag is encoded as 1 or 0, and onTransact turns any nonzero value back
                    // into true through _arg0.
                    _data.writeInt(isShake ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_shakeSwitch, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().shakeSwitch(isShake);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int getMediaMountedCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getMediaMountedCount, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getMediaMountedCount();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public String getTrackThumbPath(PlaylistItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_getTrackThumbPath, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // readString returns whatever the service wrote, including null, so a
                        // caller must handle a missing path.
                        _result = _reply.readString();
                    } else {
                        _result = Stub.getDefaultImpl().getTrackThumbPath(item);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public String getLyricPath(PlaylistItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_getLyricPath, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                    } else {
                        _result = Stub.getDefaultImpl().getLyricPath(item);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public String getArtistUnknownString() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getArtistUnknownString, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The same string read is used for the album variant. Both answers come
                        // from the service at call time rather than being cached in the proxy.
                        _result = _reply.readString();
                    } else {
                        _result = Stub.getDefaultImpl().getArtistUnknownString();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public String getAlbumUnknownString() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getAlbumUnknownString, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                    } else {
                        _result = Stub.getDefaultImpl().getAlbumUnknownString();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void setPlayerAutoSave() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The request carries only the token, and the reply only the exception header.
                    if (this.mRemote.transact(Stub.TRANSACTION_setPlayerAutoSave, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPlayerAutoSave();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void setPlayerVolume(float volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeFloat pairs with readFloat in onTransact, and the value is not clamped
                    // or checked here.
                    _data.writeFloat(volume);
                    if (this.mRemote.transact(Stub.TRANSACTION_setPlayerVolume, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPlayerVolume(volume);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public boolean isDlnaMode() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_isDlnaMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().isDlnaMode();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public boolean isDlnaAutoMode() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_isDlnaAutoMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().isDlnaAutoMode();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public int getDlnaDeviceID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getDlnaDeviceID, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The device id comes back as a plain int. The Default fallback answers 0
                        // for it, so a caller cannot tell a fallback answer from a real id of 0.
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().getDlnaDeviceID();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public List<String> getDlnaDeviceList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    List<String> _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getDlnaDeviceList, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // createStringArrayList builds a new list from the reply and yields null
                        // when the service wrote a null list, so the result may be null.
                        _result = _reply.createStringArrayList();
                    } else {
                        _result = Stub.getDefaultImpl().getDlnaDeviceList();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void playOnDlnaAutoMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_playOnDlnaAutoMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().playOnDlnaAutoMode();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void playOnDlnaMode(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The id is written as a single int; which ids are valid is decided only by
                    // the implementation behind onTransact.
                    _data.writeInt(id);
                    if (this.mRemote.transact(Stub.TRANSACTION_playOnDlnaMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().playOnDlnaMode(id);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void playOnNormalMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_playOnNormalMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().playOnNormalMode();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void setDlnaPlayerVolume(int volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(volume);
                    if (this.mRemote.transact(Stub.TRANSACTION_setDlnaPlayerVolume, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setDlnaPlayerVolume(volume);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public void bindDlnaPlayerService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_bindDlnaPlayerService, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().bindDlnaPlayerService();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public boolean isDlnaOperator() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_isDlnaOperator, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            // Decoded like the other boolean queries, with nonzero meaning true.
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().isDlnaOperator();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.music.service.IMediaPlaybackService
            public IPrivateMusicInterface getPrivateMusicInterface() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    IPrivateMusicInterface _result = null;
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPrivateMusicInterface, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The binder read from the reply is passed to
                        // IPrivateMusicInterface.Stub.asInterface. The caller therefore gets
                        // either the local object or a proxy for it, depending on where that
                        // object lives.
                        _result = IPrivateMusicInterface.Stub.asInterface(_reply.readStrongBinder());
                    } else {
                        _result = Stub.getDefaultImpl().getPrivateMusicInterface();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface registers this object under DESCRIPTOR. Without it, queryLocalInterface
         * would find nothing, and even same-process callers of asInterface would get a Proxy and
         * pay for parceling every call.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Entry point for clients. A null binder yields null, a binder with a local interface
         * registered under DESCRIPTOR yields that object for direct calls, and any other binder is
         * wrapped in a new Proxy. The instanceof test keeps an object registered under the same
         * descriptor but not implementing this interface from being cast.
         */
        public static IMediaPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMediaPlaybackService)) {
                // A new Proxy is created on every call for a remote binder. Two proxies for the
                // same service therefore compare unequal as objects, while asBinder returns the
                // same binder for both.
                return new Proxy(obj);
            }
            return (IMediaPlaybackService) iin;
        }

        /**
         * A Stub is itself the Binder, so the one object both implements the methods and receives
         * the transactions for them.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatch for incoming calls. Each handled code checks the token, reads arguments in the
         * order Proxy wrote them, and calls the implementation. It then writes the no-exception
         * header and any result, and returns true. The reply layout in each case is exactly what
         * the matching Proxy method reads.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the decoded shakeSwitch flag. Only that case uses it, and it starts false so
            // that a 0 from the client stays false.
            boolean _arg0 = false;
            // A descriptor query is answered before any token check, and its reply carries only the
            // descriptor string, with no exception header.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Used only by the isDlnaOperator case, where it copies the result before that result
            // is written as 1 or 0.
            boolean _arg02 = false;
            switch (code) {
                case TRANSACTION_openPlaylistItem /* 1 */:
                    // enforceInterface consumes the token Proxy wrote first and throws if it
                    // differs. In that case no argument is read and no method runs.
                    data.enforceInterface(DESCRIPTOR);
                    openPlaylistItem(data.readInt() != 0 ? PlaylistItem.CREATOR.createFromParcel(data) : null);
                    // The header goes in before any result because Proxy calls readException
                    // before reading values. An exception thrown by the implementation leaves this
                    // method before the header is written.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openPlaylist /* 2 */:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the marker and playlist are read
                    // before the position int, the same order Proxy wrote them. Swapping the
                    // parameter order of openPlaylist would break this decoding.
                    openPlaylist(data.readInt() != 0 ? Playlist.CREATOR.createFromParcel(data) : null, data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPlaylistCurrentPosition /* 3 */:
                    data.enforceInterface(DESCRIPTOR);
                    setPlaylistCurrentPosition(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPlaylistCurrentPosition /* 4 */:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getPlaylistCurrentPosition();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getPlaylistLength /* 5 */:
                    data.enforceInterface(DESCRIPTOR);
                    int _result2 = getPlaylistLength();
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_getPlaylist /* 6 */:
                    data.enforceInterface(DESCRIPTOR);
                    Playlist _result3 = getPlaylist();
                    reply.writeNoException();
                    if (_result3 != null) {
                        reply.writeInt(1);
                        // Results are written with flag 1, the Parcelable return-value flag,
                        // whereas Proxy writes arguments with flag 0. The preceding 1 or 0 tells
                        // the client whether an object follows.
                        _result3.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getPlaylistItem /* 7 */:
                    data.enforceInterface(DESCRIPTOR);
                    // The index read from the request is passed on directly. A null item is
                    // answered with the 0 marker alone.
                    PlaylistItem _result4 = getPlaylistItem(data.readInt());
                    reply.writeNoException();
                    if (_result4 != null) {
                        reply.writeInt(1);
                        _result4.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getCurrentPlaylistItem /* 8 */:
                    data.enforceInterface(DESCRIPTOR);
                    PlaylistItem _result5 = getCurrentPlaylistItem();
                    reply.writeNoException();
                    if (_result5 != null) {
                        reply.writeInt(1);
                        _result5.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getCurrentTrack /* 9 */:
                    data.enforceInterface(DESCRIPTOR);
                    Track _result6 = getCurrentTrack();
                    reply.writeNoException();
                    if (_result6 != null) {
                        reply.writeInt(1);
                        _result6.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getCurrentCueTrack /* 10 */:
                    data.enforceInterface(DESCRIPTOR);
                    Track _result7 = getCurrentCueTrack();
                    reply.writeNoException();
                    if (_result7 != null) {
                        reply.writeInt(1);
                        _result7.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getTrack /* 11 */:
                    data.enforceInterface(DESCRIPTOR);
                    // The argument gets the same marker handling as in openPlaylistItem, so
                    // getTrack may receive null.
                    Track _result8 = getTrack(data.readInt() != 0 ? PlaylistItem.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (_result8 != null) {
                        reply.writeInt(1);
                        _result8.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_removeTracks /* 12 */:
                    data.enforceInterface(DESCRIPTOR);
                    // createLongArray rebuilds the array from its recorded length, and a null
                    // array sent by the client arrives as null.
                    int _result9 = removeTracks(data.createLongArray());
                    reply.writeNoException();
                    reply.writeInt(_result9);
                    return true;
                case TRANSACTION_addTracks /* 13 */:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray reads the length and each element's marker and fields
                    // before readInt takes addPosition, the same order Proxy wrote them.
                    int _result10 = addTracks(data.createTypedArray(PlaylistItem.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result10);
                    return true;
                case TRANSACTION_getCueInnerPosition /* 14 */:
                    data.enforceInterface(DESCRIPTOR);
                    int _result11 = getCueInnerPosition();
                    reply.writeNoException();
                    reply.writeInt(_result11);
                    return true;
                case TRANSACTION_setCueInnerPosition /* 15 */:
                    data.enforceInterface(DESCRIPTOR);
                    setCueInnerPosition(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isPlaying /* 16 */:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result12 = isPlaying();
                    reply.writeNoException();
                    // The result is written as 1 or 0, which Proxy turns back into a boolean by
                    // testing for nonzero.
                    reply.writeInt(_result12 ? 1 : 0);
                    return true;
                case TRANSACTION_stop /* 17 */:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause /* 18 */:
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_play /* 19 */:
                    data.enforceInterface(DESCRIPTOR);
                    play();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_previous /* 20 */:
                    data.enforceInterface(DESCRIPTOR);
                    previous();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_next /* 21 */:
                    data.enforceInterface(DESCRIPTOR);
                    next();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_seekTo /* 22 */:
                    data.enforceInterface(DESCRIPTOR);
                    seekTo(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDuration /* 23 */:
                    data.enforceInterface(DESCRIPTOR);
                    long _result13 = getDuration();
                    reply.writeNoException();
                    // writeLong keeps the full 64-bit duration, and Proxy reads it back with
                    // readLong.
                    reply.writeLong(_result13);
                    return true;
                case TRANSACTION_getCurrentPosition /* 24 */:
                    data.enforceInterface(DESCRIPTOR);
                    long _result14 = getCurrentPosition();
                    reply.writeNoException();
                    reply.writeLong(_result14);
                    return true;
                case TRANSACTION_setPlayMode /* 25 */:
                    data.enforceInterface(DESCRIPTOR);
                    setPlayMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPlayMode /* 26 */:
                    data.enforceInterface(DESCRIPTOR);
                    int _result15 = getPlayMode();
                    reply.writeNoException();
                    reply.writeInt(_result15);
                    return true;
                case TRANSACTION_isBufferingBlocked /* 27 */:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result16 = isBufferingBlocked();
                    reply.writeNoException();
                    reply.writeInt(_result16 ? 1 : 0);
                    return true;
                case TRANSACTION_getBufferingPercent /* 28 */:
                    data.enforceInterface(DESCRIPTOR);
                    int _result17 = getBufferingPercent();
                    reply.writeNoException();
                    reply.writeInt(_result17);
                    return true;
                case TRANSACTION_shakeSwitch /* 29 */:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int counts as true; Proxy only ever writes 1 or 0 here.
                    if (data.readInt() != 0) {
                        _arg0 = true;
                    }
                    shakeSwitch(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getMediaMountedCount /* 30 */:
                    data.enforceInterface(DESCRIPTOR);
                    int _result18 = getMediaMountedCount();
                    reply.writeNoException();
                    reply.writeInt(_result18);
                    return true;
                case TRANSACTION_getTrackThumbPath /* 31 */:
                    data.enforceInterface(DESCRIPTOR);
                    String _result19 = getTrackThumbPath(data.readInt() != 0 ? PlaylistItem.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // A null path is written as a null string and reads back as null in Proxy.
                    reply.writeString(_result19);
                    return true;
                case TRANSACTION_getLyricPath /* 32 */:
                    data.enforceInterface(DESCRIPTOR);
                    String _result20 = getLyricPath(data.readInt() != 0 ? PlaylistItem.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeString(_result20);
                    return true;
                case TRANSACTION_getArtistUnknownString /* 33 */:
                    data.enforceInterface(DESCRIPTOR);
                    String _result21 = getArtistUnknownString();
                    reply.writeNoException();
                    reply.writeString(_result21);
                    return true;
                case TRANSACTION_getAlbumUnknownString /* 34 */:
                    data.enforceInterface(DESCRIPTOR);
                    String _result22 = getAlbumUnknownString();
                    reply.writeNoException();
                    reply.writeString(_result22);
                    return true;
                case TRANSACTION_setPlayerAutoSave /* 35 */:
                    data.enforceInterface(DESCRIPTOR);
                    setPlayerAutoSave();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPlayerVolume /* 36 */:
                    data.enforceInterface(DESCRIPTOR);
                    // Read as a float, pairing with writeFloat in Proxy; setDlnaPlayerVolume below
                    // reads an int instead.
                    setPlayerVolume(data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isDlnaMode /* 37 */:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result23 = isDlnaMode();
                    reply.writeNoException();
                    reply.writeInt(_result23 ? 1 : 0);
                    return true;
                case TRANSACTION_isDlnaAutoMode /* 38 */:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result24 = isDlnaAutoMode();
                    reply.writeNoException();
                    reply.writeInt(_result24 ? 1 : 0);
                    return true;
                case TRANSACTION_getDlnaDeviceID /* 39 */:
                    data.enforceInterface(DESCRIPTOR);
                    int _result25 = getDlnaDeviceID();
                    reply.writeNoException();
                    reply.writeInt(_result25);
                    return true;
                case TRANSACTION_getDlnaDeviceList /* 40 */:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result26 = getDlnaDeviceList();
                    reply.writeNoException();
                    // writeStringList accepts a null list and marks it so that
                    // createStringArrayList on the client returns null.
                    reply.writeStringList(_result26);
                    return true;
                case TRANSACTION_playOnDlnaAutoMode /* 41 */:
                    data.enforceInterface(DESCRIPTOR);
                    playOnDlnaAutoMode();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_playOnDlnaMode /* 42 */:
                    data.enforceInterface(DESCRIPTOR);
                    playOnDlnaMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_playOnNormalMode /* 43 */:
                    data.enforceInterface(DESCRIPTOR);
                    playOnNormalMode();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDlnaPlayerVolume /* 44 */:
                    data.enforceInterface(DESCRIPTOR);
                    setDlnaPlayerVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_bindDlnaPlayerService /* 45 */:
                    data.enforceInterface(DESCRIPTOR);
                    bindDlnaPlayerService();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isDlnaOperator /* 46 */:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result27 = isDlnaOperator();
                    reply.writeNoException();
                    // _arg02 ends up equal to _result27, so the value written is 1 for true and 0
                    // for false, the same encoding the other boolean queries use.
                    if (_result27) {
                        _arg02 = true;
                    }
                    reply.writeInt(_arg02 ? 1 : 0);
                    return true;
                case TRANSACTION_getPrivateMusicInterface /* 47 */:
                    data.enforceInterface(DESCRIPTOR);
                    IPrivateMusicInterface _result28 = getPrivateMusicInterface();
                    reply.writeNoException();
                    // The result goes out as a binder, or as null when the implementation returns
                    // null. The client thus receives a handle to the same object rather than a
                    // copy of it.
                    reply.writeStrongBinder(_result28 != null ? _result28.asBinder() : null);
                    return true;
                default:
                    // Codes not listed above are passed to Binder's own handling. For a code
                    // Binder does not recognise either, that call returns false, which is what
                    // sends a Proxy to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only the first non-null implementation is accepted. A null argument, or a fallback that
         * is already set, returns false and leaves the current one in place, so a later call
         * cannot replace it.
         */
        public static boolean setDefaultImpl(IMediaPlaybackService impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * Consulted by every Proxy call whose transaction was not handled; it returns null until
         * setDefaultImpl succeeds.
         */
        public static IMediaPlaybackService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Inert implementation: every method returns 0, 0L, false or null, or does nothing, and none
     * throws RemoteException. Registered through setDefaultImpl, it answers calls the service does
     * not handle. It can also serve as a base class that overrides only the methods a caller cares
     * about.
     */
    public static class Default implements IMediaPlaybackService {
        @Override // com.oplus.music.service.IMediaPlaybackService
        public int addTracks(PlaylistItem[] items, int addPosition) throws RemoteException {
            // Reports 0 and adds nothing; the items and position are ignored.
            return 0;
        }

        /**
         * Returns null because this object is not backed by a binder and so cannot be handed to
         * another process.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void bindDlnaPlayerService() throws RemoteException {
        }

        /**
         * Both unknown-string queries return null here, while a remote service may return real
         * text; callers must accept either.
         */
        @Override // com.oplus.music.service.IMediaPlaybackService
        public String getAlbumUnknownString() throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public String getArtistUnknownString() throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public int getBufferingPercent() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public int getCueInnerPosition() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public Track getCurrentCueTrack() throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public PlaylistItem getCurrentPlaylistItem() throws RemoteException {
            return null;
        }

        /**
         * Position and duration both report 0L, so a caller that divides position by duration must
         * handle a zero denominator.
         */
        @Override // com.oplus.music.service.IMediaPlaybackService
        public long getCurrentPosition() throws RemoteException {
            return 0L;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public Track getCurrentTrack() throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public int getDlnaDeviceID() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public List<String> getDlnaDeviceList() throws RemoteException {
            // Returns null rather than an empty list, the same value Proxy yields when the service
            // sends a null list.
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public long getDuration() throws RemoteException {
            return 0L;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public String getLyricPath(PlaylistItem item) throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public int getMediaMountedCount() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public int getPlayMode() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public Playlist getPlaylist() throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public int getPlaylistCurrentPosition() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public PlaylistItem getPlaylistItem(int index) throws RemoteException {
            return null;
        }

        /**
         * A length of 0, together with null from getPlaylistItem and getCurrentPlaylistItem,
         * describes an empty playlist.
         */
        @Override // com.oplus.music.service.IMediaPlaybackService
        public int getPlaylistLength() throws RemoteException {
            return 0;
        }

        /**
         * Offers no private interface; callers must be ready for null.
         */
        @Override // com.oplus.music.service.IMediaPlaybackService
        public IPrivateMusicInterface getPrivateMusicInterface() throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public Track getTrack(PlaylistItem item) throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public String getTrackThumbPath(PlaylistItem item) throws RemoteException {
            return null;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public boolean isBufferingBlocked() throws RemoteException {
            return false;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public boolean isDlnaAutoMode() throws RemoteException {
            return false;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public boolean isDlnaMode() throws RemoteException {
            return false;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public boolean isDlnaOperator() throws RemoteException {
            return false;
        }

        /**
         * False here, and the same for every other boolean query in this class.
         */
        @Override // com.oplus.music.service.IMediaPlaybackService
        public boolean isPlaying() throws RemoteException {
            return false;
        }

        /**
         * Transport and mode commands such as this one do nothing here, so calls routed to this
         * fallback are dropped without any signal.
         */
        @Override // com.oplus.music.service.IMediaPlaybackService
        public void next() throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void openPlaylist(Playlist playlist, int startPosition) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void openPlaylistItem(PlaylistItem item) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void pause() throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void play() throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void playOnDlnaAutoMode() throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void playOnDlnaMode(int id) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void playOnNormalMode() throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void previous() throws RemoteException {
        }

        /**
         * Reports 0 and removes nothing.
         */
        @Override // com.oplus.music.service.IMediaPlaybackService
        public int removeTracks(long[] tracks) throws RemoteException {
            return 0;
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void seekTo(int msec) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void setCueInnerPosition(int position) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void setDlnaPlayerVolume(int volume) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void setPlayMode(int mode) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void setPlayerAutoSave() throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void setPlayerVolume(float volume) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void setPlaylistCurrentPosition(int index) throws RemoteException {
        }

        @Override // com.oplus.music.service.IMediaPlaybackService
        public void shakeSwitch(boolean isShake) throws RemoteException {
        }

        /**
         * Like the other commands, stop is ignored here, and no exception signals that nothing
         * happened.
         */
        @Override // com.oplus.music.service.IMediaPlaybackService
        public void stop() throws RemoteException {
        }
    }
}
