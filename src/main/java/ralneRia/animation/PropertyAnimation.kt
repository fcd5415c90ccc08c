package ralneRia.animation

import android.os.Bundle
import org.xmlpull.v1.XmlPullParser

/**
 * An animation that a Trigger starts: it reads its own tag, then animates element expressions or
 * variables each time the trigger fires. A "skipToEnd" boolean in the start bundle asks it to land
 * on its end values at once.
 */
abstract class PropertyAnimation {
    /**
     * Set by subclasses whose animation ends asynchronously.
     */
    var isRunning = false

    /**
     * Reads the animation tag the parser stands on; false drops the animation.
     */
    abstract fun parse(parser: XmlPullParser): Boolean

    abstract fun start(bundle: Bundle?)

    /**
     * Delay plus duration in milliseconds; a trigger reports the longest of its animations.
     */
    abstract fun getTotalDuration(): Long
}
