package ralneRia.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's animation hub. It builds the value animators that expressions and variables run,
 * and steps every registered Ticker on the main thread's frame callbacks while at least one is
 * playing. The engine forwards its lifecycle: onPause holds the playing tickers, onResume plays them
 * again, onDestroy stops the tickers and cancels the animators still running. setFrameRate caps
 * how often the tickers are stepped.
 */
public class AnimationManager implements Choreographer.FrameCallback {
    private final CopyOnWriteArrayList<Ticker> mTickers = new CopyOnWriteArrayList<>();
    private final ArrayList<Ticker> mHeldTickers = new ArrayList<>();
    private final CopyOnWriteArrayList<Animator2> mAnimators = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mResumed = true;
    private boolean mFramePosted;
    private long mMinFrameGap;
    private long mLastFrameTime = -1;

    public Animator2 createAnimator(float start, float end) {
        return track(ValueAnimatorWrapper.ofFloat(start, end));
    }

    public Animator2 createKeyframeAnimator(List<Keyframe2> keyframes, float defaultValue) {
        return track(ValueAnimatorWrapper.ofKeyframes(keyframes, defaultValue));
    }

    private Animator2 track(final Animator2 animator) {
        mAnimators.add(animator);
        animator.setEndListener(new Animator2.EndListener() {
            @Override
            public void onAnimationEnd() {
                mAnimators.remove(animator);
            }
        });
        return animator;
    }

    /**
     * Adds the ticker to the frame loop; registering it twice has no effect.
     */
    public void register(Ticker ticker) {
        if (ticker == null || mTickers.contains(ticker)) {
            return;
        }
        ticker.mManager = this;
        mTickers.add(ticker);
        if (ticker.isPlaying()) {
            requestFrame();
        }
    }

    public void unregister(Ticker ticker) {
        mTickers.remove(ticker);
        mHeldTickers.remove(ticker);
        if (ticker != null && ticker.mManager == this) {
            ticker.mManager = null;
        }
    }

    public List<Ticker> getTickers() {
        return mTickers;
    }

    /**
     * Frames per second at most for the tickers; 0 or less lifts the cap.
     */
    public void setFrameRate(float fps) {
        mMinFrameGap = fps > 0 ? (long) (1000f / fps) : 0;
    }

    /**
     * Asks for one frame callback; several requests before it arrives give one callback.
     */
    void requestFrame() {
        if (mFramePosted || !mResumed) {
            return;
        }
        mFramePosted = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Choreographer.getInstance().postFrameCallback(this);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Choreographer.getInstance().postFrameCallback(AnimationManager.this);
                }
            });
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        mFramePosted = false;
        if (!mResumed) {
            return;
        }
        long now = frameTimeNanos / 1000000L;
        boolean step = mMinFrameGap <= 0 || mLastFrameTime < 0 || now - mLastFrameTime >= mMinFrameGap;
        boolean anyPlaying = false;
        if (step) {
            mLastFrameTime = now;
        }
        for (Ticker ticker : mTickers) {
            if (!ticker.isPlaying()) {
                continue;
            }
            if (step) {
                ticker.update();
            }
            anyPlaying |= ticker.isPlaying();
        }
        if (anyPlaying) {
            requestFrame();
        }
    }

    public void onResume() {
        if (mResumed) {
            return;
        }
        mResumed = true;
        ArrayList<Ticker> held = new ArrayList<>(mHeldTickers);
        mHeldTickers.clear();
        for (Ticker ticker : held) {
            ticker.play();
        }
        requestFrame();
    }

    public void onPause() {
        if (!mResumed) {
            return;
        }
        mResumed = false;
        for (Ticker ticker : mTickers) {
            if (ticker.isPlaying()) {
                ticker.pause();
                mHeldTickers.add(ticker);
            }
        }
    }

    public void onDestroy() {
        mResumed = false;
        for (Ticker ticker : mTickers) {
            ticker.onDestroy();
        }
        mTickers.clear();
        mHeldTickers.clear();
        cancelAnimators();
    }

    private void cancelAnimators() {
        for (Animator2 animator : mAnimators) {
            animator.cancel();
        }
        mAnimators.clear();
    }
}
