/*
 * Wraps a bound music playback service in one shared instance: callers read track metadata,
 * position and playlist state, and send transport commands. Each such call first asks for a bind
 * when no binder is held, and returns a neutral default when still unbound. begin() never sets the
 * binder itself; only the service connection does, so results depend on that callback having
 * already run. A broadcast receiver turns service broadcasts into messages on a main-looper
 * handler, which forwards them to whichever listeners are set. Thumbnail updates decode a bitmap
 * on a worker thread and post it back through the same handler, so the listener gets it on the
 * main thread.
 */
package com.oplus.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;

import com.oplus.music.cahce.DiskBasedCache;
import com.oplus.music.media.Playlist;
import com.oplus.music.media.PlaylistItem;
import com.oplus.music.media.Track;
import com.oplus.music.service.ISearchCallBack;
import com.oplus.music.service.ServiceConst;
import com.oplus.music.utils.MyLog;
import com.oplus.music.utils.PlayServiceUtils;
import com.oplus.music.utils.ServiceHelp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

public class MusicPlayer
{
    /**
     * Extra keys read from THUMB_UPDATE and LYRIC_UPDATE broadcasts; the online flag chooses which
     * decode is tried first in handleMusicThumbUpdated(String, boolean).
     */
    public static final String EXTRA_IS_ONLINT = "is online";
    public static final String EXTRA_LYRIC_PATH = "lyric path";
    public static final String EXTRA_THUMB_PATH = "thumb path";
    private static final String TAG = "MusicPlayer";
    /**
     * These actions, plus ACTION_SHUTDOWN, are the seven that registerReceiver puts in its filter
     * and that onReceive tells apart.
     */
    private static final String META_CHANGED = ServiceConst.META_CHANGED;
    private static final String PLAYSTATE_CHANGED = ServiceConst.PLAYSTATE_CHANGED;
    public static final String QUEUE_CHANGED = ServiceConst.QUEUE_CHANGED;
    public static final String PLAYBACK_COMPLETE = ServiceConst.PLAYBACK_COMPLETE;
    public static final String LYRIC_UPDATE = ServiceConst.LYRIC_UPDATE;
    public static final String THUMB_UPDATE = ServiceConst.THUMB_UPDATE;
    /**
     * Receiving this action only calls end(), which unbinds and clears the binder; the receiver
     * stays registered.
     */
    private static final String ACTION_SHUTDOWN = "oplus.intent.action.ACTION_SHUTDOWN";
    
