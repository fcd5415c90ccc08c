/*
 * Draws a square weather background picked from the current temperature. On top of it go a
 * temperature bar with either a marker or a low-temperature overlay, and the temperature text
 * below, or a no-signal image and message when the data is invalid. Temperature and unit come from
 * a weather content provider, queried on a worker thread when the view attaches or when
 * handleMessageFromAODManager receives 1003 or 1006. Results are posted to mHandler, which stores
 * them and calls updateBackground; that maps the temperature to an index from 0 to 9 and swaps the
 * background. A swap cross-fades from the previous image over 1.5 seconds by driving
 * mAnimationAlpha, which onDraw reads. When the debug.op.dualO.enable property is set,
 * updateHandler steps the index every 10 seconds instead of using real data.
 */
package com.oplus.egview.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log

import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.util.EgCommonHelper

import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import ralneRia.bitmap.BitmapUtils
import ralneRia.compat.SysApiCompat
import ralneRia.text.ConcatBuilder

class OpDaydreamWeatherView : AodImageView {

    companion object {
        private const val TAG = "OpDaydreamWeatherView"

        private const val WEATHER_PKG_NAME = "net.oneplus.weather"
        private const val PREFIX = "daydream_weather_"
        private const val BAR_RES_ID = "op_circle_aod_temp"
        private const val LOW_BAR_RES_ID = "op_circle_aod_temp_low"
        /**
         * Highest background number, looked up as daydream_weather_<n>; index 9 also swaps the bar
         * marker for the low-bar bitmap in onDraw.
         */
        private const val MAX_BACKGROUND_INDEX = 9
        /**
         * Only message id handled by updateHandler.
         */
        private const val DEBUG_SHOW_NEXT = 0
    }

