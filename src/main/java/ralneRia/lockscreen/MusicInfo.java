/*
 * Holds the lock screen's picture of the current track (title, artist, album thumbnail and lyric
 * path) and turns player state into display values and refresh calls. MusicManager's listeners
 * push the thumbnail and lyric path in through setAlbumThumb and setLyricPath, and its handler
 * drives refreshMusicInfo, updateState, notifyLyricReady and notifyProgress. Most of these end in
 * a call on the registered callback, cast to MusicCallback. The getters fall back to placeholders
 * when no player is set or its queue is empty, so setPlayer must come first for live data. release
 * drops the player, context and lyric loader, so later calls see nulls.
 */
package ralneRia.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.oplus.music.MusicPlayer;

import java.lang.reflect.Method;
import java.util.Objects;

import ralneRia.compat.Logger2;
import ralneRia.lockscreen.MusicManager.MusicCallback;
import ralneRia.util2.ColorParser;

public class MusicInfo {
    private Context context;
    private Bitmap albumThumb = null;
    private String trackName = "";
    private String artistName = "";
    private String lyricPath = "";
    /**
     * Created eagerly; release sets it to null, so every later use checks for null first.
     */
    private LyricLoader lyricLoader = new LyricLoader();
    private MusicPlayer player;
    private PlaybackCheck playbackCheck;
    /**
     * Posted by refreshMusicInfo; it reads player when it runs, so after a release it does
     * nothing.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.updateLyric();
                player.updateThumb();
            }
        }
    };
    /**
     * Bound to the looper of the thread that constructs this object, so updateTask runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private MusicManager.Callback callback;

    public MusicInfo(Context context) {
        if (ColorParser.isNull(lyricLoader)) {
            lyricLoader = new LyricLoader();
        }
        // The loader is handed the context and this instance before the context field is stored.
        lyricLoader.setMusicInfo(context, this);
        this.context = context;
    }

    public String getArtist() {
        if (isPlaying() && TextUtils.isEmpty(artistName)) {
            Logger2.getInstance().warn("MusicInfo", "music artist name is empty");
        }

        // The player's "<unknown>" placeholder becomes a Chinese "unknown artist" label; an empty
        // name is returned as it is.
        if ("<unknown>".equals(artistName)) {
            return "未知艺术家";
        }
        return artistName;
    }

    public Bitmap getAlbumThumb() {
        if (isPlaying() && albumThumb == null) {
            Logger2.getInstance().warn("MusicInfo", "music album image is null");
        }
        
        // With no player or an empty queue, any thumbnail still held is hidden rather than shown
        // stale.
        if (player == null || player.getQueueLength() <= 0) {
            return null;
        }
        return albumThumb;
    }

    public String getLyricPath() {
        if (isPlaying() && TextUtils.isEmpty(lyricPath)) {
            Logger2.getInstance().warn("MusicInfo", "music lyric path is empty");
        }

        if (player == null || player.getQueueLength() <= 0) {
            return null;
        }
        return lyricPath;
    }

    public long getPosition() {
        if (!ColorParser.isNull(player)) {
            return player.position();
        }
        return 0L;
    }

    public String getTrackName() {
        if (isPlaying() && TextUtils.isEmpty(trackName)) {
            Logger2.getInstance().warn("MusicInfo", "music track name is empty");
        }

        // Here the title becomes a zero-song count: Chinese text for any locale starting with zh_,
        // English otherwise. For example, zh_TW gives the Chinese text and en_US gives "0 songs".
        if (player == null || player.getQueueLength() <= 0) {
            if (context != null) {
                String lang;
                String country;
                // Prefer the first entry of the default LocaleList, falling back to the configuration locale
                try {
                    // Any reflection failure lands in the catch, which uses the configuration
                    // locale instead.
                    Class clz = Class.forName("android.os.LocaleList");
                    Method m = clz.getDeclaredMethod("getDefault");
                    m.setAccessible(true);
                    Object o = m.invoke(null);
                    Method m2 = clz.getDeclaredMethod("get", new Class[]{Integer.TYPE});
                    String localeNow = m2.invoke(o, new Object[]{0}).toString();
                    if (localeNow == null) {
                        lang = context.getResources().getConfiguration().locale.toString();
                    } else {
                        lang = localeNow;
                    }
                } catch (Throwable th) {
                    lang = context.getResources().getConfiguration().locale.toString();
                }
                if (lang.contains("zh_CN")) {
                    country = "zh_CN";
                } else {
                    country = lang;
                }
                if (country.startsWith("zh_")) {
                    return "0首歌曲";
                }
                return "0 songs";
            }
            return "0 songs";
        }
        return trackName;
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    public boolean isPlaybackReady() {
        if (!ColorParser.isNull(playbackCheck)) {
            return playbackCheck.isReady();
        }
        return false;
    }

    public void refreshMusicInfo() {
        if (player == null) {
            return;
        }
        // With no current item the callback is still refreshed and both the thumbnail and the
        // lyric path are cleared. setAlbumThumb recycles the old bitmap, and setLyricPath fires
        // only if the path was not already null.
        if (player.getCurrentPlaylistItem() == null) {
            if (callback != null) {
                ((MusicCallback) callback).refreshOnResume();
            }
            setAlbumThumb(null);
            setLyricPath(null);
            return;
        }
        trackName = player.getTrackName();
        artistName = player.getArtistName();
        // Removing a pending task first collapses a burst of metadata changes into one updateTask
        // run, 100 ms after the last call.
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, 100);
        if (callback != null) {
            ((MusicCallback) callback).refreshOnResume();
        }
    }

    public void notifyProgress() {
        if (callback != null) {
            Objects.requireNonNull(callback);
        }
        // Reached from MusicManager's handler when the music service disconnects, so any lyric
        // load in progress is cancelled.
        if (lyricLoader != null) {
            lyricLoader.cancelLoad();
        }
    }

    /**
     * Recycles the held bitmap, so a thumbnail obtained earlier from getAlbumThumb must not be
     * drawn afterwards.
     */
    public void release() {
        if (albumThumb != null) {
            albumThumb.recycle();
            albumThumb = null;
        }
        if (lyricLoader != null) {
            lyricLoader.clearMusicInfo();
            lyricLoader = null;
        }
        playbackCheck = null;
        player = null;
        context = null;
    }

