package ralneRia.parse

import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import ralneRia.expression.ExpressionValue
import ralneRia.expression.StringExpression

/**
 * `<StereoImage>` tag parser.
 *
 * Parses one `<StereoImage>` element and creates a [StaticImageData] instance.
 *
 * Attribute handling:
 * * `src` is parsed into [StringExpression]; later changes are forwarded to the created data's dispatcher.
 * * `x`, `y` become [ExpressionValue] (default 0).
 * * `depth` becomes an [ExpressionValue] (default 50) and is truncated to an integer.
 *
 * Nested tags:
 * * handles `<SourcesAnimation>` and `<SourceImage>` by delegating to respective parsers.
 * * it reads until the closing `</StereoImage>` tag or the end of the document.
 *
 * Binding:
 * * Expression updates are sent to the dispatcher of the created [StaticImageData] as event codes
 *   (11 = src, 12 = x, 13 = y, 14 = depth).
 */
internal class SceneParser : StringExpression.Listener, ExpressionValue.ExpressionListener {

    companion object {
        private fun dispatchError(receiver: SceneParser, message: String) {
            receiver.reportError(message);
        }
    }

    /**
     * Builds a [StaticImageData] instance for the given `<StereoImage>` element.
     *
     * Expected XML shape (simplified):
     * ```
     * <StereoImage
     *   src="image.png"
     *   x="0" y="0" depth="50"
     * >
     *   <SourcesAnimation .../>
     *   <SourceImage ... />
     * </StereoImage>
     * ```
     *
     * @return the created [StaticImageData].
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(
        parser: XmlPullParser,
        datas: Fallen3dData
    ): StaticImageData {
        /**
         * `<StereoImage src="">`
         *
         * The `src` is an expression; its changes are reported through [onStringExpressionChange].
         */
        val textureExpression: StringExpression = StringExpression(
            datas.stereDropView.engineUtil,
            parser.getAttributeValue(null, "src"),
            this
        );

        // x/y/depth can also be expressions (bound values) that update at runtime.
        val xExpression: ExpressionValue = ExpressionValue(
            datas.stereDropView.engineUtil,
            "x",
            parser.getAttributeValue(null, "x"),
            0.0f,
            this,
            false
        );
        val yExpression: ExpressionValue = ExpressionValue(
            datas.stereDropView.engineUtil,
            "y",
            parser.getAttributeValue(null, "y"),
            0.0f,
            this,
            false
        );
        val depthExpression: ExpressionValue = ExpressionValue(
            datas.stereDropView.engineUtil,
            "depth",
            parser.getAttributeValue(null, "depth"),
            50.0f,
            this,
            false
        );
        // Reads child tags until the closing StereoImage tag or END_DOCUMENT; closing tags of
        // nested elements do not end the loop.
        do {
            val next: Int = parser.next()
            var finished: Boolean = next == XmlPullParser.END_DOCUMENT
            finished = if (finished) finished else next == XmlPullParser.END_TAG && "StereoImage" == parser.name
            if (!finished) {
                if (next == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "SourcesAnimation" -> {
                            // Nested parse errors go to reportError, which drops them until
                            // currentScene is set at the end of parse.
                            val animationBuilder: SourcesAnimation = SourcesAnimation { value -> dispatchError(this, value) }
                            if (animationBuilder.parse(parser, datas)) {
                                // Only builders whose parse returned true are registered.
                                datas.stereDropView.addAnimation(animationBuilder)
                            }
                        }

                        "SourceImage" -> {
                            val animationBuilder: FromToAnimation = FromToAnimation { value -> dispatchError(this, value) }
                            if (animationBuilder.parse(parser, datas)) {
                                datas.stereDropView.addAnimation(animationBuilder)
                            }
                        }

                        else -> {}
                    }
                }
            } else {
                break
            }
        } while (true)

        // Expression values are read only after all nested tags have been consumed.
        val source: String = textureExpression.value;
        datas.stereDropView.loadSource(source)

        val posX: Float = xExpression.value;
        val posY: Float = yExpression.value;
        // Truncates toward zero, e.g. 50.9 becomes 50 and -0.5 becomes 0.
        val depth: Int = depthExpression.value.toInt()

        // Until this assignment every listener callback returns early, so changes raised while
        // parsing are not forwarded.
        currentScene = StaticImageData(source, posX, posY, depth, datas);
        return currentScene!!;
    }

    /**
     * Error messages are sent as event 11, the same code used for src changes.
     */
    private fun reportError(message: String?) {
        val builder = currentScene ?: return
        val dispatcher = builder.values ?: return
        dispatcher.onEvent(11, message)
    }

    /**
     * Expression names other than x, y and depth are ignored.
     */
    override fun onExpressionChange(expressionName: String?, value: Float) {
        val builder = currentScene ?: return
        val dispatcher = builder.values ?: return

        when (expressionName) {
            "x" -> dispatcher.onEvent(12, value)
            "y" -> dispatcher.onEvent(13, value)
            "depth" -> dispatcher.onEvent(14, value)
        }
    }

    override fun onStringExpressionChange(value: String?) {
        reportError(value)
    }

    /**
     * Each parse call overwrites this, so expressions from earlier calls on the same parser report
     * to the most recently built data.
     */
    private var currentScene: StaticImageData? = null

}
