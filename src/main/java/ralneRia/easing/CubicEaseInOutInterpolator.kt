/*
 * Cubic ease-in-out that uses 4t³ below 0.5 and 1 − (2 − 2t)³ / 2 above it; both give 0.5 at input
 * 0.5.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class CubicEaseInOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return if (input < 0.5f) {
            4 * input * input * input
        } else {
            1 - (-2 * input + 2).pow(3f) / 2
        }
    }
}
