/*
 * Easing curve defined by a user expression. Each call substitutes the input for #__ratio, then
 * evaluates the text against the variable manager, also passing the input as a number.
 */
package ralneRia.easing

import android.animation.TimeInterpolator
import ralneRia.expression.ExpressionValue
import ralneRia.provider.VariableManager

class ExpressionInterpolator(private val variableManager: VariableManager, private val expression: String) :
    TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        // Only the exact text #__ratio is replaced; a bare __ratio stays as written.
        val expressionWithValue = expression.replace("#__ratio", input.toString())
        return ExpressionValue.evaluate(variableManager, expressionWithValue, input.toDouble()).toFloat()
    }
}
