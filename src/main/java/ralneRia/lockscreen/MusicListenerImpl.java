/*
 * Lazily created singleton that binds a MusicManager to a list of PreferenceStore entries and
 * copies track info, album art, play state and progress into them. attachContext must run first to
 * obtain the manager; addMusics then registers entries and fills them, and the refresh callbacks
 * repeat that fill. A main-looper handler ticks once a second while entries exist, rewriting the
 * progress fields; onShow, play, pause and onHide start or stop that tick. removeMusics tears
 * everything down, including the singleton, once no entries remain.
 */
package ralneRia.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ralneRia.host.PreferenceStore;
import ralneRia.compat.Logger2;
import ralneRia.engine.Marker;
import ralneRia.util.TextBuilder;

/**
 * 封装音乐管理的实现，任意人都可以直接使用getInstance()接口访问此方法
 */
public class MusicListenerImpl implements Marker, MusicManager.MusicCallback {

    /**
     * Null until the first non-empty addMusics, and set back to null when the last entry is
     * removed.
     */
    private ArrayList<PreferenceStore> musicList;

    private MusicManager musicManager = null;

    private static MusicListenerImpl instance;

    /**
     * Only message what=0 is used; each handled message reschedules itself, so one chain updates
     * progress every second until the list empties or the message is removed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger2.getInstance().debug("IMusicListenerImpl", TextBuilder.newBuilder("handle msg:").append(msg.what).toString());
            if (musicList == null || musicList.isEmpty()) {
                return;
            }
            updateProgress(musicList);
            // 1s更新一次
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Example: 3725000 ms gives 3725 s, so second 5, minute 2, hour 1 and "01:02:05"; 65000 ms
     * gives "01:05" because the hour part is left out when zero. Hours are not wrapped, so 100
     * hours prints as "100:".
     */
    private String formatTime(Long ms) {
        StringBuilder sb = new StringBuilder();
        long second = (ms / 1000) % 60;
        long minute = ((ms / 1000) / 60) % 60;
        long hour = ((ms / 1000) / 60) / 60;

        if (hour > 0) {
            sb.append(hour < 10 ? "0" + hour : hour);
            sb.append(":");
        }

        sb.append(minute < 10 ? "0" + minute : minute);
        sb.append(":");
        sb.append(second < 10 ? "0" + second : second);

        return sb.toString();
    }

    /**
     * After removeMusics resets instance, the next call builds a fresh object with no manager and
     * no list.
     */
    public static MusicListenerImpl getInstance() {
        if (instance == null) {
            instance = new MusicListenerImpl();
        }
        return instance;
    }

    /**
     * The key is prefixed with whatever p.getText() returns at the moment of the call, joined with
     * a dot.
     */
    private void setTrackExtra(PreferenceStore p, String key, String value) {
        p.setTextPair(p.getText() + "." + key, value);
    }

    private void updateInfo(List<PreferenceStore> prefs) {
        if (prefs == null || prefs.isEmpty()) {
            Logger2.getInstance().debug("IMusicListenerImpl", "updateInfo music list is empty!");
            return;
        }

        if (musicManager == null) {
            Logger2.getInstance().debug("IMusicListenerImpl", "updateInfo music manager is null!");
            return;
        }

        try {
            // All entries share one BitmapHolder; any failure while fetching the thumbnail is
            // swallowed and the text fields below are still updated.
            Bitmap albumThumb = musicManager.getAlbumThumb();
            if (albumThumb != null) {
                BitmapHolder bitmapHolder = new BitmapHolder();
                bitmapHolder.bitmap = albumThumb;
                bitmapHolder.height = albumThumb.getHeight();
                bitmapHolder.width = albumThumb.getWidth();
                for (PreferenceStore p : prefs) {
                    p.setBitmap(bitmapHolder);
                }
            } else {
                for (PreferenceStore p : prefs) {
                    p.setBitmap(null);
                }
            }
        } catch (Throwable e) {
        }

        // Enabled mirrors the play state, which onHide later reads to decide whether the progress
        // tick may stop.
        for (PreferenceStore p : prefs) {
            p.setEnabled(musicManager.isPlaying());
        }

        musicManager.isPlaying();

        String trackName = musicManager.getTrackName();
        String artist = musicManager.getArtist();
        String title = null;
        // Both empty leaves title null; only one present uses it alone; both present gives "track
        // artist" with three spaces between.
        if (!TextUtils.isEmpty(trackName) || !TextUtils.isEmpty(artist)) {
            if (TextUtils.isEmpty(trackName)) {
                title = artist;
            }
            else if (TextUtils.isEmpty(artist)) {
                title = trackName;
            }
            else {
                title = String.format("%s   %s", trackName, artist);
            }
        }

        // setText runs before the setTrackExtra calls, so their keys are built from getText() as
        // read after setText(artist).
        for (PreferenceStore p : prefs) {
            p.setTitle(title);
            p.setText(artist);
            p.setSubtitle(trackName);
            setTrackExtra(p, "title", title);
            setTrackExtra(p, "artist", artist);
        }

        updateProgress(prefs);
    }

