/*
 * Turns a numbered frame sequence, described only by attributes, into timed sources for the
 * inherited playback. parse reads delay and repeat, evaluates from, to and space, then appends one
 * source per index, with times that grow by space each step. The sources go into the list shared
 * with SourcesAnimation, whose update later scans it in time order.
 */
package ralneRia.parse

import android.text.TextUtils
import org.xmlpull.v1.XmlPullParser
import ralneRia.expression.ExpressionValue
import ralneRia.text.ConcatBuilder

class FromToAnimation(imageChange: (src: String) -> Unit) : SourcesAnimation(imageChange) {

    override fun parse(parser: XmlPullParser, datas: Fallen3dData) : Boolean {
        readTimingAttributes(parser, datas)
        val from = ExpressionValue(datas.stereDropView.engineUtil, "from", parser.getAttributeValue(null, "from"), 0f, null, false).evaluate().toInt()
        val to = ExpressionValue(datas.stereDropView.engineUtil, "to", parser.getAttributeValue(null, "to"), 0f, null, false).evaluate().toInt()
        var nameBase = parser.getAttributeValue(null, "sourceName")
        // Null attributes become empty strings, so the single isEmpty check below rejects a
        // missing sourceName or format.
        nameBase = if (nameBase == null) { "" } else { nameBase }
        var format = parser.getAttributeValue(null, "format")
        format = if (format == null) { "" } else { format }

        if (!TextUtils.isEmpty(nameBase) && !TextUtils.isEmpty(format)) {
            val space = ExpressionValue(datas.stereDropView.engineUtil, "space", parser.getAttributeValue(null, "space"), 100f, null, false).evaluate().toLong()
            var time = 0L
            // The first frame already gets time space, not zero: from=1, to=3, space=100 gives
            // times 100, 200, 300 and maxTime 300; if from is greater than to, nothing is added
            // and parse returns false.
            for (s in from..to) {
                time += space
                if (time > maxTime) {
                    maxTime = time
                }
                sourceList.add(Source(ConcatBuilder.concat(nameBase, s, format), time))
            }
            if (sourceList.size > 1) {
                // Sorting restores ascending time order, which update's first-match scan depends
                // on.
                sourceList.sortWith(FromToSourceTimeComparator())
            }
            return !sourceList.isEmpty()
        }
        return false
    }

    override fun onLoad(parser: XmlPullParser): Boolean {
        return false
    }

    class FromToSourceTimeComparator : Comparator<Source> {
        override fun compare(first: Source, second: Source): Int {
            return compareValues(first.time, second.time)

        }
    }
}
