/*
 * Bounce ease-in that mirrors the shared bounce curve in time and value, so input 0 gives 1 −
 * bounce(1) = 0.
 */
package ralneRia.easing

import android.animation.TimeInterpolator

class BounceEaseInInterpolator(private val owner: EaseFunctionManager) : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return 1 - owner.bounce((1 - input))
    }
}