    private void updateProgress(List<PreferenceStore> prefs) {
        try {
            // Any exception, including one from a null manager, is swallowed, so the ticking
            // handler still reschedules itself afterwards.
            boolean playing = musicManager.isPlaying();
            for (PreferenceStore p : prefs) {
                setTrackExtra(p, "music_state", "" + (playing ? 1 : 0));

                // Zero or negative duration and position are reported as 0, so formatTime never
                // receives a negative value.
                long duration = 0;
                if (musicManager.getDuration() > 0) {
                    duration = musicManager.getDuration();
                }

                long position = 0;
                if (musicManager.getPosition() > 0) {
                    position = musicManager.getPosition();
                }

                setTrackExtra(p, "duration_ms", "" + duration);
                setTrackExtra(p, "duration", formatTime(duration));

                setTrackExtra(p, "position_ms", "" + position);
                setTrackExtra(p, "position", formatTime(position));
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void disablePlayback() {
        if (musicManager != null) {
            musicManager.skipTrack(false);
        }
    }

    @Override
    public void onHide() {
        // The tick keeps running while any entry is still enabled, that is, was marked playing at
        // its last update.
        if (musicList != null && !musicList.isEmpty()) {
            for (PreferenceStore p : musicList) {
                if (p.isEnable()) {
                    Logger2.getInstance().debug("IMusicListenerImpl", "onHide has enable musics");
                    return;
                }
            }
        }

        Logger2.getInstance().debug("IMusicListenerImpl", "onHide removeMessages");
        handler.removeMessages(0);
    }

    @Override
    public void refreshInfo() {
        if (musicList != null) {
            updateInfo(musicList);
        }
    }

    @Override
    public void refreshOnResume() {
        if (musicList != null) {
            updateInfo(musicList);
        }
    }

    @Override
    public void refreshOnStart() {
        if (musicList != null) {
            updateInfo(musicList);
        }
    }

    @Override
    public void refreshIfNotEmpty() {
        if (musicList != null && musicList.size() > 0) {
            updateInfo(musicList);
        }
    }

    @Override
    public void onShow() {
        // Posted to the main looper so the manager check and the message queue are handled on the
        // handler's thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (musicManager == null) {
                    return;
                }

                if (musicList == null) {
                    return;
                }

                Logger2.getInstance().debug("IMusicListenerImpl", TextBuilder.newBuilder("onShow isPlaying=").append(musicManager.isPlaying())
                    .toString());
                // 如果正在播放，则定时显示时间
                if (musicManager.isPlaying()) {
                    // Removing first keeps a single tick chain; sending while one is already
                    // queued would double the update rate.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                }
            }

        });

    }

    @Override
    public void pause() {
        if (musicManager == null) {
            return;
        }

        if (!musicManager.isPlaying()) {
            return;
        }

        // The tick stops before playback is paused, so progress fields stop changing once paused.
        handler.removeMessages(0);
        musicManager.play(false);
    }

    @Override
    public void play() {
        if (musicManager == null) {
            return;
        }

        if (musicManager.isPlaying()) {
            return;
        }

        // Ticking starts before play(true) is issued, with the same remove-then-send guard against
        // a second chain.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);

        musicManager.play(true);
    }

    @Override
    public void enablePlayback() {
        if (musicManager != null) {
            musicManager.skipTrack(true);
        }
    }

    @Override
    public void addMusics(ArrayList<PreferenceStore> list) {
        // Null or empty input changes nothing. Entries are appended without a duplicate check, and
        // only the newly added ones are filled here.
        if (list == null || list.isEmpty()) {
            return;
        }

        if (musicList == null) {
            musicList = new ArrayList<PreferenceStore>();
        }

        musicList.addAll(list);
        updateInfo(list);
    }

    @Override
    public void attachContext(Context c) {
        // Only the first context is used; later calls are ignored until removeMusics releases the
        // manager.
        if (musicManager != null) {
            return;
        }

        Logger2.getInstance().debug("IMusicListenerImpl", "setContext");
        musicManager = MusicManager.getInstance(c);
        musicManager.setCallback(this);
    }

    @Override
    public void removeMusics(ArrayList<PreferenceStore> list) {
        // The caller's list is cleared after removeAll; clearing it first would leave nothing to
        // remove.
        if (list != null) {
            if (musicList != null) {
                musicList.removeAll(list);
            }
            list.clear();
        }

        // Teardown also runs for a null argument as long as no entries remain: pending ticks are
        // dropped, the manager is released, and instance is reset so getInstance starts fresh.
        if (musicList == null || musicList.isEmpty()) {
            Logger2.getInstance().debug("IMusicListenerImpl", "onDestroy");
            try {
                handler.removeCallbacksAndMessages(null);
                if (musicManager != null) {
                    musicManager.release();
                    musicManager = null;
                }
            } catch (Throwable e) {
            }

            musicList = null;

            instance = null;
        }
    }

}
