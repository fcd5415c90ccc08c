/*
 * Eases an animation's fraction in by squaring it, so motion starts slowly.
 */
package ralneRia.easing

import android.animation.TimeInterpolator

class QuadEaseInInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // 0.5 gives 0.25.
        return input * input
    }
}
