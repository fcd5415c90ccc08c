/*
 * Limits Choreographer vsync callbacks to a target frame rate and forwards the kept frames to a
 * FrameListener. doFrame reposts itself on every vsync, so after start the loop runs until stop
 * removes the callback.
 */
package ralneRia.render

import android.view.Choreographer
import androidx.annotation.MainThread

class FrameTimer(fps: Int, private val glView: FrameListener) : Choreographer.FrameCallback {

    private var lastFrameNanos = -1L
    private var fps = fps
    private var frameIntervalNanos = 1000000000L / fps
    private var droppedFrames = 0


    @MainThread
    fun start() {
        glView.setSwapInterval(0)
        // Removing the callback first keeps a repeated start from posting it twice.
        Choreographer.getInstance().removeFrameCallback(this)
        lastFrameNanos = -1L
        Choreographer.getInstance().postFrameCallback(this);
    }

    @MainThread
    fun stop() {
        glView.setSwapInterval(0)
        Choreographer.getInstance().removeFrameCallback(this)
    }

    /**
     * stop then start resets lastFrameNanos, so the first frame after a rate change renders at
     * once.
     */
    fun setFps(fps: Int) {
        if (this.fps == fps) return
        stop();
        this.fps = fps
        frameIntervalNanos = 1000000000L / fps
        start();
    }

    override fun doFrame(frameTimeNanos: Long) {
        // The first frame after start always renders. Later frames render only once the gap
        // strictly exceeds the interval; for example, fps 30 gives 33,333,333 ns.
        if (lastFrameNanos == -1L) {
            lastFrameNanos = frameTimeNanos
            glView.onFrame(frameTimeNanos)
        } else {
            if (frameTimeNanos - lastFrameNanos > frameIntervalNanos) {
                glView.onFrame(frameTimeNanos)
                droppedFrames++
                lastFrameNanos = frameTimeNanos
            }
        }
        Choreographer.getInstance().postFrameCallback(this)
    }

}
