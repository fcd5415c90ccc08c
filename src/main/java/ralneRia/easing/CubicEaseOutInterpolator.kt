/*
 * Cubic ease-out, 1 − (1 − t)³, so 0.5 maps to 0.875.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class CubicEaseOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return 1 - (1 - input).pow(3f)
    }
}
