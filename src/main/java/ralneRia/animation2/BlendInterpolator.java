/*
 * Returns InterpolationUtil.evaluate applied to progress t with fixed arguments 2 and 3 and the
 * square of t.
 */
package ralneRia.animation2;

import android.view.animation.Interpolator;

import ralneRia.math.InterpolationUtil;

public class BlendInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float t) {
		return InterpolationUtil.evaluate(t, 2.0f, 3.0f, t * t);
	}
}
