/*
 * Defines a Binder IPC contract of 34 remote calls, plus the two halves that carry those calls
 * between processes. The calls open pages, send requests and downloads, register and remove
 * callback binders, and read LocalPlayFileInfo records. A caller gets an IControl from
 * Stub.asInterface, which returns the local object when the binder lives in the same process and
 * otherwise wraps the binder in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel under a fixed transaction code, then reads back an exception header and
 * any result. Stub.onTransact reads the same fields in the same order, calls the implementing
 * method and writes the reply. Proxy.sDefaultImpl is shared static state: when the remote side
 * reports a code as unhandled, a Proxy reroutes the call to that local implementation if one has
 * been installed.
 */
package com.control.IControl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.ixsavo.downloadcallback.IDownloadCallback;
import com.belnevio.common.LocalPlayFileInfo;

import java.util.List;
import java.util.Map;

/**
 * Every method declares RemoteException because a call made through Proxy can fail in transport,
 * or can rethrow an exception that the serving side wrote into the reply; a caller that holds the
 * local Stub object calls the implementation directly and sees its exceptions unchanged.
 */
public interface IControl extends IInterface {

    /**
     * Written first into every request by writeInterfaceToken and checked by enforceInterface on
     * arrival. attachInterface and queryLocalInterface also use it as the lookup key, so changing
     * it on only one side makes every call fail the check and stops asInterface from finding the
     * local object.
     */
    String DESCRIPTOR = "com.control.IControl.IControl";

