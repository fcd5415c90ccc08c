/*
 * Plays sound files by path through a lazily created SoundPool, loading each path once and caching
 * its sample ID. playSound either plays an already loaded sample at once, or starts or joins a
 * load. It stores options and listeners per sample ID until onLoadComplete plays them through
 * playSoundImp. Playing streams are tracked by stream ID so later requests can stop them. release
 * stops looping streams, clears all bookkeeping and frees the pool, so the next playSound builds a
 * new one. playSound, release, pauseAll and playSoundImp are synchronized on the manager.
 */
package ralneRia.clock;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;
import ralneRia.compat.Tracker;
import ralneRia.text.StringBuilderUtil;

public class SoundManager implements SoundPool.OnLoadCompleteListener {
    /**
     * These are the options of the most recent load start; playSoundImp falls back to them when
     * called with null options.
     */
    private SoundOptions lastOptions;
    private boolean initialized;
    private SoundPool soundPool;
    /**
     * Holds sample IDs whose load began with status -1; an entry is removed when the same path is
     * requested again.
     */
    private final SparseArray<SoundOptions> idleOptions;
    /**
     * Maps a sample ID to the options to play once its load completes; a present entry means the
     * load is still pending.
     */
    private final SparseArray<SoundOptions> loadingOptions;
    /**
     * Per sample ID, holds listeners keyed by their getKey value while the load runs; a second
     * listener with the same key replaces the first.
     */
    private final SparseArray<HashMap<String, SoundListener>> loadListeners;
    /**
     * Maps each stream ID returned by SoundPool.play to the options it was started with.
     */
    private final SparseArray<SoundOptions> playingStreams;
    /**
     * Maps a path to its sample ID; a path present here is either loading or loaded.
     */
    private final HashMap<String, Integer> soundIds;
    private final Tracker tracker;

    public interface SoundListener {
        String getKey();

        void onPlayStateChanged(int state);
    }

    public static class SoundOptions {
        public String path;
        public float volume;
        /**
         * -1 only loads without playing, 0 stops a stream of the same path, and any other value
         * plays.
         */
        public int status = 1;
        public boolean keepCur;
        public boolean loop;

        public SoundOptions(String path, boolean keepCur, boolean loop, float volume, int status) {
            this.keepCur = keepCur;
            this.loop = loop;
            // Volume is clamped into 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
            if (volume < 0.0f) {
                this.volume = 0.0f;
            } else if (volume > 1.0f) {
                this.volume = 1.0f;
            } else {
                this.volume = volume;
            }
            this.status = status;
            this.path = path;
        }

        @Override
        public String toString() {
            StringBuilder builder = TextBuilder.newBuilder("SoundOptions{sound='");
            StringBuilderUtil.appendAll(builder, this.path, '\'', ", keepCur=");
            builder.append(this.keepCur);
            builder.append(", loop=");
            builder.append(this.loop);
            builder.append(", status=");
            builder.append(this.status);
            builder.append(", volume=");
            builder.append(this.volume);
            builder.append('}');
            return builder.toString();
        }
    }

