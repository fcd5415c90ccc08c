/*
 * Circular ease-in, 1 − √(1 − t²), rising from 0 at input 0 to 1 at input 1.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.sqrt

class CircEaseInInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return 1 - sqrt((1 - input * input))
    }
}
