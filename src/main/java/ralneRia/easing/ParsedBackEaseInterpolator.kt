/*
 * Back easing whose overshoot comes from a parsed argument string. Every call is passed to a
 * BackEaseInterpolator built once in init.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import ralneRia.provider.VariableManager

class ParsedBackEaseInterpolator(variableManager: VariableManager, params: String, easeType: String) : TimeInterpolator {
    private val delegate: TimeInterpolator
    override fun getInterpolation(input: Float): Float {
        return this.delegate.getInterpolation(input)
    }

    companion object {
        /**
         * Each prefix keeps its '(', and the manager strips it to form the type name.
         */
        private val functionNames = arrayOf("BackEaseIn(", "BackEaseOut(", "BackEaseInOut(")

        fun getFunctionNames(): Array<String> {
            return functionNames
        }
    }

    init {
        // Empty or non-numeric arguments, for example from BackEaseIn(), fall back to 1.70158.
        val overshoot = params.toFloatOrNull() ?: 1.70158f
        // Unknown type names fall through to mode 0, which is ease-in.
        this.delegate = when (easeType) {
            "BackEaseOut" -> BackEaseInterpolator(overshoot, 2)
            "BackEaseInOut" -> BackEaseInterpolator(overshoot, 1)
            else -> BackEaseInterpolator(overshoot, 0)
        }
    }
}