    public SoundManager(ScriptContext scriptContext) {
        this.idleOptions = new SparseArray<>();
        this.loadingOptions = new SparseArray<>();
        this.loadListeners = new SparseArray<>();
        this.playingStreams = new SparseArray<>();
        this.soundIds = new HashMap<>();
        this.tracker = scriptContext.getTracker();
        AudioManager audioManager = (AudioManager) scriptContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private synchronized void init() {
        if (!this.initialized) {
            try {
                // The flag is set before the pool is built, so a failed construction is not
                // retried until release resets it; soundPool then stays null and playSound does
                // nothing.
                this.initialized = true;
                // At most eight streams play at once, and this manager receives the load-complete
                // callbacks.
                this.soundPool = new SoundPool(8, 3, 100);
                this.soundPool.setOnLoadCompleteListener(this);
            } catch (Exception e) {
                this.tracker.logWarn("SoundManager", "SoundManager init error : " + e.getMessage());
            }
        }
    }

    /**
     * Returns the stream ID of the first tracked stream whose path is equal, or -1 when none
     * matches; path must not be null.
     */
    private int findStreamId(String path) {
        int size = this.playingStreams.size();
        for (int i = 0; i < size; i++) {
            if (path.equals(this.playingStreams.valueAt(i).path)) {
                return this.playingStreams.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Plays or stops one sample according to its options and reports 1 or 0 to every non-null
     * listener. Nothing happens without a pool, without options, or when status is -1. Exceptions
     * from the pool are logged, not thrown.
     */
    private synchronized void playSoundImp(int soundId, SoundOptions soundOptions, Collection<SoundListener> listeners) {
        SoundOptions options;
        if (this.soundPool != null) {
            if (soundOptions != null) {
                options = soundOptions;
            } else {
                options = this.lastOptions;
            }
            if (options != null) {
                if (options.status != -1) {
                    try {
                        // Without keepCur every playing stream is stopped first
                        if (!options.keepCur && this.playingStreams.size() != 0) {
                            int size = this.playingStreams.size();
                            for (int i = 0; i < size; i++) {
                                this.soundPool.stop(this.playingStreams.keyAt(i));
                            }
                            this.playingStreams.clear();
                        }
                        // Status 0 stops only the stream found for this path, for example one
                        // started with keepCur; without keepCur the loop above has already cleared
                        // every stream.
                        if (options.status == 0) {
                            int streamId = findStreamId(options.path);
                            if (streamId != -1) {
                                this.soundPool.stop(streamId);
                                this.playingStreams.remove(streamId);
                            }
                            if (listeners != null && listeners.size() > 0) {
                                for (SoundListener soundListener : listeners) {
                                    if (soundListener != null) {
                                        soundListener.onPlayStateChanged(0);
                                    }
                                }
                            }
                        } else {
                            // A loop count of -1 repeats until stopped and 0 plays once; both
                            // channels take the same clamped volume, at priority 1 and normal
                            // rate.
                            int play = this.soundPool.play(soundId, options.volume, options.volume, 1, options.loop ? -1 : 0, 1.0f);
                            // The new stream ID is recorded so a later status 0 request, or a play
                            // without keepCur, can stop it.
                            this.playingStreams.put(play, options);
                            if (listeners != null && listeners.size() > 0) {
                                for (SoundListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onPlayStateChanged(1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        this.tracker.logWarn("SoundManager", "playSoundImp error : " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Registers the listener for a pending sample under its key, creating the map on first use; a
     * null listener is ignored.
     */
    private void addListener(Integer sampleId, SoundListener soundListener) {
        if (soundListener != null) {
            String key = soundListener.getKey();
            HashMap<String, SoundListener> listeners = this.loadListeners.get(sampleId.intValue());
            if (listeners != null) {
                listeners.put(key, soundListener);
                return;
            }
            HashMap<String, SoundListener> newListeners = new HashMap<>();
            newListeners.put(key, soundListener);
            this.loadListeners.put(sampleId.intValue(), newListeners);
        }
    }

    /**
     * Requests with a null or empty path are ignored. A known path that is loaded plays at once. A
     * known path still loading has its pending options replaced unless status is -1. An unknown
     * path starts a load and is played from onLoadComplete.
     */
    public synchronized void playSound(SoundOptions soundOptions, SoundListener soundListener) {
        if (!TextUtils.isEmpty(soundOptions.path)) {
            if (!this.initialized) {
                init();
            }
            try {
                if (this.soundPool != null) {
                    this.tracker.logDebug("SoundManager", "playSound options = " + soundOptions);
                    Integer existingId = this.soundIds.get(soundOptions.path);
                    if (existingId != null) {
                        // The path is requested again, so it no longer counts as a load-only
                        // sample.
                        this.idleOptions.remove(existingId.intValue());
                        if (this.loadingOptions.get(existingId.intValue()) == null) {
                            ArrayList<SoundListener> listeners = null;
                            if (soundListener != null) {
                                listeners = new ArrayList<>();
                                listeners.add(soundListener);
                            }
                            playSoundImp(existingId.intValue(), soundOptions, listeners);
                        } else if (soundOptions.status != -1) {
                            // Still loading: remember the latest options for onLoadComplete
                            this.loadingOptions.put(existingId.intValue(), soundOptions);
                            // With status -1 during a pending load, neither the options nor the
                            // listener are recorded.
                            addListener(existingId, soundListener);
                        }
                    } else {
                        this.tracker.logWarn("SoundManager", "startLoad options=" + soundOptions);
                        // SoundPool.load returns the sample ID that keys every map here; the load
                        // finishes asynchronously in onLoadComplete.
                        Integer soundId = Integer.valueOf(this.soundPool.load(soundOptions.path, 1));
                        // A non-positive ID is only logged and nothing is recorded, so the next
                        // request for the path tries to load again.
                        if (soundId.intValue() > 0) {
                            this.lastOptions = soundOptions;
                            if (soundOptions.status == -1) {
                                this.idleOptions.put(soundId.intValue(), soundOptions);
                            }
                            this.soundIds.put(soundOptions.path, soundId);
                            // Even a status -1 load is entered as pending, so a request arriving
                            // before completion can change what will be played.
                            this.loadingOptions.put(soundId.intValue(), soundOptions);
                            addListener(soundId, soundListener);
                            return;
                        }
                        this.tracker.logWarn("SoundManager", "playSound: " + soundOptions.path + " load fail! soundId is " + soundId);
                    }
                }
            } catch (Exception e) {
                this.tracker.logWarn("SoundManager", "playSound error : " + e.getMessage());
            }
        }
    }

    /**
     * Only looping streams are stopped explicitly before the pool is released. All maps are
     * cleared and initialized is reset, so the next playSound creates a new pool.
     */
    public synchronized void release() {
        if (this.initialized) {
            if (this.soundPool != null) {
                try {
                    int size = this.playingStreams.size();
                    for (int i = 0; i < size; i++) {
                        if (this.playingStreams.valueAt(i).loop) {
                            this.soundPool.stop(this.playingStreams.keyAt(i));
                        }
                    }
                    this.idleOptions.clear();
                    this.loadingOptions.clear();
                    this.loadListeners.clear();
                    this.playingStreams.clear();
                    this.soundIds.clear();
                    this.soundPool.setOnLoadCompleteListener(null);
                    this.soundPool.release();
                    this.soundPool = null;
                } catch (Exception e) {
                    this.tracker.logWarn("SoundManager", "release error : " + e.getMessage());
                }
            }
            this.initialized = false;
        }
    }

    public synchronized void pauseAll() {
        if (this.initialized) {
            if (this.soundPool != null) {
                try {
                    // autoPause pauses the pool's active streams, while playingStreams keeps its
                    // entries.
                    this.soundPool.autoPause();
                } catch (Exception e) {
                    this.tracker.logWarn("SoundManager", "stopAllSound error : " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        HashMap<String, SoundListener> listeners = this.loadListeners.get(sampleId);
        if (status == 0) {
            SoundOptions soundOptions = this.loadingOptions.get(sampleId);
            this.tracker.logWarn("SoundManager", "onLoadComplete options=" + soundOptions);
            playSoundImp(sampleId, soundOptions, listeners != null ? listeners.values() : null);
        } else {
            this.tracker.logWarn("SoundManager", ConcatBuilder.concat("onLoadComplete:  id ", sampleId, " load fail! status is ", status));
            // Removing through the values view deletes the map entry whose value is this sample
            // ID.
            this.soundIds.values().remove(Integer.valueOf(sampleId));
        }
        this.loadListeners.remove(sampleId);
        this.loadingOptions.remove(sampleId);
    }
}
