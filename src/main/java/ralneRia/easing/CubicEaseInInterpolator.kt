/*
 * Cubic ease-in that returns the input cubed, so 0.5 maps to 0.125.
 */
package ralneRia.easing

import android.animation.TimeInterpolator

class CubicEaseInInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return input * input * input
    }
}
