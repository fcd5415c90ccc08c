/*
 * Back easing that dips below 0 or overshoots 1 by an amount set by overshoot. Mode 0 is ease-in,
 * mode 1 is ease-in-out, and any other mode is ease-out.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class BackEaseInterpolator(private val overshoot: Float, var mode: Int) : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        val c2 = overshoot
        // c1 scales the overshoot by 1.525 and is used only by the in-out halves.
        val c1 = c2 * 1.525f
        return when (mode) {
            // The end points stay fixed: at input 1, ((1 + c2) × 1 − c2) × 1 = 1, and input 0
            // gives 0.
            0 -> ((1 + c2) * input - c2) * (input * input)
            1 -> if (input < 0.5f) {
                (2 * input).pow(2f) * ((c1 + 1) * 2 * input - c1) / 2
            } else {
                ((2 * input - 2).pow(2f) * ((c1 + 1) * (input * 2 - 2) + c1) + 2) / 2
            }
            else -> 1 + (c2 + 1) * (input - 1).pow(3f) + c2 * (input - 1).pow(
                2f
            )
        }
    }
}