    // In debug mode, steps through every background and then the "no signal" state
    private inner class MessageHandler constructor(private val mContext: Context) :
        Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                DEBUG_SHOW_NEXT -> {
                    ++mDebugIndex
                    // After index 9 the counter wraps to -1, which onDraw shows as the no-signal
                    // state and updateBackground ignores because it lies outside 0..9; the next
                    // message brings it back to 0.
                    if (mDebugIndex > MAX_BACKGROUND_INDEX) {
                        mDebugIndex = -1
                    }
                    updateBackground()
                }
            }
        }
    }

    /**
     * Resource id of the current background, compared in updateBackground so the same image is not
     * reloaded or faded again.
     */
    private var mRes = 0
    private var mDrawable: Drawable? = null
    /**
     * Outgoing background during a fade; it stays set afterwards but is drawn only while
     * mAnimationAlpha is below 100.
     */
    private var mPreDrawable: Drawable? = null
    private val TIMES_TO_RESET = 10
    /**
     * While the data is invalid every call queries and bumps this count, wrapping to 0 at
     * TIMES_TO_RESET; once the data is valid, calls return early as long as the count is above
     * zero.
     */
    private var mAskUpdateTimes = 0
    /**
     * Fade progress from 0 to 100; 100 means no transition is running.
     */
    private var mAnimationAlpha = 100
    private var mUpdateTime: Long = 0
    private val updateHandler: MessageHandler = MessageHandler(context)
    /**
     * Handler() binds to the looper of the thread that builds the view, so query results posted
     * here run there.
     */
    private val mHandler: Handler = Handler()
    private var mDebugIndex = 0
    private val mDrawTextPaint: TextPaint
    private val mDrawRectPaint: Paint
    private lateinit var mBarBitmap: Bitmap
    private lateinit var mLowBarBitmap: Bitmap
    /**
     * Temperature and unit exactly as read from the provider; empty until the first successful
     * query.
     */
    private var mTemperature = ""
    private var mTemperatureUnit = ""
    /**
     * Latest query thread, interrupted when a new query starts or the view detaches.
     */
    private var mQueryTask: Thread? = null
    /**
     * Read once when the view is constructed.
     */
    private val debugMode = SysApiCompat.getBooleanPropertyOr("debug.op.dualO.enable", false)

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    @SuppressLint("NewApi")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    init {
        val fontTypeface: Typeface = Typeface.createFromAsset(mContext.assets, "red_font_text_45lt.ttf")
        mDrawTextPaint = TextPaint()
        mDrawTextPaint.setAntiAlias(true)
        mDrawTextPaint.setColor(Color.WHITE)
        mDrawTextPaint.setStyle(Paint.Style.FILL)
        // Center alignment makes the x passed to drawText the horizontal midpoint of the text.
        mDrawTextPaint.setTextSize(48f)
        mDrawTextPaint.setTextAlign(Paint.Align.CENTER)
        mDrawTextPaint.setTypeface(fontTypeface)
        mDrawRectPaint = Paint()
        mDrawRectPaint.setAntiAlias(true)
        mDrawRectPaint.setColor(Color.WHITE)
        mDrawRectPaint.setStrokeWidth(2f)
        // Bar bitmaps are converted once here and reused on every draw.
        mBarBitmap = BitmapUtils.drawableToBitmap(
            resources.getDrawable(getImageResourceId(BAR_RES_ID), null)
        )
        mLowBarBitmap = BitmapUtils.drawableToBitmap(
            resources.getDrawable(getImageResourceId(LOW_BAR_RES_ID), null)
        )
    }

    // Square area at the top of the view, as wide as the padded content
    private val circleDst: Rect
        private get() {
            if (mRectDst == null) {
                mRectDst = Rect()
            }
            mRectDst.left = paddingLeft
            mRectDst.top = paddingTop
            mRectDst.right = measuredWidth - paddingRight
            // Bottom copies right, so the area is square only when paddingTop equals paddingLeft;
            // with width 400 and every padding 20 it is (20, 20, 380, 380).
            mRectDst.bottom = mRectDst.right
            return mRectDst
        }

    /**
     * Returns 0 for invalid data and for 40 degrees Celsius or more. Example: "18" with "℃" gives
     * (40 - 18) / 5 + 1 = 5, and -10 gives 11, capped at 9.
     */
    private fun getIndexForTemperature(temperature: String?, unit: String?): Int {
        if (!isTempDataValid(temperature, unit)) {
            return 0
        }
        // The temperature must be an integer string for toInt.
        var value = temperature!!.toInt()
        if (unit!!.endsWith("F")) {
            // Integer Fahrenheit conversion, e.g. 41 becomes 5 * 9 / 9 = 5 and then index 8.
            value = 5 * (value - 32) / 9
        }
        // Each 5 degree step below 40 degrees Celsius selects the next background
        var index = 0
        if (value < 40) {
            index += (40 - value) / 5 + 1
            if (index > MAX_BACKGROUND_INDEX) {
                index = MAX_BACKGROUND_INDEX
            }
        }
        return index
    }

    private fun getRes(tempId: Int): Int {
        // Resolves the image named PREFIX plus the index, e.g. daydream_weather_5.
        return getImageResourceId(ConcatBuilder.concat(PREFIX, tempId))
    }

    private fun isTempDataValid(temperature: String?, unit: String?): Boolean {
        // Valid means both strings are non-empty and neither contains "None".
        return !TextUtils.isEmpty(temperature) && !TextUtils.isEmpty(unit) && !temperature!!.contains("None") && !unit!!.contains("None")
    }

    private fun startSwitchAnimation() {
        // Restarts the fade from 0 and records its start time before the first step.
        mAnimationAlpha = 0
        val aniCal = Calendar.getInstance()
        mUpdateTime = aniCal.timeInMillis
        updateAnimation()
    }

    private fun updateAnimation() {
        // While the fade runs, each step reposts itself 30 ms later and sets the alpha from the
        // time elapsed over 1500 ms, e.g. 750 ms gives 50; at 1500 ms it becomes 100 and the chain
        // ends after one last invalidate.
        if (mAnimationAlpha < 100) {
            postDelayed(Runnable {
                val cal = Calendar.getInstance()
                var crtTime = cal.timeInMillis
                var percent = ((crtTime - mUpdateTime) / 1500f)
                if (percent >= 1) {
                    mAnimationAlpha = 100
                } else {
                    mAnimationAlpha = (percent * 100).toInt()
                }
                updateAnimation()
            }, 30)
        }
        invalidate()
    }

    private fun updateBackground() {
        var index = getIndexForTemperature(mTemperature, mTemperatureUnit)
        if (debugMode) {
            index = mDebugIndex
            // Redraws even when the debug index is -1, so onDraw can show the no-signal state.
            invalidate()
        }
        if (index in 0..MAX_BACKGROUND_INDEX) {
            val res = getRes(index)
            if (mRes == res) {
                invalidate()
            } else {
                mRes = res
                val drawable = resources.getDrawable(res, null)
                // The first image appears at once; later ones cross-fade from the one they
                // replace.
                if (mDrawable != null) {
                    mPreDrawable = mDrawable
                    mDrawable = drawable
                    startSwitchAnimation()
                } else {
                    mDrawable = drawable
                    invalidate()
                }
            }
        }
        if (debugMode) {
            // Clearing the pending message first keeps only one debug step queued.
            updateHandler.removeMessages(DEBUG_SHOW_NEXT)
            updateHandler.sendEmptyMessageDelayed(DEBUG_SHOW_NEXT, 10000)
        }
    }

    private fun updateTemperatureData() {
        // Nothing is queried unless the weather package is installed.
        if (!EgCommonHelper.isPackageInstalled(mContext, WEATHER_PKG_NAME)) {
            return
        }
        if (mAskUpdateTimes > 0 && isTempDataValid(mTemperature, mTemperatureUnit)) {
            return
        }
        if (++mAskUpdateTimes >= TIMES_TO_RESET) {
            mAskUpdateTimes = 0
        }
        mQueryTask?.interrupt()
        val queryTask = Thread {
            // The provider query is abandoned if it takes longer than 3 seconds
            val executor = Executors.newSingleThreadExecutor()
            // The query runs on a single-thread executor so this outer thread can wait on it with
            // a timeout.
            val future = executor.submit(Runnable {
                val uri = Uri.parse("content://com.oneplus.weather.ContentProvider/data")
                val cursor = mContext.contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        // Columns 3 and 7 of the first row are taken as temperature and unit.
                        val aStringValue = cursor.getString(3)
                        val aCValue = cursor.getString(7)
                        Log.d(TAG, "updateTemperatureData $aStringValue $aCValue")
                        // The new values are applied on mHandler's thread, and unchanged values
                        // cause no update.
                        mHandler.post {
                            if (aStringValue != mTemperature || aCValue != mTemperatureUnit) {
                                mTemperature = aStringValue
                                mTemperatureUnit = aCValue
                                updateBackground()
                            }
                        }
                    }
                }
                cursor?.close()
            })
            try {
                // Kotlin index syntax for future.get(3, TimeUnit.SECONDS), which blocks this
                // thread up to 3 seconds.
                future[3, TimeUnit.SECONDS]
            } catch (timeout: TimeoutException) {
                future.cancel(true)
                executor.shutdownNow()
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
            } finally {
                // Runs on every path, so the executor always gets shut down.
                executor.shutdown()
            }
            mQueryTask = null
        }
        mQueryTask = queryTask
        queryTask.start()
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; onDraw calls this
     * for each visible background, so every frame allocates fresh bitmaps.
     */
    fun getBitmapFromLayerDrawable(drawable: Drawable): Bitmap {
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return bitmap
    }

    override fun handleMessageFromAODManager(what: Int, bundle: Bundle?) {
        when (what) {
            // Both codes refresh the data; in debug mode they only re-run updateBackground. Other
            // codes are ignored.
            1003, 1006 -> if (debugMode) {
                updateBackground()
            } else {
                updateTemperatureData()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateTemperatureData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (debugMode) {
            // Stops the debug cycle so no steps run while detached.
            updateHandler.removeMessages(DEBUG_SHOW_NEXT)
        }
        mQueryTask?.interrupt()
    }

    override fun onDraw(canvas: Canvas) {
        val rectDst: Rect = circleDst
        // The no-signal state is shown for debug index -1, or outside debug mode whenever the data
        // is invalid.
        if ((debugMode && mDebugIndex == -1) || (!debugMode && !isTempDataValid(
                mTemperature,
                mTemperatureUnit
            ))
        ) {
            // The paint is made opaque for the fallback image.
            mPaintImage?.alpha = 255
            try {
                val drawable = resources.getDrawable(
                    getImageResourceId("aod_weather_no_signal"),
                    null
                )
                // The no-signal bitmap is rebuilt on every draw, and failures are only printed.
                val mNoSignalBitmap = BitmapUtils.drawableToBitmap(drawable)
                canvas.drawBitmap(mNoSignalBitmap, getSrc(mNoSignalBitmap), rectDst, mPaintImage)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val noSignalStr = context.resources.getString(
                    CommonUtils.getStringeResourceId(
                        context, "op_aod_weather_no_signal"
                    )
                )
                // The message wraps to the view width and is drawn 46 px below the square area,
                // around its horizontal center.
                val builder = StaticLayout.Builder.obtain(
                    noSignalStr,
                    0, noSignalStr.length, mDrawTextPaint, measuredWidth.toInt()
                ).setIncludePad(true)
                val mNoSignalText = builder.build()
                canvas.save()
                canvas.translate(
                    rectDst.centerX().toFloat(),
                    (rectDst.bottom + 46).toFloat()
                )
                mNoSignalText.draw(canvas)
                canvas.restore()
            } catch (e: Exception) {

            }
            return
        }

        val drawable = mDrawable
        val predrawable = mPreDrawable
        var mainAlpha: Int
        var preAlpha = 0
        if (mAnimationAlpha < 100) {
            // Example: mAnimationAlpha 50 gives mainAlpha 127 over an opaque previous image.
            mainAlpha = (mAnimationAlpha / 100f * 255).toInt()
            preAlpha = 255
        } else if (mAnimationAlpha >= 100) {
            mainAlpha = 255
        } else {
            preAlpha = 255
            mainAlpha = 255
        }

        // The previous image is drawn first so the new one fades in over it.
        if (predrawable != null && preAlpha > 0) {
            mPaintImage?.alpha = preAlpha
            val mCurBitmap = getBitmapFromLayerDrawable(predrawable)
            canvas.drawBitmap(mCurBitmap, getSrc(mCurBitmap), rectDst, mPaintImage)
        }
        if (drawable != null && mainAlpha > 0) {
            mPaintImage?.alpha = mainAlpha
            val mCurBitmap = getBitmapFromLayerDrawable(drawable)
            canvas.drawBitmap(mCurBitmap, getSrc(mCurBitmap), rectDst, mPaintImage)
        }
        // The bar and marker are always drawn fully opaque.
        mPaintImage?.alpha = 255

        canvas.drawBitmap(mBarBitmap, getSrc(mBarBitmap), rectDst, mPaintImage)

        var index = getIndexForTemperature(mTemperature, mTemperatureUnit)
        if (debugMode) {
            index = mDebugIndex
        }
        if (index == MAX_BACKGROUND_INDEX) {
            canvas.drawBitmap(mLowBarBitmap, getSrc(mLowBarBitmap), rectDst, mPaintImage)
        } else {
            // Marker on the temperature bar for the current index
            val rect = Rect()
            // Each index moves the marker 24 px down, e.g. index 3 gives top 157 and bottom 181,
            // 22 px wide.
            rect.top = index * 24 + 85
            rect.left = 194
            rect.right = 216
            rect.bottom = rect.top + 24
            canvas.drawRect(rect, mDrawRectPaint)
        }

        // Debug text comes from the index, e.g. index 2 gives "30℃"; otherwise the raw temperature
        // and unit are joined, or the text is empty when invalid.
        val temperature =
            if (debugMode) {
                (40 - mDebugIndex * 5).toString() + "℃"
            } else if (isTempDataValid(mTemperature, mTemperatureUnit)) {
                (mTemperature + mTemperatureUnit)
            } else {
                ""
            }

        // Text is centered 84 px below the bottom of the square area.
        canvas.drawText(
            temperature,
            (rectDst.centerX()).toFloat(),
            (rectDst.bottom + 84).toFloat(),
            mDrawTextPaint
        )
    }
}
