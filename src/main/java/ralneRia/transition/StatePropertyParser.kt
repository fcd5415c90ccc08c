/*
 * Turns one state tag from a pull parser into either property animations or property-setting
 * commands for the target named by its resId attribute. parseAnimations picks a value or spring
 * animation by animType. parseProperties turns each attribute into a BaseCommand, or a "var" tag
 * into a VariableCommand, and also returns the raw attribute values as state data keyed by resId.
 * Both methods wrap their work in runCatching and report failures through StatisticsUtils with the
 * engine's tracker. The three fields are mutable state shared between calls and are overwritten by
 * each one.
 */
package ralneRia.transition

import com.belnevio.engine.lk_command.BaseCommand
import com.belnevio.engine.lk_command.VariableCommand
import org.xmlpull.v1.XmlPullParser
import ralneRia.animation.PropertyAnimation
import ralneRia.animation.PropertyValueAnimation
import ralneRia.animation.SpringPropertyAnimation
import ralneRia.clock.ScriptContext
import ralneRia.compat.StatisticsUtils

internal class StatePropertyParser(private val mEngineDelegate: ScriptContext) {
    /**
     * Holds the value from the latest call and is overwritten at the start of each call; it is
     * left null when a tag lacks resId.
     */
    private var resId: String? = null
    private var propertyType: String? = null
    private var animType = "value"

    /**
     * Returns a list with at most one animation. "value" builds a PropertyValueAnimation, "spring"
     * builds a SpringPropertyAnimation, and any other animType yields an empty list without a
     * report. The animation is kept only if its own parse returns true.
     */
    fun parseAnimations(
        parser: XmlPullParser,
        tag: String,
        stateData: Map<String, Map<String, Map<String, String>>>,
        startTag: String,
        endTag: String
    ): List<PropertyAnimation> {
        val list: MutableList<PropertyAnimation> = ArrayList()
        // runCatching catches any Throwable, including the NullPointerException for a missing
        // resId; the failure is reported under tag and the empty list is returned.
        val parseResult = kotlin.runCatching {
            val id = parser.getAttributeValue("", "resId")
            resId = id
            if (id == null) {
                throw NullPointerException("resId is null")
            }
            // Reset on every call so a previous "spring" setting does not carry over to a tag
            // without animType.
            animType = parser.getAttributeValue("", "animType") ?: "value"
            var propertyAnimation: PropertyAnimation? = null
            if (animType == "value") {
                propertyAnimation =
                    PropertyValueAnimation(mEngineDelegate, id, stateData, startTag, endTag)
            } else if (animType == "spring") {
                propertyAnimation =
                    SpringPropertyAnimation(mEngineDelegate, id, stateData, startTag, endTag)
            }
            if (propertyAnimation != null && propertyAnimation.parse(parser)) {
                list.add(propertyAnimation)
            }
        }
        parseResult.exceptionOrNull()?.let {
            StatisticsUtils.sendParseFailedEvent(
                mEngineDelegate.tracker,
                tag,
                it
            )
        }
        return list
    }

    /**
     * Returns the commands to run paired with stateData keyed by resId, or null when any step
     * throws; the failure is then reported under endTag.
     */
    fun parseProperties(
        parser: XmlPullParser,
        endTag: String,
        parentTag: String
    ): Pair<List<BaseCommand>, Map<String, Map<String, String>>>? {
        var pair: Pair<List<BaseCommand>, Map<String, Map<String, String>>>? = null
        val visualChanges: MutableList<BaseCommand> = ArrayList()
        val epilogueChanges: MutableList<BaseCommand> = ArrayList()
        val stateData: MutableMap<String, Map<String, String>> = LinkedHashMap()
        val parseResult = runCatching {
            val id = parser.getAttributeValue("", "resId")
            resId = id
            if (id == null) {
                throw NullPointerException("resId is null")
            }
            propertyType = parser.getAttributeValue("", "propertyType")
            if (propertyType == null) {
                propertyType = "view"
            }
            val properties = LinkedHashMap<String, String>()
            // For "view", each attribute except resId becomes one BaseCommand. The attribute's raw
            // value, before any renaming or alpha scaling, is kept in properties.
            if (propertyType == "view") {
                for (i in 0 until parser.attributeCount) {
                    val attrName = parser.getAttributeName(i)
                    val attrValue = parser.getAttributeValue(i)
                    if (attrName == "resId") {
                        continue
                    }
                    val command = BaseCommand(mEngineDelegate)
                    properties[attrName!!] = attrValue
                    when (attrName) {
                        "rotationZ" -> {
                            // rotationZ is issued as "rotation" but is still stored under
                            // rotationZ in properties.
                            command.configure(id, "rotation", attrValue)
                            visualChanges.add(command)
                        }

                        "scaleX", "scaleY", "scaleZ" -> {
                            // Scale commands go into epilogueChanges directly, so after the addAll
                            // below they come before every other command; for example, attributes
                            // x, scaleX and alpha give [scaleX, x, alpha].
                            command.configure(id, attrName, attrValue)
                            epilogueChanges.add(command)
                        }

                        "x", "y", "z" -> {
                            command.configure(id, attrName, attrValue)
                            visualChanges.add(command)
                        }

                        "alpha" -> {
                            // alpha is scaled by 256 unless it is exactly "0"
                            val alpha =
                                if (attrValue == "0")
                                    "0"
                                else
                                    0x100.times(attrValue.toFloat()).toString()
                            // Worked values: "0.5" becomes "128.0" and "1" becomes "256.0", while
                            // "0.0" goes through the multiplication and becomes "0.0". A value
                            // that is not a number throws NumberFormatException, so the whole call
                            // returns null.
                            command.configure(id, attrName, alpha)
                            visualChanges.add(command)
                        }

                        else -> {
                            command.configure(id, attrName, attrValue)
                            visualChanges.add(command)
                        }
                    }
                }
                // stateData ends up with at most one entry, under resId.
                stateData[resId!!] = properties
                epilogueChanges.addAll(visualChanges)
            } else if (propertyType == "var") {
                // For "var", a missing expression throws at the !! below and the call returns
                // null, while a null varType is passed on as is. Any other propertyType matches
                // neither branch and yields an empty command list and an empty map, not null.
                val command = VariableCommand(mEngineDelegate)
                val typeName = parser.getAttributeValue("", "varType")
                val expression = parser.getAttributeValue("", "expression")
                expression!!.also { properties["var"] = it }
                command.configure(resId, expression, typeName)
                stateData[resId!!] = properties
                epilogueChanges.add(command)
            }
            // pair is set only when the block reaches this point, so any exception leaves it null.
            pair = Pair(epilogueChanges, stateData)
        }
        parseResult.exceptionOrNull()?.let {
            StatisticsUtils.sendParseFailedEvent(
                mEngineDelegate.tracker,
                endTag,
                it
            )
        }
        return pair
    }

}
