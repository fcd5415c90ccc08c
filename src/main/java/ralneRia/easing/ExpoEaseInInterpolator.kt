package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.pow

class ExpoEaseInInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // 2^(10x - 10) is about 0.001 at 0, so 0 is pinned to 0.
        return if (input == 0f) 0f else 2f.pow(10 * input - 10)
    }
}
