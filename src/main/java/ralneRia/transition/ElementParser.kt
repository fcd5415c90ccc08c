/*
 * Builds theme view elements from an XML pull parser by sending each start tag to a handler chosen
 * by its lowercase name. The constructor registers handlers for Var, Image, Group, GestureImage,
 * BgImage, SourceImage and, when inputMaskEnabled is set, InputMask. parseElements then walks
 * events until the caller's end tag. Element handlers attach each element that parses successfully
 * to engineUtil.rootView and record named ones in engineUtil.namedElements, while Var tags create
 * or fill variables in the engine's VariableManager. parseElements sets the coordinates field
 * before the handlers run, and the handlers read it; the inputs list is shared between the
 * GestureImage and InputMask handlers.
 */
package ralneRia.transition

import android.text.TextUtils
import android.view.View
import com.belnevio.engine.lk_oneshot.ResGroupElement
import com.belnevio.engine.lk_view.BgImageElementView
import com.belnevio.engine.lk_view.ElementView
import com.belnevio.engine.lk_view.ImageElementView
import com.belnevio.engine.lk_view.PreviewInputElementView
import com.belnevio.engine.lk_view.ThemeCardSourceImage
import com.belnevio.gesture.GestureImageElement
import org.xmlpull.v1.XmlPullParser
import ralneRia.clock.ThemeEngine
import ralneRia.element.Mapper
import ralneRia.gesture.MatrixChangeListener
import ralneRia.provider.VariableManager
import ralneRia.util.TextBuilder
import java.util.HashMap
import java.util.Locale

