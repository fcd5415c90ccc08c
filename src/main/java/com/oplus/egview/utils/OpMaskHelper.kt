/*
 * Draws a blurred backdrop behind the visible children of a container, either as an oval sized to
 * the widest child or as a full inset rectangle. calculateChildren must run after measurement and
 * before drawOval. It scans the children and caches the first top margin, the smallest side
 * margins and the widest content width in fields that drawOval reads. The blur range, padding,
 * paint and layout direction are read once at construction, so a later change to any of them needs
 * a new instance.
 */
package com.oplus.egview.utils

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemProperties
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.oplus.egview.R

class OpMaskHelper(val container: ViewGroup) {
    companion object {
        val TAG = "OpMaskHelper"
        /**
         * Read once when the class loads; when set, the mask is painted red and its geometry is
         * logged.
         */
        val DEBUG: Boolean = SystemProperties.getBoolean("debug.canvas.aod.shadow", false)
    }

    private var mPaint: Paint
    private var mLeft = -1
    private var mRight = -1
    private var mWidth = -1
    private var mTop = -1
    private var mBlurRange = 0f
    private var mIsRTL = false

    private var mPadding = 0f
    val padding: Int
        get() = mPadding.toInt()

    init {
        val context = container.context
        mBlurRange = context.resources.getDimension(R.dimen.op_mask_blur_range)
        mPadding = context.resources.getDimension(R.dimen.op_mask_padding)
        if (DEBUG) {
            Log.d(TAG, "mBlurRange= $mBlurRange, mPadding= $mPadding")
        }
        mPaint = Paint().apply {
            if (!DEBUG) {
                color = context.resources.getColor(R.color.op_canvas_aod_mask_color)
            } else {
                color = Color.RED
            }
            // The blur spreads about mBlurRange beyond the drawn shape, which is why both draw
            // methods inset by that amount.
            maskFilter = BlurMaskFilter(mBlurRange, BlurMaskFilter.Blur.NORMAL)
        }
        mIsRTL = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    fun calculateChildren() {
        val count = container.childCount
        // Reset to -1 so that a pass with no visible, measured child leaves drawOval doing
        // nothing.
        mTop = -1
        mLeft = -1
        mRight = -1
        mWidth = -1
        var validChild = 0
        for (i in 0 until count) {
            val child = container.getChildAt(i)
            if (child.visibility != View.VISIBLE || child.measuredHeight <= 0) continue
            // Children must use LinearLayout.LayoutParams, otherwise this cast throws.
            val lp = child.layoutParams as LinearLayout.LayoutParams
            // 第一个可见子View的上边距
            if (validChild == 0) {
                mTop = lp.topMargin
            }
            if (mLeft == -1 || lp.leftMargin < mLeft) {
                mLeft = lp.leftMargin
            }
            if (mRight == -1 || lp.rightMargin < mRight) {
                mRight = lp.rightMargin
            }
            // For text, the width of the glyph bounds is used instead of the measured width, so
            // padding and empty space inside the view are left out.
            val width = if (child is TextView) {
                val rect = Rect()
                child.paint.getTextBounds(child.text, 0, child.text.length, rect)
                rect.width()
            } else child.measuredWidth
            if (mWidth == -1 || width > mWidth) {
                mWidth = width
            }
            validChild++
        }
        if (DEBUG) {
            Log.d(
                TAG,
                "calcuate: mLeft= $mLeft, mWidth= $mWidth, mRight= $mRight, mTop= $mTop"
            )
        }
    }

    fun drawOval(canvas: Canvas) {
        if (mTop == -1 || mLeft == -1 || mRight == -1 || mWidth == -1) return
        // In RTL the oval is placed from the right edge: with a canvas width of 1000, mRight 40
        // and mWidth 300, left is 660 and right is 960.
        val left = if (mIsRTL) {
            canvas.width - mRight - mWidth
        } else {
            mLeft
        }
        val right = left + mWidth

        // Vertically inset by the blur range to keep the blur inside the canvas, and widened
        // horizontally by mPadding on each side.
        canvas.drawOval(
            left - mPadding,
            mBlurRange,
            right + mPadding,
            canvas.height - mBlurRange,
            mPaint
        )
    }

    /**
     * Needs no prior calculateChildren call; it covers the canvas inset by the blur range on every
     * side.
     */
    fun drawRect(canvas: Canvas) {
        canvas.drawRect(
            mBlurRange,
            mBlurRange,
            canvas.width - mBlurRange,
            canvas.height - mBlurRange,
            mPaint
        )
    }
}