    /**
     * Message codes for mHandler; each maps to exactly one case in MyHandler.handleMessage, where
     * MUSIC_SERVICE_DISCONNECTED also runs the bind-failed case.
     */
    private static final int PLAYSTATE_CHANGED_HANDLER = 1;
    private static final int META_CHANGED_HANDLER = 2;
    private static final int MUSIC_SERVICE_DISCONNECTED = 3;
    private static final int MUSIC_SERVICE_Bind_SUCCESS = 4;
    private static final int MUSIC_SERVICE_Bind_FAILED = 5;
    private static final int MUSIC_QUEUE_CHANGED = 6;
    private static final int MUSIC_PLAYBACK_COMPLETE = 7;
    private static final int MUSIC_LYRIC_UPDATE = 8;
    private static final int MUSIC_THUMB_UPDATE = 9;
    /**
     * Carries the decoded thumbnail from the worker thread back to the main looper; pending copies
     * are removed before a new one is sent.
     */
    private static final int MUSIC_THUMB_BMP_UPDATE = 10;
    /**
     * Static and shared by every instance; set by getMusicPlayer(Context, UserHandle), and within
     * this class it only appears in log messages.
     */
    public static UserHandle mUserHandle = null;
    /**
     * The single instance handed out by getMusicPlayer; it is replaced when a caller passes a
     * different Context object.
     */
    private static MusicPlayer mMusicPlayer = null;
    /**
     * Static so getMusicPlayer can compare it by identity with the caller's context; recycle()
     * sets it to null, which forces the next getMusicPlayer call to build a new instance.
     */
    private static Context mContext = null;
    /**
     * When true, begin() refuses to bind, so the only bind path left is beginForLockScreen, called
     * from onReceive on a play-state broadcast while unbound.
     */
    private static boolean isLockScreenApk = false;
    private boolean DEBUG = true;
    private final int FIVE_SECONDS = 5000;
    /**
     * Does no listener work itself: every action becomes a message on mHandler, except a missing
     * thumb path, which clears the thumbnail at once, and shutdown, which unbinds directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        
        public void onReceive(Context context, Intent intent)
        {
            String strAction = intent.getAction();
            if (DEBUG) {
                MyLog.d(TAG, "onReceive strAction = " + strAction);
            }
            if (PLAYSTATE_CHANGED.equals(strAction)) {
                // In lock-screen mode a play-state change is the cue to bind, since begin() never
                // binds there; the state message is still sent either way.
                if ((isLockScreenApk) && (isNeedToBind())) {
                    beginForLockScreen();
                }
                mHandler.sendEmptyMessage(PLAYSTATE_CHANGED_HANDLER);
            } else if (META_CHANGED.equals(strAction)) {
                mHandler.sendEmptyMessage(META_CHANGED_HANDLER);
            } else if (ACTION_SHUTDOWN.equals(strAction)) {
                end();
            } else if (QUEUE_CHANGED.equals(strAction)) {
                mHandler.sendEmptyMessage(MUSIC_QUEUE_CHANGED);
            } else if (PLAYBACK_COMPLETE.equals(strAction)) {
                mHandler.sendEmptyMessage(MUSIC_PLAYBACK_COMPLETE);
            } else if (THUMB_UPDATE.equals(strAction)) {
                String thumbPath = intent.getStringExtra(EXTRA_THUMB_PATH);
                // A null or empty path clears the thumbnail at once with a null bitmap and starts
                // no decode thread.
                if ((thumbPath == null) || TextUtils.isEmpty(thumbPath)) {
                    handleMusicThumbUpdated(null);
                } else {
                    boolean isOnline = intent.getBooleanExtra(EXTRA_IS_ONLINT, false);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MUSIC_THUMB_UPDATE;
                    // The online flag travels as arg1, 1 for online and 0 otherwise, and is turned
                    // back into a boolean in handleMessage.
                    msg.arg1 = (isOnline ? 1: 0);
                    msg.obj = thumbPath;
                    mHandler.sendMessage(msg);
                }
            } else if (LYRIC_UPDATE.equals(strAction)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MUSIC_LYRIC_UPDATE;
                msg.obj = intent.getStringExtra(EXTRA_LYRIC_PATH);
                // The lyric message is delivered about 50 ms after the broadcast rather than right
                // away; the path may be null if the extra is absent.
                mHandler.sendMessageDelayed(msg, 50);
            }
        }
    };
    /**
     * Listener slots filled by the setters; recycle() clears only the first two, and each handle
     * method skips its call when its slot is null.
     */
    private IMusicStateChangeListener mIMusicStateChangeListener = null;
    private IMusicBindResultListener mIMusicBindResultListener = null;
    private IMusicThumbLyricUpdatedListener mIMusicThumbLyricUpdatedListener = null;
    private IMusicMutilsThumbLyricUpdatedListener mIMusicMutilsThumbLyricUpdatedListener = null;
    /**
     * The only record of bind state: non-null means bound. onServiceConnected sets it, while
     * onServiceDisconnected and end() clear it, so the next accessor call tries to bind again.
     */
    private IBinder mIBinder = null;
    /**
     * Lets unRegRecv skip unregistering when nothing was registered; registerReceiver sets it to
     * true after every registration call.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Tied to the main looper, so listener callbacks from broadcasts, the connection and the
     * decode thread all run on the main thread.
     */
    private MyHandler mHandler;
    /**
     * Connection callbacks only update mIBinder and post a message; listeners hear the result
     * later from the handler.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        
        public void onServiceConnected(ComponentName comName, IBinder service)
        {
            // A null binder is reported as a failed bind and leaves mIBinder unchanged.
            if (service == null) {
                MyLog.d(TAG, "onServiceConnected, intialFinished false UserHandle=" + mUserHandle);
                mHandler.sendEmptyMessage(MUSIC_SERVICE_Bind_FAILED);
            } else {
                mIBinder = service;
                mHandler.sendEmptyMessage(MUSIC_SERVICE_Bind_SUCCESS);
                MyLog.d(TAG, "onServiceConnected, intialFinished true UserHandle=" + mUserHandle);
            }
        }
        
        public void onServiceDisconnected(ComponentName comName)
        {
            Logger2.getInstance().debug("MusicPlayer", new StringBuilder("onServiceDisconnected, unbindService UserHandle=").append(mUserHandle).toString());
            // Clearing the binder makes isNeedToBind true again, so the next public call tries to
            // rebind through begin().
            mIBinder = null;
            mHandler.sendEmptyMessage(MUSIC_SERVICE_DISCONNECTED);
        }
    };
    
    /**
     * mContext and mHandler must be set before begin(), because BindService uses the context and
     * the connection callbacks post to the handler; the receiver is registered whether or not the
     * bind request succeeds.
     */
    private MusicPlayer(Context context)
    {
        mContext = context;
        mHandler = new MyHandler(Looper.getMainLooper());
        begin();
        registerReceiver();
    }
    
    /**
     * Returns whatever PlayServiceUtils.bindToService returns, with any exception turned into
     * false; true does not mean the binder has arrived, as that only happens in mConnection.
     */
    private boolean BindService()
    {
        MyLog.v(TAG, "BindService ");
        boolean ans = false;
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer BindService 960 UserHandle=").append(mUserHandle).toString());
        try
        {
            ans = PlayServiceUtils.bindToService(mContext, mConnection);
        }
        catch (Exception e)
        {
            Logger2.getInstance().errorWithCause(TAG, "BindService error:", e);
            ans = false;
        }
        Logger2.getInstance().debug("fabrikam", TextBuilder.start(" acme MusicPlayer BindService 968 ans=", ans, " UserHandle=").append(mUserHandle).toString());
        
        return ans;
    }
    
