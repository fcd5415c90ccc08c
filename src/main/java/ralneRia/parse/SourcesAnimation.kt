/*
 * Frame-by-frame image animation driven by the Ticker base. parse collects Source entries, each an
 * image name plus a time, from child Source tags, sorts them by time and records the largest time
 * as the total duration. update picks the first source whose time lies ahead of the given time and
 * passes its name to imageChange. sources is exposed to subclasses as sourceList, so
 * FromToAnimation fills the same list.
 */
package ralneRia.parse

import android.text.TextUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import ralneRia.animation.Ticker
import ralneRia.expression.ExpressionValue
import java.io.IOException

open class SourcesAnimation(val imageChange: (src: String) -> Unit) : Ticker() {

    protected var maxTime : Long = 0
    val sources : MutableList<Source> = ArrayList()
    /**
     * The getter returns the same list object as sources, not a copy.
     */
    protected val sourceList: MutableList<Source>
        get() { return sources }


    @Throws(IOException::class, XmlPullParserException::class)
    open fun parse(parser: XmlPullParser, datas: Fallen3dData) : Boolean {
        // Timing attributes are read before advancing, so parse must start while the parser is on
        // the SourcesAnimation start tag.
        readTimingAttributes(parser, datas)
        var type = parser.next()
        while (type != XmlPullParser.END_DOCUMENT) {

            when (type) {
                XmlPullParser.START_TAG -> {
                    if (parser.name == "Source") {
                        val time = ExpressionValue(datas.stereDropView.engineUtil, "time", parser.getAttributeValue(null, "time"), 0f, null, false).evaluate().toLong()
                        if (time > maxTime) {
                            maxTime = time
                        }

                        val src = parser.getAttributeValue(null, "src")
                        // A Source with a missing or empty src is dropped, but its time has
                        // already raised maxTime.
                        if (!TextUtils.isEmpty(src)) {
                            sources.add(Source(src, time))
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    if ("SourcesAnimation" == parser.name) {
                        if (sources.size > 1) {
                            // sortWith is stable, so sources that share a time keep document
                            // order.
                            sources.sortWith(SourceTimeComparator())
                        }
                        return !sources.isEmpty()
                    }

                }
            }
            type = parser.next()
        }
        // Reached only when the document ends without a closing SourcesAnimation tag; sorting and
        // the result work the same way.
        if (sources.size > 1) {
            sources.sortWith(SourceTimeComparator())
        }
        return !sources.isEmpty()
    }

    protected fun readTimingAttributes(parser: XmlPullParser, datas: Fallen3dData) {
        mDelay = ExpressionValue(datas.stereDropView.engineUtil, "delay", parser.getAttributeValue(null, "delay"), 0f, null, false).evaluate().toLong()
        mRepeatCount = ExpressionValue(datas.stereDropView.engineUtil, "repeat", parser.getAttributeValue(null, "repeat"), 0f, null, false).evaluate().toInt()
    }

    protected override fun onLoad(parser: XmlPullParser): Boolean {
        return false
    }

    override fun getTotalDuration(): Long {
        return maxTime
    }

    override fun update(time: Long) {
        for (source in sources) {
            // With times 100, 200 and 300, time 150 shows the 200 source; at 300 or later nothing
            // matches, so the last image shown stays.
            if (time < source.time) {
                imageChange(source.src)
                return
            }
        }
    }

    class SourceTimeComparator : Comparator<Source> {

        override fun compare(first: Source, second: Source): Int {
            return compareValues(first.time, second.time)

        }
    }

    data class Source(val src: String = "", val time: Long = 0L)
}
