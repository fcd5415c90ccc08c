/*
 * Eases in and out with squares: 0.25 gives 0.125, and the mirrored second half makes 0.75 give
 * 0.875.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class QuadEaseInOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Both halves give 0.5 at 0.5.
        return if (input < 0.5f) {
            2 * input * input
        } else {
            1 - (-2 * input + 2).pow(2f) / 2
        }
    }
}
