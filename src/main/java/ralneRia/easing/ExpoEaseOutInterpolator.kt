package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class ExpoEaseOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Mirror of expo in, with 1 pinned to 1.
        return if (input == 1f) 1f else 1 - 2f.pow(-10 * input)
    }
}