internal class ElementParser(
    private val engineUtil: ThemeEngine,
    private val clickListener: View.OnClickListener?,
    private val inputMaskEnabled: Boolean,
    private val touchCallback: MatrixChangeListener?,
    private val previewEnabled: Boolean
) {
    /**
     * Maps lowercase tag names to handlers. Keys are lowered with the default locale, the same one
     * parseElements uses for lookup, so tag matching ignores case. Each handler returns null and
     * acts only through side effects.
     */
    private val tagHandlers = HashMap<String, Mapper<XmlPullParser, Void?>>()
    /**
     * Coordinate system given to each new element by every element handler except InputMask; when
     * the attribute is absent it stays null and the handlers fall back to "opengl".
     */
    private var coordinates: String? = null

    init {
        // Var
        tagHandlers["Var".lowercase(Locale.getDefault())] = Mapper<XmlPullParser, Void?> { parser ->
            var varName = parser.getAttributeValue(null, "name")
            val varManager = engineUtil.variableManager
            // System variables are stored under an alias rather than their own name, and an alias
            // already registered in varManager is reused.
            if (varManager.isSystemVariable(varName)) {
                var aliasName = varManager.getAlias(varName)
                if (TextUtils.isEmpty(aliasName)) {
                    // The new alias combines varName, "_global_" and the current instance count.
                    // The counter is raised afterwards so the next new alias gets a different
                    // number: for example, count 2 is embedded and then becomes 3.
                    aliasName = TextBuilder.start(varName, "_global_")
                        .append(VariableManager.instanceCount)
                        .toString()
                    varManager.addAlias(varName, aliasName)
                    VariableManager.instanceCount++
                }
                varName = aliasName
            }
            // Skips tags whose name is missing or empty (TextUtils.isEmpty is true for null);
            // otherwise the variable is fetched or created and fills itself from the tag.
            if (!TextUtils.isEmpty(varName)) {
                val variable = varManager.getOrCreate(varName)
                variable.parseXml(parser)
            }
            null
        }
        // Image
        tagHandlers["Image".lowercase(Locale.getDefault())] = Mapper<XmlPullParser, Void?> { parser ->
            val element = ImageElementView(engineUtil)
            element.coordinates = coordinates ?: "opengl"
            // Only an element whose parse succeeds is attached to the root view and, when named,
            // made reachable through namedElements; a failed parse drops the element. The Group,
            // GestureImage, BgImage and SourceImage handlers follow the same steps.
            if (element.parseElementSafely(parser, "Image")) {
                engineUtil.rootView.addElement(element)
                if (element.name != null) {
                    engineUtil.namedElements[element.name!!] = element
                }
            }
            null
        }
        // Group
        tagHandlers["Group".lowercase(Locale.getDefault())] = Mapper<XmlPullParser, Void?> { parser ->
            val element = ResGroupElement(
                engineUtil,
                clickListener,
                inputMaskEnabled,
                touchCallback,
                previewEnabled
            )
            element.coordinates = coordinates ?: "opengl"
            if (element.parseElementSafely(parser, "Group")) {
                engineUtil.rootView.addElement(element)
                if (element.name != null) {
                    engineUtil.namedElements[element.name!!] = element
                }
            }
            null
        }
        // GestureImage
        val inputs = ArrayList<PreviewInputElementView>()
        tagHandlers["GestureImage".lowercase(Locale.getDefault())] = Mapper<XmlPullParser, Void?> { parser ->
            val element = GestureImageElement(engineUtil, touchCallback, inputs, previewEnabled)
            element.coordinates = coordinates ?: "opengl"
            if (element.parseElementSafely(parser, "GestureImage")) {
                engineUtil.rootView.addElement(element)
                if (element.name != null) {
                    engineUtil.namedElements[element.name!!] = element
                }
            }
            null
        }
        // BgImage
        tagHandlers["BgImage".lowercase(Locale.getDefault())] = Mapper<XmlPullParser, Void?> { parser ->
            val element = BgImageElementView(engineUtil)
            element.coordinates = coordinates ?: "opengl"
            if (element.parseElementSafely(parser, "BgImage")) {
                engineUtil.rootView.addElement(element)
                if (element.name != null) {
                    engineUtil.namedElements[element.name!!] = element
                }
            }
            null
        }
        // SourceImage
        tagHandlers["SourceImage".lowercase(Locale.getDefault())] = Mapper<XmlPullParser, Void?> { parser ->
            val element = ThemeCardSourceImage(engineUtil)
            element.coordinates = coordinates ?: "opengl"
            if (element.parseElementSafely(parser, "SourceImage")) {
                engineUtil.rootView.addElement(element)
                if (element.name != null) {
                    engineUtil.namedElements[element.name!!] = element
                }
            }
            null
        }

        // InputMask
        if (inputMaskEnabled) {
            tagHandlers["InputMask".lowercase(Locale.getDefault())] = Mapper<XmlPullParser, Void?> { parser ->
                val element = PreviewInputElementView(engineUtil)
                // Input masks get no coordinates. A mask that parses successfully gets the shared
                // click listener, joins the root view and is appended to inputs.
                if (element.parseElementSafely(parser, "InputMask")) {
                    element.setOnClickListener(clickListener)
                    engineUtil.rootView.addElement(element)
                    inputs.add(element)
                }
                null
            }
        }
    }

    /**
     * Walks events until an end tag whose name equals endTag, ignoring case, and returns true
     * there, or returns false if the document ends first. Start tags with no handler, including a
     * null name mapped to "", are skipped, and the walk continues into their children.
     */
    fun parseElements(parser: XmlPullParser, endTag: String): Boolean {
        var eventType = parser.next()
        // Read once per call, from the event reached by the first next() and before any handler
        // runs, so it applies to every element created during this call.
        coordinates = parser.getAttributeValue(null, "coordinates")
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.END_TAG -> {
                    if (endTag.equals(parser.name, ignoreCase = true)) {
                        return true
                    }
                }

                XmlPullParser.START_TAG -> {
                    tagHandlers[parser.name?.lowercase(Locale.getDefault()) ?: ""]?.apply(parser)
                }
            }
            eventType = parser.next()
        }
        return false
    }
}
