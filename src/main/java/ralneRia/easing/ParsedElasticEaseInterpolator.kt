/*
 * Elastic easing configured from a period-and-amplitude argument list. Every call is passed to an
 * ElasticEaseInterpolator built once in init.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import ralneRia.expression.ExpressionValue
import ralneRia.provider.VariableManager

class ParsedElasticEaseInterpolator(variableManager: VariableManager, params: String, easeType: String) :
    TimeInterpolator {
    private val amplitude: Float
    private val delegate: TimeInterpolator
    private val period: Float
    override fun getInterpolation(input: Float): Float {
        return this.delegate.getInterpolation(input)
    }


    companion object {
        private val functionNames = arrayOf("ElasticEaseIn(", "ElasticEaseOut(", "ElasticEaseInOut(")

        fun getFunctionNames(): Array<String> {
            return functionNames
        }
    }

    init {
        // The local amplitude only holds the default 1; the amplitude field is what reaches the
        // delegate.
        var defaultPeriod = 3f
        var amplitude = 1f
        // The argument text is split into a list of items.
        val args = ExpressionValue.toStringList(params)
        // Default periods match the fixed registrations: 3 for in and out, 4.5 for in-out.
        when (easeType) {
            "ElasticEaseIn" -> defaultPeriod = 3f
            "ElasticEaseOut" -> defaultPeriod = 3f
            "ElasticEaseInOut" -> defaultPeriod = 4.5f
        }
        // Exactly two items are needed to override the defaults; any other count keeps both. Each
        // value falls back on its own: for ElasticEaseOut, the items ["x", "2"] give period 3 and
        // amplitude 2.
        if (args.size == 2) {
            period = args[0].toFloatOrNull() ?: defaultPeriod
            this.amplitude = args[1].toFloatOrNull() ?: amplitude
        } else {
            period = defaultPeriod
            this.amplitude = amplitude
        }
        // Unknown type names build an ease-in curve, the same as ElasticEaseIn.
        this.delegate = when (easeType) {
            "ElasticEaseInOut" -> ElasticEaseInterpolator(period, this.amplitude, 1)
            "ElasticEaseOut" -> ElasticEaseInterpolator(
                period,
                this.amplitude,
                2
            )
            "ElasticEaseIn" -> ElasticEaseInterpolator(period, this.amplitude, 0)
            else -> ElasticEaseInterpolator(period, this.amplitude, 0)
        }
    }
}
