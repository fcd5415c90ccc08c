/*
 * Eases in and out with fourth powers: 0.25 gives 8 * 0.00390625 = 0.03125, and the mirrored half
 * makes 0.75 give 0.96875.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class QuartEaseInOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Both halves give 0.5 at 0.5: 8 * 0.0625 and 1 - 1/2.
        return if (input < 0.5f) {
            8 * input.pow(4f)
        } else {
            1 - (-2 * input + 2).pow(4f) / 2
        }
    }
}
