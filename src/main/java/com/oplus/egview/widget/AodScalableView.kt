/*
 * An ImageView that draws its drawable through its own Matrix and lets the user drag it with one
 * finger and pinch-zoom it with two. On layout, the image is sized so one side spans the view plus
 * a 5% gap at each edge, and that scale becomes the zoom floor; the ceiling is 3. onMeasure
 * registers the global-layout listener, and onGlobalLayout (also run by setImageBitmap) rebuilds
 * mMatrix when the drawable or view size changes. onTouchEvent sends drags through amendDelta and
 * pinch moves to the ScaleGestureDetector, whose onScale posts a bounded scale and then
 * re-borders. Every change is made on the shared mMatrix and then pushed to imageMatrix; on
 * release a tap fires callback, otherwise the move callback.
 */
package com.oplus.egview.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.oplus.egview.util.LogUtil
import kotlin.math.abs

/**
 * A basic implementation of the image scaling function.
 */
@SuppressLint("AppCompatCustomView")
class AodScalableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), ScaleGestureDetector.OnScaleGestureListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Largest absolute distance from the down point seen during the current touch, used on
     * ACTION_UP to tell a tap from a drag.
     */
    private var moveX = 0f
    private var moveY = 0f
    private var downX = 0f
    private var downY = 0f

    companion object {
        private const val TAG = "AodScaleView"

        /**
         * Gesture modes: DRAG translates the image on MOVE, and ZOOM forwards MOVE events to the
         * scale detector.
         */
        private const val GESTURE_DRAG = 1
        private const val GESTURE_ZOOM = 2

        /**
         * MAX_SCALE caps the matrix X scale; indices 2 and 5 are the translate slots of the 3x3
         * values array; ENLARGE_RATIO marks an image as enlarged once it exceeds 1.1 times the
         * view.
         */
        private const val MAX_SCALE = 3.0f
        private const val MATRIX_TRANS_X = 2
        private const val MATRIX_TRANS_Y = 5
        private const val ENLARGE_RATIO = 1.1f
    }

    private var mWallpaperPath: String? = null

    fun getWallpaperPath(): String? {
        return mWallpaperPath
    }

    fun setWallpaperPath(path: String) {
        mWallpaperPath = path
    }

    /**
     * Set when a finger lifts so the next drag MOVE is skipped, avoiding a jump when the pointer
     * at index 0 changes.
     */
    private var onZoomFinished: Boolean = false
    /**
     * View size at the last matrix rebuild, compared in onGlobalLayout to skip repeated work and
     * used as the bounds in amendDelta.
     */
    private var mViewWidth = 0
    private var mViewHeight = 0
    /**
     * Coordinates of the previous touch event; a drag translates by the difference from these.
     */
    private var mLastX = 0f
    private var mLastY = 0f
    private var bmpWidth = 0
    private var bmpHeight = 0

    // variables about gesture of scroll or zoom
    private var mGesture = 0
    /**
     * Set on a second finger down so the first onScale after it applies a factor of 1.
     */
    private var resetFactor = false
    private val mMatrix = Matrix()

    private var mDrawableWidth = 0
    private var mDrawableHeight = 0
    /**
     * Fit scale from the last layout, used as the lower zoom limit in onScale.
     */
    private var mInitScale = 1f
    /**
     * While true, onGlobalLayout drops the previous translation instead of restoring it.
     */
    private var mIsFirstTime = true
    /**
     * Allowed overhang of the image past each view edge, 5% of the view size.
     */
    private var mBitmapGapW = 0f
    private var mBitmapGapH = 0f
    /**
     * mInitScale from the previous rebuild, so the user's zoom relative to it can be carried
     * across a relayout.
     */
    private var mLastScale = 1f
    private var mDrawable: Drawable? = null

    /**
     * Run on ACTION_UP when the finger moved under 20 px in both axes.
     */
    private var callback: () -> Unit = {}

    /**
     * Reused by getRectF, so every caller gets the same object, overwritten on each call.
     */
    private var mRectF: RectF? = null

    fun interface OplusTouchMoveCallBack {
        fun moveUpdate()
    }

    private var mOplusTouchMoveCallBack: OplusTouchMoveCallBack? = null

    // scale coefficient
    private val matrixValues = FloatArray(9)
    /**
     * Receives only the MOVE events that arrive in zoom mode.
     */
    private val mScaleGestureDetector: ScaleGestureDetector

    // screen info
    private var mDisplayHeight = 0
    /**
     * Display size normalized to portrait, so width is always the shorter side.
     */
    private var mDisplayWidth = 0

    init {
        // MATRIX scale type is needed for imageMatrix to be drawn as set.
        scaleType = ImageView.ScaleType.MATRIX
        mScaleGestureDetector = ScaleGestureDetector(context, this)
        val windowService = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mDisplayHeight = windowService.currentWindowMetrics.bounds.height()
        mDisplayWidth = windowService.currentWindowMetrics.bounds.width()
        // Swap so width is the short side, e.g. bounds of 2400x1080 become width 1080, height
        // 2400.
        if (mDisplayWidth > mDisplayHeight) {
            (mDisplayWidth.also {
                mDisplayWidth = mDisplayHeight
                mDisplayHeight = it
            })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops layout callbacks once the view is off the window.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // No drawable means there is nothing to size.
        val drawable = drawable ?: return

        // get width and height of image
        val dw = drawable.intrinsicWidth
        val dh = drawable.intrinsicHeight
        LogUtil.normal("Engine", TAG, "dw: $dw, dh: $dh")

        // skip when neither the drawable size nor the view size has changed
        if (mDrawableWidth == dw && mDrawableHeight == dh && mViewWidth == width && mViewHeight == height) {
            return
        }
        (dw.also { mDrawableWidth = it }.also { mDrawableHeight = dh }.also {
            mViewWidth = width
        }
            .also {
                mViewHeight = height
                // For a 1080-wide view the horizontal gap is 54 px.
                mBitmapGapW = mViewWidth * 0.05f
                mBitmapGapH = mViewHeight * 0.05f
            }).let {
            // Picks which axis to fit. Example: display 1080x2400 gives 0.45; a 2000x2000 image
            // gives 1.0, which is wider, so with a 1080x2400 view and a 120 px vertical gap the
            // scale is (240+2400)/2000 = 1.32 and the width overflows.
            val screenRatio = mDisplayWidth.toFloat() / mDisplayHeight.toFloat()
            val imageRatio = mDrawableWidth.toFloat() / mDrawableHeight.toFloat()

            mInitScale = if (imageRatio > screenRatio) {
                (mBitmapGapH * 2 + mViewHeight) / mDrawableHeight
            } else {
                (mBitmapGapW * 2 + mViewWidth) / mDrawableWidth
            }

            // The current zoom is read before the reset so it can be reapplied.
            val tmpScale = getScale()
            val tmpValues = FloatArray(9)
            mMatrix.getValues(tmpValues)

            // First centers the unscaled drawable, then scales about the view center. The ratio
            // tmpScale/mLastScale keeps relative zoom: at scale 2.64 with the old fit 1.32 and a
            // new fit 1.5, the result is 3.0.
            mMatrix.reset()
            mMatrix.postTranslate(
                (mViewWidth - mDrawableWidth) / 2f, (mViewHeight - mDrawableHeight) / 2f
            )

            mMatrix.postScale(
                mInitScale * (tmpScale / mLastScale),
                mInitScale * (tmpScale / mLastScale),
                mViewWidth / 2F,
                mViewHeight / 2F
            )

            LogUtil.normal(
                "Engine",
                TAG,
                "mDrawableWidth: " + mDrawableWidth + ", mDrawableHeight: " + mDrawableHeight + ", mViewWidth: " + mViewWidth + ", mViewHeight: " + mViewHeight + ", screenRatio: " + screenRatio + ", imageRatio: " + imageRatio
            )

            LogUtil.normal(
                "Engine",
                TAG,
                "tmpScale: " + tmpScale + ", mInitScale: " + mInitScale + ", translateDx: " + (mViewWidth - mDrawableWidth) / 2 + "translateDy: " + (mViewHeight - mDrawableHeight) / 2f + ", sx: " + (tmpScale / mLastScale) * mInitScale + ", sy: " + (tmpScale / mLastScale) * mInitScale
            )

            // After the first layout, keep the previous translation.
            if (!mIsFirstTime) {
                // Keep the new scale but put back the translation held before the reset.
                val scaleAndTransX = FloatArray(9)
                mMatrix.getValues(scaleAndTransX)
                scaleAndTransX[MATRIX_TRANS_X] = tmpValues[MATRIX_TRANS_X]
                scaleAndTransX[MATRIX_TRANS_Y] = tmpValues[MATRIX_TRANS_Y]
                mMatrix.setValues(scaleAndTransX)
            }
            mLastScale = mInitScale
            mIsFirstTime = false
            // Pushes the matrix to the view; each later change repeats this.
            imageMatrix = mMatrix
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Removed first so repeated measures do not register the listener more than once.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        viewTreeObserver.addOnGlobalLayoutListener(this)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Scales around the gesture focus, keeping the scale between mInitScale and MAX_SCALE.
     *
     * @param scaleGestureDetector Detector for manipulating a scale gesture.
     */
    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
        // Only MSCALE_X is read; the scale is posted equally on both axes, so it stands for both.
        val scaleFactor = getScale()
        var newScaleFactor = scaleGestureDetector.scaleFactor
        if (resetFactor) {
            resetFactor = false
            newScaleFactor = 1f
        }
        // The scale is applied only when zooming in below the cap or zooming out above the fit
        // scale.
        if ((scaleFactor < MAX_SCALE && newScaleFactor >= 1) || (scaleFactor > mInitScale && newScaleFactor <= 1)) {
            // Clamps the product to the range. Example: at 2.5 a factor of 1.5 would give 3.75, so
            // the factor becomes 1.2 and the result is 3.0; at 1.5 with a floor of 1.32, a factor
            // of 0.8 becomes 0.88.
            newScaleFactor = if (scaleFactor * newScaleFactor > MAX_SCALE) {
                MAX_SCALE / scaleFactor
            } else if (scaleFactor * newScaleFactor < mInitScale) {
                mInitScale / scaleFactor
            } else {
                newScaleFactor
            }
            mMatrix.postScale(
                newScaleFactor, newScaleFactor, scaleGestureDetector.focusX, scaleGestureDetector.focusY
            )
            LogUtil.normal(
                "Engine",
                TAG,
                "factor: " + newScaleFactor + ", focusX: " + scaleGestureDetector.focusX + ", focusY: " + scaleGestureDetector.focusY
            )
            // Scaling about the focus can expose an edge, so the matrix is re-bordered before it
            // is pushed.
            checkBorderAndCenterWhenScale()
            imageMatrix = mMatrix
        }
        // Returning true tells the detector the event was handled, so its next scaleFactor is
        // relative to this event rather than accumulated.
        return true
    }

    override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean = true

    override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-borders and clamps mMatrix for the new size; imageMatrix is not assigned here.
        checkBorderAndCenterWhenScale()
        val retPointF = amendDelta(0f, 0f)
        mMatrix.postTranslate(retPointF.x, retPointF.y)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mGesture = GESTURE_DRAG
                downX = event.x
                downY = event.y
                moveX = 0f
                moveY = 0f
                // When the image is at least 10% larger than the view in either axis, the parent
                // is told not to intercept, so drags move the image.
                if (getRectF().width() > width * 1.1f || getRectF().height() > height * 1.1f) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                mGesture = GESTURE_ZOOM
                resetFactor = true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                mGesture = GESTURE_DRAG
                onZoomFinished = true
            }

            MotionEvent.ACTION_MOVE -> {
                moveX = maxOf(moveX, abs(event.x - downX))
                moveY = maxOf(moveY, abs(event.y - downY))
                when (mGesture) {
                    GESTURE_DRAG -> {
                        if (onZoomFinished) {
                            onZoomFinished = false
                        } else {
                            // The delta is truncated to whole pixels before clamping.
                            val dx = (x - mLastX).toInt()
                            val dy = (y - mLastY).toInt()
                            val retPointF = amendDelta(dx.toFloat(), dy.toFloat())
                            mMatrix.postTranslate(retPointF.x, retPointF.y)
                            imageMatrix = mMatrix
                            if (getRectF().width() > width * 1.1f || getRectF().height() > height * 1.1f) {
                                parent.requestDisallowInterceptTouchEvent(true)
                            }
                            // When the left edge sits at its limit of -gap and the finger moves
                            // right, the parent may take the touch stream again; the next check
                            // does the same for the right edge.
                            if ((-mBitmapGapW - getMatrixRectF().left).toDouble() < 0.1 && dx > 0) {
                                parent.requestDisallowInterceptTouchEvent(false)
                            }
                            if ((getMatrixRectF().right - (width + mBitmapGapW)).toDouble() < 0.1 && dx < 0) {
                                parent.requestDisallowInterceptTouchEvent(false)
                            }
                        }
                    }

                    GESTURE_ZOOM -> {
                        mScaleGestureDetector.onTouchEvent(event)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // A touch counts as a tap when it never strayed 20 px from the down point in
                // either axis.
                if (moveX < 20 && moveY < 20) {
                    callback()
                } else {
                    mOplusTouchMoveCallBack?.moveUpdate()
                }
                // A zero delta through amendDelta snaps any out-of-range edge back within the
                // margins.
                val retPointF = amendDelta(0f, 0f)
                mMatrix.postTranslate(retPointF.x, retPointF.y)
                LogUtil.normal("Engine", TAG, getMatrixRectF().toString())
                imageMatrix = mMatrix
            }
        }
        mLastX = x
        mLastY = y
        // Every event is consumed so the view keeps receiving the gesture.
        return true
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        if (bm == null) {
            return
        }
        bmpWidth = bm.width
        bmpHeight = bm.height
        // Forces a fresh translation, but onGlobalLayout returns early if the drawable and view
        // sizes are unchanged, leaving this flag set.
        mIsFirstTime = true
        onGlobalLayout()
    }

    /**
     * @return the current scaling factor
     */
    private fun getScale(): Float {
        mMatrix.getValues(matrixValues)
        // MSCALE_X is the overall zoom, since both axes are scaled equally.
        return matrixValues[Matrix.MSCALE_X]
    }

    /**
     * Compute the size of the current image after scaling for the callers
     *
     * @return rectangle size
     */
    private fun getRectF(): RectF {
        // With no drawable the rect is returned unchanged, so it holds the previous result, or is
        // empty on the first call.
        var rect = mRectF
        if (rect == null) {
            rect = RectF()
            mRectF = rect
        }
        mDrawable = drawable
        if (mDrawable != null) {
            rect.set(
                0f, 0f, mDrawable!!.intrinsicWidth.toFloat(), mDrawable!!.intrinsicHeight.toFloat()
            )
            mMatrix.mapRect(rect)
        }
        return rect
    }

    /**
     * get the current transform matrix
     *
     * @return this Matrix
     */
    val imageOpMatrix: Matrix
        get() = mMatrix

    fun setOplusTouchMoveCallback(callBack: OplusTouchMoveCallBack?) {
        mOplusTouchMoveCallBack = callBack
    }

    fun getMOplusTouchMoveCallBack(): OplusTouchMoveCallBack? {
        return mOplusTouchMoveCallBack
    }

    /**
     * Same effect as setOplusTouchMoveCallback.
     */
    fun setMOplusTouchMoveCallBack(callBack: OplusTouchMoveCallBack?) {
        mOplusTouchMoveCallBack = callBack
    }

    fun removeOplusTouchMoveCallback() {
        mOplusTouchMoveCallBack = null
    }

    /**
     * Handling the image boundary of the white border phenomenon
     */
    private fun amendDelta(dx: Float, dy: Float): PointF {
        // Clamps a proposed move. For an enlarged image, left stays at or below -gap and right at
        // or above view+gap; otherwise both edges stay within that band. Example: view 1080, gap
        // 54, left -100, dx 80 gives -20 > -54, so dx becomes 46 and left lands on -54.
        val rectF = getRectF()
        LogUtil.normal(
            "Engine", TAG, "before amendDelta dx: $dx, dy: $dy, rectF $rectF"
        )

        var changeableDx = dx
        var changeableDy = dy
        if (rectF.width() > ENLARGE_RATIO * mViewWidth) {
            changeableDx = if (rectF.left + dx > -mBitmapGapW) {
                -rectF.left - mBitmapGapW
            } else if (rectF.right + dx < mViewWidth + mBitmapGapW) {
                mViewWidth + mBitmapGapW - rectF.right
            } else {
                dx
            }
        } else {
            changeableDx = if (rectF.left + dx < -mBitmapGapW) {
                -rectF.left - mBitmapGapW
            } else if (rectF.right + dx > mViewWidth + mBitmapGapW) {
                mViewWidth + mBitmapGapW - rectF.right
            } else {
                dx
            }
        }
        // The vertical axis follows the same two cases, using mViewHeight and mBitmapGapH.
        if (rectF.height() > ENLARGE_RATIO * mViewHeight) {
            changeableDy = if (rectF.top + dy > -mBitmapGapH) {
                -rectF.top - mBitmapGapH
            } else if (rectF.bottom + dy < mViewHeight + mBitmapGapH) {
                mViewHeight + mBitmapGapH - rectF.bottom
            } else {
                dy
            }
        } else {
            changeableDy = if (rectF.top + dy < -mBitmapGapH) {
                -rectF.top - mBitmapGapH
            } else if (rectF.bottom + dy > mViewHeight + mBitmapGapH) {
                mViewHeight + mBitmapGapH - rectF.bottom
            } else {
                dy
            }
        }
        LogUtil.normal(
            "Engine",
            TAG,
            "after amendDelta changeableDx: $changeableDx, changeableDy: $changeableDy"
        )
        return PointF(changeableDx, changeableDy)
    }

    /**
     * When doing scale, check the border and center
     */
    private fun checkBorderAndCenterWhenScale() {
        // Uses the current width and height and builds a fresh rect. Past 1.1 times the width, or
        // at the height or more, edges are pulled to the gap. If both edges fail, the right or
        // bottom correction wins because it is assigned last.
        val rect = getMatrixRectF()
        val width = width
        val height = height
        var deltaX = 0f
        var deltaY = 0f
        LogUtil.normal(
            "Engine",
            TAG,
            "before checkBorderAndCenterWhenScale rect: $rect, width: $width, height: $height"
        )
        if (rect.width() >= width * ENLARGE_RATIO) {
            if (rect.left > -mBitmapGapW) {
                deltaX = -rect.left - mBitmapGapW
            }
            if (rect.right < width + mBitmapGapW) {
                deltaX = width + mBitmapGapW - rect.right
            }
        }
        if (rect.height() >= height) {
            if (rect.top > -mBitmapGapH) {
                deltaY = -rect.top - mBitmapGapH
            }
            if (rect.bottom < height + mBitmapGapH) {
                deltaY = height + mBitmapGapH - rect.bottom
            }
        }
        // A side smaller than the view is centered: the delta equals half the view minus the rect
        // center, e.g. a view of 1080 with the rect at 100..700 moves by 140.
        if (rect.width() < width) {
            deltaX = width * 0.5f - rect.right + 0.5f * rect.width()
        }
        if (rect.height() < height) {
            deltaY = height * 0.5f - rect.bottom + 0.5f * rect.height()
        }
        LogUtil.normal(
            "Engine",
            TAG,
            "after checkBorderAndCenterWhenScale deltaX: $deltaX, deltaY: $deltaY"
        )
        mMatrix.postTranslate(deltaX, deltaY)
    }

    /**
     * Same mapping as getRectF but returns a new RectF each call, so results can be held across
     * calls.
     */
    private fun getMatrixRectF(): RectF {
        val matrix = mMatrix
        val rect = RectF()
        val d = drawable
        if (d != null) {
            rect.set(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
            matrix.mapRect(rect)
        }
        return rect
    }
}
