/*
 * Eases in and out with fifth powers: 0.25 gives 16 * 0.0009765625 = 0.015625, and the mirrored
 * half makes 0.75 give 0.984375.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class QuintEaseInOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Both halves give 0.5 at 0.5: 16 * 0.03125 and 1 - 1/2.
        return if (input < 0.5f) {
            16 * input.pow(5f)
        } else {
            1 - (-2 * input + 2).pow(5f) / 2
        }
    }
}
