package ralneRia.easing

import android.animation.TimeInterpolator

class QuadEaseOutInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Mirror of quad in: 0.5 gives 0.75.
        return 1 - (1 - input) * (1 - input)
    }
}
