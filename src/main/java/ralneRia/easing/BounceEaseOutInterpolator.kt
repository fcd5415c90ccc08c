/*
 * Bounce ease-out that passes the input straight to the owning manager's bounce function.
 */
package ralneRia.easing

import android.animation.TimeInterpolator

class BounceEaseOutInterpolator(private val owner: EaseFunctionManager) : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return owner.bounce(input)
    }
}
