/*
 * Eases the animation fraction in by raising it to the fourth power.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class QuartEaseInInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // 0.5 gives 0.0625.
        return input.pow(4f)
    }
}
