/*
 * Elastic easing: the output is an exponentially decaying sine wave with wavelength period, added
 * to 1, so it overshoots and settles at 1.
 */
package ralneRia.animation2;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private float period;

    public ElasticInterpolator(float period) {
        this.period = period;
    }

    @Override
    public float getInterpolation(float x) {
        // Example: at x = 0 the decay factor is 1 and the sine is sin(-π/2) = -1, so the output is
        // 0.
        return (float) (Math.pow(2.0, -10.0f * x) * Math.sin((x - (this.period / 4.0f)) * 6.283185307179586d / this.period) + 1.0d);
    }
}
