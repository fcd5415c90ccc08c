/*
 * Receives per-frame timestamps and swap-interval settings from a frame driver such as FrameTimer.
 */
package ralneRia.render

interface FrameListener {
    fun onFrame(time: Long)
    fun setSwapInterval(interval: Int)
}
