/*
 * Eases out by taking one minus the fifth power of the remaining fraction.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class QuintEaseOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Mirror of quint in: 0.5 gives 0.96875.
        return 1 - (1 - input).pow(5f)
    }
}
