package ralneRia.animation;

import android.animation.TimeInterpolator;

/**
 * One key of a keyframe animation: the fraction of the duration it sits at, its value, the time
 * in milliseconds the fraction came from, and the interpolator of the interval that ends at it.
 */
public class Keyframe2 {
    public final float fraction;
    public final float value;
    public final long time;
    public final TimeInterpolator interpolator;

    public Keyframe2(float fraction, float value, long time, TimeInterpolator interpolator) {
        this.fraction = fraction;
        this.value = value;
        this.time = time;
        this.interpolator = interpolator;
    }
}
