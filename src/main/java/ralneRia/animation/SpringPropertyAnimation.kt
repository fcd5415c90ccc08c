/*
 * Drives one element's properties, or a list of engine variables, with a physics spring instead of
 * a fixed timeline. parse reads the attributes and then builds the spring through setupSpring, so
 * start does nothing unless parse got that far. start picks the value range, sets the spring's
 * start and final positions, and launches it on the main thread, optionally after a delay. Each
 * spring frame goes to applyProgress, which either interpolates state values for the element or
 * writes the raw spring value into variables. The end listener writes the final position once more
 * and clears isRunning.
 */
package ralneRia.animation

import android.os.Bundle
import android.os.Looper
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.belnevio.engine.lk_view.ElementView
import org.xmlpull.v1.XmlPullParser
import ralneRia.clock.ThemeEngine
import ralneRia.clock.ScriptContext
import ralneRia.compat.StatisticsUtils
import ralneRia.expression.ExpressionValue
import ralneRia.element.TriggerListener

/**
 * mStateData is keyed by state tag, then resource id, then property name; mStartTag and mEndTag
 * pick the two states the spring moves between.
 */
class SpringPropertyAnimation(
    private val mEngineDelegate: ScriptContext,
    private val mResId: String,
    private val mStateData: Map<String, Map<String, Map<String, String>>>,
    private val mStartTag: String,
    private val mEndTag: String
) : PropertyAnimation() {

    /**
     * Any value other than "view" makes applyProgress and start treat properties as variable names
     * instead of element properties.
     */
    private var propertyType = "view"
    private var properties: List<String> = ArrayList()

    private var dampingRatio = 0.0f
    private var stiffness = 0.0f
    private var delay = 0L

    private var spring: SpringAnimation? = null
    private var position: FloatValueHolder? = null
    /**
     * First and second are the start and end expressions. Third true means the spring runs over a
     * 0 to 100 percentage and the real values come from mStateData on each frame. parse sets this
     * when values has two or more entries; otherwise the first start fills it in and later starts
     * reuse it.
     */
    private var range: Triple<String, String, Boolean>? = null

    /**
     * A spring has no set length, so this is a fixed estimate that adds 500 ms to the delay; for
     * example, a delay of 200 gives 700.
     */
    override fun getTotalDuration(): Long {
        return delay + 500L
    }

    private fun setupSpring() {
        val pos = FloatValueHolder(0f)
        position = pos

        val animator = SpringAnimation(pos)
        spring = animator

        val springState = SpringForce().apply {
            this.stiffness = this@SpringPropertyAnimation.stiffness
            this.dampingRatio = this@SpringPropertyAnimation.dampingRatio
        }
        animator.spring = springState
        animator.setStartValue(0f)

        animator.addUpdateListener(object : DynamicAnimation.OnAnimationUpdateListener {
            override fun onAnimationUpdate(animation: DynamicAnimation<*>?, value: Float, velocity: Float) {
                // Reads the holder rather than the callback's value; both carry the spring's
                // current position.
                applyProgress(position?.value ?: 0f)
            }
        })

        animator.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                // Applies the exact final position so the last frame lands on the target, then
                // resets the holder to 0 for the next run.
                applyProgress(spring!!.spring!!.finalPosition)
                position?.value = 0f
                isRunning = false
            }
        })
    }

    private fun applyProgress(progress: Float) {
        if (propertyType == "view") {
            val view = mEngineDelegate.triggeAbles[mResId] as? TriggerListener ?: return
            if (view !is ElementView) return

            properties.forEach { prop ->
                val range = this.range

                // In percentage mode, a start state of 10, an end state of 30 and progress 50 give
                // 10 + 20 * 50 / 100 = 20. An alpha going from 0 to 1 at progress 50 becomes 0.5 *
                // 255 = 127.5. A property missing from either state is skipped.
                if (range != null && range.third) {
                    val startVal =
                        mStateData[mStartTag]?.get(mResId)?.get(prop) ?: return@forEach
                    val endVal =
                        mStateData[mEndTag]?.get(mResId)?.get(prop) ?: return@forEach
                    if (startVal.isNotEmpty() && endVal.isNotEmpty()) {
                        val s = evalValue(startVal)
                        val e = evalValue(endVal)
                        val current = s + (e - s) * progress / 100.0f
                        val finalVal = if (prop == "alpha") (current * 255.0f) else current
                        view.updateExpressionValue(prop, endVal, finalVal)
                    }
                } else {
                    // When values came from the XML, the spring already moves between the real
                    // start and end values, so its position is used directly, with alpha again
                    // scaled by 255.
                    val finalProgress =
                        if (prop == "alpha") (progress * 255.0f) else progress
                    view.updateExpressionValue(prop, progress.toString(), finalProgress)
                }
            }
        } else {
            // Every listed variable receives the same spring value as a string.
            properties.forEach { prop ->
                mEngineDelegate.variableManager.setValue(prop, progress.toString())
            }
        }
    }

    private fun evalValue(expr: String): Float {
        // ExpressionValue.evaluateNumber 返回 double
        return ExpressionValue.evaluateNumber(mEngineDelegate.variableManager, expr, 0.0).toFloat()
    }

    override fun parse(parser: XmlPullParser): Boolean {
        return try {
            propertyType = parser.getAttributeValue("", "propertyType") ?: "view"
            val prop = parser.getAttributeValue("", "property") ?: return false
            // A trailing or doubled comma yields an empty property name, which is then looked up
            // like any other.
            properties = prop.split(",").toMutableList()
            val valuesStr = parser.getAttributeValue("", "values") ?: ""
            val valuesList = ExpressionValue.parseList(valuesStr)

            // Only the first and last entries are kept; a single value or no values leaves range
            // null so that start supplies it.
            range =
                if (valuesList.size > 1) Triple(
                    valuesList.first(),
                    valuesList.last(),
                    false
                ) else null

            delay = parser.getAttributeValue("", "delay")?.toLongOrNull() ?: 0L
            dampingRatio = parser.getAttributeValue("", "dampingRatio")?.toFloatOrNull()
                ?: SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
            stiffness = parser.getAttributeValue("", "stiffness")?.toFloatOrNull()
                ?: SpringForce.STIFFNESS_MEDIUM

            // This must run after stiffness and dampingRatio are read, because setupSpring copies
            // them into the SpringForce.
            setupSpring()
            true
        } catch (t: Throwable) {
            // Reports the failure to the tracker and returns false; fields assigned before the
            // throw keep their new values.
            Result.failure<Boolean>(t).exceptionOrNull()?.let {
                StatisticsUtils.sendParseFailedEvent(
                    mEngineDelegate.tracker,
                    "PropertySpringAnimation",
                    it
                )
            }
            false
        }
    }

    override fun start(bundle: Bundle?) {
        // A null spring means parse never reached setupSpring.
        val anim = spring ?: return
        if (range == null) {
            if (propertyType == "view") {
                range = Triple("0", "100", true)
            } else {
                // Variable mode without values takes its range from the "var" entry of both
                // states; if either entry is missing, the animation is not started and isRunning
                // is left unchanged.
                val startVal = mStateData[mStartTag]?.get(mResId)?.get("var")
                val endVal = mStateData[mEndTag]?.get(mResId)?.get("var")
                if (startVal == null || endVal == null) return
                range = Triple(startVal, endVal, false)
            }
        }

        range?.let {
            val skipToEnd = bundle?.getBoolean("skipToEnd", false) ?: false
            isRunning = true
            anim.setStartValue(0f)

            val end = if (it.third) 100f else evalValue(it.second)
            // skipToEnd puts the start on the final position, so the spring has no distance to
            // travel and settles at once.
            if (skipToEnd) {
                anim.setStartValue(end)
            } else {
                anim.setStartValue(if (it.third) 0f else evalValue(it.first))
            }

            anim.spring?.setFinalPosition(end)

            // engine 转换为 ThemeEngine 以使用 handler
            val config = mEngineDelegate as ThemeEngine
            if (delay > 0) {
                config.handler.postDelayed(
                    Runnable { anim.start() },
                    delay
                )
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                anim.start()
            } else {
                config.handler.post(Runnable { anim.start() })
            }
        }
    }
}
