/*
 * Draws a blurred shadow behind the visible children of a container whose children use
 * LinearLayout params. The shadow is either an oval sized to the widest child or a rectangle
 * filling the canvas. Blur range, padding, paint colour and layout direction are read once at
 * construction. calculateChildren must run after the children are measured and before drawOval,
 * because drawOval draws nothing while any cached bound still holds -1.
 */
package com.oplus.egview.util

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.oplus.egview.R

import ralneRia.compat.SysApiCompat

class OpMaskHelper(val container: ViewGroup) {

    /**
     * These are cached bounds written by calculateChildren, where -1 means not yet found.
     */
    private var mTop = -1
    private var mLeft = -1
    private var mRight = -1
    private var mWidth = -1

    private var mBlurRange: Float = -1f
    private var mPadding: Float = -1f
    private var mPaint: Paint? = null
    private var mIsRTL = false

    companion object {
        val TAG = "OpMaskHelper"
        /**
         * Read once when the class loads; when true, the mask is painted red and the measurements
         * are logged.
         */
        val DEBUG = SysApiCompat.getBooleanPropertyOr("debug.canvas.aod.shadow", false)
    }

    init {
        val context = container.context
        val resources = context.resources
        mBlurRange = resources.getDimension(R.dimen.op_mask_blur_range)
        mPadding = resources.getDimension(R.dimen.op_mask_padding)
        if (DEBUG) {
            Log.d(TAG, "mBlurRange= $mBlurRange, mPadding= $mPadding")
        }
        mPaint = Paint().apply {
            if (DEBUG) {
                color = Color.RED
            } else {
                color = resources.getColor(R.color.op_canvas_aod_mask_color)
            }
            // The blur spreads the paint about mBlurRange pixels past the shape, which is why
            // drawOval and drawRect inset their edges by that amount.
            maskFilter = BlurMaskFilter(mBlurRange, BlurMaskFilter.Blur.NORMAL)

        }
        mIsRTL = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    fun calculateChildren() {
        val count = container.childCount
        var index = 0

        mTop = -1
        mLeft = -1
        mRight = -1
        mWidth = -1

        for (i in 0 until count) {
            val view = container.getChildAt(i)
            // Hidden or zero-height children are skipped, and index counts only the kept ones, so
            // mTop comes from the first visible child.
            if (view.visibility != View.VISIBLE || view.measuredHeight <= 0) {
                continue
            }
            // This cast throws ClassCastException if a child's layout params are not
            // LinearLayout.LayoutParams.
            val params = view.layoutParams as LinearLayout.LayoutParams
            if (index == 0) {
                mTop = params.topMargin
            }
            if (mLeft == -1 || params.leftMargin < mLeft) {
                mLeft = params.leftMargin
            }
            if (mRight == -1 || params.rightMargin < mRight) {
                mRight = params.rightMargin
            }

            // For text, the ink bounds of the string replace the measured width, so a wide
            // TextView with short text gives a narrower oval.
            val textWidth: Int = if (view is TextView) {
                val rect = Rect()
                val paint = view.paint
                paint.getTextBounds(view.text, 0, view.text.length, rect)
                rect.width()

            } else {
                view.measuredWidth
            }
            if (mWidth == -1 || textWidth > mWidth) {
                mWidth = textWidth
            }

            index++
        }

        if (DEBUG) {
            Log.d(
                TAG,
                "calcuate: mLeft= $mLeft, mWidth= $mWidth, mRight= $mRight, mTop= $mTop"
            )
        }
    }

    fun drawOval(canvas: Canvas) {
        if (mTop == -1 || mLeft == -1 || mRight == -1 || mWidth == -1) {
            return
        }
        val width = canvas.width
        var left = mLeft
        if (mIsRTL) {
            // In RTL the oval is anchored from the right edge: for example, a canvas width of
            // 1000, mRight of 20 and mWidth of 300 give left = 680.
            left = width - mRight - mWidth
        }
        if (mPaint != null) {
            canvas.drawOval(
                left - mPadding,
                mBlurRange,
                left + mWidth + mPadding,
                canvas.height - mBlurRange,
                mPaint!!
            )
        }
    }

    fun drawRect(canvas: Canvas) {
        if (mPaint != null) {
            canvas.drawRect(
                mBlurRange,
                mBlurRange, canvas.width - mBlurRange,
                canvas.height - mBlurRange,
                mPaint!!
            )
        }
    }

    fun getPadding(): Int {
        return mPadding.toInt()
    }
}
