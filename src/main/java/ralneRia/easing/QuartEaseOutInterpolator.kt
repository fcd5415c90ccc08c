/*
 * Eases out by taking one minus the fourth power of the remaining fraction.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class QuartEaseOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Mirror of quart in: 0.5 gives 0.9375.
        return 1 - (1 - input).pow(4f)
    }
}
