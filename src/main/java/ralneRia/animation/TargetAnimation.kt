/*
 * Animates named expressions of one target element toward values given in XML, with each
 * expression getting its own Animator2. parse wraps parseAnimation, logging a false result and
 * reporting any exception. parseAnimation fills in the target, the property-to-value map, the
 * condition, the timing and the easing. start checks the condition, finds the target among the
 * engine's trigger-ables and resolves each property to the element's expression. It then builds an
 * animator from that expression's current value to the new value and hands it to the expression
 * through applyTo.
 */
package ralneRia.animation

import android.animation.TimeInterpolator
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import com.belnevio.engine.lk_command.ButtonElement
import com.belnevio.engine.lk_view.ElementView
import com.belnevio.engine.lk_view.GroupElement
import org.xmlpull.v1.XmlPullParser
import ralneRia.clock.ScriptContext
import ralneRia.compat.Logger2
import ralneRia.compat.StatisticsUtils
import ralneRia.easing.EaseFunctionManager
import ralneRia.expression.ExpressionValue

class TargetAnimation(private val engine: ScriptContext) : PropertyAnimation() {

    private var target: String? = null
    /**
     * Keyed by trimmed property name; each value is the destination expression.
     */
    private val expressions = ArrayMap<String, ExpressionValue>()
    private var condition: ExpressionValue? = null
    private var duration = 1000L
    private var delay = 0L
    private var interpolator: TimeInterpolator? = null
    /**
     * True for mode "by" in any letter case; the values are then offsets added to the current
     * value instead of absolute targets.
     */
    private var relative = false

    private fun parseAnimation(parser: XmlPullParser): Boolean {
        this.target = parser.getAttributeValue(null, "target")
        if (TextUtils.isEmpty(this.target)) return false
        val expProp = parser.getAttributeValue(null, "property")
        val expValue = parser.getAttributeValue(null, "value")
        if (TextUtils.isEmpty(expProp) || TextUtils.isEmpty(expValue)) return false
        val properties = expProp!!.split(",")
        if (properties.isEmpty()) return false
        val values = ExpressionValue.parseList(expValue!!)
        if (values.isEmpty()) return false
        relative = ("by".equals(parser.getAttributeValue(null, "mode"), ignoreCase = true))
        // Properties or values beyond the shorter list are ignored; for example, "x,y,alpha" with
        // two values animates only x and y. A repeated property name keeps its last value.
        val size = Math.min(properties.size, values.size)
        for (i in 0 until size) {
            val value = ExpressionValue(engine.variableManager, null, values[i], 0f, null, false)
            this.expressions[properties[i].trim()] =
                value
        }
        this.condition = ExpressionValue(
            this.engine,
            null,
            parser.getAttributeValue(null, "condition"),
            1f,
            null,
            false
        )
        this.duration = com.garberex.appcompat.cardlist.SharedHelpers.getLongAttribute(parser, "duration", 1000L).toLong()
        // A negative delay is clamped to 0; duration is not clamped.
        delay = Math.max(0L, com.garberex.appcompat.cardlist.SharedHelpers.getLongAttribute(parser, "delay", 0L).toLong())
        interpolator = EaseFunctionManager.getInstance().getEaseFunction2(engine.variableManager, parser.getAttributeValue(null, "easeExp"))
        return true
    }

    override fun parse(parser: XmlPullParser): Boolean {
        val tagName = parser.name
        return try {
            val result = parseAnimation(parser)
            if (!result) {
                Logger2.getInstance().info("Animation.$tagName", "result is false!")
            }
            result
        } catch (t: Throwable) {
            val error = Result.failure<Boolean>(t).exceptionOrNull()
            error?.let {
                StatisticsUtils.sendParseFailedEvent(engine.tracker, tagName, it)
            }
            false
        }
    }

    override fun getTotalDuration(): Long {
        return duration + delay
    }

    override fun start(bundle: Bundle?) {
        // A condition value of 0 or less skips the whole animation.
        if (condition != null && condition!!.value <= 0f) {
            return
        }
        val callback = { srcExp: ExpressionValue, valueExp: ExpressionValue ->
            var value = valueExp.value
            if (srcExp.isScaled) {
                value *= engine.scale
            }
            if (relative) {
                value += srcExp.value
            }
            val animator = Animator2.ofFloat(engine, srcExp.value, value)
            if (bundle != null && bundle.getBoolean("skipToEnd", false)) {
                animator.setStartDelay(0)
                animator.setDuration(0)
            } else {
                animator.setStartDelay(delay)
                animator.setDuration(duration)
            }
            interpolator?.let { animator.setInterpolator(it) }
            srcExp.applyTo(animator, null)
        }
        val triggeAbles = engine.triggeAbles
        if (triggeAbles != null) {
            val targetElement = target?.let { triggeAbles[it] }
            for ((key, value) in expressions) {
                // Only these three element types expose expressions. Any other target, a missing
                // target, or a property the element does not know animates nothing.
                val expression = when (targetElement) {
                    is ElementView -> targetElement.getExpressionByName(key)
                    is ButtonElement -> targetElement.getExpression(key)
                    is GroupElement -> targetElement.getExpressionByName(key)
                    else -> null
                }
                if (expression != null) {
                    callback(expression, value)
                }
            }
        }
    }
}
