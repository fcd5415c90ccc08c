/*
 * Builds one ParticleItemData from a StereoDropItem element. Attributes come from the start tag,
 * then the child tags ItemPosition, ItemVelocity and ItemConvergence are walked until the closing
 * StereoDropItem tag or the end of the document. The source is then loaded through stereDropView
 * and the item is assembled, with defaults for any missing child. The parser also listens for
 * changes to the two convergence expressions and forwards them to the dispatcher of the item it
 * built last.
 */
package ralneRia.parse

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import ralneRia.expression.ExpressionValue
import java.io.IOException

class StereoDropItemParser : ExpressionValue.ExpressionListener {

    /**
     * Each parse overwrites this, so expression changes go to whichever item the most recent parse
     * produced.
     */
    private var lastItem: ParticleItemData? = null

    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(parser: XmlPullParser, datas: Fallen3dData) : ParticleItemData {
        // Attributes are read before parser.next(), so parse must be called while the parser is on
        // the StereoDropItem start tag.
        val src = parser.getAttributeValue(null, "src")
        val source = src ?: ""
        val maxCount = ExpressionValue(datas.stereDropView.engineUtil, "maxCount", parser.getAttributeValue(null, "maxCount"), 10f, null, false).evaluate().toInt()
        val respawnCount = ExpressionValue(datas.stereDropView.engineUtil, "respawnCount", parser.getAttributeValue(null, "respawnCount"), 2f, null, false).evaluate().toInt()

        var pPos: ParticlePos? = null
        var pVelocity: ParticleVelocity? = null
        var pConPos: ScaleParams? = null

        var type = parser.next()
        while (type != XmlPullParser.END_DOCUMENT) {
            when (type) {
                // A repeated child tag overwrites the value taken from an earlier one.
                XmlPullParser.START_TAG -> when (parser.name) {
                    "ItemPosition" -> {
                        val isRandom = run {
                            // parseBoolean gives false for a missing attribute or any text other
                            // than "true". So isRandom is false here, although ParticlePos
                            // defaults to true when ItemPosition is absent.
                            try {
                                (java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "isRandom")))
                            } catch (e: Exception) {
                                true
                            }
                        }
                        val x = ExpressionValue(datas.stereDropView.engineUtil, "x", parser.getAttributeValue(null, "x"), 0f, null, false).evaluate()
                        val y = ExpressionValue(datas.stereDropView.engineUtil, "y", parser.getAttributeValue(null, "y"), 0f, null, false).evaluate()
                        val z = ExpressionValue(datas.stereDropView.engineUtil, "z", parser.getAttributeValue(null, "z"), 0f, null, false).evaluate()
                        // toInt truncates toward zero, so a z of 49.7 becomes depth 49.
                        pPos = ParticlePos(isRandom, x, y, z.toInt())
                    }
                    "ItemVelocity" -> {
                        val isRandom = run {
                            try {
                                (java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "isRandom")))
                            } catch (e: Exception) {
                                true
                            }
                        }
                        val velX = ExpressionValue(datas.stereDropView.engineUtil, "velocityX", parser.getAttributeValue(null, "velocityX"), 0f, null, false).evaluate()
                        val velY = ExpressionValue(datas.stereDropView.engineUtil, "velocityY", parser.getAttributeValue(null, "velocityY"), 0f, null, false).evaluate()
                        val velZ = ExpressionValue(datas.stereDropView.engineUtil, "velocityZ", parser.getAttributeValue(null, "velocityZ"), 0f, null, false).evaluate()
                        val lVelX = ExpressionValue(datas.stereDropView.engineUtil, "lowestVelocityX", parser.getAttributeValue(null, "lowestVelocityX"), 0f, null, false).evaluate()
                        val lVelY = ExpressionValue(datas.stereDropView.engineUtil, "lowestVelocityY", parser.getAttributeValue(null, "lowestVelocityY"), 0f, null, false).evaluate()
                        val lVelZ = ExpressionValue(datas.stereDropView.engineUtil, "lowestVelocityZ", parser.getAttributeValue(null, "lowestVelocityZ"), 0f, null, false).evaluate()
                        // ParticleVelocity turns any negative component into zero.
                        pVelocity = ParticleVelocity(isRandom, velX, velY, velZ.toInt(), lVelX, lVelY, lVelZ.toInt())
                    }
                    "ItemConvergence" -> {
                        // This parser is passed as listener, and these ids are the exact strings
                        // onExpressionChange matches.
                        val oxAdj = ExpressionValue(datas.stereDropView.engineUtil, "ItemConvergencex", parser.getAttributeValue(null, "x"), -1f, this, false)
                        val oyAdj = ExpressionValue(datas.stereDropView.engineUtil, "ItemConvergencey", parser.getAttributeValue(null, "y"), -1f, this, false)
                        // This local type shadows the loop's event type, so the parser event
                        // variable is not touched.
                        val type = parser.getAttributeValue(null, "type") ?: "ratio"

                        // ParticleItemData later rescales these offsets according to type.
                        pConPos = ScaleParams(oxAdj.evaluate(), oyAdj.evaluate(), type)
                    }
                }
                XmlPullParser.END_TAG -> {
                    if ("StereoDropItem" == parser.name) {
                        datas.stereDropView.loadSource(source)
                        // Missing children fall back to ScaleParams(), a random ParticlePos at
                        // depth 50, and an all-zero ParticleVelocity with isRandom true.
                        val conPos = pConPos ?: ScaleParams()
                        val pos = pPos ?: ParticlePos()
                        val vel = pVelocity ?: ParticleVelocity(true, 0f, 0f, 0, 0f, 0f, 0)
                        lastItem = ParticleItemData(source, maxCount, respawnCount, pos, conPos, vel, datas)

                        return lastItem!!
                    }
                }
            }
            type = parser.next()
        }
        // Reached only when the document ends before the closing StereoDropItem tag; the item is
        // built the same way as above.
        datas.stereDropView.loadSource(source)
        val conPos = pConPos ?: ScaleParams()
        val pos = pPos ?: ParticlePos()
        val vel = pVelocity ?: ParticleVelocity(true, 0f, 0f, 0, 0f, 0f, 0)
        lastItem = ParticleItemData(source, maxCount, respawnCount, pos, conPos, vel, datas)

        return lastItem!!
    }

    override fun onExpressionChange(id: String, evl: Float) {
        lastItem?.let {
            // A change is dropped when no item has been built yet or its values dispatcher is
            // still null.
            val value = it.values ?: return
            when (id) {
                "ItemConvergencex" -> {
                    // The raw evaluated value is forwarded unchanged, with event code 21 for x and
                    // 22 for y.
                    value.onEvent(21, evl)
                }
                "ItemConvergencey" -> {
                    value.onEvent(22, evl)
                }
            }
        }
    }
}
