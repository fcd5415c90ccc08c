/*
 * A custom view group that inflates a layout holding a PAGView, plays a PAG animation chosen by
 * background type and a percentage, and draws a gradient-coloured caption with an arrow along its
 * bottom. For service-type instances, setLayout reads the step goal and step count on an IO
 * coroutine. It turns them into a percentage rounded down to a multiple of 25 and capped at 100,
 * then loads the matching animation on the main thread. Other instances load the 100 variant
 * directly. setBackgroundName has to be called before setLayout for the chosen type to be used.
 * stepPercent and backgroundPercent are written during loading, and they drive the caption text
 * and colours in dispatchDraw.
 */
package com.oplus.egview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.text.TextUtils
import android.view.MotionEvent

import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.R
import com.oplus.egview.util.HealthStepManager
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.PluginLayoutInflater
import com.oplus.egview.util.ProductFlavorOption

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.libpag.PAGFile
import org.libpag.PAGView

import ralneRia.bitmap.BitmapUtils
import kotlinx.coroutines.Dispatchers

/*
    使用的 pag 目录: {环保视图的类型}_{分类}.pag
    eg: aod_environment_earth_100.pag、aod_environment_earth_25.pag
 */
class AodEnvironmentalView(context: Context) : CustomViewGroup(context) {
    /**
     * This is assigned by setLayout from the inflated view with id custom_clock; loading, replay
     * on attach and replay on touch all depend on it being non-null.
     */
    var mView: PAGView? = null

    //pag所选择的类型
    private var mBackgroundName = TYPE_ENVIRONMENT_EARTH

