/*
 * Elastic easing: a sine with wavelength period, scaled by amplitude, under an exponential
 * envelope. Mode 0 eases in, mode 1 eases in and out, and any other mode eases out. Inputs of
 * exactly 0 or 1 are returned unchanged, which pins the end points for any period. Without that,
 * ease-in at input 0 would give a small residue of 2^−10 times the sine.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

class ElasticEaseInterpolator(private val period: Float, private val amplitude: Float, var mode: Int) :
    TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        return when (mode) {
            0 -> if (input == 0.0f || input == 1.0f) input else -amplitude * 2f.pow(
                10f * input - 10
            ) * sin(
                2 * PI.toFloat() / period * (input * 10 - 10.75f)
            )
            // In-out splits at 0.5 and doubles the envelope rate to 20 × input, so each half
            // finishes its envelope in half the time.
            1 -> if (input == 0.0f || input == 1.0f) input else if (input < 0.5f) -amplitude * 2f.pow(
                20f * input - 10
            ) * sin(
                2 * PI.toFloat() / period * (20 * input - 11.125f)
            ) / 2
            else amplitude * 2f.pow(-20f * input + 10) * sin(
                2 * PI.toFloat() / period * (20 * input - 11.125f)
            ) / 2 + 1
            else -> if (input == 0.0f || input == 1.0f) input else amplitude * 2f.pow(-10f * input) * sin(
                2 * PI.toFloat() / period * (10 * input - 0.75f)
            ) + 1
        }
    }
}
