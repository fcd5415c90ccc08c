/*
 * A PAGView that turns off caching when built and, on detach, stops playback, frees its cache and
 * clears the surface in the parent's pagSurface field before the normal detach runs.
 */
package com.oplus.egview.widget.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import org.libpag.PAGSurface
import org.libpag.PAGView

/**
 * PAGView with caching disabled that releases its surface when detached.
 */
class CustomPAGView : PAGView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        setCacheEnabled(false)
    }

    override fun onDetachedFromWindow() {
        try {
            stop()
            freeCache()

            // Reflection reaches the parent's private surface; a missing field throws into the
            // catch, and a non-PAGSurface value skips clearAll, so super.onDetachedFromWindow
            // still runs.
            val field = PAGView::class.java.getDeclaredField("pagSurface")
            field?.isAccessible = true
            (field?.get(this) as? PAGSurface)?.clearAll()
        } catch (e: Exception) {
            Log.e("Engine", "CustomPAGView onDetachedFromWindow e: $e")
        }

        super.onDetachedFromWindow()
    }
}
