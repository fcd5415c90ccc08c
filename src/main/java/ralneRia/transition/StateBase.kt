package ralneRia.transition

import com.belnevio.engine.lk_command.Trigger
import org.xmlpull.v1.XmlPullParser
import ralneRia.clock.ScriptContext
import ralneRia.command.ExternalCommands
import ralneRia.compat.StatisticsUtils

/**
 * One UI state of the theme (lock, AOD or launcher). Its tag lists, one child tag each, the
 * property values that elements (resId) or variables take in that state.
 */
abstract class StateBase(
    private val engineDelegate: ScriptContext,
    private val externalCommands: ExternalCommands
) {
    /**
     * The action that applies the state, and the key its data is stored under for the transitions.
     */
    abstract val stateName: String
    abstract val shortName: String

    /**
     * Reads the state tag the parser stands on, up to its end tag (endTag names it in reports).
     * The commands of all children become one trigger for the action stateName on the external
     * commands, so the host's state change applies them. Returns resId → property → raw value,
     * which the transitions animate between; empty when nothing parsed.
     */
    fun parseStates(parser: XmlPullParser, endTag: String): Map<String, Map<String, String>> {
        val stateData = LinkedHashMap<String, Map<String, String>>()
        val trigger = Trigger(engineDelegate, stateName)
        val propertyParser = StatePropertyParser(engineDelegate)
        val depth = parser.depth
        try {
            var type = parser.next()
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    val result = propertyParser.parseProperties(parser, parser.name, shortName)
                    if (result != null) {
                        trigger.commands.addAll(result.first)
                        stateData.putAll(result.second)
                    }
                } else if (type == XmlPullParser.END_TAG && parser.depth == depth) {
                    break
                }
                type = parser.next()
            }
        } catch (t: Throwable) {
            StatisticsUtils.sendParseFailedEvent(engineDelegate.tracker, endTag, t)
        }
        if (trigger.commands.isNotEmpty()) {
            externalCommands.triggers.add(trigger)
        }
        return stateData
    }
}
