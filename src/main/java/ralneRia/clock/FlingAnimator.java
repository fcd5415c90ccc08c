/*
 * Drives a fling on the main thread by reposting a handler message every 16 ms and reporting a
 * position to a FlingTarget. The remaining fraction of the distance follows s = v0*t + a*t*t/2.
 * Once that fraction turns negative, a velocity that starts at 0 and drops by a shrinking
 * deceleration takes its place. A value at or below zero is then placed within the segment table,
 * clamped at each boundary, and the fling stops when segmentIndex passes the last entry.
 * startAnimation cancels any running fling and resets this state.
 */
package ralneRia.clock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import ralneRia.widget.FlingTarget;

public class FlingAnimator {
    /**
     * Segment boundaries. At least two entries are needed, because the handler reads values[1] and
     * values[0].
     */
    private float[] values;
    /**
     * Shared fallback of two zeros, used when no segment table has ever been given.
     */
    private static float[] defaultValues = {0, 0};
    private float velocity;
    private float deceleration, decelerationDecay;
    private int segmentIndex;
    private float accumulatedOffset;
    private Handler handler;

    public void startAnimation(final float initialVelocity, final float acceleration,
                               final float distance, final Listener listener, float[] segmentValues) {
        if (handler != null) {
            // Drops the previous fling's pending frames before the state is reset.
            handler.removeCallbacksAndMessages(null);
        }
        if (segmentValues != null) {
            // The array is cloned, so later changes to the caller's array do not affect a running
            // fling; passing null keeps the previous table.
            this.values = segmentValues.clone();
        }
        if (this.values == null) {
            this.values = defaultValues;
        }
        this.segmentIndex = 1;
        this.accumulatedOffset = 0;
        this.velocity = 0;
        // Deceleration starts at 0.036 per frame and shrinks by 0.0006 each frame, with a floor of
        // 0.01.
        this.deceleration = 0.036f; // small deceleration
        this.decelerationDecay = 0.0006f;
        final long startTime = SystemClock.uptimeMillis();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                float time = (SystemClock.uptimeMillis() - startTime) / 1000f;
                // s = v0 * t + a * t * t / 2
                float position = distance;
                float seconds = initialVelocity * time + acceleration * time * time / 2;
                // Fraction of the distance still left. For example, distance 100, v0 200, a -400
                // and t 0.25 s give 50 - 12.5 = 37.5 covered, so per = 0.625.
                float per = (position - seconds) / position;
                if (per < 0) {
                    FlingAnimator.this.velocity -= deceleration;
                    deceleration -= decelerationDecay;
                    if (deceleration < 0.01f) deceleration = 0.01f;
                    // Once the distance is used up, per becomes the negative velocity: -0.036 on
                    // the first such frame and -0.0714 on the second.
                    per = FlingAnimator.this.velocity;
                }
                // In segmented mode we must check can stop.
                if (per > 0) {
                    this.sendEmptyMessageDelayed(0, 16); // fps 60
                } else if (values[segmentIndex] >= values[segmentIndex - 1]) {
                    // In a rising segment, a negative per moves the value up from the previous
                    // boundary, less the offset. For example, values {0, 50}, per -0.2 and offset
                    // 0 give 0.2. A falling segment uses the mirrored form.
                    per = values[segmentIndex - 1] - per - accumulatedOffset;
                    if (per >= values[segmentIndex]) {
                        per = values[segmentIndex];
                        // After clamping, the offset grows by both boundary magnitudes (0 and 50
                        // add 50) and the next segment begins.
                        accumulatedOffset += Math.abs(values[segmentIndex]) + Math.abs(values[segmentIndex - 1]);
                        segmentIndex++;
                    }
                    // No further frame is scheduled once the last segment has been passed, which
                    // ends the fling.
                    if (segmentIndex < values.length) {
                        this.sendEmptyMessageDelayed(0, 16);
                    }
                } else {
                    per = values[segmentIndex - 1] + per + accumulatedOffset;
                    if (per <= values[segmentIndex]) {
                        per = values[segmentIndex];
                        accumulatedOffset += Math.abs(values[segmentIndex]) + Math.abs(values[segmentIndex - 1]);
                        segmentIndex++;
                    }
                    if (segmentIndex < values.length) {
                        this.sendEmptyMessageDelayed(0, 16);
                    }
                }
                ((FlingTarget) listener).onFlingUpdate(position * per);
                // onFlingEnd fires on the first frame that schedules no follow-up.
                if (!hasMessages(0)) {
                    ((FlingTarget) listener).onFlingEnd();
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 16);
    }

    /**
     * Has no methods, but the handler casts the listener to FlingTarget, so listeners must
     * implement that.
     */
    public interface Listener {
    }
}
