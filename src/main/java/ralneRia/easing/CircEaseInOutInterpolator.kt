/*
 * Circular ease-in-out made of two quarter circles. At input 0.5 both branches give 0.5; for
 * example, the upper branch gives (1 + √(1 − 1²)) / 2.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow
import kotlin.math.sqrt

class CircEaseInOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return if (input < 0.5f) {
            (1 - sqrt(1 - 4 * input * input)) / 2
        } else {
            (1 + sqrt((1 - (-2 * input + 2).pow(2f)))) / 2
        }
    }
}
