/*
 * Draws an hour-dependent background in a square at the top of the view, crossfading from the
 * previous image when the hour's resource changes. It then lets the parent clock draw and writes a
 * 12-hour time string beneath the square. updateBackground picks the resource for the current hour
 * on attach and on messages 1003 or 1006. updateBgAnimation reposts itself every 30 ms, raising
 * mCurrentAlpha from 0 to 100 over ANIMATION_TIME, while onDraw maps that value to paint alpha. A
 * debug system property replaces the real hour with a counter that MessageHandler advances every 5
 * seconds, and draws hand bitmaps instead of the parent clock.
 */
package com.oplus.egview.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import java.util.Calendar
import java.util.Locale
import ralneRia.bitmap.BitmapUtils
import ralneRia.compat.SysApiCompat
import ralneRia.text.ConcatBuilder

class OpDaydreamClockView : ImageClockView {
    /**
     * ANIM_TYPE_ALL_ALPHA while a crossfade runs, and back to ANIM_TYPE_NONE once
     * isAnimationFinished is true.
     */
    private var mAnimationType = 0
    /**
     * Outgoing image, drawn fully opaque under the new one during a fade and skipped afterwards.
     */
    private var mPreDrawable: Drawable? = null
    private var mDrawable: Drawable? = null
    /**
     * Id now held in mDrawable; when it matches, updateBackground skips reloading for the same
     * hour.
     */
    private var mResId = 0
    /**
     * Fade values use a 0 to 100 scale and stay at -1 until initAnimValue runs.
     */
    private var mBeginAlpha = -1.0f
    private var mFinalAlpha = -1.0f
    private var mCurrentAlpha = -1.0f
    private var mAlphaInterval = -1.0f
    /**
     * Wall-clock start of the current fade in ms, used to compute the elapsed ratio.
     */
    private var mUpdateTime: Long = 0
    private val mUpdateHandler: MessageHandler
    private val debugMode: Boolean
    /**
     * Debug hour from 0 to 23, starting at 5.
     */
    private var mDebugTime: Int
    private val mDrawTextPaint: Paint

    /**
     * 按角度旋转并缩放绘制位图
     * @param canvas
     */
    private fun drawBitmap(canvas: Canvas, bitmap: Bitmap?, matrix: Matrix?, paint: Paint?, alpha: Int, degreeTime: Float) {
        if (matrix == null || bitmap == null || paint == null) {
            return
        }
        canvas.save()
        matrix.reset()
        paint.alpha = alpha
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // Side length of the target square, used for both width and height.
        val x = getCircleDst().width()
        val scale = getScale(bitmapWidth, bitmapHeight, x, x)
        val mapWidthF = bitmapWidth.toFloat()
        val mapHeightF = bitmapHeight.toFloat()
        // The rotation pivot is the bitmap centre in bitmap coordinates, because it is applied
        // before scaling.
        matrix.postRotate(degreeTime, mapWidthF / 2f, mapHeightF / 2f)
        matrix.postScale(scale, scale)
        // Centres the scaled bitmap in the square; the scaled sizes are truncated to Int before
        // halving the leftover space.
        matrix.postTranslate((x - (mapWidthF * scale).toInt()) / 2.toFloat(), (x - (mapHeightF * scale).toInt()) / 2.toFloat())
        canvas.drawBitmap(bitmap, matrix, paint)
        canvas.restore()
    }

    private fun getCircleDst(): Rect {
        // Reuses the parent's mRectDst instead of allocating a new Rect on each frame.
        if (mRectDst == null) {
            mRectDst = Rect()
        }
        mRectDst!!.left = paddingLeft
        mRectDst!!.top = paddingTop
        mRectDst!!.right = measuredWidth - paddingRight
        // Bottom equals right, so the area is square only when paddingLeft equals paddingTop; e.g.
        // width 500 with 20 px padding gives (20,20,480,480).
        mRectDst!!.bottom = mRectDst!!.right
        return mRectDst!!
    }

