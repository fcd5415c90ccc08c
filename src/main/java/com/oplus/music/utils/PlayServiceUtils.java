/*
 * Wraps a music playback service, reached over Binder, behind static calls. The bind methods find
 * the service by intent action, start it, and bind it. The two-argument forms bind through a
 * ServiceBinder, which stores the IMediaPlaybackService proxy and the private music interface it
 * hands out in shared static fields. Most of the remaining methods check one of those fields,
 * forward a single call, and on an unbound service or any exception log the case and return a
 * fixed fallback such as -1, 0, false or null. Callers must bind and wait for the connection
 * callback before playback and query calls take effect. unbindService(context) releases the binder
 * recorded for that same Context.
 */
package com.oplus.music.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.oplus.music.MusicPlayer;
import com.oplus.music.media.Playlist;
import com.oplus.music.media.PlaylistItem;
import com.oplus.music.media.Track;
import com.oplus.music.service.IMediaPlaybackService;
import com.oplus.music.service.IPrivateMusicInterface;
import com.oplus.music.service.ISearchCallBack;
import com.oplus.music.service.ServiceConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayServiceUtils {
    private static final String TAG = "PlayServiceUtils";
    private static final int VERSION_CODES_O = 26;
    /**
     * Holds one ServiceBinder per Context, written by putBinder and removed by unbindService.
     * HashMap lookups use the Context's equals and hashCode, so unbindService must be given the
     * same Context that was used to bind.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<>();
    /**
     * Set by ServiceBinder.onServiceConnected from the playback service. Cleared on disconnect and
     * when the last recorded binding is released. It is public, so callers can read it directly.
     */
    public static IPrivateMusicInterface mPrivateMusicInterface = null;
    /**
     * The Binder proxy that the playback calls go through. Whether it is non-null is what
     * checkServiceEnable and isServiceEnable test, so it acts as the readiness flag for most
     * methods here.
     */
    public static IMediaPlaybackService mService = null;

    /**
     * Returns the service's result, or 0 when unbound or when the call throws, so a real 0 cannot
     * be told apart from a failure.
     */
    public static int addTracks(PlaylistItem[] lists, int index) {
        int toIndex = 0;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils addTracks items=" + lists + " action=" + index + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                toIndex = mService.addTracks(lists, index);
            } catch (Exception e) {
                MyLog.e(TAG, "addTracks() fail! e = " + e);
            }
        }
        return toIndex;
    }

    /**
     * Resolves the service by ACTION_SERVICE_COMMAND, starts it, then binds through a fresh
     * ServiceBinder. The connection therefore fills mService and mPrivateMusicInterface before the
     * caller's callback runs.
     */
    public static boolean bindToService(Context context, ServiceConnection callback) {
        MyLog.d(TAG, String.format("bindToService() context=%s, callback=%s", context, callback));
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(new Intent(ServiceConst.ACTION_SERVICE_COMMAND), 0);
        // A null list, zero matches and two or more matches all return false before anything is
        // started.
        if (list == null || list.size() != 1) {
            return false;
        }
        ServiceInfo info = list.get(0).serviceInfo;
        String packageName = info.packageName;
        String className = info.name;
        // Builds an explicit component from the single match, so both the start and the bind
        // target that exact service rather than the implicit action.
        ComponentName cn = new ComponentName(packageName, className);
        Intent iapIntent = new Intent();
        iapIntent.setComponent(cn);
        // The service is started before it is bound. Because hasO returns true, the foreground
        // start is the branch taken.
        if (hasO()) {
            context.startForegroundService(iapIntent);
        } else {
            context.startService(iapIntent);
        }
        // A second bind from the same Context replaces the map entry, and the older binder is
        // unbound here so only the newest binder stays bound.
        ServiceBinder sb = putBinder(context, callback);
        MyLog.e("PlayTrace", " oplus PlayServiceUtils  119 line bindToService packageName=" + packageName + " className=" + className + " binder=" + sb);
        // Returns the helper's result. mService is filled only later, when onServiceConnected
        // runs, so true does not mean the proxy is ready yet.
        boolean resultFlag = ServiceHelp.BindServiceAsUserHelp(context, iapIntent, sb, 1);
        MyLog.e("PlayTrace", "oplus PlayServiceUtils launch bindToService success：" + resultFlag + " UserHandle=" + MusicPlayer.mUserHandle);
        return resultFlag;
    }

    /**
     * With true, the caller's own ServiceConnection is bound directly. With false, the call is
     * delegated to the two-argument form.
     */
    public static boolean bindToService(Context context, ServiceConnection callback, boolean isInApplicationContext) {
        MyLog.d(TAG, String.format("bindToService() context=%s, callback=%s, isApplicationContext=%S", context, callback, Boolean.valueOf(isInApplicationContext)));
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(new Intent(ServiceConst.ACTION_SERVICE_COMMAND), 0);
        if (list == null || list.size() != 1) {
            return false;
        }
        ServiceInfo info = list.get(0).serviceInfo;
        String packageName = info.packageName;
        String className = info.name;
        ComponentName cn = new ComponentName(packageName, className);
        Intent iapIntent = new Intent();
        iapIntent.setComponent(cn);
        // In this branch no ServiceBinder is created and nothing is added to sConnectionMap. The
        // static fields are not set by this class, and unbindService(context) has no record of
        // this binding, so the caller keeps the connection to unbind itself.
        if (isInApplicationContext) {
            if (hasO()) {
                MyLog.e("PlayTrace", "oplus PlayServiceUtils  bindToService context.startForegroundService ???UserHandle=" + MusicPlayer.mUserHandle);
                context.startForegroundService(iapIntent);
            } else {
                MyLog.e("PlayTrace", "oplus PlayServiceUtils bindToService context.startService(iapIntent) UserHandle=" + MusicPlayer.mUserHandle);
                context.startService(iapIntent);
            }
            MyLog.e("PlayTrace", " oplus PlayServiceUtils 209 line bindToService packageName=" + packageName + " className=" + className + " iapIntent=" + iapIntent);
            boolean resultFlag = ServiceHelp.BindServiceAsUserHelp(context, iapIntent, callback, 0);
            MyLog.e("PlayTrace", "oplus PlayServiceUtils bindToService 207 line success：" + resultFlag + "UserHandle=" + MusicPlayer.mUserHandle);
            return resultFlag;
        }
        // The fallback repeats the lookup and the start, then records a ServiceBinder for this
        // Context.
        return bindToService(context, callback);
    }

    /**
     * Same as the three-argument bindToService except for the lookup action. The false branch
     * falls back to bindToOplusMusicService(context, callback), which resolves the same action.
     */
    public static boolean bindToOplusService(Context context, ServiceConnection callback, boolean isInApplicationContext) {
        MyLog.d(TAG, String.format("bindToService() context=%s, callback=%s, isApplicationContext=%S", context, callback, Boolean.valueOf(isInApplicationContext)));
        // Looks up ACTION_OPLUS_SERVICE_COMMAND, with the same exactly-one-match rule as
        // bindToService.
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(new Intent(ServiceConst.ACTION_OPLUS_SERVICE_COMMAND), 0);
        if (list == null || list.size() != 1) {
            return false;
        }
        ServiceInfo info = list.get(0).serviceInfo;
        String packageName = info.packageName;
        String className = info.name;
        ComponentName cn = new ComponentName(packageName, className);
        Intent iapIntent = new Intent();
        iapIntent.setComponent(cn);
        // As in bindToService, the true branch binds the caller's connection directly and records
        // no map entry.
        if (isInApplicationContext) {
            if (hasO()) {
                context.startForegroundService(iapIntent);
            } else {
                context.startService(iapIntent);
            }
            MyLog.e("PlayTrace", " oplus PlayServiceUtils 177 line bindToService packageName=" + packageName + " className=" + className + " iapIntent=" + iapIntent);
            return ServiceHelp.BindServiceAsUserHelp(context, iapIntent, callback, 0);
        }
        return bindToOplusMusicService(context, callback);
    }

    /**
     * Two-argument variant for the oplus action. It starts the service, records a ServiceBinder
     * and binds, in the same order as bindToService(context, callback).
     */
    public static boolean bindToOplusMusicService(Context context, ServiceConnection callback) {
        MyLog.d(TAG, String.format("bindToService() context=%s, callback=%s", context, callback));
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(new Intent(ServiceConst.ACTION_OPLUS_SERVICE_COMMAND), 0);
        if (list == null || list.size() != 1) {
            return false;
        }
        ServiceInfo info = list.get(0).serviceInfo;
        String packageName = info.packageName;
        String className = info.name;
        ComponentName cn = new ComponentName(packageName, className);
        Intent iapIntent = new Intent();
        iapIntent.setComponent(cn);
        if (hasO()) {
            context.startForegroundService(iapIntent);
        } else {
            context.startService(iapIntent);
        }
        // Because both bind families share sConnectionMap, this replaces and unbinds any binder
        // earlier recorded for this Context by bindToService as well.
        ServiceBinder sb = putBinder(context, callback);
        MyLog.e("PlayTrace", " oplus PlayServiceUtils 148 line  bindToService packageName=" + packageName + " className=" + className + " binder=" + sb);
        boolean resultFlag = ServiceHelp.BindServiceAsUserHelp(context, iapIntent, sb, 1);
        MyLog.e("PlayTrace", "oplus PlayServiceUtils launch bindToOplusMusicService success：" + resultFlag + "UserHandle=" + MusicPlayer.mUserHandle);
        return resultFlag;
    }

    /** Maps a new binder to the Context and unbinds the one it replaces. */
    private static ServiceBinder putBinder(Context context, ServiceConnection callback) {
        // Each call wraps the callback in a new object, so each binding has its own
        // ServiceConnection identity. The older one can then be unbound without affecting the new
        // one.
        ServiceBinder sb = new ServiceBinder(callback);
        // HashMap.put returns the value it replaced, or null when the Context had no entry.
        ServiceBinder previous = sConnectionMap.put(context, sb);
        if (previous != null) {
            try {
                // Android raises IllegalArgumentException for a connection it has not registered.
                // That case is logged, and the new binder is still returned.
                context.unbindService(previous);
            } catch (IllegalArgumentException e) {
                MyLog.w(TAG, "putBinder, previous binder was not bound: " + e);
            }
        }
        return sb;
    }

    // Always treated as running on Android O or later.
    public static boolean hasO() {
        return true;
    }

    /**
     * Tests mService only. mPrivateMusicInterface may still be null when this returns true, for
     * example if getPrivateMusicInterface threw inside onServiceConnected.
     */
    public static boolean checkServiceEnable() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils checkServiceEnable " + mService + "UserHandle=" + MusicPlayer.mUserHandle);
        if (mService != null) {
            return true;
        }
        return false;
    }

    /**
     * Makes the same test and adds a log line when it fails. Most forwarding methods use this,
     * while getters such as getPlaylist and getCurrentPlaylistItem use checkServiceEnable and stay
     * quiet.
     */
    private static boolean isServiceEnable() {
        boolean checkResult = checkServiceEnable();
        if (!checkResult) {
            MyLog.e(TAG, "isServiceEnable,  checkServiceEnable() fail!");
        }
        return checkResult;
    }

    /**
     * Tests only the private interface. It gates isTrackOnline, playTrack, getLocalSongsNumber,
     * getLocalSongs, setPlayMoodIndex and getPlayMoodIndex.
     */
    public static boolean checkPrivateMusicInterfaceEnable() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils checkPrivateMusicInterfaceEnable " + mPrivateMusicInterface + "UserHandle=" + MusicPlayer.mUserHandle);
        if (mPrivateMusicInterface != null) {
            return true;
        }
        return false;
    }

    public static void unbindService(Context context) {
        MyLog.d(TAG, String.format("unbindService() context=%s", context));
        // The entry is removed before unbinding. A Context with no entry logs a warning and
        // returns without touching the static fields.
        ServiceBinder sb = sConnectionMap.remove(context);
        if (sb == null) {
            MyLog.w(TAG, "unbindService() try to unbind from unknown context.");
            return;
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils 226行 unbindService binder=" + sb);
        // On Android, an explicit unbind does not deliver onServiceDisconnected, so ServiceBinder
        // does not clear the fields at this point.
        context.unbindService(sb);
        // The private interface is dropped once no Context remains recorded. mService keeps its
        // last proxy until ServiceBinder.onServiceDisconnected runs.
        if (sConnectionMap.isEmpty()) {
            MyLog.d(TAG, "unbindService, mService=" + mService);
            mPrivateMusicInterface = null;
        }
    }

    /**
     * Fire-and-forget: nothing is returned, and both an unbound service and a thrown exception end
     * with just a log line.
     */
    public static void next() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils nextUserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.next();
            } catch (Exception e) {
                MyLog.e(TAG, "next() fail! e = " + e);
            }
        }
    }

    /**
     * Follows the same pattern as next; the caller cannot tell whether the pause reached the
     * service.
     */
    public static void pause() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils pauseUserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.pause();
            } catch (Exception e) {
                MyLog.e(TAG, "pause() fail! e = " + e);
            }
        }
    }

    /**
     * Nothing happens unless mService is set, so a play issued before onServiceConnected has run
     * is dropped rather than queued.
     */
    public static void play() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils playUserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.play();
            } catch (Exception e) {
                MyLog.e(TAG, "play() fail! e = " + e);
            }
        }
    }

    /**
     * Forwarded as is, with no result; failures are only logged.
     */
    public static void previous() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils previousUserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.previous();
            } catch (Exception e) {
                MyLog.e(TAG, "previous() fail! e = " + e);
            }
        }
    }

    /**
     * The registration call goes through the private interface obtained in onServiceConnected, not
     * through mService.
     */
    public static void registerListener(ISearchCallBack mSearchCallBack) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils registerListener 1056 UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mPrivateMusicInterface.registerListener(mSearchCallBack);
            } catch (Exception e) {
                MyLog.e(TAG, "registerListener() fail! e = " + e);
            }
        }
    }

    /**
     * Returns the service's count, or 0 when unbound or when the call throws.
     */
    public static int removeTracks(long[] itemsIdArray) {
        int removeItems = 0;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils removeTracks positionList=" + itemsIdArray + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                removeItems = mService.removeTracks(itemsIdArray);
            } catch (Exception e) {
                MyLog.e(TAG, "removeTracks() fail! e = " + e);
            }
        }
        return removeItems;
    }

    /**
     * The Bundle is passed to the service unchanged, and nothing comes back to the caller from
     * this call.
     */
    public static void searchSongsAsync(Bundle b) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils searchSongsAsync 1045 b= " + b + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mPrivateMusicInterface.searchSongsAsync(b);
            } catch (Exception e) {
                MyLog.e(TAG, "searchSongsAsync() fail! e = " + e);
            }
        }
    }

    /**
     * Returns null, not an empty list, when unbound or when the call throws, so callers must check
     * for null.
     */
    public static List<Track> searchSongsSync(Bundle b) {
        List<Track> list = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils searchSongsSync 1033 b= " + b + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                list = mPrivateMusicInterface.searchSongsSync(b);
            } catch (Exception e) {
                MyLog.e(TAG, "searchSongsSync() fail! e = " + e);
            }
        }
        return list;
    }

    /**
     * The value is forwarded without a range check; a negative value reaches the service as it is.
     */
    public static void seekTo(int msec) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils seekTo msec=" + msec + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.seekTo(msec);
            } catch (Exception e) {
                MyLog.e(TAG, "seekTo() fail! e = " + e);
            }
        }
    }

    /**
     * Takes an int, while setPlayerVolume takes a float; each is forwarded unchanged.
     */
    public static void setDlnaPlayerVolume(int volume) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils setDlnaPlayerVolume 1010  volume=" + volume + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.setDlnaPlayerVolume(volume);
            } catch (Exception e) {
                MyLog.e(TAG, "setPlayerVolume() fail! e = " + e);
            }
        }
    }

    /**
     * Takes no arguments and returns nothing; failures are only logged.
     */
    public static void setPlayerAutoSave() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils setPlayerAutoSaveUserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.setPlayerAutoSave();
            } catch (Exception e) {
                MyLog.e(TAG, "setPlayerAutoSave() fail! e = " + e);
            }
        }
    }

    /**
     * The float is forwarded without clamping.
     */
    public static void setPlayerVolume(float volume) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils setPlayerVolume 891 volume=" + volume + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.setPlayerVolume(volume);
            } catch (Exception e) {
                MyLog.e(TAG, "setPlayerVolume() fail! e = " + e);
            }
        }
    }

    /**
     * The position is forwarded unchecked. playAll compares against the value that
     * getPlaylistCurrentPosition reports back.
     */
    public static void setPlaylistCurrentPosition(int playlistCurrentPosition) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils setPlaylistCurrentPosition position=" + playlistCurrentPosition + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.setPlaylistCurrentPosition(playlistCurrentPosition);
            } catch (Exception e) {
                MyLog.e(TAG, "setPlaylistCurrentPosition() fail! e = " + e);
            }
        }
    }

    /**
     * Fire-and-forget like the other playback commands.
     */
    public static void stop() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils stopUserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.stop();
            } catch (Exception e) {
                MyLog.e(TAG, "stop() fail! e = " + e);
            }
        }
    }

    /**
     * Unlike the other methods, this writes no trace line and uses checkServiceEnable, so it is
     * silent when unbound.
     */
    public static void unRegisterListener(ISearchCallBack mSearchCallBack) {
        if (checkServiceEnable()) {
            try {
                mPrivateMusicInterface.unRegisterListener(mSearchCallBack);
            } catch (Exception e) {
                MyLog.e(TAG, "unRegisterListener() fail! e = " + e);
            }
        }
    }

    /**
     * The exception object is handed to MyLog as a separate argument rather than joined into the
     * message.
     */
    public static void shakeSwitch(boolean isOpen) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils shakeSwitch on= " + isOpen + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.shakeSwitch(isOpen);
            } catch (Exception e) {
                MyLog.e(TAG, "shakeSwitch() fail!", e);
            }
        }
    }

    /**
     * Returns null when unbound or when the call throws.
     */
    public static String getAlbumUnknownString() {
        String result = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getArtistUnknownString 865UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                result = mService.getAlbumUnknownString();
            } catch (Exception e) {
                MyLog.e(TAG, "getAlbumUnknownString() fail! e + " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getArtistUnknownString 875 result=" + result + "UserHandle=" + MusicPlayer.mUserHandle);
        return result;
    }

    /**
     * Returns null when unbound or when the call throws, the same fallback as
     * getAlbumUnknownString.
     */
    public static String getArtistUnknownString() {
        String result = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getArtistUnknownString 850UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                result = mService.getArtistUnknownString();
            } catch (Exception e) {
                MyLog.e(TAG, "getArtistUnknownString() fail! e + " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getArtistUnknownString result=" + result + "UserHandle=" + MusicPlayer.mUserHandle);
        return result;
    }

    /**
     * The -1 fallback lies outside a percentage range, so it can be told apart from a real 0.
     */
    public static int getBufferingPercent() {
        int percent = -1;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getBufferingPercent UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                percent = mService.getBufferingPercent();
            } catch (Exception e) {
                MyLog.e(TAG, "getBufferingPercent() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getBufferingPercent 686 result=" + percent + "UserHandle=" + MusicPlayer.mUserHandle);
        return percent;
    }

    /**
     * The fallback is 0, the same value as a real first position.
     */
    public static int getCueInnerPosition() {
        int cueIndex = 0;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCueInnerPosition UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                cueIndex = mService.getCueInnerPosition();
            } catch (Exception e) {
                MyLog.e(TAG, "getCueInnerPosition() fail! e = " + e);
            }
        }
        return cueIndex;
    }

    /**
     * Returns only the cue track; null means no cue track, an unbound service, or a failed call.
     */
    public static Track getCurrentCueTrack(Context context) {
        Track track = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentTrack 771 UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                track = mService.getCurrentCueTrack();
            } catch (Exception e) {
                MyLog.e(TAG, "getCurrentCueTrack() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentTrack 780 result =  " + track + "UserHandle=" + MusicPlayer.mUserHandle);
        return track;
    }

    /**
     * Prefers the cue track and falls back to the plain current track. For example, if
     * getCurrentCueTrack returns null and getCurrentTrack returns T, the result is T.
     */
    public static Track getCurrentPlayTrack(Context context) {
        Track track = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentTrack 792 UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                track = mService.getCurrentCueTrack();
                // Both Binder calls sit in one try block. If the second one throws, track is still
                // null, and null is returned.
                if (track == null) {
                    track = mService.getCurrentTrack();
                }
            } catch (Exception e) {
                MyLog.e(TAG, "getCurrentCueTrack() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentTrack 804 result =  " + track + "UserHandle=" + MusicPlayer.mUserHandle);
        return track;
    }

    /**
     * Returns -1 when unbound or when the call throws, which is not a valid position.
     */
    public static long getCurrentPosition() {
        long position = -1;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentPosition 621 UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                position = mService.getCurrentPosition();
            } catch (Exception e) {
                MyLog.e(TAG, "getCurrentPosition() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentPosition 630 result =  " + position + "UserHandle=" + MusicPlayer.mUserHandle);
        return position;
    }

    /**
     * Returns -1 on failure and writes no trace line.
     */
    public static long getDuration() {
        long duration = -1;
        if (isServiceEnable()) {
            try {
                duration = mService.getDuration();
            } catch (Exception e) {
                MyLog.e(TAG, "getDuration() fail! e = " + e);
            }
        }
        return duration;
    }

    /**
     * Asks for the plain current track only and ignores any cue track, unlike getCurrentPlayTrack.
     */
    public static Track getCurrentTrack(Context context) {
        Track track = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentTrack 752" + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                track = mService.getCurrentTrack();
            } catch (Exception e) {
                MyLog.e(TAG, "getCurrentTrack() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentTrack 761 result =" + track + "UserHandle=" + MusicPlayer.mUserHandle);
        return track;
    }

    /**
     * The id comes from the current playlist item rather than from a Track. It is -1 when there is
     * no item, including when the service is unbound.
     */
    public static long getCurrentTrackID() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentTrackID 823 UserHandle=" + MusicPlayer.mUserHandle);
        long id = -1;
        PlaylistItem item = getCurrentPlaylistItem();
        if (item != null) {
            id = item.getID();
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getCurrentTrackID result = " + id + "UserHandle=" + MusicPlayer.mUserHandle);
        return id;
    }

    /**
     * Returns -1 when unbound or when the call throws, so the fallback differs from a real count
     * of 0.
     */
    public static int getMediaMountedCount() {
        int mediaMountCount = -1;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getMediaMountedCount 691" + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mediaMountCount = mService.getMediaMountedCount();
            } catch (Exception e) {
                MyLog.e(TAG, "getMediaMountedCount() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getMediaMountedCount 701 result = " + mediaMountCount + "UserHandle=" + MusicPlayer.mUserHandle);
        return mediaMountCount;
    }

    /**
     * Returns -1 when unbound or when the call throws; the valid mode values come from the
     * service.
     */
    public static int getPlayMode() {
        int mode = -1;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getPlayMode UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mode = mService.getPlayMode();
            } catch (Exception e) {
                MyLog.e(TAG, "getPlayMode() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getPlayMode result=" + mode + "UserHandle=" + MusicPlayer.mUserHandle);
        return mode;
    }

    /**
     * Quiet gate: an unbound service returns null with no failure log. getPlaylistItemPosition
     * relies on this null.
     */
    public static Playlist getPlaylist() {
        Playlist playlist = null;
        if (checkServiceEnable()) {
            try {
                playlist = mService.getPlaylist();
            } catch (Exception e) {
                MyLog.e(TAG, "getPlaylist() fail! e = " + e);
            }
        }
        return playlist;
    }

    /**
     * Returns -1 when unbound or when the call throws.
     */
    public static int getPlaylistCurrentPosition() {
        int currentPosition = -1;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getPlaylistCurrentPosition UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                currentPosition = mService.getPlaylistCurrentPosition();
            } catch (Exception e) {
                MyLog.e(TAG, "getPlaylistCurrentPosition() fail! e = " + e);
            }
        }
        return currentPosition;
    }

    /**
     * Returns null when unbound or when the call throws; getCurrentTrackID reads the id from this
     * item.
     */
    public static PlaylistItem getCurrentPlaylistItem() {
        PlaylistItem item = null;
        if (checkServiceEnable()) {
            try {
                item = mService.getCurrentPlaylistItem();
            } catch (Exception e) {
                MyLog.e(TAG, "getCurrentPlaylistItem() fail! e = " + e);
            }
        }
        return item;
    }

    /**
     * The index is forwarded unchecked. Any exception the service raises for it is caught, and
     * null is returned.
     */
    public static PlaylistItem getPlaylistItem(int index) {
        PlaylistItem item = null;
        if (checkServiceEnable()) {
            try {
                item = mService.getPlaylistItem(index);
            } catch (Exception e) {
                MyLog.e(TAG, "getPlaylistItem() fail! e = " + e);
            }
        }
        return item;
    }

    /**
     * Fetches the whole playlist in one call, then scans it locally. Returns the first index whose
     * item matches both type and id, or -1 when there is no playlist or no match.
     */
    public static int getPlaylistItemPosition(long id, int type) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getPlaylistItemPosition id = " + id + " type=" + type + "UserHandle=" + MusicPlayer.mUserHandle);
        Playlist list = getPlaylist();
        if (list == null) {
            return -1;
        }
        int appearIndex = -1;
        int i = 0;
        // The while(true) with break walks i from 0 to size-1 like a for loop, stopping at the
        // first hit.
        while (true) {
            if (i >= list.size()) {
                break;
            }
            PlaylistItem item = list.getPlaylistItem(i);
            // Both fields must match, and null items are skipped. For example, with items (type 1,
            // id 7) and (type 2, id 7), a query for id 7 and type 2 returns 1.
            if (item != null && item.getType() == type && item.getID() == id) {
                appearIndex = i;
                break;
            }
            i++;
        }
        return appearIndex;
    }

    /**
     * The -1 fallback keeps an unbound service distinct from an empty playlist of length 0.
     */
    public static int getPlaylistLength() {
        int length = -1;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getPlaylistLength UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                length = mService.getPlaylistLength();
            } catch (Exception e) {
                MyLog.e(TAG, "getPlaylistLength() fail! e = " + e);
            }
        }
        return length;
    }

    /**
     * Resolves a playlist item to its Track through the service; returns null when unbound or when
     * the call throws.
     */
    public static Track getTrack(Context context, PlaylistItem item) {
        Track t = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getTrack 809 item= " + item + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                t = mService.getTrack(item);
            } catch (Exception e) {
                MyLog.e(TAG, "getTrack() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getTrack 818 result= " + t + "UserHandle=" + MusicPlayer.mUserHandle);
        return t;
    }

    /**
     * Returns null when unbound or when the call throws, so callers must check for null.
     */
    public static String getTrackThumbPath(PlaylistItem item) {
        String result = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getTrackThumbPath item= " + item + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                result = mService.getTrackThumbPath(item);
            } catch (Exception e) {
                MyLog.e(TAG, "getTrackThumbPath() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getTrackThumbPath result= " + result + "UserHandle=" + MusicPlayer.mUserHandle);
        return result;
    }

    /**
     * The false fallback cannot be told apart from a real "not blocked".
     */
    public static boolean isBufferingBlocked() {
        boolean bufferingBlocked = false;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isBufferingBlocked 661UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                bufferingBlocked = mService.isBufferingBlocked();
            } catch (Exception e) {
                MyLog.e(TAG, "isBufferingBlocked() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isBufferingBlocked 671 result = " + bufferingBlocked + "UserHandle=" + MusicPlayer.mUserHandle);
        return bufferingBlocked;
    }

    /**
     * Returns -1 when unbound or when the call throws.
     */
    public static int getDlnaDeviceID() {
        int deviceId = -1;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getDlnaDeviceID 947UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                deviceId = mService.getDlnaDeviceID();
            } catch (Exception e) {
                MyLog.e(TAG, "getDlnaDeviceID() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getDlnaDeviceID 957 result=" + deviceId + "UserHandle=" + MusicPlayer.mUserHandle);
        return deviceId;
    }

    /**
     * Starts from an empty list, so an unbound service or a failure returns an empty list rather
     * than null. On success, the service's list replaces it.
     */
    public static List<String> getDlnaDeviceList() {
        List<String> list = new ArrayList<>();
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getDlnaDeviceList 962UserHandle=" + MusicPlayer.mUserHandle);
        if (checkServiceEnable()) {
            try {
                list = mService.getDlnaDeviceList();
            } catch (Exception e) {
                MyLog.e(TAG, "getDlnaDeviceList() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getDlnaDeviceList 972 list=" + list + "UserHandle=" + MusicPlayer.mUserHandle);
        return list;
    }

    /**
     * Returns false when unbound or when the call throws.
     */
    public static boolean isDlnaAutoMode() {
        boolean isDlnaAutoMode = false;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isDlnaAutoMode 917UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                isDlnaAutoMode = mService.isDlnaAutoMode();
            } catch (Exception e) {
                MyLog.e(TAG, "isDlnaAutoMode() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isDlnaAutoMode 927 result=" + isDlnaAutoMode + "UserHandle=" + MusicPlayer.mUserHandle);
        return isDlnaAutoMode;
    }

    /**
     * Returns false when unbound or when the call throws; playDlnaAutoMode reads this.
     */
    public static boolean isDlnaMode() {
        boolean isDlnaMode = false;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isDlnaMode UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                isDlnaMode = mService.isDlnaMode();
            } catch (Exception e) {
                MyLog.e(TAG, "isDlnaMode() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isDlnaMode 912 result=" + isDlnaMode + "UserHandle=" + MusicPlayer.mUserHandle);
        return isDlnaMode;
    }

    /**
     * Returns false when unbound or when the call throws.
     */
    public static boolean isDlnaOperator() {
        boolean isDlnaHandle = false;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isDlnaOperator 932UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                isDlnaHandle = mService.isDlnaOperator();
            } catch (Exception e) {
                MyLog.e(TAG, "isDlnaOperator() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isDlnaOperator 942 result=" + isDlnaHandle + "UserHandle=" + MusicPlayer.mUserHandle);
        return isDlnaHandle;
    }

    /**
     * An unbound service reports false, the same answer as a paused player.
     */
    public static boolean isPlaying() {
        boolean isPlay = false;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isPlaying 448行UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                isPlay = mService.isPlaying();
            } catch (Exception e) {
                MyLog.e(TAG, "isPlaying() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isPlaying 458行 result=" + isPlay + "UserHandle=" + MusicPlayer.mUserHandle);
        return isPlay;
    }

    /**
     * Gated on the private interface rather than mService.
     */
    public static boolean isTrackOnline(Track track) {
        boolean isOnline = false;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils isTrackOnline track = " + track + "UserHandle=" + MusicPlayer.mUserHandle);
        if (checkPrivateMusicInterfaceEnable()) {
            try {
                isOnline = mPrivateMusicInterface.isTrackOnline(track);
            } catch (Exception e) {
                MyLog.e(TAG, "isTrackOnline() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", "562 isTrackOnline result = " + isOnline + "UserHandle=" + MusicPlayer.mUserHandle);
        return isOnline;
    }

    /**
     * Forwarded as is; failures are only logged.
     */
    public static void openPlaylistItem(PlaylistItem playlistItem) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils openPlaylistItem item=" + playlistItem + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.openPlaylistItem(playlistItem);
            } catch (Exception e) {
                MyLog.e(TAG, "openPlaylistItem() fail! e = " + e);
            }
        }
    }

    /**
     * Avoids reloading a playlist the service already holds. When the lists are equal, only the
     * position is moved; otherwise the given list is opened at pos.
     */
    public static void playAll(Playlist list, int pos) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils playAll list.len=" + (list == null ? null : Integer.valueOf(list.size())) + "postion=" + pos + "UserHandle=" + MusicPlayer.mUserHandle);
        MyLog.v(TAG, "playAll, list.len=" + (list != null ? Integer.valueOf(list.size()) : null) + "postion=" + pos);
        // A null or empty list makes no service call, and the quiet gate logs nothing when
        // unbound.
        if (checkServiceEnable() && list != null && list.size() > 0) {
            try {
                Playlist serviceList = mService.getPlaylist();
                int playlistCurrentPosition = mService.getPlaylistCurrentPosition();
                // Comparison uses Playlist.equals. For example, if the service is at position 3,
                // pos 3 does nothing and pos 5 calls setPlaylistCurrentPosition(5). Here pos is
                // not clamped, unlike openPlaylist(list, pos).
                if (list.equals(serviceList)) {
                    if (pos != playlistCurrentPosition) {
                        mService.setPlaylistCurrentPosition(pos);
                    }
                } else {
                    mService.openPlaylist(list, pos);
                }
            } catch (Exception e) {
                MyLog.e(TAG, "playAll() fail! e = " + e);
            }
        }
    }

    /**
     * isDlnaMode and isDlnaAutoMode are each called twice, once for the log and once for the test.
     * Each call is a separate Binder call, so the logged and the tested values can differ.
     */
    public static void playDlnaAutoMode() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils playDlnaAutoMode 1021 UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            MyLog.v(TAG, "playDlnaAutoMode, PlayServiceUtils.isDlnaMode() = " + isDlnaMode() + "\\ PlayServiceUtils.isDlnaAutoMode() = " + isDlnaAutoMode());
            // Both must be true. playOnDlnaAutoMode then checks mService again before forwarding.
            if (isDlnaMode() && isDlnaAutoMode()) {
                playOnDlnaAutoMode();
            }
        }
    }

    public static void playOnDlnaAutoMode() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils playOnDlnaAutoMode 977UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.playOnDlnaAutoMode();
            } catch (Exception e) {
                MyLog.e(TAG, "playOnDlnaAutoMode() fail! e = " + e);
            }
        }
    }

    /**
     * The position is forwarded unchecked.
     */
    public static void playOnDlnaMode(int position) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils playOnDlnaMode 988 index=" + position + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.playOnDlnaMode(position);
            } catch (Exception e) {
                MyLog.e(TAG, "playOnDlnaMode() fail! e = " + e);
            }
        }
    }

    /**
     * Forwarded as is; failures are only logged.
     */
    public static void playOnNormalMode() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils playOnNormalMode 999 UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.playOnNormalMode();
            } catch (Exception e) {
                MyLog.e(TAG, "playOnNormalMode() fail! e = " + e);
            }
        }
    }

    /**
     * Clamps the start position from below only.
     */
    public static void openPlaylist(Playlist list, int pos) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils 298行 openPlaylist list=" + list + " position=" + pos + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                // For example, -1 becomes 0 and 0 stays 0. A pos past the end of the list is
                // passed to the service unchanged.
                if (pos <= 0) {
                    pos = 0;
                }
                mService.openPlaylist(list, pos);
            } catch (Exception e) {
                MyLog.e(TAG, "openPlaylist() fail! e = " + e);
            }
        }
    }

    /**
     * Always opens at position 0.
     */
    public static void openPlaylist(Playlist list) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils 287 行 openPlaylist list=" + list + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.openPlaylist(list, 0);
            } catch (Exception e) {
                MyLog.e(TAG, "openPlaylist() fail! e = " + e);
            }
        }
    }

    /**
     * Gated on the private interface. This is the one method that also prints the stack trace of a
     * failure.
     */
    public static void playTrack(Track track) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils playTrack UserHandle=" + MusicPlayer.mUserHandle);
        if (checkPrivateMusicInterfaceEnable()) {
            try {
                mPrivateMusicInterface.playTrack(track);
            } catch (Exception e) {
                MyLog.e(TAG, "playTrack() fail! e = " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The position is forwarded unchecked.
     */
    public static void setCueInnerPosition(int position) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils setCueInnerPosition position=" + position + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.setCueInnerPosition(position);
            } catch (Exception e) {
                MyLog.e(TAG, "setCueInnerPosition() fail! e = " + e);
            }
        }
    }

    /**
     * The mode value is forwarded unchecked; getPlayMode reads it back.
     */
    public static void setPlayMode(int mode) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils setPlayMode mode= " + mode + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                mService.setPlayMode(mode);
            } catch (Exception e) {
                MyLog.e(TAG, "setPlayMode() fail! e = " + e);
            }
        }
    }

    /**
     * Returns -1 when the private interface is absent or the call throws, so the fallback differs
     * from a real count of 0.
     */
    public static int getLocalSongsNumber() {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getLocalSongsNumber  UserHandle=" + MusicPlayer.mUserHandle);
        int result = -1;
        if (checkPrivateMusicInterfaceEnable()) {
            try {
                result = mPrivateMusicInterface.getLocalSongsNumber();
            } catch (Exception e) {
                MyLog.e(TAG, "getLocalSongsNumber() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getLocalSongsNumber 576行= result=" + result + "UserHandle=" + MusicPlayer.mUserHandle);
        return result;
    }

    /**
     * Both arguments go to the service unchanged. Returns null when the private interface is
     * absent or the call throws.
     */
    public static List<Track> getLocalSongs(int start, int requestNum) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getLocalSongs 581行= pageIndex=" + start + " pageSize=" + requestNum + "UserHandle=" + MusicPlayer.mUserHandle);
        List<Track> localList = null;
        if (checkPrivateMusicInterfaceEnable()) {
            try {
                localList = mPrivateMusicInterface.getLocalSongs(start, requestNum);
            } catch (Exception e) {
                MyLog.e(TAG, "getLocalSongs() fail! e = " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getLocalSongs 590行= result= " + localList + "UserHandle=" + MusicPlayer.mUserHandle);
        return localList;
    }

    /**
     * Gated on the private interface and forwarded unchecked.
     */
    public static void setPlayMoodIndex(int index) {
        MyLog.e("PlayTrace", " oplus PlayServiceUtils setPlayMoodIndex index= " + index + "UserHandle=" + MusicPlayer.mUserHandle);
        if (checkPrivateMusicInterfaceEnable()) {
            try {
                mPrivateMusicInterface.setPlayMoodIndex(index);
            } catch (Exception e) {
                MyLog.e(TAG, "setPlayMoodIndex() fail! e = " + e);
            }
        }
    }

    /**
     * Returns -1 when the private interface is absent or the call throws.
     */
    public static int getPlayMoodIndex() {
        int moodIndex = -1;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getPlayMoodIndex UserHandle=" + MusicPlayer.mUserHandle);
        if (checkPrivateMusicInterfaceEnable()) {
            try {
                moodIndex = mPrivateMusicInterface.getPlayMoodIndex();
            } catch (Exception e) {
                MyLog.e(TAG, "getPlayMoodIndex() fail! e = " + e);
            }
        }
        return moodIndex;
    }

    /**
     * Returns null when unbound or when the call throws.
     */
    public static String getLyricPath(PlaylistItem item) {
        String lyricPath = null;
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getLyricPath item= " + item + "UserHandle=" + MusicPlayer.mUserHandle);
        if (isServiceEnable()) {
            try {
                lyricPath = mService.getLyricPath(item);
            } catch (Exception e) {
                MyLog.e(TAG, "getLyricPath() fail! e + " + e);
            }
        }
        MyLog.e("PlayTrace", " oplus PlayServiceUtils getLyricPath result= " + lyricPath + "UserHandle=" + MusicPlayer.mUserHandle);
        return lyricPath;
    }

    /**
     * Wraps the caller's connection and updates the shared static fields around each callback.
     * putBinder creates one per bind and stores it in sConnectionMap.
     */
    private static class ServiceBinder implements ServiceConnection {
        /**
         * May be null; both callbacks check it before forwarding.
         */
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            this.mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface turns the raw IBinder into the proxy. It is stored before the callback
            // is forwarded, so the caller can use this class's methods from inside its own
            // onServiceConnected.
            PlayServiceUtils.mService = IMediaPlaybackService.Stub.asInterface(service);
            MyLog.d(PlayServiceUtils.TAG, "onServiceConnected, mService=" + PlayServiceUtils.mService);
            try {
                IMediaPlaybackService iMediaPlaybackService = PlayServiceUtils.mService;
                if (iMediaPlaybackService != null) {
                    // A second Binder call. If it throws, mService stays set and
                    // mPrivateMusicInterface keeps whatever value it had before.
                    PlayServiceUtils.mPrivateMusicInterface = iMediaPlaybackService.getPrivateMusicInterface();
                }
            } catch (Exception e) {
                MyLog.e(PlayServiceUtils.TAG, "onServiceConnected() fail! e = " + e);
            }
            // The caller's callback runs only after both fields have been updated.
            ServiceConnection serviceConnection = this.mCallback;
            if (serviceConnection != null) {
                serviceConnection.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The callback is forwarded first and the fields are cleared afterwards, so the
            // caller's onServiceDisconnected still sees the old proxies.
            ServiceConnection serviceConnection = this.mCallback;
            if (serviceConnection != null) {
                serviceConnection.onServiceDisconnected(className);
            }
            MyLog.d(PlayServiceUtils.TAG, "onServiceDisconnected, mService=" + PlayServiceUtils.mService);
            // From here until the next onServiceConnected, every forwarding method returns its
            // fallback.
            PlayServiceUtils.mService = null;
            PlayServiceUtils.mPrivateMusicInterface = null;
        }
    }
}
