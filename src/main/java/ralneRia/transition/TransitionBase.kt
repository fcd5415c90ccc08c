package ralneRia.transition

import com.belnevio.engine.lk_command.Trigger
import org.xmlpull.v1.XmlPullParser
import ralneRia.clock.ThemeEngine
import ralneRia.compat.StatisticsUtils

/**
 * A move between two states, named like "Lock2Aod". Each child tag of its tag is one property
 * animation of an element or variable, running from its value in state from to its value in state
 * to; stateData maps state names to what each state parsed, and is read when the animation starts.
 */
abstract class TransitionBase(
    private val engineUtil: ThemeEngine,
    val name: String,
    val from: String,
    val to: String,
    private val stateData: Map<String, Map<String, Map<String, String>>>
) {
    /**
     * Reads the transition tag the parser stands on, up to its end tag (endTag names it in
     * reports), and, when it gave at least one animation, adds a trigger for the action name to
     * the engine's external commands. True when the end tag was reached.
     */
    fun parse(parser: XmlPullParser, endTag: String): Boolean {
        val trigger = Trigger(engineUtil, name)
        val propertyParser = StatePropertyParser(engineUtil)
        var count = 0
        var done = false
        val depth = parser.depth
        try {
            var type = parser.next()
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    for (animation in propertyParser.parseAnimations(parser, parser.name, stateData, from, to)) {
                        trigger.addAnimation(animation)
                        count++
                    }
                } else if (type == XmlPullParser.END_TAG && parser.depth == depth) {
                    done = true
                    break
                }
                type = parser.next()
            }
        } catch (t: Throwable) {
            StatisticsUtils.sendParseFailedEvent(engineUtil.tracker, endTag, t)
        }
        if (count > 0) {
            engineUtil.commandHost.triggers.add(trigger)
        }
        return done
    }
}