    /**
     * stepPercent is the raw step percentage shown in the caption and can exceed 100;
     * backgroundPercent is the rounded value that picks the animation and the caption colours.
     */
    private var stepPercent = 100
    private var backgroundPercent = 100

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        textSize = context.resources.getDimension(R.dimen.aod_environment_arrow_text_size)
    }

    /**
     * Gradient colours per background type; for 100% dispatchDraw reads indices 4 and 5, so each
     * array needs at least six entries.
     */
    private val environmentTextGradientColor = mutableMapOf(
        TYPE_ENVIRONMENT_EARTH to resources.getIntArray(R.array.aod_environment_earth).toTypedArray(),
        TYPE_ENVIRONMENT_LAND to resources.getIntArray(R.array.aod_environment_land).toTypedArray(),
        TYPE_ENVIRONMENT_OCEAN to resources.getIntArray(R.array.aod_environment_ocean).toTypedArray(),
    )

    override fun setLayout(layout: String) {
        if (TextUtils.isEmpty(layout)) {
            return
        }

        // Old children are removed before the lookup, so an unknown layout name (id 0) leaves the
        // group empty.
        removeAllViews()
        val layoutId = CommonUtils.getLayoutResourceId(context, layout)
        if (layoutId != 0) {
            val inflater = PluginLayoutInflater.from(context, AodEnvironmentalView::class.java.classLoader)
            val view = inflater.inflate(layoutId, this, true)
            view.findViewById<PAGView>(R.id.custom_clock).also {
                mView = it
            }
        }

        if (mBackgroundName.isNotEmpty() && mView != null) {
            if (isServiceType()) {
                // Step data is read off the main thread, and the view load then switches back to
                // Main, since views are updated on the UI thread.
                GlobalScope.launch(Dispatchers.IO) {
                    val manager = HealthStepManager.instance
                    val stepGoalData = manager.getStepGoalData(context)
                    var totalSteps: Int
                    // On Realme non-export devices the total comes from a separate source instead
                    // of the first value of the goal pair.
                    if (ProductFlavorOption.isRealmeDevice() && !ProductFlavorOption.isExpDevice()) {
                        totalSteps = manager.getFlavorOneLinkStepData(context)
                    } else {
                        totalSteps = stepGoalData.first
                    }

                    var steps = stepGoalData.second
                    // A non-positive step count from the goal pair falls back to getStepData.
                    if (steps <= 0) {
                        steps = manager.getStepData(context)
                    }

                    //%25 的步骤取值
                    stepPercent = if (totalSteps == 0 && steps > 0) {
                        HUNDRED_PERCENT.toInt()
                    } else {
                        (steps * HUNDRED_PERCENT / totalSteps).toInt()
                    }
                    // Integer division rounds down to a step of 25. For example, 7000 of 10000
                    // steps gives stepPercent 70 and percent 50, while 13000 of 10000 gives 130,
                    // which rounds to 125 and is capped to 100 below. A zero total with zero steps
                    // computes 0/0 as NaN, which toInt turns into 0.
                    val percent = (stepPercent / PAG_STEP_PERCENT) * PAG_STEP_PERCENT
                    val percentInt = minOf(percent, 100) // 确保percent不大于100

                    withContext(Dispatchers.Main) {
                        LogUtil.normal(
                            "Engine",
                            TAG,
                            "setLayout: stepGoalData:$totalSteps, stepData:$steps, stepPercent:$percentInt"
                        )
                        loadViewByBackgroundName(mView as PAGView, percentInt)
                    }
                    // Cancels the launched coroutine's own scope once the load has been handed to
                    // the main thread.
                    coroutineContext.cancel()
                }
            } else {
                loadViewByBackgroundName(mView as PAGView)
            }
        }
    }

    fun loadViewByBackgroundName(pagView: PAGView, backgroundPercent: Int = 100) {
        this.backgroundPercent = backgroundPercent

        // Builds a path such as pag/aod_environment_land_50.pag from the type and the percentage.
        val name = String.format(PAG_FORMATTER, mBackgroundName, backgroundPercent.toString())
        LogUtil.normal("Engine", TAG, "loadViewByBackgroundName: $name")
        var pagFile = PAGFile.Load(resources.assets, name)
        // If the asset fails to load, both percentages reset to 100 and the default earth
        // animation is used, so the caption and colours stay consistent with what plays.
        if (pagFile == null) {
            LogUtil.error("Engine", TAG, "loadViewByBackgroundName PAGFile is null")
            this.backgroundPercent = 100
            stepPercent = 100
            pagFile = PAGFile.Load(resources.assets, PAG_DEFAULT_PATH)
        }
        pagView.setComposition(pagFile)
        mView?.freeCache()
        pagView.play()
        invalidate()
    }

    fun setBackgroundName(backgroundName: String) {
        LogUtil.normal("Engine", TAG, "setBackgroundName=$backgroundName")
        mBackgroundName = backgroundName
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // 增加底部文字显示
        val bottomMargin = resources.getDimension(R.dimen.aod_environment_arrow_margin_bottom)
        val envText = resources.getString(R.string.aod_environment_co2, "$stepPercent%")
        val textWidth = paint.measureText(envText)
        val fontMetrics = paint.fontMetrics
        val textHeight = fontMetrics.bottom - fontMetrics.top

        val drawable = resources.getDrawable(R.drawable.aod_environment_arrow, context.theme)
        // The arrow is a square half the text line height. It is only drawn when stepPercent is
        // non-zero; otherwise arrowMarginEnd is 0 and the text alone is centred.
        val arrowWidthAndHeight = textHeight / 2f
        val arrowMarginEnd =
            if (stepPercent != 0) arrowWidthAndHeight + resources.getDimension(R.dimen.aod_environment_arrow_margin_end) else 0F
        val textAndArrowWidthMargin = textWidth + arrowMarginEnd
        // This is the start index into the gradient array: 0 for the 0% animation, 4 for 100%, and
        // 2 for 25 to 75; the end colour is the next index.
        var colorIndex = when (backgroundPercent) {
            0 -> 0
            100 -> 4
            else -> 2
        }

        // Unknown background names fall back to the earth colours.
        val gradientColors = environmentTextGradientColor[mBackgroundName]
            ?: environmentTextGradientColor[TYPE_ENVIRONMENT_EARTH]!!

        // This baseline centres the text line vertically on a point arrowWidthAndHeight above the
        // bottom edge; bottomMargin is subtracted when drawing.
        val textY = height - arrowWidthAndHeight + ((fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom)

        if (stepPercent != 0) {
            // SRC_IN tints the arrow bitmap with the start colour while keeping its alpha.
            paint.colorFilter = PorterDuffColorFilter(gradientColors[colorIndex], PorterDuff.Mode.SRC_IN)
            if (drawable != null) {
                val bitmap = BitmapUtils.drawableToBitmap(drawable, arrowWidthAndHeight.toInt(), arrowWidthAndHeight.toInt())
                canvas.drawBitmap(
                    bitmap,
                    (width - textAndArrowWidthMargin) / 2,
                    arrowWidthAndHeight / 2f + (height - fontMetrics.bottom + fontMetrics.top) - bottomMargin,
                    paint
                )
            }
        }

        // 绘制centerText
        paint.colorFilter = null
        // The gradient spans the combined arrow-and-text width; colorIndex is pre-incremented so
        // that the end colour is the next entry.
        paint.shader = LinearGradient(
            (width - textAndArrowWidthMargin) / 2f,
            height - textHeight,
            (width - textAndArrowWidthMargin) / 2f + textAndArrowWidthMargin,
            height.toFloat(),
            gradientColors[colorIndex],
            gradientColors[++colorIndex],
            Shader.TileMode.CLAMP
        )
        // The text is right-aligned inside the centred arrow-plus-text block, which leaves the
        // arrow on its left.
        canvas.drawText(envText, (width - textAndArrowWidthMargin) / 2f + textAndArrowWidthMargin - textWidth, textY - bottomMargin, paint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mView ?: return
        // The animation is replayed every time the view is reattached, but only if a PAGView was
        // found.
        mView?.freeCache()
        mView?.play()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch-down restarts playback and consumes the gesture; other events go to the default
        // handling.
        if (event.action == MotionEvent.ACTION_DOWN && mView != null) {
            mView!!.play()
            return true
        }

        return super.onTouchEvent(event)
    }

    companion object {
        private const val TAG = "AodEnvironmentalView"
        private const val TYPE_ENVIRONMENT_EARTH = "aod_environment_earth"
        private const val TYPE_ENVIRONMENT_LAND = "aod_environment_land"
        private const val TYPE_ENVIRONMENT_OCEAN = "aod_environment_ocean"

        private const val PAG_DEFAULT_PATH = "pag/aod_environment_earth_100.pag"
        private const val PAG_FORMATTER = "pag/%s_%s.pag"
        /**
         * This is the step size the percentage is rounded down to before an asset is chosen.
         */
        private const val PAG_STEP_PERCENT = 25
        private const val HUNDRED_PERCENT = 100F
    }
}