    /**
     * Decodes the whole file at path with default options; it returns null when the file does not
     * exist or decoding throws, and closes the stream in both cases.
     */
    private Bitmap decodeBitmap(String path)
    {
        MyLog.e("fabrikam", " acme MusicPlayer decodeBitmap \u3001267 UserHandle=" + mUserHandle);
        
        FileInputStream fis;
        long start = System.currentTimeMillis();
        fis = null;
        Bitmap bmp = null;
        try
        {
            MyLog.v(TAG, "decodeBitmap, use old.");
            File file = new File(path);
            if (file.exists())
            {
                fis = new FileInputStream(file);
                bmp = BitmapFactory.decodeStream(fis);
            }
        }
        catch (Throwable ignored)
        {
            // a failed decode yields no bitmap; the stream is still closed below
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                MyLog.e(TAG, "decodeBitmap, file close faild.");
            }
        }
        MyLog.v(TAG, "decodeBitmap time=" + (System.currentTimeMillis() - start));
        
        return bmp;
    }
    
    /**
     * Decodes with RGB_565, two bytes per pixel, so a 500x500 cover takes 500,000 bytes instead of
     * 1,000,000 with ARGB_8888; null input or any Throwable gives null.
     */
    private Bitmap doParse(byte[] data)
    {
        if (data == null) {
            return null;
        }
        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            MyLog.d(TAG, "doParse, bitmap=" + bitmap);
        }
        catch (Throwable ignored) {}
        
        return bitmap;
    }
    
    /**
     * Extracts the picture embedded in the audio file and decodes it; null when the path is empty,
     * the file has no picture, or the data fails to decode.
     */
    private Bitmap getBitmapFromAudioFile(String path)
    {
        return doParse(getCompressedAlbumArt(mContext, path));
    }
    
    /**
     * Reads a file written in DiskBasedCache layout, a header followed by the image body, and
     * decodes only the body; null or empty url and I/O errors give null.
     */
    private Bitmap getBitmapFromSdCache(String url)
    {
        if ((url == null) || (TextUtils.isEmpty(url))) {
            return null;
        }
        File item = new File(url);
        DiskBasedCache.CountingInputStream cis = null;
        try
        {
            cis = new DiskBasedCache.CountingInputStream(new FileInputStream(item));
            // skip the cache header, the rest of the file is the image data
            DiskBasedCache.CacheHeader.readHeader(cis);
            // The body length is the file length minus the bytes the counting stream consumed for
            // the header; for example, a 10,240-byte file with a 240-byte header yields 10,000
            // bytes.
            byte[] data = DiskBasedCache.streamToBytes(cis, (int)(item.length() - cis.bytesRead));
            
            return doParse(data);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (cis != null) {
                try
                {
                    cis.close();
                }
                catch (IOException e)
                {
                    return null;
                }
            }
        }
    }
    
    /**
     * Returns the embedded picture bytes from MediaMetadataRetriever, or null for a null or empty
     * path, an unreadable source, or a file without a picture; the retriever is released on every
     * path through the finally block.
     */
    private byte[] getCompressedAlbumArt(Context context, String path)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        byte[] compressed = null;
        try
        {
            if ((path != null) && (!path.isEmpty()))
            {
                retriever.setDataSource(path);
                compressed = retriever.getEmbeddedPicture();
                return compressed;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return compressed;
    }
    
    /**
     * Same as passing false for the lock-screen flag, so the instance binds on creation and on
     * demand.
     */
    public static synchronized MusicPlayer getMusicPlayer(Context context)
    {
        return getMusicPlayer(context, false);
    }
    
    /**
     * Like every handle method here, it runs on the main looper from MyHandler and silently does
     * nothing when no state listener is set.
     */
    private void handleMetaChanged()
    {
        if (mIMusicStateChangeListener != null) {
            Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handleMetaChanged 197 UserHandle=").append(mUserHandle).toString());
            mIMusicStateChangeListener.onMetaChanged();
        }
    }
    
    private void handleMusicLyricUpdated(String path)
    {
        MyLog.d(TAG, "handleMusicLyricUpdated, path=" + path);
        if (mIMusicThumbLyricUpdatedListener != null) {
            Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handleMusicLyricUpdated 226 UserHandle=").append(mUserHandle).toString());
            mIMusicThumbLyricUpdatedListener.onMusicLyricUpdated(path);
        }
    }
    
    private void handleMusicPlaybackCompleted()
    {
        if (mIMusicStateChangeListener != null) {
            Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handleMusicPlaybackCompleted 211 UserHandle=").append(mUserHandle).toString());
            mIMusicStateChangeListener.OnMusicPlaybackCompleted();
        }
    }
    
    private void handleMusicQueueChanged()
    {
        if (mIMusicStateChangeListener != null) {
            Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handleMusicQueueChanged 204 UserHandle=").append(mUserHandle).toString());
            mIMusicStateChangeListener.OnMusicQueueChanged();
        }
    }
    
    /**
     * Called with true for a non-null binder on connect, and with false for a null binder or after
     * a disconnect.
     */
    private void handleMusicServiceBindResult(boolean result)
    {
        if (mIMusicBindResultListener != null) {
            Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handleMusicServiceBindResult 183 UserHandle=").append(mUserHandle).toString());
            mIMusicBindResultListener.onMusicBindResult(result);
        }
    }
    
    private void handleMusicServiceDisconnected()
    {
        if (mIMusicStateChangeListener != null) {
            Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handleMusicServiceDisconnected 176 UserHandle=").append(mUserHandle).toString());
            mIMusicStateChangeListener.onMusicServiceDisconnected();
        }
    }
    
    private void handleMusicThumbUpdated(Bitmap bmp)
    {
        if (mIMusicThumbLyricUpdatedListener != null) {
            Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handleMusicThumbUpdated 218 UserHandle=").append(mUserHandle).toString());
            mIMusicThumbLyricUpdatedListener.onMusicThumbUpdated(bmp);
        }
    }
    
    private void handlePlayStateChanged()
    {
        if (mIMusicStateChangeListener != null) {
            Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handlePlayStateChanged 190 UserHandle=").append(mUserHandle).toString());
            mIMusicStateChangeListener.onPlayStatechanged();
        }
    }
    
    /**
     * The exact opposite of isBindSucceed; every public accessor uses it to decide whether to call
     * begin() before checking the binder.
     */
    private boolean isNeedToBind()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer isNeedToBind 1078 mIBinder=").append(mIBinder).append(" UserHandle=").append(mUserHandle).toString());
        
        return mIBinder == null;
    }
    
    /**
     * Registers for all seven actions on every call, with no check of mReceiverRegistered, and
     * marks the receiver as registered afterwards.
     */
    private void registerReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(META_CHANGED);
        intentFilter.addAction(QUEUE_CHANGED);
        intentFilter.addAction(PLAYSTATE_CHANGED);
        intentFilter.addAction(ACTION_SHUTDOWN);
        intentFilter.addAction(PLAYBACK_COMPLETE);
        intentFilter.addAction(THUMB_UPDATE);
        intentFilter.addAction(LYRIC_UPDATE);
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer RegisterReceiverAsUserHelp 397 UserHandle=").append(mUserHandle).toString());
        ServiceHelp.RegisterReceiverAsUserHelp(mContext, mBroadcastReceiver, intentFilter);
        mReceiverRegistered = true;
    }
    
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * here that is logged and the flag is still reset.
     */
    private void unRegRecv()
    {
        if (!mReceiverRegistered) {
            return;
        }
        try
        {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // RegisterReceiverAsUserHelp drops a failed registration silently.
            Logger2.getInstance().errorWithCause(TAG, "unRegRecv error:", e);
        }
        mReceiverRegistered = false;
    }
    
    /**
     * Returns false without binding when the shared lock-screen flag is set; otherwise it returns
     * BindService's result.
     */
    public boolean begin()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer begin 948 UserHandle=").append(mUserHandle).toString());
        if (isLockScreenApk) {
            return false;
        }
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer begin 952 UserHandle=").append(mUserHandle).toString());
        return BindService();
    }
    
    /**
     * Binds regardless of the lock-screen flag; this is the only way a lock-screen instance gets
     * connected.
     */
    public boolean beginForLockScreen()
    {
        return BindService();
    }
    
    /**
     * Returns 0 when no binder is present after the bind attempt; because begin() does not set the
     * binder, a call that just started binding also returns 0.
     */
    public long duration()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer duration 804  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return 0L;
        }
        MyLog.e("fabrikam", " acme MusicPlayer duration 811  UserHandle=" + mUserHandle);
        return PlayServiceUtils.getDuration();
    }
    
    /**
     * Clears the binder even when unbinding throws, so later calls go through begin() again;
     * listeners and the receiver are left in place.
     */
    public void end()
    {
        try
        {
            PlayServiceUtils.unbindService(mContext);
        }
        catch (Exception e)
        {
            Logger2.getInstance().errorWithCause(TAG, "end unbindService error:", e);
        }
        mIBinder = null;
    }
    
    /**
     * Returns null when unbound but "" when bound with no track or no album; the literal
     * "<unknown>" is replaced with PlayServiceUtils.getAlbumUnknownString().
     */
    public String getAlbumName()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getAlbumName 746  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.d(TAG, "getAlbumName, start!");
        String ans = null;
        Track track = getCurTrack();
        if (track != null)
        {
            ans = track.getAlbumName();
            if ((ans != null) && (ans.equals("<unknown>"))) {
                ans = PlayServiceUtils.getAlbumUnknownString();
            }
        }
        MyLog.d(TAG, "getAlbumName, end! album=" + ans);
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer getAlbumName 763  UserHandle=").append(mUserHandle).toString());
        if (ans == null) {
            ans = "";
        }
        return ans;
    }
    
    /**
     * Follows the same null-versus-empty rules as getAlbumName, with "<unknown>" swapped for
     * PlayServiceUtils.getArtistUnknownString().
     */
    public String getArtistName()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getArtistName 719  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.d(TAG, "getArtistName, start!");
        String ans = null;
        Track track = getCurTrack();
        if (track != null)
        {
            ans = track.getArtistName();
            if ((ans != null) && (ans.equals("<unknown>"))) {
                ans = PlayServiceUtils.getArtistUnknownString();
            }
        }
        MyLog.d(TAG, "getArtistName, end!");
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer getArtistName 736  UserHandle=").append(mUserHandle).toString());
        if (ans == null) {
            ans = "";
        }
        return ans;
    }
    
    /**
     * Returns 0 when unbound, so callers cannot tell that case apart from an ID of 0 reported by
     * the service.
     */
    public long getAudioId()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getAudioId 768  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return 0L;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getAudioId 775  UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.getCurrentTrackID();
    }
    
    public long getBufferingPercent()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getBufferingPercent 614  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return 0L;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getBufferingPercent 621  UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.getBufferingPercent();
    }
    
    public int getCueInnerPosition()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getCueInnerPosition 627  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return 0;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getCueInnerPosition 634  UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.getCueInnerPosition();
    }
    
    /**
     * Asks PlayServiceUtils.getCurrentTrack, unlike getCurTrack, which uses getCurrentPlayTrack;
     * both return null when unbound.
     */
    public Track getCurOrginTrack()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getCurOrginTrack 677  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        Track ans = PlayServiceUtils.getCurrentTrack(mContext);
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer getCurOrginTrack 686  track=").append(ans).append(" UserHandle=").append(mUserHandle).toString());
        
        return ans;
    }
    
    /**
     * The name-based getters and getPath all go through this method, so each of them may trigger
     * the bind check twice.
     */
    public Track getCurTrack()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getCurTrack 661  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getCurTrack 668  UserHandle=").append(mUserHandle).toString());
        
        return PlayServiceUtils.getCurrentPlayTrack(mContext);
    }
    
    public Track getCurrentCueTrack(Context context)
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getCurrentCueTrack 644  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getCurrentCueTrack 651  UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.getCurrentCueTrack(context);
    }
    
    public PlaylistItem getCurrentPlaylistItem()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getCurrentPlaylistItem 985  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getCurrentPlaylistItem 991  UserHandle=" + mUserHandle);
        return PlayServiceUtils.getCurrentPlaylistItem();
    }
    
    /**
     * Passes the page arguments to the service unchanged; null means unbound, as opposed to an
     * empty page.
     */
    public List<Track> getLocalSongs(int pageIndex, int pageSize)
    {
        Logger2.getInstance().debug("fabrikam", TextBuilder.start(" acme MusicPlayer getLocalSongs 590   pageIndex=", pageIndex, "pageSize= ", pageSize, " UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getLocalSongs 597  UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.getLocalSongs(pageIndex, pageSize);
    }
    
    /**
     * Returns -1 when unbound, so a caller can tell that apart from a library with zero songs.
     */
    public int getLocalSongsNumber()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getLocalSongsNumber 577   UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return -1;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getLocalSongsNumber 584   UserHandle=" + mUserHandle);
        return PlayServiceUtils.getLocalSongsNumber();
    }
    
    /**
     * Looks up the current playlist item straight from PlayServiceUtils and asks for its lyric
     * path; null when unbound.
     */
    public String getLyricPath()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getLyricPath 842 UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getLyricPath 849 UserHandle=" + mUserHandle);
        return PlayServiceUtils.getLyricPath(PlayServiceUtils.getCurrentPlaylistItem());
    }
    
    /**
     * Returns null both when unbound and when bound with no current track.
     */
    public final String getPath()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getPath 859 UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        Track track = getCurTrack();
        if (track != null)
        {
            return track.getAbsolutePath();
        }
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getPath 870 UserHandle=").append(mUserHandle).toString());
        
        return null;
    }
    
    /**
     * Returns 0 when unbound, while getPlayMoodIndex below uses -1 for the same case.
     */
    public int getPlayMode()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getPlayMode 815  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return 0;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getPlayMode 821  UserHandle=" + mUserHandle);
        return PlayServiceUtils.getPlayMode();
    }
    
    public int getPlayMoodIndex()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getPlayMoodIndex 555  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return -1;
        }
        return PlayServiceUtils.getPlayMoodIndex();
    }
    
    public Playlist getPlaylist()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getPlaylist 973  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getPlaylist 980  UserHandle=" + mUserHandle);
        return PlayServiceUtils.getPlaylist();
    }
    
    public PlaylistItem getPlaylistItem(int position)
    {
        Logger2.getInstance().debug("fabrikam", TextBuilder.start(" acme MusicPlayer getPlaylistItem 997 position= ", position, " UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getPlaylistItem 1004  UserHandle=" + mUserHandle);
        return PlayServiceUtils.getPlaylistItem(position);
    }
    
    public final int getQueueLength()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getQueueLength 880 UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return 0;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getQueueLength 887 UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.getPlaylistLength();
    }
    
    public int getQueuePosition()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getQueuePosition 780  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return 0;
        }
        MyLog.e("fabrikam", " acme MusicPlayer getQueuePosition 786  UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.getPlaylistCurrentPosition();
    }
    
    /**
     * Same null-versus-empty rules as getAlbumName, but with no "<unknown>" substitution.
     */
    public String getTrackName()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer getTrackName 695   UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        MyLog.d(TAG, "getTrackName, start!");
        String ans = null;
        Track track = getCurTrack();
        if (track != null) {
            ans = track.getTrackName();
        }
        MyLog.d(TAG, "getTrackName, end!");
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer getTrackName 709   UserHandle=").append(mUserHandle).toString());
        if (ans == null) {
            ans = "";
        }
        return ans;
    }
    
    /**
     * Only checks the binder and never starts a bind, so it is the side-effect-free way to test
     * the connection.
     */
    public boolean isBindSucceed()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer isBindSucceed 1086 mIBinder=").append(mIBinder).append(" UserHandle=").append(mUserHandle).toString());
        
        return mIBinder != null;
    }
    
    public boolean isBufferingBlocked()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer isBufferingBlocked 909 UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        MyLog.e("fabrikam", " acme MusicPlayer isBufferingBlocked 916 UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.isBufferingBlocked();
    }
    
    public boolean isPlaying()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer isPlaying 897 UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        MyLog.e("fabrikam", " acme MusicPlayer isPlaying 904 UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.isPlaying();
    }
    
    /**
     * Returns false when unbound, which callers cannot tell apart from a local track.
     */
    public boolean isTrackOnline(Track track)
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer isTrackOnline 566 track= ").append(track).append(" UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        MyLog.e("fabrikam", " acme MusicPlayer isTrackOnline 573 track= " + track + " UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.isTrackOnline(track);
    }
    
    /**
     * True means the command was passed to the service while bound, not that the track actually
     * changed.
     */
    public boolean next()
    {
        MyLog.e("fabrikam", " acme MusicPlayer next 475 UserHandle=" + mUserHandle);
        MyLog.d(TAG, "next, start!");
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        
        PlayServiceUtils.next();
        MyLog.d(TAG, "next, end!");
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer next 485 UserHandle=").append(mUserHandle).toString());
        
        return true;
    }
    
    /**
     * onPause and onResume form a pair: between them the receiver is unregistered, so service
     * broadcasts no longer reach the listeners.
     */
    public void onPause()
    {
        unRegRecv();
    }
    
    public void onResume()
    {
        registerReceiver();
    }
    
    public boolean pause()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer pause 457 UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        PlayServiceUtils.pause();
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer pause 465 UserHandle=").append(mUserHandle).toString());
        
        return true;
    }
    
    public boolean play()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer play 439 UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        PlayServiceUtils.play();
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer play 447 UserHandle=").append(mUserHandle).toString());
        
        return true;
    }
    
    public void playTrack(Track track)
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer playTrack 602  track=").append(track).append(" UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return;
        }
        PlayServiceUtils.playTrack(track);
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer playTrack 610  track=").append(track).append(" UserHandle=").append(mUserHandle).toString());
    }
    
    public long position()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer position 792  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return 0L;
        }
        MyLog.e("fabrikam", " acme MusicPlayer position 799  UserHandle=" + mUserHandle);
        
        return PlayServiceUtils.getCurrentPosition();
    }
    
    /**
     * Example: at 3,200 ms the service moves to the previous track; at 12,000 ms, or at exactly
     * 5,000 ms, it seeks to 0 and plays again.
     */
    public boolean prev()
    {
        MyLog.e("fabrikam", " acme MusicPlayer prev 495 UserHandle=" + mUserHandle);
        MyLog.d(TAG, "prev, start!");
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        // within the first five seconds go to the previous track, otherwise restart the current one
        int MAX_TIME = 5000;
        if (PlayServiceUtils.getCurrentPosition() < MAX_TIME)
        {
            PlayServiceUtils.previous();
        }
        else
        {
            PlayServiceUtils.seekTo(0);
            PlayServiceUtils.play();
        }
        MyLog.d(TAG, "prev, end!");
        
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer prev 510 UserHandle=").append(mUserHandle).toString());
        
        return true;
    }
    
    /**
     * Drops the state and bind listeners, unregisters the receiver and clears the shared context;
     * the binder is left alone, which is why getMusicPlayer calls end() first.
     */
    public void recycle()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer recycle 1012  UserHandle=").append(mUserHandle).toString());
        if (this.mIMusicStateChangeListener != null) {
            this.mIMusicStateChangeListener = null;
        }
        if (this.mIMusicBindResultListener != null) {
            this.mIMusicBindResultListener = null;
        }
        if (this.mBroadcastReceiver != null)
        {
            unRegRecv();
            this.mBroadcastReceiver = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer recycle 1035  UserHandle=").append(mUserHandle).toString());
    }
    
    /**
     * Forwards the search callback to the service only when bound; when unbound the callback is
     * silently not registered.
     */
    public void registerListener(ISearchCallBack callback)
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer registerListener 1197  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return;
        }
        PlayServiceUtils.registerListener(callback);
    }
    
    public void searchSongsAsync(Bundle bundle)
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer searchSongsAsync 1186  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return;
        }
        PlayServiceUtils.searchSongsAsync(bundle);
    }
    
    /**
     * Returns null when unbound, as opposed to an empty list from the service.
     */
    public List<Track> searchSongsSync(Bundle bundle)
    {
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return null;
        }
        return PlayServiceUtils.searchSongsSync(bundle);
    }
    
    public void seekTo(int msec)
    {
        Logger2.getInstance().debug("fabrikam", TextBuilder.start(" acme MusicPlayer seekTo 533 msec=", msec, " UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return;
        }
        PlayServiceUtils.seekTo(msec);
    }
    
    public void setIMusicBindResultListener(IMusicBindResultListener listener)
    {
        this.mIMusicBindResultListener = listener;
    }
    
    public void setIMusicMutilsThumbLyricUpdatedListener(IMusicMutilsThumbLyricUpdatedListener listener)
    {
        this.mIMusicMutilsThumbLyricUpdatedListener = listener;
    }
    
    public void setIMusicStateChangeListener(IMusicStateChangeListener listener)
    {
        this.mIMusicStateChangeListener = listener;
    }
    
    public void setIMusicThumbLyricUpdatedListener(IMusicThumbLyricUpdatedListener listener)
    {
        this.mIMusicThumbLyricUpdatedListener = listener;
    }
    
    /**
     * The argument is passed as the play mode without any change or range check.
     */
    public void setPlayMode(int shufflemode)
    {
        Logger2.getInstance().debug("fabrikam", TextBuilder.start(" acme MusicPlayer setPlayMode shufflemode=", shufflemode, " UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return;
        }
        PlayServiceUtils.setPlayMode(shufflemode);
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer setPlayMode 834 UserHandle=").append(mUserHandle).toString());
    }
    
    public void setPlayMoodIndex(int index)
    {
        Logger2.getInstance().debug("fabrikam", TextBuilder.start(" acme MusicPlayer setPlayMoodIndex 544 index=", index, " UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return;
        }
        PlayServiceUtils.setPlayMoodIndex(index);
    }
    
    public void setPlaylistCurrentPosition(int position)
    {
        Logger2.getInstance().debug("fabrikam", TextBuilder.start(" acme MusicPlayer setPlaylistCurrentPosition 1009 position= ", position, " UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return;
        }
        PlayServiceUtils.setPlaylistCurrentPosition(position);
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer setPlaylistCurrentPosition 1017  UserHandle=").append(mUserHandle).toString());
    }
    
    public boolean stop()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer stop 520 UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        PlayServiceUtils.stop();
        Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer stop 528 UserHandle=").append(mUserHandle).toString());
        
        return true;
    }
    
    public void unRegisterListener(ISearchCallBack callback)
    {
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return;
        }
        PlayServiceUtils.unRegisterListener(callback);
    }
    
    /**
     * Calls the lyric listener directly on the caller's thread, not through mHandler; it returns
     * true while bound even when there is no current track and nothing is sent.
     */
    public boolean updateLyric()
    {
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        Track track = PlayServiceUtils.getCurrentTrack(null);
        if (track != null) {
            handleMusicLyricUpdated(track.getLyricPath());
        }
        return true;
    }
    
    /**
     * Only starts the decode; the bitmap reaches the listener later through
     * MUSIC_THUMB_BMP_UPDATE. It returns true while bound even with no current item.
     */
    public boolean updateThumb()
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer updateThumb 1043  UserHandle=").append(mUserHandle).toString());
        if (isNeedToBind()) {
            begin();
        }
        if (!isBindSucceed()) {
            return false;
        }
        final PlaylistItem playlistItem = PlayServiceUtils.getCurrentPlaylistItem();
        if (playlistItem != null) {
            handleMusicThumbUpdated(PlayServiceUtils.getTrackThumbPath(playlistItem), playlistItem.isOnline());
        }
        return true;
    }

    /**
     * Stores the user handle in the shared static field before delegating with the lock-screen
     * flag set to false, so it applies to whichever instance is returned.
     */
    public static synchronized MusicPlayer getMusicPlayer(Context context, UserHandle userHandle) {
        MyLog.e("PlayServiceUtils", "\u6267\u884c MusicPlayer\u4e2d\u7684getMusicPlayer\u65b9\u6cd5 UserHandle=" + userHandle);
        mUserHandle = userHandle;
        return getMusicPlayer(context, false);
    }
    
    /**
     * The lock-screen flag is overwritten on every call, even when the existing instance is
     * reused. A different Context object causes the old instance to be unbound and recycled before
     * a new one binds and registers in its constructor; the static synchronized lock keeps
     * concurrent callers from building two instances.
     */
    public static synchronized MusicPlayer getMusicPlayer(Context context, boolean isLockScreenApk)
    {
        MusicPlayer.isLockScreenApk = isLockScreenApk;
        if ((mMusicPlayer == null) || (mContext != context)) {
            if (mMusicPlayer != null) {
                mMusicPlayer.end();
                mMusicPlayer.recycle();
            }
            mMusicPlayer = new MusicPlayer(context);
        }
        return mMusicPlayer;
    }
    
    /**
     * An online path is tried first as a cache entry and then as a plain image file; a local path
     * is tried as an image file and then for embedded album art. An empty path starts no thread
     * and reaches no listener, unlike the broadcast path, which sends null.
     */
    private void handleMusicThumbUpdated(String path, boolean isOnline)
    {
        Logger2.getInstance().debug("fabrikam", new StringBuilder(" acme MusicPlayer handleMusicThumbUpdated 233 UserHandle=").append(mUserHandle).toString());
        if ((path == null) || (TextUtils.isEmpty(path))) {
            MyLog.d(TAG, "handleMusicThumbUpdated, path is null.");
        } else {
            // decode off the main thread, then hand the bitmap back through the handler
            new Thread(new Runnable()
            {
                
                // Each update starts its own thread, so several decodes can run at once.
                public void run()
                {
                    MyLog.d(TAG, "handleMusicThumbUpdated, run, path=" + path);
                    Logger2.getInstance().debug("fabrikam", new StringBuilder().append(" acme MusicPlayer handleMusicThumbUpdated run  242 UserHandle=").append(mUserHandle).toString());
                    Bitmap bmp = null;
                    if (isOnline)
                    {
                        bmp = getBitmapFromSdCache(path);
                        if (bmp == null) {
                            bmp = decodeBitmap(path);
                        }
                    }
                    else
                    {
                        bmp = decodeBitmap(path);
                        if (bmp == null)
                        {
                            long start = System.currentTimeMillis();
                            bmp = getBitmapFromAudioFile(path);
                            MyLog.v(TAG, "getBitmapFromAudioFile time=" + (System.currentTimeMillis() - start));
                        }
                    }
                    // Dropping an undelivered earlier bitmap message means at most one pending
                    // thumbnail is queued at any time.
                    mHandler.removeMessages(MUSIC_THUMB_BMP_UPDATE);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MUSIC_THUMB_BMP_UPDATE;
                    msg.obj = bmp;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }
    
    /**
     * Runs every listener callback on the looper given in the constructor, which is always the
     * main looper.
     */
    private class MyHandler
            extends Handler
    {
        public MyHandler(Looper looper)
        {
            super(looper);
        }
        
        public void handleMessage(Message msg)
        {
            boolean isOnline = false;
            switch (msg.what)
            {
                case PLAYSTATE_CHANGED_HANDLER:
                    handlePlayStateChanged();
                    break;
                case META_CHANGED_HANDLER:
                    handleMetaChanged();
                    break;
                case MUSIC_QUEUE_CHANGED:
                    handleMusicQueueChanged();
                    break;
                case MUSIC_SERVICE_DISCONNECTED:
                    handleMusicServiceDisconnected();
                    // falls through: a disconnect is also reported as a failed bind
                case MUSIC_SERVICE_Bind_FAILED:
                    handleMusicServiceBindResult(false);
                    break;
                case MUSIC_SERVICE_Bind_SUCCESS:
                    handleMusicServiceBindResult(true);
                    break;
                case MUSIC_PLAYBACK_COMPLETE:
                    handleMusicPlaybackCompleted();
                    break;
                case MUSIC_THUMB_UPDATE:
                    isOnline = msg.arg1 == 1;
                    handleMusicThumbUpdated((String)msg.obj, isOnline);
                    break;
                case MUSIC_LYRIC_UPDATE:
                    handleMusicLyricUpdated((String)msg.obj);
                    break;
                case MUSIC_THUMB_BMP_UPDATE:
                    handleMusicThumbUpdated((Bitmap)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Callbacks for service broadcasts and disconnects, delivered on the main thread through
     * MyHandler.
     */
    public static abstract interface IMusicStateChangeListener
    {
        public abstract void OnMusicPlaybackCompleted();
        
        public abstract void OnMusicQueueChanged();
        
        public abstract void onMetaChanged();
        
        public abstract void onMusicServiceConnected();
        
        public abstract void onMusicServiceDisconnected();
        
        public abstract void onPlayStatechanged();
    }
    
    /**
     * Gets true when the service connects with a non-null binder, and false for a null binder or
     * any disconnect.
     */
    public static abstract interface IMusicBindResultListener
    {
        public abstract void onMusicBindResult(boolean result);
    }
    
    /**
     * Lyric paths may be null when the broadcast had no path extra; thumbnail bitmaps are null
     * when cleared or when every decode attempt failed.
     */
    public static abstract interface IMusicThumbLyricUpdatedListener
    {
        public abstract void onMusicLyricUpdated(String path);
        
        public abstract void onMusicThumbUpdated(Bitmap bitmap);
    }
    
    public static abstract interface IMusicMutilsThumbLyricUpdatedListener
    {
        public abstract void onMusicMutilsLyricUpdated(Map<PlaylistItem, String> lyrics, PlaylistItem[] items);
        
        public abstract void onMusicMutilsThumbUpdated(Map<PlaylistItem, Bitmap> thumbs, PlaylistItem[] items);
    }
}
