/*
 * Keeps one shared registry of named easing curves and turns a text spec into a TimeInterpolator.
 * The constructor fills a map, keyed by lower-cased names, with fixed-parameter curves. These
 * include three bounce curves that call back into this manager's bounce function. getEaseFunction2
 * tries three forms in order: an expression containing __ratio, a plain name looked up after
 * string evaluation, and a parameterised back or elastic call such as BackEaseOut(2). Registered
 * instances are handed to every caller, and the back and elastic ones expose a mutable mode, so
 * changing that mode affects all users.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import ralneRia.compat.Logger2
import ralneRia.expression.StringExpression
import ralneRia.provider.VariableManager

class EaseFunctionManager private constructor() {
    /**
     * Keys are always stored lower-cased so that lookups ignore case; putting the same key again
     * replaces the earlier curve.
     */
    private val interpolators: MutableMap<String, TimeInterpolator> = HashMap()

    init {
        interpolators["SineEaseIn".lowercase()] = SineEaseInInterpolator()
        interpolators["SineEaseOut".lowercase()] = SineEaseOutInterpolator()
        interpolators["SineEaseInOut".lowercase()] = SineEaseInOutInterpolator()

        interpolators["QuadEaseIn".lowercase()] = QuadEaseInInterpolator()
        interpolators["QuadEaseOut".lowercase()] = QuadEaseOutInterpolator()
        interpolators["QuadEaseInOut".lowercase()] = QuadEaseInOutInterpolator()

        interpolators["CubicEaseIn".lowercase()] = CubicEaseInInterpolator()
        interpolators["CubicEaseOut".lowercase()] = CubicEaseOutInterpolator()
        interpolators["CubicEaseInOut".lowercase()] = CubicEaseInOutInterpolator()

        interpolators["QuartEaseIn".lowercase()] = QuartEaseInInterpolator()
        interpolators["QuartEaseOut".lowercase()] = QuartEaseOutInterpolator()
        interpolators["QuartEaseInOut".lowercase()] = QuartEaseInOutInterpolator()

        interpolators["QuintEaseIn".lowercase()] = QuintEaseInInterpolator()
        interpolators["QuintEaseOut".lowercase()] = QuintEaseOutInterpolator()
        interpolators["QuintEaseInOut".lowercase()] = QuintEaseInOutInterpolator()

        interpolators["ExpoEaseIn".lowercase()] = ExpoEaseInInterpolator()
        interpolators["ExpoEaseOut".lowercase()] = ExpoEaseOutInterpolator()
        interpolators["ExpoEaseInOut".lowercase()] = ExpoEaseInOutInterpolator()

        interpolators["CircEaseIn".lowercase()] = CircEaseInInterpolator()
        interpolators["CircEaseOut".lowercase()] = CircEaseOutInterpolator()
        interpolators["CircEaseInOut".lowercase()] = CircEaseInOutInterpolator()

        // All back curves use overshoot 1.70158. In BackEaseInterpolator, mode 2 is ease-out and
        // mode 1 is ease-in-out.
        register("BackEaseIn", BackEaseInterpolator(1.70158f, 0))
        register("BackEaseOut", BackEaseInterpolator(1.70158f, 2))
        register("BackEaseInOut", BackEaseInterpolator(1.70158f, 1))

        // Elastic curves use period 3 for in and out and period 4.5 for in-out, always with
        // amplitude 1, and follow the same mode numbering.
        register("ElasticEaseIn", ElasticEaseInterpolator(3f, 1f, 0))
        register("ElasticEaseOut", ElasticEaseInterpolator(3f, 1f, 2))
        register("ElasticEaseInOut", ElasticEaseInterpolator(4.5f, 1f, 1))

        // The bounce curves receive this manager while it is still being built. That works because
        // they call bounce only later, and bounce reads no instance state.
        interpolators["BounceEaseIn".lowercase()] = BounceEaseInInterpolator(this)
        interpolators["BounceEaseOut".lowercase()] = BounceEaseOutInterpolator(this)
        interpolators["BounceEaseInOut".lowercase()] = BounceEaseInOutInterpolator(this)
    }

    /**
     * Bounce curve made of four parabolas. Each reaches 1 at x = 1/2.75, 2/2.75, 2.5/2.75 and 1,
     * and between those points it dips to 0.75, 0.9375 and 0.984375. For x = 0.5 the second arc
     * gives 7.5625 × (0.5 − 1.5/2.75)² + 0.75 ≈ 0.7656. Inputs above 1 fall into the last arc and
     * keep rising past 1.
     */
    fun bounce(x: Float): Float {
        val n1 = 7.5625f
        val d1 = 2.75f

        return if (x < 1 / d1) {
            n1 * x * x
        } else if (x < 2 / d1) {
            val xd = x - 1.5f / d1
            n1 * xd * xd + 0.75f
        } else if (x < 2.5f / d1) {
            val xd = x - 2.25f / d1
            n1 * xd * xd + 0.9375f
        } else {
            val xd = x - 2.625f / d1
            n1 * xd * xd + 0.984375f
        }
    }

    /**
     * Lower-cases the name so it matches how lookups normalise the spec.
     */
    private fun register(name: String, interpolator: TimeInterpolator) {
        interpolators[name.lowercase()] = interpolator
    }

    /**
     * Returns null for a null or blank spec, or for one that matches nothing. A spec containing
     * __ratio always becomes a new expression curve and skips name lookup entirely.
     */
    fun getEaseFunction2(variableManager: VariableManager, exp: String?): TimeInterpolator? {
        Logger2.getInstance().debug(
            "EaseFunctionManager",
            "getEaseFunction() called with: variableManager = $variableManager, exp = $exp"
        )
        if (exp.isNullOrBlank()) return null
        // This is a plain substring test on the raw spec, made before any variable evaluation.
        if (exp.contains("__ratio")) {
            return ExpressionInterpolator(variableManager, exp)
        }
        // The spec is evaluated as a string expression first, so a variable can supply the curve
        // name.
        val formatExp = StringExpression.evaluate(variableManager, exp)
        // A hit here returns the shared registered instance, while the parameterised forms below
        // build a new interpolator on each call.
        val inter = interpolators[formatExp.lowercase()]
        if (inter != null) return inter
        // Each prefix includes '(', so BackEaseIn( never matches BackEaseInOut(...). Matching
        // ignores case, but the type handed on comes from fname, so even a lower-case spec yields
        // the exact name the constructor switches on.
        for (fname in ParsedBackEaseInterpolator.getFunctionNames()) {
            if (formatExp.startsWith(fname, ignoreCase = true)) {
                // The arguments are the text between the prefix and the final character; for
                // BackEaseIn(1.2) they are 1.2.
                val args = formatExp.substring(fname.length, formatExp.length - 1)
                // Dropping the '(' from fname gives the type name, for example BackEaseIn.
                return ParsedBackEaseInterpolator(variableManager, args, fname.substring(0, fname.length - 1))
            }
        }
        for (fname in ParsedElasticEaseInterpolator.getFunctionNames()) {
            if (formatExp.startsWith(fname, ignoreCase = true)) {
                val args = formatExp.substring(fname.length, formatExp.length - 1)
                return ParsedElasticEaseInterpolator(variableManager, args, fname.substring(0, fname.length - 1))
            }
        }
        return null
    }

    companion object {
        /**
         * Eager singleton built once, when the class is initialised.
         */
        private val instance: EaseFunctionManager = EaseFunctionManager()

        @JvmStatic
        fun getInstance(): EaseFunctionManager = instance
    }
}