    private fun getHour(): Int {
        // Returns the hour from 0 to 23 in the default time zone.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }

    private fun initAnimValue(min: Float, max: Float) {
        mBeginAlpha = min
        mFinalAlpha = max
        mCurrentAlpha = mBeginAlpha
        mAlphaInterval = (mFinalAlpha - mBeginAlpha) / 50.0f
        mUpdateTime = Calendar.getInstance().timeInMillis
    }

    private val isAnimationFinished: Boolean
        get() {
            // Types without an alpha fade count as finished at once.
            if (mAnimationType != ANIM_TYPE_ALL_ALPHA && mAnimationType != ANIM_TYPE_HOLA_ALPHA) {
                return true
            }
            // Checks whether mCurrentAlpha has reached mFinalAlpha in the direction of travel, for
            // both rising and falling fades.
            return if (mBeginAlpha > mFinalAlpha) {
                mCurrentAlpha <= mFinalAlpha
            } else mCurrentAlpha >= mFinalAlpha
        }

    private fun updateBackground() {
        var hour = getHour()
        if (debugMode) {
            hour = mDebugTime
        }
        // Both the calendar hour and the debug hour lie between 0 and 23, so this check passes for
        // them.
        if (hour >= 0 && hour <= 24) {
            val res = getRes(hour)
            if (mResId == res) {
                // Same hour image, so only a redraw is needed, which refreshes the time text.
                invalidate()
            } else {
                mResId = res
                val resource = resources.getDrawable(res, null)
                // A fade is started only when an image was already shown; the first load appears
                // at once.
                if (mDrawable != null) {
                    mPreDrawable = mDrawable
                    mDrawable = resource
                    mAnimationType = ANIM_TYPE_ALL_ALPHA
                    initAnimValue(0.0f, 100.0f)
                    updateBgAnimation()
                } else {
                    mDrawable = resource
                    invalidate()
                }
            }
        }
        if (debugMode) {
            // Clearing pending messages first keeps a single 5 s timer queued in debug mode.
            mUpdateHandler.removeMessages(DEBUG_SHOW_NEXT)
            mUpdateHandler.sendEmptyMessageDelayed(DEBUG_SHOW_NEXT, 5000)
        }
    }

    private fun updateBgAnimation() {
        if (!isAnimationFinished) {
            // Each step derives alpha from elapsed time, not from a fixed increment; e.g. 750 ms
            // of 1500 gives ratio 0.5, so alpha is 50.
            postDelayed({
                val currentTime = Calendar.getInstance().timeInMillis
                val elapsedRatio = (currentTime - mUpdateTime).toFloat() / ANIMATION_TIME.toFloat()
                if (elapsedRatio >= 1f) {
                    // Pinning alpha to 100 lets the next call see the fade as finished and stop
                    // reposting.
                    mCurrentAlpha = 100.0f
                } else {
                    mCurrentAlpha = 100 * elapsedRatio
                }
                updateBgAnimation()
            }, 30)
        } else {
            // With the type reset, onDraw draws only the new image at full alpha.
            mAnimationType = ANIM_TYPE_NONE
        }
        invalidate()
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; Bitmap.createBitmap
     * throws when either size is 0 or negative.
     */
    fun getBitmapFromLayerDrawable(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Resolves an image resource id from PREFIX and the hour.
     */
    fun getRes(hour: Int): Int {
        return getImageResourceId(ConcatBuilder.concat(PREFIX, hour))
    }

    override fun handleMessageFromAODManager(what: Int, data: Bundle?) {
        super.handleMessageFromAODManager(what, data)
        if (debugMode) {
            // In debug mode the MessageHandler counter alone drives the background, so manager
            // messages are ignored.
            return
        }
        if (what == 1003 || what == 1006) {
            updateBackground()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateBackground()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the debug timer so it does not keep updating a detached view.
        if (debugMode) {
            mUpdateHandler.removeMessages(DEBUG_SHOW_NEXT)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val rect = getCircleDst()
        val drawable = mDrawable
        val preDrawable = mPreDrawable
        var drawableAlpha = 255
        var preDrawableAlpha = 0
        // During a fade the old image is drawn opaque and the new one is drawn over it with
        // growing alpha; e.g. alpha 50 gives paint alpha 127.
        if (mAnimationType == ANIM_TYPE_ALL_ALPHA) {
            drawableAlpha = calculateAlphaForPaint(mCurrentAlpha)
            preDrawableAlpha = 255
        }
        if (preDrawable != null && preDrawableAlpha > 0) {
            if (mPaintImage != null) {
                mPaintImage!!.alpha = preDrawableAlpha
            }
            val preBitmap = getBitmapFromLayerDrawable(preDrawable)
            canvas.drawBitmap(preBitmap, getSrc(preBitmap), rect, mPaintImage)
        }
        if (drawable != null && drawableAlpha > 0) {
            if (mPaintImage != null) {
                mPaintImage!!.alpha = drawableAlpha
            }
            val bitmap = getBitmapFromLayerDrawable(drawable)
            canvas.drawBitmap(bitmap, getSrc(bitmap), rect, mPaintImage)
        }
        if (debugMode) {
            var minDrawable = resources.getDrawable(getImageResourceId("op_circle_aod_hour"), null)
            val hourBitmap = BitmapUtils.drawableToBitmap(minDrawable)
            minDrawable = resources.getDrawable(getImageResourceId("op_circle_aod_min"), null)
            val minBitmap = BitmapUtils.drawableToBitmap(minDrawable)
            if (mPaintImage != null) {
                mPaintImage!!.alpha = 255
            }
            canvas.drawBitmap(minBitmap, getSrc(minBitmap), rect, mPaintImage)
            run {
                // Rotates the hour hand 30 degrees per hour; e.g. mDebugTime 14 gives 2 × 30 = 60
                // degrees.
                val degree = mDebugTime % 12 * 30.toFloat()
                drawBitmap(canvas, hourBitmap, Matrix(), mPaintImage, 255, degree)
            }
        } else {
            // Outside debug mode the parent clock drawing is layered over the background.
            super.onDraw(canvas)
        }
        val calendar = Calendar.getInstance(Locale.US)
        // Calendar.HOUR is 0 to 11, so noon and midnight are shown as 12.
        val hour = calendar.get(Calendar.HOUR).let { if (it == 0) 12 else it }
        val minute = calendar.get(Calendar.MINUTE)
        val amPm = calendar[Calendar.AM_PM]
        // For example, 13:05 formats as "01:05 PM".
        var timeStr = String.format(Locale.US, "%02d:%02d %s", hour, minute, if (amPm == Calendar.AM) "AM" else "PM")
        if (debugMode) {
            var debugHour = mDebugTime
            debugHour %= 12
            // The debug hour is printed from 0 to 11, so mDebugTime 12 reads "00:00 PM" and 14
            // reads "02:00 PM".
            timeStr = String.format(Locale.US, "%02d:00 %s", debugHour, if ((mDebugTime / 12) == 0) "AM" else "PM")
        }
        // The paint is centre-aligned, so the text is centred under the square, with its baseline
        // 84 px below the square's bottom.
        canvas.drawText(timeStr, rect.centerX().toFloat(), (rect.bottom + 84).toFloat(), mDrawTextPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the spec sizes as they are, replacing whatever size the parent measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    /**
     * Clamps 0 to 100 onto 0 to 255, truncating the result; e.g. 50 gives 127.
     */
    private fun calculateAlphaForPaint(currentAlpha: Float): Int {
        if (currentAlpha >= 100.0f) {
            return 255
        }
        return if (currentAlpha <= 0.0f) {
            0
        } else (currentAlpha / 100.0f * 255.0f).toInt()
    }

    /**
     * Each DEBUG_SHOW_NEXT message advances the debug hour, wrapping 23 to 0, and updateBackground
     * re-arms the next message.
     */
    private inner class MessageHandler(private val mContext: Context) : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == DEBUG_SHOW_NEXT) {
                mDebugTime++
                if (mDebugTime >= 24) {
                    mDebugTime = 0
                }
                updateBackground()
            }
        }
    }

    constructor(context: Context) : super(context) {
        mUpdateHandler = MessageHandler(context)
        // Debug mode is read once from a system property, defaulting to false.
        debugMode = SysApiCompat.getBooleanPropertyOr("debug.op.dualO.enable", false)
        mDebugTime = 5
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.textSize = 48f
        paint.textAlign = Paint.Align.CENTER
        // Typeface.createFromAsset throws when the font asset cannot be found.
        paint.typeface = Typeface.createFromAsset(mContext.assets, "red_font_text_45lt.ttf")
        mDrawTextPaint = paint
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mUpdateHandler = MessageHandler(context)
        debugMode = SysApiCompat.getBooleanPropertyOr("debug.op.dualO.enable", false)
        mDebugTime = 5
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.textSize = 48f
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.createFromAsset(mContext.assets, "red_font_text_45lt.ttf")
        mDrawTextPaint = paint
    }

    @SuppressLint("NewApi")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mUpdateHandler = MessageHandler(context)
        debugMode = SysApiCompat.getBooleanPropertyOr("debug.op.dualO.enable", false)
        mDebugTime = 5
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.textSize = 48f
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.createFromAsset(mContext.assets, "red_font_text_45lt.ttf")
        mDrawTextPaint = paint
    }

    companion object {
        private const val TAG = "OpDaydreamClockView"
        private const val PREFIX = "daydream_"
        /**
         * Message code that the debug timer uses to show the next hour.
         */
        private const val DEBUG_SHOW_NEXT = 0
        private const val ANIM_TYPE_NONE = 0 //背景更换无动画
        private const val ANIM_TYPE_HOLA_ALPHA = 1
        private const val ANIM_TYPE_ALL_ALPHA = 2
        private const val ANIMATION_FPS = 30 //动画帧率
        /**
         * Fade length in ms; updateBgAnimation pins alpha to 100 once this much time has elapsed.
         */
        private const val ANIMATION_TIME = 1500 //每次动画时长
        private const val ANIMATION_UPDATE_TIMES = 50f //单次动画中更新图片的次数
        private const val ANIMATION_UPDATE_INTERVAL = 33.333332f
    }
}
