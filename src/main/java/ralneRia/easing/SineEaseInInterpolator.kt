/*
 * Eases in along a quarter cosine: the value is one minus the cosine of the fraction times a right
 * angle.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.cos

class SineEaseInInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Quarter cosine wave: 0 gives 0, 0.5 about 0.293, 1 gives 1.
        return 1 - cos((input * PI.toFloat() / 2))
    }
}
