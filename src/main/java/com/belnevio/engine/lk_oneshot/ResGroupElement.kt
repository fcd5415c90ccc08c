/*
 * Hosts image, background image, gesture image and, optionally, input mask children parsed from
 * theme XML, all stacked at the container's top-left. Child tags are matched case-insensitively
 * against a table of Mapper handlers filled in init. Each handler builds an element, lets it parse
 * up to its own closing tag, attaches it to this view and, when the element has a name, registers
 * it with the engine. Views are attached on the main thread, or posted through the engine handler
 * otherwise. Measure and layout pass this container's size down to ElementView children.
 */
package com.belnevio.engine.lk_oneshot

import android.view.View
import android.widget.FrameLayout
import com.belnevio.engine.lk_view.ElementView
import com.belnevio.engine.lk_view.ImageElementView
import com.belnevio.engine.lk_view.PreviewInputElementView
import com.belnevio.gesture.GestureImageElement
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import ralneRia.clock.ThemeEngine
import ralneRia.element.Mapper
import ralneRia.compat.MultipleExecutor
import ralneRia.expression.ExpressionValue
import ralneRia.gesture.MatrixChangeListener
import ralneRia.provider.VariableChangeListener

class ResGroupElement(
    engineUtil: ThemeEngine,
    clickListener: View.OnClickListener?,
    enableMask: Boolean,
    callback: MatrixChangeListener?,
    enableGesture: Boolean
) : ElementView(engineUtil) {
    /**
     * Keys are lowercased with the default locale, the same conversion parseElement applies on
     * lookup, so "IMAGE" and "image" both reach the Image handler.
     */
    private val tagParsers = HashMap<String, Mapper<XmlPullParser, Void?>>()
    /**
     * Holds only named image and gesture image elements, in parse order.
     */
    private val imageElements: MutableList<ExpressionValue.ExpressionListener> = ArrayList()
    /**
     * Read in init, which relies on these property initializers running before the init block
     * declared below them.
     */
    private var mMaskEnabled: Boolean = enableMask
    private var mGestureEnabled: Boolean = enableGesture
    private var clickListener: View.OnClickListener? = clickListener
    private var gestureCallback: MatrixChangeListener? = callback

    private fun addChildView(view: View) {
        // Off the main thread the add is deferred to the engine handler, so a child parsed on
        // another thread appears only once the posted block runs.
        if (Thread.currentThread() === mEngineUtil.mainThread) {
            addView(
                view,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            )
        } else {
            mEngineUtil.handler.post {
                addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /**
     * Each child is placed at (0,0) with its measured size, so children overlap. ElementView
     * children also get the container's size: bounds 10..330 by 0..480 give 320 by 480.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(0, 0, child.measuredWidth, child.measuredHeight)
            if (child is ElementView) {
                child.setContainerSize(width, height)
            }
        }
    }

    /**
     * The container size is passed down after measuring as well as in onLayout, so children have
     * it before they are laid out.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ElementView) {
                child.setContainerSize(measuredWidth, measuredHeight)
            }
        }
    }

    override fun parseElement(parser: XmlPullParser, endTag: String?): Boolean {
        parseBaseElement(parser)
        val parsers = tagParsers
        // Starts with next(), skipping the group's own start tag.
        var eventType = parser.next()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val name =
                        if (parser.name != null) parser.name.lowercase(Locale.getDefault()) else ""
                    // Tags without a handler, including InputMask when masking is off, are
                    // ignored, but their nested tags are still walked and dispatched by this loop.
                    val mapper: Mapper<XmlPullParser, Void?>? = parsers.get(name)
                    mapper?.apply(parser)
                }

                XmlPullParser.END_TAG -> {
                    // A null endTag never matches, so parsing then stops only at the end of the
                    // document and returns false.
                    if (endTag != null && endTag.equals(parser.name, ignoreCase = true)) {
                        return true
                    }
                }
            }
            eventType = parser.next()
        }
        return false
    }

    companion object {
        const val FLAG_NONE: Int = 0

        /**
         * parse image
         * @param group: ResGroupElement
         * @param parser: XmlPullParser
         * @return always null
         */
        fun parseImageElement(group: ResGroupElement, parser: XmlPullParser): Void? {
            return parseImageElement(group, parser, "Image")
        }

        /**
         * A child whose parseElementSafely returns false is discarded; an unnamed child is shown
         * but is put into neither namedElements nor imageElements.
         */
        private fun parseImageElement(group: ResGroupElement, parser: XmlPullParser, endTag: String): Void? {
            val ele = ImageElementView(group.engineUtil)
            ele.setCoordinates("opengl_revert_y")
            if (ele.parseElementSafely(parser, endTag)) {
                group.addChildView(ele)
                if (ele.name != null) {
                    group.engineUtil.namedElements.put(ele.name, ele)
                    group.imageElements.add(ele)
                }
            }
            return null
        }

        /**
         * parse input mask
         * @param group: ResGroupElement
         * @param parser: XmlPullParser
         * @return always null
         */
        fun parseInputMaskElement(
            group: ResGroupElement,
            list: ArrayList<PreviewInputElementView>,
            parser: XmlPullParser
        ): Void? {
            val ele = PreviewInputElementView(group.engineUtil)
            ele.setCoordinates("opengl_revert_y")
            // The mask receives the group's click listener, which may be null, and is added to the
            // list shared with the gesture image handler.
            if (ele.parseElementSafely(parser, "InputMask")) {
                ele.setOnClickListener(group.clickListener)
                group.addChildView(ele)
                list.add(ele)
            }
            return null
        }

        /**
         * parse gesture image
         * @param group: ResGroupElement
         * @param inputMaskList: inputMaskList
         * @param parser: XmlPullParser
         * @return always null
         */
        fun parseGestureImageElement(
            group: ResGroupElement,
            inputMaskList: ArrayList<PreviewInputElementView>,
            parser: XmlPullParser
        ): Void? {
            // Receives the same inputMaskList instance that the InputMask handler appends to, plus
            // the group's callback and gesture flag.
            val ele: ElementView = GestureImageElement(
                group.engineUtil, group.gestureCallback,
                inputMaskList, group.mGestureEnabled
            )
            ele.setCoordinates("opengl_revert_y")
            if (ele.parseElementSafely(parser, "GestureImage")) {
                group.addChildView(ele)
                if (ele.name != null) {
                    group.engineUtil.namedElements.put(ele.name, ele)
                    group.imageElements.add(ele)
                }
            }
            return null
        }
    }

    init {
        // A single list instance shared by the InputMask and GestureImage handlers of this group.
        val inputMaskList = ArrayList<PreviewInputElementView>()
        tagParsers.put(
            "Image".lowercase(Locale.getDefault()),
            Mapper<XmlPullParser, Void?> { parseImageElement(this, it) }
        )
        tagParsers.put(
            "GestureImage".lowercase(Locale.getDefault()),
            Mapper<XmlPullParser, Void?> { parseGestureImageElement(this, inputMaskList, it) }
        )
        // BgImage reuses the image parser but stops at its own closing tag.
        tagParsers.put(
            "BgImage".lowercase(Locale.getDefault()),
            Mapper<XmlPullParser, Void?> { parseImageElement(this, it, "BgImage") }
        )
        if (mMaskEnabled) {
            tagParsers.put(
                "InputMask".lowercase(Locale.getDefault()),
                Mapper<XmlPullParser, Void?> { parseInputMaskElement(this, inputMaskList, it) }
            )
        }
        engineUtil.variableManager.addListener("sys_screen_scale", object : VariableChangeListener {
            override fun onVariableChange(name: String, value: String) {
                // The new value is ignored; the relayout alone re-runs onMeasure and onLayout,
                // which push fresh container sizes to the children.
                MultipleExecutor.postToMain(Runnable { requestLayout() })
            }
        })
    }
}
