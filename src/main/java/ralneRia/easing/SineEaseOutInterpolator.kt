/*
 * Sine ease-out, sin(πt / 2), which rises fastest at input 0 and flattens out at 1.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.sin

class SineEaseOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return sin((input * PI.toFloat() / 2))
    }
}
