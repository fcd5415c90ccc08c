/*
 * Runs posted tasks on one background HandlerThread that is started lazily. The thread and its
 * Handler are created on the first post after construction or after release, and release tears
 * both down. Every method is synchronized, so concurrent posts cannot start two threads.
 */
package ralneRia.compat

import android.os.Handler
import android.os.HandlerThread

class HandlerThreadExecutor(threadTag: String) {
    @Volatile
    private var handler: Handler? = null
    @Volatile
    private var handlerThread: HandlerThread? = null
    private val tagName: String = "HandlerThreadExecutor@${hashCode()}@$threadTag"

    @Synchronized
    fun post(r: Runnable) {
        postDelayed(r, 0)
    }

    @Synchronized
    fun postDelayed(r: Runnable, delay: Long) {
        // If the thread fails to start, it is discarded and the task is dropped after logging.
        if (handlerThread == null || handlerThread?.isAlive == false) {
            handlerThread = HandlerThread(tagName)
            try {
                handlerThread?.start()
            } catch (e: Exception) {
                handlerThread = null
                Logger2.getInstance().error(tagName, "postOnWorkerHandler handlerThread start failed! e=" + e.message)
                return
            }
        }
        if (handler == null) {
            handlerThread?.let { handler = Handler(it.looper) }
        }
        if (delay > 0) {
            handler?.postDelayed(r, delay)
        } else {
            handler?.post(r)
        }
    }

    @Synchronized
    fun release() {
        val handler = this.handler
        if (handler != null) {
            // Pending tasks are removed before quitting, and the next post builds a new thread.
            handler.removeCallbacksAndMessages(null)
        }
        this.handler = null
        try {
            val handlerThread = this.handlerThread
            if (handlerThread != null) {
                handlerThread.quit()
            }
        } catch (e: Exception) {
            Logger2.getInstance().error(tagName, "destroy quit handler thread failed! ${e.message}")
        }
        this.handlerThread = null
    }
}
