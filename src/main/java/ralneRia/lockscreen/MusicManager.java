/*
 * Owns one MusicPlayer for the lock screen, plus a MusicInfo that caches what it plays. Player
 * state events are turned into message codes on a MusicHandler, which calls the matching MusicInfo
 * update, while thumbnail and lyric updates go straight to MusicInfo. Playback controls, position
 * and duration go to the player directly. getInstance keeps one instance per context object and
 * releases the old one when a different context is passed. release unregisters the player
 * listeners and frees the MusicInfo.
 */
package ralneRia.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;

import com.oplus.music.MusicPlayer;

import java.lang.ref.WeakReference;

import ralneRia.compat.Logger2;
import ralneRia.compat.SysApiCompat;
import ralneRia.util.TextBuilder;
import ralneRia.util2.ColorParser;

public class MusicManager {
    /**
     * Static, so the bind state outlives each instance; the constructor reads it to request a full
     * load at once when a service was already bound.
     */
    public static boolean bound = false;
    /**
     * Compared by reference in getInstance and read by the constructor, so it is assigned before
     * each new MusicManager is built.
     */
    private static Context appContext;
    private static MusicManager instance;
    private final StateListener stateListener = new StateListener();
    private final BindResultListener bindListener = new BindResultListener();
    private final ThumbLyricListener thumbListener = new ThumbLyricListener();
    private MusicInfo info;
    private MusicPlayer musicplayer = null;
    private Handler handler = null;

    /**
     * Calls MusicInfo directly rather than through the handler, so these run on whatever thread
     * the player uses to call them.
     */
    private class ThumbLyricListener implements MusicPlayer.IMusicThumbLyricUpdatedListener {
        @Override
        public void onMusicLyricUpdated(String lyricPath) {
            MusicManager.this.info.setLyricPath(lyricPath);
        }

        @Override
        public void onMusicThumbUpdated(Bitmap bitmap) {
            MusicManager.this.info.setAlbumThumb(bitmap);
        }
    }

    /**
     * Each event removes any queued message with the same code before sending, so repeats that
     * arrive before the handler runs collapse into one. Codes used: 2 playback completed, 3 play
     * state, 4 metadata, 6 disconnect, 7 queue changed.
     */
    private class StateListener implements MusicPlayer.IMusicStateChangeListener {
        @Override
        public void onPlayStatechanged() {
            Logger2.getInstance().debug("MusicManager", "onPlayStateChanged");
            if (MusicManager.this.handler.hasMessages(3)) {
                MusicManager.this.handler.removeMessages(3);
            }
            MusicManager.this.handler.sendEmptyMessage(3);
        }

        @Override
        public void onMetaChanged() {
            Logger2.getInstance().debug("MusicManager", "onMetaChanged");
            if (MusicManager.this.handler.hasMessages(4)) {
                MusicManager.this.handler.removeMessages(4);
            }
            MusicManager.this.handler.sendEmptyMessage(4);
        }

        @Override
        public void OnMusicPlaybackCompleted() {
            Logger2.getInstance().debug("MusicManager", "OnMusicPlaybackCompleted");
            if (MusicManager.this.handler.hasMessages(2)) {
                MusicManager.this.handler.removeMessages(2);
            }
            MusicManager.this.handler.sendEmptyMessage(2);
        }

        @Override
        public void OnMusicQueueChanged() {
            Logger2.getInstance().debug("MusicManager", "OnMusicQueueChanged");
            if (MusicManager.this.handler.hasMessages(7)) {
                MusicManager.this.handler.removeMessages(7);
            }
            MusicManager.this.handler.sendEmptyMessage(7);
        }

        /**
         * Only records the flag; the full load is requested by BindResultListener when a bind
         * succeeds.
         */
        @Override
        public void onMusicServiceConnected() {
            Logger2.getInstance().debug("MusicManager", "onMusicServiceConnected");
            bound = true;
        }

