/*
 * Plays a video or music clip from a theme through a MediaPlayer that draws onto this
 * TextureView's surface, with size, position, visibility, play state, volume and looping read from
 * XML attributes and theme expressions. parseAttributes configures the view; playback starts
 * through loadVideo, which builds a fresh player and prepares it asynchronously, and onPrepared
 * then sets volume, seeks and starts it once the view is resumed, set to play and visible. For
 * music clips, a playback callback tracks whether other music is playing: while it is, playback
 * starts turnSeconds in; while it is not, a main-looper handler rewinds the clip every
 * turnSeconds. pause either only pauses the player or hands it to a single-thread executor, and
 * release, called when the engine destroys its animatables, tears everything down.
 */
package com.belnevio.engine.lk_view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;

import com.belnevio.engine.lk_command.TriggerGroup;
import ralneRia.element.Animatable;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.SysApiCompat;
import ralneRia.expression.ExpressionValue;
import ralneRia.file.FileEntry;
import ralneRia.logging.ErrorLog;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.widget.VideoTaskRunnable;

/**
 * Acts as its own surface-texture, prepared, completion and expression listener, so surface
 * lifetime, player readiness and width or height changes all reach this one object.
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, ExpressionValue.ExpressionListener {
    public static final int DEFAULT_INDEX = 0;
    static final String TAG = "VideoTextureView";
    /**
     * Holds the Trigger children parsed from the element; onCompletion fires its "onCompletion"
     * trigger when a non-looping clip ends.
     */
    final private TriggerGroup logger = new TriggerGroup(TAG);
    /**
     * Set only in resume when focus is requested and cleared in abandonAudioFocus, so focus is
     * abandoned only after a matching request.
     */
    public boolean audioFocusRequested;
    public String sourceName;
    /**
     * True from onPrepared until the player is released or reloaded; startPlayback does nothing
     * with an unprepared player.
     */
    public boolean prepared;
    /**
     * For video it becomes the player's own looping flag; music players never loop themselves, and
     * this flag instead gates the restart in onCompletion and the rescheduling in the loop
     * handler.
     */
    public boolean looping;
    public ThemeEngine engine;
    public ExpressionValue widthValue;
    public ExpressionValue heightValue;
    public ExpressionValue xValue;
    public ExpressionValue yValue;
    public ExpressionValue visibilityValue;
    public String scaleType;
    public boolean play;
    /**
     * Comes from the sound attribute and stays 0 when it is absent, so clips are silent by
     * default; resume also skips the focus request at 0.
     */
    public float volume = 0f;
    /**
     * When true, src is a URI opened through the context instead of a file path under the engine's
     * resource directory, and no existence check is made.
     */
    public boolean living;
    /**
     * Written under this view's lock in resume and read under the same lock in pauseAsync, which
     * runs on the executor thread.
     */
    public boolean resumed;
    /**
     * Whether any active playback with music content type and media usage was seen by the last
     * playback-config callback.
     */
    private boolean musicActive;
    /**
     * Sampled once at construction; while true every prepared or restarted player is muted and
     * resume requests no focus.
     */
    private boolean musicActiveAtStart;
    public MediaPlayer mediaPlayer;
    public Surface surface;
    public String src;
    /**
     * Seconds from the turn attribute, 0 when missing or invalid; it is both the start offset used
     * while other music is active and the rewind period of the music loop, and a value of 0 or
     * less disables that loop.
     */
    private int turnSeconds;
    private boolean isMusic;
    /**
     * Created lazily by startMusicLoop and set to null whenever the loop stops, so the next start
     * builds a new one.
     */
    private Handler loopHandler;
    /**
     * videoSize, screenWidth and screenHeight remember the last sizes autoChangeSize used, so it
     * can skip rebuilding an identical transform.
     */
    private int[] videoSize = new int[2];
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Lets the first surface load the clip unconditionally when the engine keeps players alive;
     * later surfaces load only under the normal play conditions.
     */
    private boolean firstSurfaceAvailable = true;
    /**
     * One thread runs the asynchronous pause tasks in submission order; release shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    public AudioManager audioManager;
    /**
     * Any gain or transient gain sets the player volume to 1; losses, ducking and the may-duck or
     * exclusive transient gains mute it to 0; other codes change nothing.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    setSound(1f);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    setSound(0f);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered in resume and unregistered in pause and release, and only for music clips, so it
     * reacts only while a music clip is in the foreground.
     */
    private final AudioManager.AudioPlaybackCallback audioPlaybackCallback = new AudioManager.AudioPlaybackCallback() {
        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            // The scan stops at the first configuration that is both active and tagged as music
            // content with media usage; a null list counts as no music.
            boolean isMusicActive = false;
            if (configs != null) {
                for (AudioPlaybackConfiguration configuration : configs) {
                    boolean isActive = SysApiCompat.isPlaybackActive(configuration);
                    AudioAttributes audioAttributes = configuration.getAudioAttributes();
                    boolean isMusicAttributes = audioAttributes.getContentType() == AudioAttributes.CONTENT_TYPE_MUSIC
                            && audioAttributes.getUsage() == AudioAttributes.USAGE_MEDIA;

                    engine.logDebug(TAG, "onPlaybackConfigChanged, audioAttributes=" + audioAttributes + " isAudioAttributes=" + isMusicAttributes + " isActive=" + isActive);

                    if (isActive && isMusicAttributes) {
                        isMusicActive = true;
                        break;
                    }
                }
            }

            engine.logDebug(TAG, "onPlaybackConfigChanged, mIsMusicActive=" + musicActive + " hasActiveMusic=" + isMusicActive);
            // Only a change in the music state goes on, so repeated callbacks with the same state
            // leave playback alone.
            if (musicActive == isMusicActive) {
                return;
            }
            musicActive = isMusicActive;

            // Redraws the parent 200 ms later, after the player has been repositioned below.
            if (getParent() != null) {
                ((View) getParent()).postInvalidateDelayed(200L);
            }
            // On a state change the clip is repositioned by seekToStart using the new state: with
            // turnSeconds 30, other music becoming active seeks to 30000 ms, while it stopping
            // seeks to 0 and restarts the loop handler.
            if (isMusic && mediaPlayer != null && resumed && visibilityValue.getValue() == 1.0F) {
                seekToStart();
                if (play) {
                    mediaPlayer.start();
                    if (!musicActive) {
                        startMusicLoop();
                    }
                } else
                    pausePlayback();
            }
        }
    };

    /**
     * Registers itself for surface events and adds an Animatable whose onDestroy calls release,
     * tying the player's lifetime to the engine's.
     */
    public VideoTextureView(ThemeEngine theme) {
        super(theme.context);
        this.engine = theme;
        this.setSurfaceTextureListener(this);

        this.audioManager = (AudioManager) theme.context.getSystemService(Context.AUDIO_SERVICE);
        if (this.audioManager != null) {
            // Captures whether music was already playing when the view was built; the value never
            // changes afterwards.
            this.musicActiveAtStart = this.audioManager.isMusicActive();
        }
        theme.addAnimatable(new Animatable() {
            @Override
            public void onDestroy() {
                release();
            }
        });
    }

    /**
     * Only the center_crop scale type changes the transform; any other scale type leaves it as is.
     * The screen size is taken from the width and height expressions rather than the measured
     * view.
     */
    static void autoChangeSize(VideoTextureView context, final int videoWidth,
                               final int videoHeight) {
        if ("center_crop".equals(context.scaleType)) {
            try {
                int screenWidth = (int) context.widthValue.getValue();
                int screenHeight = (int) context.heightValue.getValue();
                // Same video and view sizes as last time mean the current transform is still
                // right, so nothing is redone.
                if (context.videoSize[0] == videoWidth && context.videoSize[1] == videoHeight &&
                        context.screenWidth == screenWidth && context.screenHeight == screenHeight) {
                    context.engine.logDebug(TAG, "autoChangeSize: transformSeated w=" + screenWidth + " h=" + screenHeight
                            + " vW=" + videoWidth + " vH=" + videoHeight);
                    return;
                }
                context.videoSize[0] = videoWidth;
                context.videoSize[1] = videoHeight;
                context.screenWidth = screenWidth;
                context.screenHeight = screenHeight;

                // TextureView stretches the frame to the view, so preScale by video size over view
                // size brings it back to native pixels, preTranslate centers it, and postScale by
                // the larger view-to-video ratio fills the view. Example: a 1920x1080 video in a
                // 1080x1920 view gets scale 1.778, becomes about 3413x1920 and loses its sides.
                float scaleX = videoWidth * 1.0f / screenWidth;
                float scaleY = videoHeight * 1.0f / screenHeight;
                context.engine.logDebug(TAG, "autoChangeSize: "
                        + videoWidth + ", " + videoHeight + ", screen " + screenWidth + ", "
                        + screenHeight + ", "
                        + " scale " + scaleX + ", " + scaleY);
                // Float division by a zero size gives Infinity or NaN rather than an exception, so
                // the transform is built only when all four sizes are positive.
                if (videoHeight > 0 && videoWidth > 0 && screenWidth > 0 && screenHeight > 0) {
                    Matrix matrix = new Matrix();
                    matrix.preTranslate((screenWidth - videoWidth) / 2f, (screenHeight - videoHeight) / 2f);
                    //优先长度填满，多余部分裁切掉
                    matrix.preScale(scaleX, scaleY);
                    float scale;
                    scale = Math.max(1.0f * screenWidth / videoWidth, 1.0f * screenHeight / videoHeight);
                    matrix.postScale(scale, scale, screenWidth / 2f, screenHeight / 2f);
                    context.setTransform(matrix);
                    context.postInvalidate();
                }
            } catch (Exception e) {
                context.engine.logError(TAG, "exception " + Log.getStackTraceString(e));
            }
        }
        context.engine.logVerbose(TAG, "autoChangeSize ");
    }

    /**
     * Pauses the player off the UI thread and releases it when the view is no longer resumed.
     */
    public static void pauseAsync(VideoTextureView view) {
        try {
            view.engine.logDebug(TAG, "onPause mMediaPlayer isPlaying :" + view.mediaPlayer.isPlaying());
            if (view.mediaPlayer.isPlaying()) {
                view.mediaPlayer.pause();
            }
            // Focus is given up and the player rewound before the wait, so these happen whether or
            // not a resume follows.
            view.abandonAudioFocus();
            view.seekToStart();
            Thread.sleep(10);
            view.engine.logDebug(TAG, "onPause mMediaPlayer mResumed " + view.resumed);
            // The 10 ms wait gives a resume a chance to set resumed again. The player is released
            // only if that did not happen. resume() sets resumed under the same lock, so it cannot
            // load a new player between this check and the release.
            synchronized (view) {
                if (!view.resumed) {
                    view.mediaPlayer.release();
                    view.mediaPlayer = null;
                }
            }
            // Runs after the lock is released and posts back to the UI thread, whether or not the
            // player was released.
            view.post(new VideoTaskRunnable(view, 1));
        } catch (Exception e) {
            // Any failure, including a player that is already null, ends the task here and is only
            // logged.
            ErrorLog.logError(e, new StringBuilder("onPause Async pause failed: "), "Engine", TAG);
        }
    }

    /**
     * Returns true only if a request was outstanding and the system granted the abandonment; the
     * flag is cleared before the call, so repeated calls do nothing.
     */
    private boolean abandonAudioFocus() {
        boolean hadFocus = false;
        if (audioManager != null && audioFocusRequested) {
            if (null != audioFocusListener) {
                audioFocusRequested = false;
                int result = this.audioManager.abandonAudioFocus(audioFocusListener);
                hadFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
            }
        }
        return hadFocus;
    }

    /**
     * A missing attribute means play; any text other than a case-insensitive "true" means stop.
     * The result is published as "<name>.play" with the value "1" or "0".
     */
    private void parsePlay(XmlPullParser parser) {
        String playString = parser.getAttributeValue(null, "play");
        if (playString != null) {
            play = Boolean.parseBoolean(playString);
        } else {
            play = true;
        }
        this.engine.variableManager.setValue(sourceName + ".play", play ? "1" : "0");
    }

    /**
     * A missing attribute keeps the current volume and unparseable text sets it to 0; either way
     * the value is published as "<name>.sound".
     */
    private void parseSound(XmlPullParser parser) {
        String soundString = parser.getAttributeValue(null, "sound");
        if (soundString != null) {
            try {
                volume = Float.parseFloat(soundString);
            } catch (Exception e) {
                volume = 0f;
            }
        }
        this.engine.variableManager.setValue(sourceName + ".sound", volume + "");
    }

    /**
     * Missing and non-integer values both end as 0, which disables the music loop and makes
     * seekToStart always start at 0.
     */
    private void parseTurn(XmlPullParser parser) {
        String turn = parser.getAttributeValue(null, "turn");
        if (turn != null) {
            try {
                turnSeconds = Integer.parseInt(turn);
            } catch (Exception e) {
                ErrorLog.logError(e, new StringBuilder("getTurnAttributeValue, parseInt error: "), "Engine", TAG);
                turnSeconds = 0;
            }
        } else {
            this.engine.logError(TAG, "getTurnAttributeValue, turn is null!");
            turnSeconds = 0;
        }
    }

    /**
     * Each dimension tries the short attribute, then the long one, then the view-size variable,
     * falling back to the engine's view size. The registered listener triggers a relayout when the
     * value changes.
     */
    private void parseSize(XmlPullParser parser) {
        float defaultWidth = engine.viewWidth;
        float defaultHeight = engine.viewHeight;
        String value;
        value = parser.getAttributeValue(null, "w");
        if (value == null) {
            value = parser.getAttributeValue(null, "width");
        }
        if (value == null) {
            value = "#view_width";
        }
        widthValue = new ExpressionValue(engine, "width", value, defaultWidth, null, true);
        widthValue.addListener(this, false);

        value = parser.getAttributeValue(null, "h");
        if (value == null) {
            value = parser.getAttributeValue(null, "height");
        }
        if (value == null) {
            value = "#view_height";
        }
        heightValue = new ExpressionValue(engine, "height", value, defaultHeight, null, true);
        heightValue.addListener(this, false);
    }

    /**
     * Each handled message rewinds the clip to 0 and schedules the next one turnSeconds later, as
     * long as it is looping, is music, no other music is active, and the view is resumed, visible
     * and has a player. With turn 15 this rewinds at 15 s, 30 s and so on. If any of these
     * conditions fails, no message is scheduled and the loop ends.
     */
    private void startMusicLoop() {
        if (turnSeconds <= 0) {
            return;
        }
        if (loopHandler == null) {
            loopHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (!looping) {
                        pausePlayback();
                        return;
                    }
                    if (isMusic && !musicActive && resumed && visibilityValue.getValue() == 1.0F && mediaPlayer != null) {
                        engine.logDebug(TAG, "loopForMusicInactive, current position is " + turnSeconds + "s");
                        if (play) {
                            mediaPlayer.seekTo(0);
                            loopHandler.sendEmptyMessageDelayed(0, turnSeconds * 1000L);
                        } else
                            pausePlayback();
                    }
                }
            };
        }
        // Clearing any pending message first keeps at most one rewind scheduled, so repeated calls
        // restart the period instead of stacking.
        if (loopHandler.hasMessages(0)) {
            engine.logDebug(TAG, "loopForMusicInactive, handler has message 0");
            loopHandler.removeMessages(0);
        }
        engine.logDebug(TAG, "loopForMusicInactive, current position is 0s");
        loopHandler.sendEmptyMessageDelayed(0, turnSeconds * 1000L);
    }

    /**
     * Music clips start turnSeconds in while other music is active; everything else starts at 0.
     */
    private void seekToStart() {
        if (mediaPlayer == null) return;
        if (isMusic && musicActive)
            mediaPlayer.seekTo(turnSeconds * 1000);
        else
            mediaPlayer.seekTo(0);
    }

    public float getHeightValue() {
        if (heightValue != null) {
            return heightValue.getValue();
        }
        return 0f;
    }

    public boolean getIsMusic() {
        return this.isMusic;
    }

    public String getName() {
        return sourceName;
    }

    public int getCurPlayCount() {
        return 0;
    }

    public float getWidthValue() {
        if (widthValue != null) {
            return widthValue.getValue();
        }
        return 0f;
    }

    public float getXValue() {
        if (xValue != null)
            return xValue.getValue();
        return 0;
    }

    public float getYValue() {
        if (yValue != null)
            return yValue.getValue();
        return 0;
    }

    public boolean isMusicActive() {
        return musicActive;
    }

    /**
     * A looping video repeats through MediaPlayer's own looping. A looping music clip is restarted
     * here at the turn offset only while other music is active; otherwise the loop handler does
     * the rewinding.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        engine.logDebug(TAG, "onCompletion src=" + src + " mLooping=" + looping);
        if (!looping) {
            logger.onTrigger("onCompletion", null);
            return;
        }
        if (isMusic)
            if (mediaPlayer != null && resumed && visibilityValue.getValue() == 1) {
                if (play && musicActive) {
                    mediaPlayer.seekTo(turnSeconds * 1000);
                    mediaPlayer.start();
                }
            }
    }

    /**
     * Only width and height changes affect layout; other expressions the view listens to are
     * ignored here.
     */
    @Override
    public void onExpressionChange(String var, float type) {
        if ("width".equals(var) || "height".equals(var)) {
            requestLayout();
        }
    }

    /**
     * Ignores the parent's measure specs and uses the expression values, truncated to whole
     * pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        engine.logInfo(TAG, "onMeasure w=" + widthValue.getValue() + " h=" + heightValue.getValue());
        setMeasuredDimension((int) widthValue.getValue(), (int) heightValue.getValue());
    }

    /**
     * Runs when prepareAsync finishes. A destroyed engine gets the player released at once. A
     * resumed, visible view starts or pauses according to play, muted if music was active at
     * construction. A non-live clip that cannot play yet is only positioned at its start. Any
     * throwable, including a parent that is not an EngineVideoView, is swallowed.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        engine.logInfo(TAG, "onPrepared src=" + src);
        try {
            if (this.engine.destroyed) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                return;
            }
            prepared = true;
            engine.logDebug(TAG, "onPrepared mResumed=" + resumed + " visibility="
                    + visibilityValue.getValue() + " mPlay=" + play);
            if (resumed && visibilityValue.getValue() == 1) {
                if (mediaPlayer != null) {
                    if (!musicActiveAtStart) {
                        mediaPlayer.setVolume(volume, volume);
                    } else {
                        mediaPlayer.setVolume(0, 0);
                    }
                    seekToStart();
                    if (play) {
                        mediaPlayer.start();
                        if (isMusic && !musicActive) {
                            startMusicLoop();
                        }
                    } else
                        pausePlayback();
                }
            } else if (!living && mediaPlayer != null) {
                seekToStart();
            }
            ((EngineVideoView) getParent()).clearBitmaps();
        } catch (Throwable e) {
            //do nothing
        }
    }

    /**
     * A new Surface wraps each texture. The first surface loads src when the engine keeps players
     * alive, whatever the play state; after that, loading needs play, resumed and visibility 1.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (firstSurfaceAvailable && engine.keepsPlayerAlive()) {
            firstSurfaceAvailable = false;
            if (this.src != null)
                loadVideo(src);
            return;
        }
        if (this.play && resumed && visibilityValue.getValue() == 1)
            loadVideo(src);
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself; the player and the
     * Surface wrapping it are released first so neither keeps using it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        prepared = false;
        try {
            if (null != mediaPlayer) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
        } catch (Throwable e) {
            //do nothing
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Records and publishes src, resolves non-live paths against the resource directory, and
     * replaces any existing player with a new one that is wired to this view and prepared
     * asynchronously, so onPrepared decides whether it plays. Without a surface only src is
     * recorded.
     */
    public void loadVideo(String xmlPathString) {
        engine.logDebug(TAG, "loadVideo, src=" + xmlPathString + ", oldSrc=" + src + ", w=" + getWidth() + ", h=" + getHeight() + ", surface=" + surface);
        String fullPathString = xmlPathString;
        if (!fullPathString.equals(src)) {
            this.src = fullPathString;
        }
        if (sourceName != null) {
            this.engine.variableManager.setValue(sourceName + ".src", this.src);
        }
        if (!living) {
            fullPathString = this.engine.resourceDir + xmlPathString;
        }

        FileEntry file = new FileEntry(fullPathString);
        // A missing file is reported as a warning event, but loading still goes ahead and any
        // failure is caught below.
        if (!living && !file.exists()) {
            ThemeError error = new ThemeError(ErrorType.NO_RESOURCE, ErrorLevel.WARNING);
            error.setMessage("video_not_found");
            error.setDetail("video file not exists, path: " + fullPathString);
            StatisticsUtils.sendThemeErrEvent(engine.getTracker(), error);
        }
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (surface != null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(surface);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnInfoListener(new VideoInfoListener(this));
                mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
                mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
                mediaPlayer.reset();
                if (!living) {
                    mediaPlayer.setDataSource(fullPathString);
                    // Music players never loop on their own, so completion and the loop handler
                    // keep control of restarts.
                    if (isMusic) {
                        mediaPlayer.setLooping(false);
                    } else {
                        mediaPlayer.setLooping(looping);
                    }
                    mediaPlayer.setVolume(volume, volume);
                } else {
                    mediaPlayer.setDataSource(getContext(), Uri.parse(fullPathString));
                    mediaPlayer.setVolume(volume, volume);
                }
                prepared = false;
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    /**
     * Pauses before abandoning focus and releasing, and shutdownNow interrupts a pause task still
     * sleeping on the executor.
     */
    public void release() {
        engine.logInfo(TAG, "onDestroy");
        this.resumed = false;
        try {
            if (isMusic && audioManager != null)
                audioManager.unregisterAudioPlaybackCallback(audioPlaybackCallback);
            if (loopHandler != null) {
                loopHandler.removeMessages(0);
                loopHandler = null;
            }
            if (mediaPlayer != null) {
                prepared = false;
                mediaPlayer.pause();
                abandonAudioFocus();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            executor.shutdownNow();
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("onDestroy failed! "), "Engine", TAG);
        }
    }

    /**
     * When the engine keeps players alive, the player is only paused and kept. Otherwise the loop
     * is stopped, prepared is cleared at once so startPlayback cannot restart it, and the pause
     * and release work goes to the executor.
     */
    public void pause() {
        engine.logDebug(TAG, "onPause mPlay=" + this.play + " visibility=" + this.visibilityValue.getValue());
        this.resumed = false;
        if (isMusic && audioManager != null)
            audioManager.unregisterAudioPlaybackCallback(audioPlaybackCallback);
        if (engine.keepsPlayerAlive()) {
            pausePlayback();
            abandonAudioFocus();
            return;
        }
        if (loopHandler != null) {
            loopHandler.removeMessages(0);
            loopHandler = null;
        }
        if (null != mediaPlayer) {
            prepared = false;
            executor.execute(new VideoTaskRunnable(this, 0));
        }
    }

    /**
     * Returns true when the end tag matching tagName (ignoring case) is reached, and false at the
     * end of the document or after any throwable, which is reported. The parent must already be an
     * EngineVideoView, because its image paths and translation are set here.
     */
    public boolean parseAttributes(XmlPullParser parser, String tagName) {
        try {
            sourceName = parser.getAttributeValue(null, "name");
            xValue = new ExpressionValue(engine, "x", parser.getAttributeValue(null, "x"),
                    0, null, true);
            yValue = new ExpressionValue(engine, "y", parser.getAttributeValue(null, "y"),
                    0, null, true);
            this.parseSize(parser);
            this.parsePlay(parser);

            String isMusicStr = parser.getAttributeValue(null, "isMusic");
            // A missing or non-"true" value means a video clip; this must be read before the
            // looping default below, which depends on it.
            isMusic = Boolean.parseBoolean(isMusicStr);

            this.parseTurn(parser);

            // Looping defaults to true for music and false for video, and a count attribute forces
            // it off.
            String loopString = parser.getAttributeValue(null, "looping");
            if (loopString == null) {
                if (isMusic) {
                    looping = true;
                } else {
                    looping = false;
                }
            } else {
                looping = Boolean.parseBoolean(loopString);
            }
            String countString = parser.getAttributeValue(null, "count");
            if (countString != null) {
                looping = false; //if count specified, looping set to false
            }
            this.parseSound(parser);


            String livingString = parser.getAttributeValue(null, "living");
            if (livingString != null) {
                living = Boolean.parseBoolean(livingString);
            }

            String tempString = parser.getAttributeValue(null, "src");
            if (tempString == null)
                src = "";
            else
                src = tempString;

            // Defaults to "fill"; autoChangeSize only acts on "center_crop".
            scaleType = parser.getAttributeValue(null, "scaleType");
            if (scaleType == null) {
                scaleType = "fill";
            }

            String visibilityText = parser.getAttributeValue(null, "visibility");
            // Visibility defaults to 1, and the playback checks compare it with exactly 1.
            visibilityValue = new ExpressionValue(engine, "visibility", visibilityText, 1,
                    null, false);
            String bitmapPath = parser.getAttributeValue(null, "defaultBitmap");
            if (bitmapPath != null) {
                ((EngineVideoView) getParent()).setImagePath(bitmapPath);
            }
            String bitmapPathMusic = parser.getAttributeValue(null, "defaultBitmapMusic");
            if (bitmapPathMusic != null) {
                ((EngineVideoView) getParent()).setCoverPath(bitmapPathMusic);
            }

            ((ViewGroup) getParent()).setTranslationX(xValue.getValue());
            ((ViewGroup) getParent()).setTranslationY(yValue.getValue());

            // Only Trigger children are parsed; any other element is skipped until the closing tag
            // of this element.
            int eventType = parser.next();
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("Trigger".equals(name)) {
                        logger.parseTrigger(engine, parser, name);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName != null && tagName.equalsIgnoreCase(parser.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            StatisticsUtils.sendParseFailedEvent(engine.getTracker(), TAG, e);
        }
        return false;
    }

    /**
     * Stopping playback also stops the music loop and drops its handler.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (loopHandler != null) {
            loopHandler.removeMessages(0);
            loopHandler = null;
        }
    }

    /**
     * With no player, it loads src and onPrepared decides whether to start. With an unprepared
     * player it does nothing. Otherwise video resumes from its current position while music is
     * repositioned by seekToStart first.
     */
    public void startPlayback() {
        if (mediaPlayer != null) {
            if (!prepared)
                return;
            if (!musicActiveAtStart) {
                mediaPlayer.setVolume(volume, volume);
            } else {
                mediaPlayer.setVolume(0, 0);
            }
            if (play) {
                if (isMusic)
                    seekToStart();
                mediaPlayer.start();

                if (isMusic && !musicActive) {
                    startMusicLoop();
                }
            } else
                pausePlayback();
        } else {
            if (this.src != null)
                loadVideo(src);
        }
    }

    /**
     * Applies the flag to an existing player (music still never loops itself) and, if the view
     * should be playing, is visible above 0 and the player is idle, starts it.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            if (isMusic)
                mediaPlayer.setLooping(false);
            else
                mediaPlayer.setLooping(looping);
            if (resumed && this.play && visibilityValue.getValue() > 0 && !mediaPlayer.isPlaying()) {
                startPlayback();
            }
        }
    }

    /**
     * Does nothing when the value is unchanged, and only records it before a surface exists.
     * Turning play on reloads src. Turning it off either just pauses, when players are kept alive,
     * or pauses, rewinds, redraws the parent and releases the player 10 ms later on the view's
     * handler.
     */
    public void setPlay(boolean play) {
        engine.logDebug(TAG, "playVideo");
        if (this.play == play)
            return;
        this.play = play;

        if (surface == null) { //onSurface没有准备好，直接返回
            return;
        }
        if (play) {
            if (this.resumed && visibilityValue.getValue() == 1) {
                loadVideo(src);
            }
        } else {
            if (engine.keepsPlayerAlive()) {
                pausePlayback();
                return;
            }
            if (null != mediaPlayer) {
                prepared = false;
                mediaPlayer.pause();
                seekToStart();
                ((EngineVideoView) getParent()).invalidate();
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }, 10);
            }
        }
    }

    /**
     * Applies the given level to the player only; the stored volume is unchanged and is what gets
     * published, so the next prepare or startPlayback restores it.
     */
    public void setSound(float sound) {
        this.engine.variableManager.setValue(this.sourceName + ".sound", this.volume + "");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(sound, sound);
            }
        } catch (Throwable e) {
            //do nothing
        }
    }

    /**
     * resumed is set under the lock that pauseAsync checks before releasing. The playback callback
     * is delivered on the calling thread's looper. If the view should play and is visible, it
     * restarts the kept player or loads src again, then may request transient music focus.
     */
    public void resume() {
        engine.logDebug(TAG, "onResume mPlay=" + this.play + " visibility=" + this.visibilityValue.getValue());
        synchronized (this) {
            this.resumed = true;
        }
        if (isMusic && audioManager != null)
            audioManager.registerAudioPlaybackCallback(audioPlaybackCallback, new Handler());
        if (this.play && visibilityValue.getValue() == 1) {
            if (engine.keepsPlayerAlive()) {
                startPlayback();
            } else {
                loadVideo(src);
            }
            // Focus is requested only for an audible clip (volume not 0), when no music was active
            // at creation, and while no alarm is sounding (stream 4 inactive).
            if (this.audioManager != null && this.volume != 0 && !musicActiveAtStart && !SysApiCompat.isStreamActive(4)) {
                if (null != this.audioFocusListener) {
                    audioFocusRequested = true;
                    this.audioManager.requestAudioFocus(this.audioFocusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        }
    }

}