    /**
     * Server-side base: a concrete subclass implements the 34 methods, and because the subclass is
     * itself a Binder, it can be handed to other processes, whose calls arrive through onTransact.
     */
    abstract class Stub extends Binder implements IControl {

        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus an offset from 0 to 33, with no offset used
         * twice, so every call has its own code; for example, closeBrowser is 1 + 6 = 7. Proxy
         * sends these same constants that onTransact switches on, so both processes must agree on
         * every number, or a request is dispatched to the wrong method.
         */
        static final int TRANSACTION_closeBrowser = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_doCommand = (FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_downloadFile = (FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_downloadFileHasCallback = (FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_get = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getCollectionList = (FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_getLocalPlayFileRandom = (FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_getRecentPlayList = (FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_onLoadResourceFailed = (FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_openInActivity = (FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_openInBrowser = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_post = (FIRST_CALL_TRANSACTION + 8);
        /**
         * Offset 0 makes registResponst the lowest code, 1; the largest is setCurrentPlayLpId at 1
         * + 33 = 34.
         */
        static final int TRANSACTION_registResponst = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerAdResponse = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerBottomViewResponse = (FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_registerChargeAdResponse = (FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_registerDetailViewResponse = (FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_registerFloatBottomViewResponse = (FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_registerMagazineResponse = (FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_registerResponseExt = (FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_registerResponseMusic = (FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_registerTextLinkResponse = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setChannel = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setCollectionForLpId = (FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_setCurrentPlayLpId = (FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_unRegisterAdResponse = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unRegisterBottomViewResponse = (FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_unRegisterChargeAdResponse = (FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_unRegisterDetailViewResponse = (FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_unRegisterFloatBottomViewResponse = (FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_unRegisterMagazineResponse = (FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_unRegisterResponseExt = (FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_unRegisterResponseMusic = (FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_unRegisterTextLinkResponse = (FIRST_CALL_TRANSACTION + 4);

        /**
         * Returns the fallback implementation shared by all Proxy instances; it stays null until
         * setDefaultImpl succeeds.
         */
        public static IControl getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
         * returns it; that registration is what lets asInterface hand back the object itself
         * instead of a Proxy when caller and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Picks the cheapest route: a null binder gives null, a binder with a matching local
         * IControl gives that object, so calls skip parceling entirely, and any other binder gets
         * a new Proxy on every call, so two calls with the same binder yield two distinct Proxy
         * objects.
         */
        public static IControl asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The instanceof test makes sure that an object registered under the same descriptor
            // string is returned only if it really implements IControl; otherwise the binder is
            // treated as remote.
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            return (iin != null && iin instanceof IControl) ? (IControl) iin : new Proxy(iBinder);
        }

        /**
         * One-shot setter for the shared fallback. Once a fallback is set, any later call throws,
         * even one passing null, because the set check runs before the null check. Before that,
         * null returns false and leaves the field empty. Trace: setDefaultImpl(a) returns true;
         * setDefaultImpl(b) then throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IControl impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * The Stub is its own Binder, so asBinder returns this object; that is what gets written
         * when an IControl is passed through a Parcel.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming request by its code. Each case first checks the interface token,
         * then reads arguments in exactly the order the matching Proxy method wrote them, calls
         * the implementation, writes an empty exception header, and finally writes any result.
         * Returning true tells the sender that the code was handled; codes not listed fall to the
         * superclass, whose false answer is what makes a Proxy fall back to sDefaultImpl.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // This fixed code is answered with the descriptor alone and no enforceInterface
                // check, so a peer can ask which interface this binder serves before it makes any
                // real call.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registResponst:
                    // enforceInterface consumes the token that Proxy wrote first and throws if it
                    // differs from DESCRIPTOR. That is why it must precede every argument read:
                    // the token occupies the start of the request data.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is wrapped by
                    // IResponse.Stub.asInterface, so the implementation receives an IResponse
                    // whose calls travel back to the sending process when the sender is remote.
                    this.registResponst(IResponse.Stub.asInterface(data.readStrongBinder()));
                    // The header is written even for void calls, because the Proxy always calls
                    // readException on the reply when the call was handled; if the implementation
                    // throws, this line is never reached.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerAdResponse:
                    data.enforceInterface(DESCRIPTOR);
                    // The entrance id string comes before the callback binder, matching the write
                    // order in Proxy.registerAdResponse; swapping either side would read the
                    // binder slot as a string.
                    this.registerAdResponse(data.readString(), IAdResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterAdResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterAdResponse(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerTextLinkResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerTextLinkResponse(ITextLinkResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterTextLinkResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterTextLinkResponse();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openInBrowser:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates call arguments left to right, so the nested reads consume the
                    // string, the four ints in the order value1 to value4, and then the final
                    // string, exactly as Proxy.openInBrowser wrote them.
                    this.openInBrowser(data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_closeBrowser:
                    data.enforceInterface(DESCRIPTOR);
                    this.closeBrowser(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setChannel:
                    data.enforceInterface(DESCRIPTOR);
                    this.setChannel(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_post:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the url, then two optional descriptors each preceded by a 1 or 0
                    // marker, then the map. Example: a Proxy call with urlString null and map
                    // non-null writes 0, then 1 followed by the descriptor; the first readInt here
                    // gives 0, so null is passed without touching the data, and the second gives
                    // 1, so createFromParcel reads the descriptor. readHashMap uses this class's
                    // loader to rebuild any Parcelable values inside the map.
                    String _result = this.post(data.readString(), (data.readInt() != 0) ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null, (data.readInt() != 0) ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null, data.readHashMap(this.getClass().getClassLoader()));
                    reply.writeNoException();
                    // The result string follows the exception header; a null result is written as
                    // a null string and reads back as null in Proxy.post.
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_get:
                    data.enforceInterface(DESCRIPTOR);
                    // The field order differs from post: here the map comes second and the single
                    // optional descriptor, with its marker, comes last.
                    String _result2 = this.get(data.readString(), data.readHashMap(this.getClass().getClassLoader()), (data.readInt() != 0) ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_downloadFile:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads a string, a map and a second string, and replies with one string,
                    // mirroring Proxy.downloadFile.
                    String _result3 = this.downloadFile(data.readString(), data.readHashMap(this.getClass().getClassLoader()), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case TRANSACTION_openInActivity:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the url, four ints, a marked optional descriptor, and a trailing
                    // string; the descriptor slot is skipped when its marker is 0.
                    this.openInActivity(data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), (data.readInt() != 0) ? android.os.ParcelFileDescriptor.CREATOR.createFromParcel(data) : null, data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_downloadFileHasCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder is the last field; the call itself returns nothing, so
                    // any outcome the implementation reports must go through the callback.
                    this.downloadFileHasCallback(data.readString(), data.readHashMap(this.getClass().getClassLoader()), data.readString(), IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_doCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // The two strings arrive in the order key, then data.
                    this.doCommand(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerDetailViewResponse:
                    data.enforceInterface(DESCRIPTOR);
                    // The register calls for detail, bottom, float-bottom, charge-ad, magazine and
                    // text-link callbacks carry only a binder, and their unRegister counterparts
                    // carry nothing at all. So on the Stub side, removal cannot say which callback
                    // to drop, only that the one held for that kind goes.
                    this.registerDetailViewResponse(IDetailViewResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterDetailViewResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterDetailViewResponse();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerBottomViewResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerBottomViewResponse(IBottomViewResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterBottomViewResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterBottomViewResponse();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerFloatBottomViewResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerFloatBottomViewResponse(IFloatBottomViewResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterFloatBottomViewResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterFloatBottomViewResponse();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerChargeAdResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerChargeAdResponse(IChargeAdResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterChargeAdResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterChargeAdResponse();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerMagazineResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerMagazineResponse(IMagazineResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterMagazineResponse:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterMagazineResponse();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerResponseExt:
                    data.enforceInterface(DESCRIPTOR);
                    // Unlike the no-argument removals, the ResponseExt and ResponseMusic pairs
                    // send the callback binder again on removal, so the implementation receives
                    // the same remote object to match against. If the wrapper is built anew per
                    // call, as IControl.Stub.asInterface does for IControl, matching must go
                    // through asBinder rather than wrapper identity.
                    this.registerResponseExt(IResponseExt.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterResponseExt:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterResponseExt(IResponseExt.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerResponseMusic:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerResponseMusic(IResponseMusic.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterResponseMusic:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterResponseMusic(IResponseMusic.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCollectionForLpId:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, and any non-zero value reads as true; Proxy
                    // writes exactly 1 or 0. The int result is written after the header.
                    int _result4 = this.setCollectionForLpId(data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case TRANSACTION_getCollectionList:
                    data.enforceInterface(DESCRIPTOR);
                    List<LocalPlayFileInfo> _result5 = this.getCollectionList();
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each LocalPlayFileInfo, so
                    // Proxy can rebuild the list with createTypedArrayList; a null list travels as
                    // a negative count and comes back as null.
                    reply.writeTypedList(_result5);
                    return true;
                case TRANSACTION_getRecentPlayList:
                    data.enforceInterface(DESCRIPTOR);
                    List<LocalPlayFileInfo> _result6 = this.getRecentPlayList();
                    reply.writeNoException();
                    reply.writeTypedList(_result6);
                    return true;
                case TRANSACTION_onLoadResourceFailed:
                    data.enforceInterface(DESCRIPTOR);
                    // Only a single string crosses the process boundary for this notification;
                    // nothing is written after the header.
                    this.onLoadResourceFailed(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLocalPlayFileRandom:
                    data.enforceInterface(DESCRIPTOR);
                    LocalPlayFileInfo _result7 = this.getLocalPlayFileRandom();
                    reply.writeNoException();
                    // A nullable Parcelable result is framed like a nullable argument: marker 1
                    // and then the object, or marker 0 alone. The write flag 1 is the platform's
                    // PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return value.
                    if (_result7 != null) {
                        reply.writeInt(1);
                        _result7.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_setCurrentPlayLpId:
                    data.enforceInterface(DESCRIPTOR);
                    // Same reply framing as getLocalPlayFileRandom, but the call takes a string
                    // and may answer with null.
                    LocalPlayFileInfo _result8 = this.setCurrentPlayLpId(data.readString());
                    reply.writeNoException();
                    if (_result8 != null) {
                        reply.writeInt(1);
                        _result8.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
        }

        /**
         * Client-side half: holds the remote binder and turns each interface call into one
         * synchronous transaction, so a calling thread blocks until the serving process replies.
         */
        private static class Proxy implements IControl {

            /**
             * Static and shared by every Proxy; it is filled only through Stub.setDefaultImpl, and
             * it is consulted only when the remote side answers a transaction with false.
             */
            public static IControl sDefaultImpl;
            /**
             * The binder that was passed to asInterface; every call transacts on it, and asBinder
             * returns it, so passing this proxy through a Parcel sends the original remote object.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder, not this wrapper, means that a receiving process
                // can recognise the service behind this proxy.
                return mRemote;
            }

            /**
             * Sends the entrance id under code 7. Every method in Proxy follows this shape: take a
             * request and a reply Parcel from the pool, write the token and arguments, transact,
             * then either read the reply or hand the call to the default implementation, and
             * recycle both parcels whatever happens.
             */
            public void closeBrowser(String entranceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(entranceId);
                    // Flags 0 make this a blocking call that waits for the reply. If the remote
                    // side handled the code, or no fallback is set, readException rethrows any
                    // exception the server recorded. Only when transact returns false and a
                    // fallback exists is the call rerun locally with the same arguments.
                    if (mRemote.transact(TRANSACTION_closeBrowser, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().closeBrowser(entranceId);
                    }
                } finally {
                    // Recycling returns both parcels to the pool, so neither may be touched after
                    // this block; the finally clause runs even when readException or the transport
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 14; key and data are written in that order, which is the order onTransact reads
             * them back.
             */
            @Override
            public void doCommand(String key, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(data);
                    if (mRemote.transact(TRANSACTION_doCommand, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().doCommand(key, data);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 11; the reply carries one string after the header, and that string is this
             * method's result.
             */
            @Override
            public String downloadFile(String url, Map para, String urlString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // writeMap encodes each value by its runtime type, so every key and value must
                    // be a type a Parcel can write, or the call throws before anything is sent.
                    _data.writeMap(para);
                    _data.writeString(urlString);
                    if (mRemote.transact(TRANSACTION_downloadFile, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                        // The return expression reads the string before the finally clause
                        // recycles the reply, so the value is captured while the parcel is still
                        // valid.
                        return _reply.readString();
                    } else {
                        return IControl.Stub.getDefaultImpl().downloadFile(url, para, urlString);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 13; the callback's binder goes last, and a null callback is written as a null
             * binder rather than skipped, so the server still finds four fields.
             */
            @Override
            public void downloadFileHasCallback(String urlString, Map map, String url, IDownloadCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(urlString);
                    _data.writeMap(map);
                    _data.writeString(url);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_downloadFileHasCallback, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().downloadFileHasCallback(urlString, map, url, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 10; the optional descriptor is written with a 1 or 0 marker after the map,
             * which is the order onTransact uses for this code.
             */
            @Override
            public String get(String url, Map para, ParcelFileDescriptor urlString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeMap(para);
                    if (urlString != null) {
                        _data.writeInt(1);
                        // Flag 0 writes the descriptor without the return-value flag, so the
                        // caller's ParcelFileDescriptor stays open after it is sent.
                        urlString.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (mRemote.transact(TRANSACTION_get, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                        return _reply.readString();
                    } else {
                        return IControl.Stub.getDefaultImpl().get(url, para, urlString);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 30; no arguments beyond the token, and the reply is a typed list rebuilt
             * element by element with LocalPlayFileInfo.CREATOR.
             */
            @Override
            public List<LocalPlayFileInfo> getCollectionList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_getCollectionList, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                        return _reply.createTypedArrayList(LocalPlayFileInfo.CREATOR);
                    } else {
                        return IControl.Stub.getDefaultImpl().getCollectionList();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 33; the reply marker decides the result: 0 returns null, 1 means a
             * LocalPlayFileInfo follows and is read with its CREATOR.
             */
            @Override
            public LocalPlayFileInfo getLocalPlayFileRandom() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_getLocalPlayFileRandom, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                        return (_reply.readInt() != 0) ? LocalPlayFileInfo.CREATOR.createFromParcel(_reply) : null;
                    } else {
                        return IControl.Stub.getDefaultImpl().getLocalPlayFileRandom();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 31; same list framing as getCollectionList, so a null list sent by the server
             * arrives here as null rather than as an empty list.
             */
            @Override
            public List<LocalPlayFileInfo> getRecentPlayList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_getRecentPlayList, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                        return _reply.createTypedArrayList(LocalPlayFileInfo.CREATOR);
                    } else {
                        return IControl.Stub.getDefaultImpl().getRecentPlayList();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 32; sends one string and expects nothing back except the exception header.
             */
            @Override
            public void onLoadResourceFailed(String date) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(date);
                    if (mRemote.transact(TRANSACTION_onLoadResourceFailed, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().onLoadResourceFailed(date);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 12; writes the url, four ints, a marked optional descriptor, and a final
             * string, the order onTransact reads back for this code.
             */
            @Override
            public void openInActivity(String url, int value1, int value2, int value3, int value4, ParcelFileDescriptor urlString, String value5) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeInt(value1);
                    _data.writeInt(value2);
                    _data.writeInt(value3);
                    _data.writeInt(value4);
                    if (urlString != null) {
                        _data.writeInt(1);
                        urlString.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(value5);
                    // The test is written inverted from the other methods but picks the same
                    // route: when the remote side does not handle the code and a fallback exists,
                    // the fallback runs and the method returns without reading the reply; in every
                    // other case control falls through to readException.
                    if (!mRemote.transact(TRANSACTION_openInActivity, _data, _reply, 0) && Proxy.sDefaultImpl != null) {
                        IControl.Stub.getDefaultImpl().openInActivity(url, value1, value2, value3, value4, urlString, value5);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 6; like openInActivity but with no descriptor slot, so the four ints are
             * followed directly by the trailing string.
             */
            @Override
            public void openInBrowser(String url, int value1, int value2, int value3, int value4, String urlString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeInt(value1);
                    _data.writeInt(value2);
                    _data.writeInt(value3);
                    _data.writeInt(value4);
                    _data.writeString(urlString);
                    if (mRemote.transact(TRANSACTION_openInBrowser, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().openInBrowser(url, value1, value2, value3, value4, urlString);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 9; two optional descriptors, each with its own 1 or 0 marker, sit between the
             * url and the map, and the reply holds one string result.
             */
            @Override
            public String post(String url, ParcelFileDescriptor urlString, ParcelFileDescriptor map, Map para) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    if (urlString != null) {
                        _data.writeInt(1);
                        urlString.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (map != null) {
                        _data.writeInt(1);
                        map.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeMap(para);
                    if (mRemote.transact(TRANSACTION_post, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                        return _reply.readString();
                    } else {
                        return IControl.Stub.getDefaultImpl().post(url, urlString, map, para);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 1, the lowest in the table; a null response is sent as a null binder.
             */
            @Override
            public void registResponst(IResponse responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registResponst, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registResponst(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 2; the entrance id precedes the binder, and unRegisterAdResponse later sends
             * only that id, so the id is what ties the two calls together.
             */
            @Override
            public void registerAdResponse(String EntranceId, IAdResponse responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(EntranceId);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerAdResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerAdResponse(EntranceId, responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 17; removal through unRegisterBottomViewResponse (code 18) sends no binder.
             */
            @Override
            public void registerBottomViewResponse(IBottomViewResponse responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerBottomViewResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerBottomViewResponse(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 21; paired with unRegisterChargeAdResponse at code 22, which carries no
             * argument.
             */
            @Override
            public void registerChargeAdResponse(IChargeAdResponse responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerChargeAdResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerChargeAdResponse(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 15; its removal, unRegisterDetailViewResponse, is code 16.
             */
            @Override
            public void registerDetailViewResponse(IDetailViewResponse responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerDetailViewResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerDetailViewResponse(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 19; paired with the argument-free unRegisterFloatBottomViewResponse at code 20.
             */
            @Override
            public void registerFloatBottomViewResponse(IFloatBottomViewResponse responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerFloatBottomViewResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerFloatBottomViewResponse(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 23; unRegisterMagazineResponse at code 24 removes it without naming a binder.
             */
            @Override
            public void registerMagazineResponse(IMagazineResponse responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerMagazineResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerMagazineResponse(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 25; unlike most register calls, its removal (code 26) sends the same binder
             * back.
             */
            @Override
            public void registerResponseExt(IResponseExt responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerResponseExt, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerResponseExt(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 27; removal at code 28 also carries the binder, as with ResponseExt.
             */
            @Override
            public void registerResponseMusic(IResponseMusic responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerResponseMusic, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerResponseMusic(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 4; unRegisterTextLinkResponse at code 5 carries nothing beyond the token.
             */
            @Override
            public void registerTextLinkResponse(ITextLinkResponse responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_registerTextLinkResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().registerTextLinkResponse(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 8; a single string is the whole request, and no result is read beyond the
             * header.
             */
            @Override
            public void setChannel(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    if (mRemote.transact(TRANSACTION_setChannel, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().setChannel(url);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 29; the int result is read only after readException, so a server-side exception
             * surfaces as a throw rather than as a result value.
             */
            @Override
            public int setCollectionForLpId(boolean isFavorite, String localPlayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A boolean has no direct slot here, so it goes as 1 or 0, and the server
                    // treats any non-zero value as true.
                    _data.writeInt(isFavorite ? 1 : 0);
                    _data.writeString(localPlayId);
                    if (mRemote.transact(TRANSACTION_setCollectionForLpId, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                        return _reply.readInt();
                    } else {
                        return IControl.Stub.getDefaultImpl().setCollectionForLpId(isFavorite, localPlayId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 34, the highest code; it returns a LocalPlayFileInfo using the same 1 or 0
             * marker framing as getLocalPlayFileRandom.
             */
            @Override
            public LocalPlayFileInfo setCurrentPlayLpId(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    if (mRemote.transact(TRANSACTION_setCurrentPlayLpId, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                        return (_reply.readInt() != 0) ? LocalPlayFileInfo.CREATOR.createFromParcel(_reply) : null;
                    } else {
                        return IControl.Stub.getDefaultImpl().setCurrentPlayLpId(url);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 3; only the EntranceId string is sent, so removal is keyed by that id and not
             * by a callback object.
             */
            @Override
            public void unRegisterAdResponse(String EntranceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(EntranceId);
                    if (mRemote.transact(TRANSACTION_unRegisterAdResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterAdResponse(EntranceId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 18; the request holds only the interface token.
             */
            @Override
            public void unRegisterBottomViewResponse() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_unRegisterBottomViewResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterBottomViewResponse();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 22; the request holds only the token, like the other argument-free removals.
             */
            @Override
            public void unRegisterChargeAdResponse() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_unRegisterChargeAdResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterChargeAdResponse();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 16; the token alone is sent, and no result is read beyond the header.
             */
            @Override
            public void unRegisterDetailViewResponse() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_unRegisterDetailViewResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterDetailViewResponse();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 20; the request is token-only, like the other argument-free removals.
             */
            @Override
            public void unRegisterFloatBottomViewResponse() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_unRegisterFloatBottomViewResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterFloatBottomViewResponse();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 24; token-only request whose reply holds just the exception header.
             */
            @Override
            public void unRegisterMagazineResponse() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_unRegisterMagazineResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterMagazineResponse();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 26; the binder written here is what onTransact wraps and passes to the
             * implementation's unRegisterResponseExt.
             */
            @Override
            public void unRegisterResponseExt(IResponseExt responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_unRegisterResponseExt, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterResponseExt(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 28; sends the callback binder, or a null binder when the argument is null.
             */
            @Override
            public void unRegisterResponseMusic(IResponseMusic responst) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((responst != null) ? responst.asBinder() : null);
                    if (mRemote.transact(TRANSACTION_unRegisterResponseMusic, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterResponseMusic(responst);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 5; token-only request, which completes the set of argument-free removals.
             */
            @Override
            public void unRegisterTextLinkResponse() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_unRegisterTextLinkResponse, _data, _reply, 0) || Proxy.sDefaultImpl == null) {
                        _reply.readException();
                    } else {
                        IControl.Stub.getDefaultImpl().unRegisterTextLinkResponse();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Each declaration below is implemented twice: by Proxy, which marshals the call, and by a
     * Stub subclass, which does the real work once onTransact has unpacked the request.
     */
    void closeBrowser(String entranceId) throws RemoteException;
    void doCommand(String key, String data) throws RemoteException;
    /**
     * The returned string is whatever the serving implementation writes after the exception
     * header, including null.
     */
    String downloadFile(String url, Map para, String urlString) throws RemoteException;
    void downloadFileHasCallback(String urlString, Map map, String url, IDownloadCallback callback) throws RemoteException;
    String get(String url, Map para, ParcelFileDescriptor urlString) throws RemoteException;
    /**
     * A null list from the implementation reaches a remote caller as null, because the typed-list
     * framing preserves null.
     */
    List<LocalPlayFileInfo> getCollectionList() throws RemoteException;
    LocalPlayFileInfo getLocalPlayFileRandom() throws RemoteException;
    List<LocalPlayFileInfo> getRecentPlayList() throws RemoteException;
    void onLoadResourceFailed(String date) throws RemoteException;
    /**
     * The descriptor argument is optional, since a 1 or 0 marker precedes it on the wire; the two
     * strings and four ints are always sent.
     */
    void openInActivity(String url, int value1, int value2, int value3, int value4, ParcelFileDescriptor urlString, String value5) throws RemoteException;
    void openInBrowser(String url, int value1, int value2, int value3, int value4, String urlString) throws RemoteException;
    /**
     * Both descriptors and the map may be null; each descriptor costs a marker int and travels
     * only when it is non-null.
     */
    String post(String url, ParcelFileDescriptor urlString, ParcelFileDescriptor map, Map para) throws RemoteException;
    void registResponst(IResponse responst) throws RemoteException;
    void registerAdResponse(String EntranceId, IAdResponse responst) throws RemoteException;
    void registerBottomViewResponse(IBottomViewResponse responst) throws RemoteException;
    void registerChargeAdResponse(IChargeAdResponse responst) throws RemoteException;
    void registerDetailViewResponse(IDetailViewResponse responst) throws RemoteException;
    void registerFloatBottomViewResponse(IFloatBottomViewResponse responst) throws RemoteException;
    void registerMagazineResponse(IMagazineResponse responst) throws RemoteException;
    void registerResponseExt(IResponseExt responst) throws RemoteException;
    void registerResponseMusic(IResponseMusic responst) throws RemoteException;
    void registerTextLinkResponse(ITextLinkResponse responst) throws RemoteException;
    void setChannel(String url) throws RemoteException;
    /**
     * The int result is whatever the implementation returns; the boolean crosses the process
     * boundary as 1 or 0.
     */
    int setCollectionForLpId(boolean isFavorite, String localPlayId) throws RemoteException;
    /**
     * May return null, which crosses the process boundary as a lone 0 marker.
     */
    LocalPlayFileInfo setCurrentPlayLpId(String url) throws RemoteException;
    /**
     * Takes only the id given to registerAdResponse; no callback is sent on removal.
     */
    void unRegisterAdResponse(String EntranceId) throws RemoteException;
    void unRegisterBottomViewResponse() throws RemoteException;
    void unRegisterChargeAdResponse() throws RemoteException;
    void unRegisterDetailViewResponse() throws RemoteException;
    void unRegisterFloatBottomViewResponse() throws RemoteException;
    void unRegisterMagazineResponse() throws RemoteException;
    /**
     * Receives the binder again, as with unRegisterResponseMusic, so the implementation can tell
     * which registered callback to drop.
     */
    void unRegisterResponseExt(IResponseExt responst) throws RemoteException;
    void unRegisterResponseMusic(IResponseMusic responst) throws RemoteException;
    void unRegisterTextLinkResponse() throws RemoteException;
}
