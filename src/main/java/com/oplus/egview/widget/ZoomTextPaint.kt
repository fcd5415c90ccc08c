/*
 * A text paint that keeps the requested size in realTextSize and applies realTextSize times mZoom,
 * so size 20 at zoom 1.5 gives 30.
 */
package com.oplus.egview.widget

import android.text.TextPaint

class ZoomTextPaint : TextPaint() {
    var realTextSize = 0f
    var mZoom = 1f
    var mZoomed = false

    override fun setTextSize(textSize: Float) {
        // mZoomed forces one recompute after a zoom change.
        if (textSize != realTextSize || !mZoomed) {
            realTextSize = textSize
            super.setTextSize(realTextSize * mZoom)
            mZoomed = true
        }
    }

    fun setZoom(zoom: Float) {
        if (mZoom != zoom) {
            mZoom = zoom
            mZoomed = false
        }
        textSize = realTextSize
    }
}
