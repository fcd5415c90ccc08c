/*
 * Bounce ease-in-out built from the shared bounce curve. Below 0.5 it is the ease-in mirror
 * squeezed into [0, 0.5]; from 0.5 it is the ease-out shifted into [0.5, 1], starting at (1 +
 * bounce(0)) / 2 = 0.5.
 */
package ralneRia.easing

import android.animation.TimeInterpolator

class BounceEaseInOutInterpolator(private val owner: EaseFunctionManager) : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return if (input < 0.5f) {
            (1 - owner.bounce((1 - 2 * input))) / 2
        } else {
            (1 + owner.bounce((2 * input - 1))) / 2
        }
    }
}
