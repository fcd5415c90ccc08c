package ralneRia.animation;

import android.os.SystemClock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.StatisticsUtils;

/**
 * An animation stepped on the engine's frame clock. parse reads the common attributes ("delay" in
 * milliseconds, "loop", which is on unless "false" or "0") and hands the tag to onLoad. Each
 * update() works out the time since start, less the delay and wrapped by getTotalDuration when
 * looping, and passes it to update(long). mRepeatCount, when above 0, ends a looping animation on
 * its last time after that many passes.
 *
 * The lifecycle callbacks do the work: start and stop run onStart and onStop, play runs onResume,
 * pause runs onPause. A subclass that overrides one calls super.
 */
public abstract class Ticker {
    /**
     * True between start (or play) and stop (or pause).
     */
    protected boolean playing;
    protected ScriptContext mEngine;
    protected long mDelay;
    protected boolean mLoop = true;
    protected int mRepeatCount;
    /**
     * Clock time of time 0 while playing.
     */
    private long mStartTime;
    /**
     * Animation time held by pause, or -1 when not paused.
     */
    private long mHeldTime = -1;
    private long mLastUpdateTime = -1;
    AnimationManager mManager;

    public Ticker() {
        init();
    }

    /**
     * Back to the unstarted state.
     */
    public void init() {
        playing = false;
        mStartTime = 0;
        mHeldTime = -1;
        mLastUpdateTime = -1;
    }

    public boolean parse(ScriptContext engine, XmlPullParser parser) {
        mEngine = engine;
        String tag = parser.getName();
        try {
            String delay = parser.getAttributeValue(null, "delay");
            if (delay != null) {
                mDelay = Math.max(0L, (long) Float.parseFloat(delay));
            }
            String loop = parser.getAttributeValue(null, "loop");
            if (loop != null) {
                mLoop = !("false".equalsIgnoreCase(loop) || "0".equals(loop));
            }
            return onLoad(parser);
        } catch (Throwable t) {
            if (engine != null) {
                StatisticsUtils.sendParseFailedEvent(engine.getTracker(), tag, t);
            }
            return false;
        }
    }

    /**
     * Reads the subclass's attributes and children; the default reads nothing.
     */
    protected boolean onLoad(XmlPullParser parser) throws Throwable {
        return true;
    }

    /**
     * Length of one pass in milliseconds; 0 means the time runs on without wrapping.
     */
    public long getTotalDuration() {
        return 0;
    }

    /**
     * Smallest gap in milliseconds between two updates; 0 updates on every frame.
     */
    public long getFrameInterval() {
        return 0;
    }

    /**
     * Applies the animation at the given time in milliseconds since its start.
     */
    public abstract void update(long time);

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Steps the animation to the clock. Nothing happens while stopped or paused, during the delay,
     * or sooner than getFrameInterval after the previous step. Without loop the end time is applied
     * once and the animation stops playing.
     */
    public void update() {
        if (!playing) {
            return;
        }
        long now = now();
        long interval = getFrameInterval();
        if (interval > 0 && mLastUpdateTime >= 0 && now - mLastUpdateTime < interval) {
            return;
        }
        mLastUpdateTime = now;
        long time = now - mStartTime - mDelay;
        if (time < 0) {
            return;
        }
        long total = getTotalDuration();
        if (total > 0 && time > total) {
            if (mLoop && (mRepeatCount <= 0 || time / total < mRepeatCount)) {
                time %= total;
            } else {
                time = total;
                playing = false;
            }
        }
        update(time);
    }

    public void start() {
        onStart();
    }

    public void stop() {
        onStop();
    }

    /**
     * Continues a paused animation from where it was held, or starts a stopped one.
     */
    public void play() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    public void onStart() {
        mStartTime = now();
        mHeldTime = -1;
        mLastUpdateTime = -1;
        playing = true;
        requestFrame();
    }

    public void onStop() {
        playing = false;
        mHeldTime = -1;
    }

    public void onResume() {
        if (playing) {
            return;
        }
        if (mHeldTime < 0) {
            onStart();
            return;
        }
        mStartTime = now() - mHeldTime;
        mHeldTime = -1;
        mLastUpdateTime = -1;
        playing = true;
        requestFrame();
    }

    public void onPause() {
        hold();
    }

    /**
     * The element went off screen: the position is held as by pause.
     */
    public void onDetach() {
        hold();
    }

    public void onDestroy() {
        playing = false;
        mHeldTime = -1;
        if (mManager != null) {
            mManager.unregister(this);
        }
    }

    private void hold() {
        if (playing) {
            mHeldTime = now() - mStartTime;
            playing = false;
        }
    }

    private void requestFrame() {
        if (mManager != null) {
            mManager.requestFrame();
        }
    }

    protected long now() {
        return SystemClock.uptimeMillis();
    }
}