    public void setUiListener(LyricLoader.LyricListener listener) {
        if (lyricLoader != null) {
            lyricLoader.setListener(listener);
        }
    }

    public void setCallback(MusicManager.Callback callback) {
        this.callback = callback;
    }

    public void setPlayer(MusicPlayer player) {
        this.player = player;
    }

    /**
     * The previously held bitmap is recycled before bm is stored, so no other holder may keep
     * using it; passing null just clears the thumbnail.
     */
    public void setAlbumThumb(Bitmap bm) {
        if (albumThumb != null) {
            albumThumb.recycle();
            albumThumb = null;
        }
        albumThumb = bm;
        if (callback != null) {
            ((MusicCallback) callback).refreshInfo();
        }
    }

    /**
     * update is true only for a successful bind (message 1), which also restarts lyric loading.
     * Playback completion and queue changes pass false and only refresh metadata.
     */
    public synchronized void updateState(boolean update) {
        refreshMusicInfo();
        if (update && lyricLoader != null) {
            lyricLoader.release();
            lyricLoader.loadTrack();
        }
    }

    /**
     * Equal paths, two nulls included, return early, so refreshOnStart fires only on a real
     * change.
     */
    public void setLyricPath(String path) {
        if (TextUtils.equals(lyricPath, path)) {
            return;
        }
        lyricPath = path;
        if (callback != null) {
            ((MusicCallback) callback).refreshOnStart();
        }
    }

    /**
     * Reached through MusicManager's handler on each play-state change.
     */
    public synchronized void notifyLyricReady() {
        if (callback != null) {
            ((MusicCallback) callback).refreshIfNotEmpty();
        }
    }

    /**
     * While none is set, isPlaybackReady reports false.
     */
    public static interface PlaybackCheck {
        boolean isReady();
    }
}