        @Override
        public void onMusicServiceDisconnected() {
            Logger2.getInstance().debug("MusicManager", "onMusicServiceDisconnected");
            bound = false;
            if (MusicManager.this.handler.hasMessages(6)) {
                MusicManager.this.handler.removeMessages(6);
            }
            MusicManager.this.handler.sendEmptyMessage(6);
        }
    }

    private class BindResultListener implements MusicPlayer.IMusicBindResultListener {
        @Override
        public void onMusicBindResult(boolean ret) {
            // A failed bind clears bound and sends nothing; a successful one sends code 1,
            // deduplicated like the state events.
            MusicManager.bound = ret;
            Logger2.getInstance().debug("MusicManager", TextBuilder.start("sServiceBinded = ").append(MusicManager.bound).toString());
            if (MusicManager.bound) {
                if (MusicManager.this.handler.hasMessages(1)) {
                    MusicManager.this.handler.removeMessages(1);
                }
                MusicManager.this.handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Static and holding MusicInfo only weakly, so queued messages do not keep it alive; once it
     * is collected, messages are ignored.
     */
    private static class MusicHandler extends Handler {
        private WeakReference<MusicInfo> infoRef;

        public MusicHandler(MusicInfo info) {
            this.infoRef = new WeakReference(info);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Logger2.getInstance().debug("MusicManager", TextBuilder.start("msg.what = ").append(msg.what).toString());
                MusicInfo info = this.infoRef.get();
                if (!ColorParser.isNull(info)) {
                    // Code 1 reloads lyrics through updateState(true); 2 and 7 refresh metadata
                    // without reloading; 3 notifies lyric readiness; 4 refreshes metadata; 6
                    // cancels lyric loading. Any other code is ignored.
                    switch (msg.what) {
                        case 1:
                            info.updateState(true);
                            return;
                        case 2:
                            info.updateState(false);
                            return;
                        case 3:
                            info.notifyLyricReady();
                            return;
                        case 4:
                            info.refreshMusicInfo();
                            return;
                        case 6:
                            info.notifyProgress();
                            return;
                        case 7:
                            info.updateState(false);
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public static MusicManager getInstance(Context context) {
        // Contexts are compared by identity. A different object, even for the same app, releases
        // the old instance and builds a new one with its own player.
        if (ColorParser.isNull(instance) || appContext != context) {
            if (instance != null) {
                instance.release();
            }
            appContext = context;
            instance = new MusicManager();
        }
        return instance;
    }

    public String getArtist() {
        if (!ColorParser.isNull(this.info)) {
            return this.info.getArtist();
        }
        return "";
    }

    public Bitmap getAlbumThumb() {
        if (!ColorParser.isNull(this.info)) {
            return this.info.getAlbumThumb();
        }
        return null;
    }

    public long getPosition() {
        // Position and duration come from the player, not MusicInfo. They are 0 when no player
        // exists, for example when no user handle could be created.
        if (ColorParser.isNull(musicplayer)) {
            return 0;
        }
        return musicplayer.position();
    }

    public long getDuration() {
        if (ColorParser.isNull(musicplayer)) {
            return 0;
        }
        return musicplayer.duration();
    }

    public String getTrackName() {
        if (!ColorParser.isNull(this.info)) {
            return this.info.getTrackName();
        }
        return "";
    }

    public boolean isPlaying() {
        if (ColorParser.isNull(musicplayer)) {
            return false;
        }
        return musicplayer.isPlaying();
    }

    public void play(boolean play) {
        // Both player and info must exist; after release both are null, so these controls do
        // nothing.
        if (!ColorParser.isNull(musicplayer) && !ColorParser.isNull(this.info)) {
            Logger2.getInstance().debug("MusicManager", "play = " + play);
            if (play) {
                musicplayer.play();
            } else {
                musicplayer.pause();
            }
        }
    }

    public void skipTrack(boolean prev) {
        if (!ColorParser.isNull(musicplayer) && !ColorParser.isNull(this.info)) {
            if (prev) {
                musicplayer.prev();
            } else {
                musicplayer.next();
            }
        }
    }

    /**
     * Ends the player and detaches its three listeners first, so no further events reach a manager
     * being torn down. It then clears MusicInfo's callback and UI listener, and finally releases
     * MusicInfo, which recycles its thumbnail. The info checks go through the static instance
     * field, which getInstance points at this object before calling release.
     */
    public void release() {
        Logger2.getInstance().debug("MusicManager", "recycle");
        if (!ColorParser.isNull(musicplayer)) {
            musicplayer.end();
            musicplayer.setIMusicStateChangeListener(null);
            musicplayer.setIMusicBindResultListener(null);
            musicplayer.setIMusicThumbLyricUpdatedListener(null);
            musicplayer = null;
        }
        if (!ColorParser.isNull(instance.info)) {
            instance.info.setCallback(null);
        }
        if (!ColorParser.isNull(instance.info)) {
            instance.info.setUiListener(null);
        }
        instance = null;
        this.handler = null;
        if (!ColorParser.isNull(this.info)) {
            this.info.release();
            this.info = null;
        }
    }

    /**
     * The player is created only for a non-null user handle. Otherwise MusicInfo receives a null
     * player and its getters return placeholders.
     */
    public MusicManager() {
        Logger2.getInstance().debug("MusicManager", "init");
        Logger2.getInstance().debug("MusicManager", "initMusicPlayer");
        if (ColorParser.isNull(musicplayer)) {
            UserHandle handle = SysApiCompat.createUserHandle(ColorParser.getUserIdSafe());
            if (handle != null) {
                musicplayer = MusicPlayer.getMusicPlayer(appContext, handle);
                musicplayer.setIMusicStateChangeListener(this.stateListener);
                musicplayer.setIMusicBindResultListener(this.bindListener);
                musicplayer.setIMusicThumbLyricUpdatedListener(this.thumbListener);
            }
        }
        if (ColorParser.isNull(this.info)) {
            this.info = new MusicInfo(appContext);
            this.info.setPlayer(musicplayer);
        }
        // Built after info exists so the handler can hold it; it runs messages on the constructing
        // thread's looper.
        this.handler = new MusicHandler(this.info);
        // This local shadows the static instance field only within the constructor.
        Logger2 instance = Logger2.getInstance();
        instance.debug("MusicManager", TextBuilder.start("sServiceBinded = ").append(bound).toString());
        // A service bound under a previous instance sends code 1 here, since no new bind result
        // may arrive.
        if (bound) {
            if (this.handler.hasMessages(1)) {
                this.handler.removeMessages(1);
            }
            this.handler.sendEmptyMessage(1);
        }
    }

    /**
     * MusicInfo casts this to MusicCallback on every refresh, so the object passed must implement
     * MusicCallback.
     */
    public void setCallback(Callback callback) {
        if (!ColorParser.isNull(this.info)) {
            this.info.setCallback(callback);
        }
    }

    public interface Callback {}

    /**
     * The music listener of the engines: MusicInfo calls the refresh methods when the player's
     * state changes, the engine managers the others.
     */
    public interface MusicCallback extends Callback {
        /**
         * Called by MusicInfo.setAlbumThumb after every thumbnail change, null included.
         */
        void refreshInfo();

        /**
         * Called by refreshMusicInfo whether or not a current playlist item exists.
         */
        void refreshOnResume();

        /**
         * Called by setLyricPath only when the path actually changes.
         */
        void refreshOnStart();

        /**
         * Called by notifyLyricReady on each play-state change.
         */
        void refreshIfNotEmpty();

        void onShow();

        void onHide();

        void play();

        void pause();

        void enablePlayback();

        void disablePlayback();

        void addMusics(java.util.ArrayList<ralneRia.host.PreferenceStore> list);

        void removeMusics(java.util.ArrayList<ralneRia.host.PreferenceStore> list);

        void attachContext(Context context);
    }
}
