/*
 * Sine ease-in-out, (1 − cos πt) / 2, which gives 0 at input 0, 0.5 at input 0.5 and 1 at input 1.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.cos

class SineEaseInOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return -(cos((input * PI.toFloat())) - 1) / 2
    }
}
