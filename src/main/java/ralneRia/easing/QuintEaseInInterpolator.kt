/*
 * Eases the animation fraction in by raising it to the fifth power.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class QuintEaseInInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // 0.5 gives 0.03125.
        return input.pow(5f)
    }
}
