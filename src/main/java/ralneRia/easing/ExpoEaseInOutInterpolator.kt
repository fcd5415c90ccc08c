package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class ExpoEaseInOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Both ends are pinned, and both halves give 0.5 at 0.5.
        return when {
            input == 0f -> 0f
            input == 1f -> 1f
            input < 0.5f -> 2f.pow(20 * input - 10) / 2
            else -> (2 - 2f.pow(-20 * input + 10)) / 2
        }
    }
}
