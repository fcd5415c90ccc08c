/*
 * Circular ease-out, √(1 − (t − 1)²): it climbs steeply at first and is flat at input 1.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.sqrt

class CircEaseOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return sqrt(1 - (input - 1) * (input - 1))
    }
}
