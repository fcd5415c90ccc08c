/*
 * Shifts a view's drawing back and forth along a pixel path to spread screen burn-in, making one
 * small move per updatePosition call. Two comma-separated series give the x and y coordinates of
 * each step; empty, unparsable or mismatched series fall back to the defaults. Each gap between
 * neighbouring points is split into sections no longer than maxSectionDistance. updatePosition
 * advances a step/section cursor, computes the new stable offset and animates the current offset
 * toward it, invalidating the view on each frame; the owner's draw code then calls drawAfterMoved
 * to apply the current offset. resetPosition jumps to a random step without animation, and
 * skipAnimation finishes a running move at once.
 */
package com.oplus.egview.widget.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.text.TextUtils
import android.view.View
import android.view.animation.PathInterpolator
import com.oplus.egview.util.EgCommonHelper
import com.oplus.egview.util.LogUtil
import java.lang.ref.WeakReference
import java.util.Random
import kotlin.math.abs
import kotlin.math.min

private const val TAG = "PathMovementBurnProtection"

/**
 * maxSectionDistance is the longest distance, in pixels, that one update moves along either axis;
 * -1 leaves every section count at 0, so each update jumps a whole step.
 */
open class PathMovementBurnProtectionDelegate @JvmOverloads constructor(
    view: View, val maxSectionDistance: Int = DEFAULT_COORDINATE_DISTANCE,
    xPathStr: String = DEFAULT_X_SERIES,
    yPathStr: String = DEFAULT_Y_SERIES
) {
    /**
     * Both axes animate together for 600 ms on a cubic ease-in-out curve set by these two control
     * points.
     */
    protected object TranslationAnimate {
        const val DURATION = 600L
        const val INTERPOLATOR_POINT_ONE_X = 0.33F
        const val INTERPOLATOR_POINT_ONE_Y = 0.0F
        const val INTERPOLATOR_POINT_TWO_X = 0.67F
        const val INTERPOLATOR_POINT_TWO_Y = 1.0F
    }

    companion object {
        // 抖动的x轴默认坐标，单位：像素
        const val DEFAULT_X_SERIES = "0,20,20,-20,-20,40,40,-40,-40,60,60,-60,-60,0"

        // 抖动的y轴默认坐标，单位：像素
        const val DEFAULT_Y_SERIES = "0,0,-20,-20,20,20,-40,-40,40,40,-60,-60,60,60"

        // 默认坐标分割的距离，单位：像素
        const val DEFAULT_COORDINATE_DISTANCE = 20

        const val PATH_SPLIT_STR = ","
    }

    /**
     * The offset actually drawn; it follows the animator frame by frame and lags behind the stable
     * offset while a move runs.
     */
    private var mCurrentTranslationX = 0f

    private var mCurrentTranslationY = 0f

    // 当前在x或y series中所处的步骤索引，-1 表示尚未移动
    private var mStepInPath = -1

    // 当前x轴坐标在一组x或y series中的值
    private var mStableTranslationX = 0

    // 当前y轴坐标在一组x或y series中的值
    private var mStableTranslationY = 0

    // x series存储点， 数组中的第0个点为绘制中心点
    private var mTranslationXPath: IntArray? = null

    // y series存储点， 数组中的第0个点为绘制中心点
    private var mTranslationYPath: IntArray? = null

    /**
     * Holds the move in flight from its start until it ends, so a new move, resetPosition or
     * skipAnimation can stop it.
     */
    private var mPositionUpdateAnimator: Animator? = null

    /**
     * Direction of travel along the series; it flips at the last index and at index 0, so the
     * cursor ping-pongs over the whole path.
     */
    private var mIsMoveUp = false

    /**
     * Sections already walked toward the next point on x; mYProgressInStep does the same for y,
     * and both return to 0 on every new step.
     */
    private var mXProgressInStep = 0

    private var mYProgressInStep = 0

    /**
     * Entry i holds the section count of the gap between points i-1 and i, so entry 0 is always 0.
     */
    private var mXPathSections: IntArray? = null

    private var mYPathSections: IntArray? = null

    /**
     * Held weakly, so the delegate and its listeners do not keep the view reachable; once the view
     * is gone, frames still update the offset but invalidate nothing.
     */
    private val mView = WeakReference(view)

    /**
     * Each frame stores the animated value and requests a redraw, and the redraw picks up the new
     * offset through drawAfterMoved.
     */
    private val mXUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        mCurrentTranslationX = animation.animatedValue as Float
        mView.get()?.invalidate()
    }

    private val mYUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        mCurrentTranslationY = animation.animatedValue as Float
        mView.get()?.invalidate()
    }

    init {
        if (TextUtils.isEmpty(xPathStr) || TextUtils.isEmpty(yPathStr)) {
            LogUtil.error("Engine", TAG, "Empty path str, x: $xPathStr, y: $yPathStr")
            useDefaultPath()
        } else {
            try {
                val xPath = EgCommonHelper.convertToIntArray(
                    xPathStr.split(PATH_SPLIT_STR).toTypedArray()
                )
                val yPath = EgCommonHelper.convertToIntArray(
                    yPathStr.split(PATH_SPLIT_STR).toTypedArray()
                )
                // Series of unequal length fall back to the defaults; two null arrays compare
                // equal and are stored, and then section setup skips and updatePosition returns
                // early.
                if (xPath?.size == yPath?.size) {
                    mTranslationXPath = xPath
                    mTranslationYPath = yPath
                } else useDefaultPath()
            } catch (e: NumberFormatException) {
                LogUtil.error("Engine", TAG, "Illegal path, e: ${e.message}")
                useDefaultPath()
            }
        }
        // Sections are derived from whichever path was finally kept, so they are built after any
        // fallback to the defaults.
        initPathSections()
        resetPosition()
    }

    /**
     * 判断是否可以到达下一步
     */
    private fun canMoveToNextStep(xPathSections: IntArray, yPathSections: IntArray): Boolean {
        val sectionPos = sectionIndex()
        val xSection = xPathSections[sectionPos]
        val ySection = yPathSections[sectionPos]
        // The step is taken one section early: when one more section would finish both axes, the
        // cursor moves to the next point instead, and its progress-0 offset is that point. Default
        // path, up from x 20→-20 (2 sections), y -20→-20 (0): progress (0,0) moves one section to
        // (0,-20); at (1,0) the test passes and the offset lands on (-20,-20).
        return mXProgressInStep + 1 >= xSection && mYProgressInStep + 1 >= ySection
    }

    /**
     * 获取当前步骤中的位移值
     * @param pathArray x或y series
     * @param finalPosition 当前step中已走过的section数
     * @return 返回x或y的位移值，不超过下一步的坐标
     */
    private fun getTranslation(pathArray: IntArray, finalPosition: Int): Int {
        // The offset runs from the current point toward its neighbour in the direction of travel,
        // capped at the neighbour so a final partial section cannot overshoot; with
        // maxSectionDistance 30 from 0 to 40, progress 1 gives min(40, 30) = 30.
        val nextStepPos = mStepInPath + if (mIsMoveUp) 1 else -1
        return if (pathArray[mStepInPath] > pathArray[nextStepPos]) {
            Math.max(pathArray[nextStepPos], pathArray[mStepInPath] - finalPosition * maxSectionDistance)
        } else {
            Math.min(pathArray[nextStepPos], pathArray[mStepInPath] + finalPosition * maxSectionDistance)
        }
    }

    private fun initPathSections() {
        val xPath = mTranslationXPath
        val yPath = mTranslationYPath
        if (xPath == null || yPath == null) {
            LogUtil.normal("Engine", TAG, "Can not initial section with null path")
            return
        }
        val xPathSections = IntArray(xPath.size)
        initPathSections(xPath, xPathSections)
        mXPathSections = xPathSections
        val yPathSections = IntArray(yPath.size)
        initPathSections(yPath, yPathSections)
        mYPathSections = yPathSections
    }

    /**
     * 移动到下个Section, section为最小移动单位
     */
    private fun moveToNextSection(xPathSections: IntArray, yPathSections: IntArray) {
        // Progress is capped per axis, so an axis whose gap is already covered stays put while the
        // other keeps moving.
        val sectionPos = sectionIndex()
        mXProgressInStep = min(mXProgressInStep + 1, xPathSections[sectionPos])
        mYProgressInStep = min(mYProgressInStep + 1, yPathSections[sectionPos])
    }

    /**
     * 移动到下个Step, step在set中的步骤
     */
    private fun moveToNextStep(xPathSize: Int) {
        // Moving up onto the last index turns the direction down, and moving down onto index 0
        // turns it up; with the 14 default points the cursor runs 0…13…0 again and again.
        if (mIsMoveUp) {
            mStepInPath++
            if (mStepInPath + 1 >= xPathSize) {
                mIsMoveUp = false
            }
        } else {
            mStepInPath--
            if (mStepInPath == 0) {
                mIsMoveUp = true
            }
        }
        resetSection()
    }

    private fun resetSection() {
        mXProgressInStep = 0
        mYProgressInStep = 0
    }

    /**
     * 需要参考移动方向的section
     */
    private fun sectionIndex(): Int {
        // Entry i describes the gap from i-1 to i, so moving up reads the next index and moving
        // down reads the current one; from step 5 that is entry 6 up and entry 5 down.
        return mStepInPath + if (mIsMoveUp) 1 else 0
    }

    private fun useDefaultPath() {
        mTranslationXPath = EgCommonHelper.convertToIntArray(
            DEFAULT_X_SERIES.split(PATH_SPLIT_STR).toTypedArray()
        )
        mTranslationYPath = EgCommonHelper.convertToIntArray(
            DEFAULT_Y_SERIES.split(PATH_SPLIT_STR).toTypedArray()
        )
    }

    /**
     * The translation is wrapped in save/restore, so only drawingBlock is shifted and later
     * drawing on the same canvas is not.
     */
    fun drawAfterMoved(canvas: Canvas, drawingBlock: (Canvas) -> Unit) {
        canvas.save()
        canvas.translate(getCurrentTranslationX(), getCurrentTranslationY())
        drawingBlock.invoke(canvas)
        canvas.restore()
    }

    /**
     * 获取当前的X轴位移值
     */
    fun getCurrentTranslationX(): Float {
        return mCurrentTranslationX
    }

    /**
     * 获取当前Y轴位移值
     */
    fun getCurrentTranslationY(): Float {
        return mCurrentTranslationY
    }

    /**
     * 是否已经位移过
     */
    val hasMoved: Boolean
        get() = mStepInPath != -1

    fun getStableTranslationX(): Int {
        return mStableTranslationX
    }

    fun getStableTranslationY(): Int {
        return mStableTranslationY
    }

    /**
     * Open so subclasses can supply another animation; this one drives the offsets through
     * mXUpdateListener and mYUpdateListener.
     */
    protected open fun getTranslationAnimate(
        startX: Float, finalX: Float, startY: Float, finalY: Float
    ): Animator {
        val xAnimator = ValueAnimator.ofFloat(startX, finalX)
        xAnimator.addUpdateListener(mXUpdateListener)
        val yAnimator = ValueAnimator.ofFloat(startY, finalY)
        yAnimator.addUpdateListener(mYUpdateListener)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(xAnimator, yAnimator)
        animatorSet.duration = TranslationAnimate.DURATION
        animatorSet.interpolator = PathInterpolator(
            TranslationAnimate.INTERPOLATOR_POINT_ONE_X,
            TranslationAnimate.INTERPOLATOR_POINT_ONE_Y,
            TranslationAnimate.INTERPOLATOR_POINT_TWO_X,
            TranslationAnimate.INTERPOLATOR_POINT_TWO_Y
        )
        return animatorSet
    }

    /**
     * 重置位置，此时stepInPath为随机值，作为重置后的第一个位置
     */
    fun resetPosition() {
        // Ending first makes the running move apply its final frame now, so no later frame
        // overwrites the reset offset set below.
        mPositionUpdateAnimator?.end()
        mPositionUpdateAnimator = null
        mIsMoveUp = true
        mStepInPath = mTranslationXPath?.let {
            // 初始化需要从[0, x.size - 1]这个范围取值,不包含size - 1本身
            val randomStep = Random().nextInt(it.size - 1)
            randomStep
        } ?: -1
        LogUtil.normal("Engine", TAG, "resetPosition stepInPath:${mStepInPath}")
        // With no path the step stays -1 and both offsets stay 0.
        mStableTranslationX = mTranslationXPath?.get(mStepInPath) ?: 0
        mStableTranslationY = mTranslationYPath?.get(mStepInPath) ?: 0
        // 第一次重置位置, currentTranslation需保持与stableTranslation一致
        mCurrentTranslationX = mStableTranslationX.toFloat()
        mCurrentTranslationY = mStableTranslationY.toFloat()
        resetSection()
    }

    /**
     * 跳过动画规约尽快更新完控件位置
     */
    fun skipAnimation() {
        mPositionUpdateAnimator?.end()
    }

    /**
     * 更新位置, 如果变化则播放动画
     */
    fun updatePosition() {
        val xPath = mTranslationXPath
        val yPath = mTranslationYPath
        val xSections = mXPathSections
        val ySections = mYPathSections
        if (xPath == null || yPath == null) {
            LogUtil.normal("Engine", TAG, "Null path")
            return
        }
        if (xSections == null || ySections == null) {
            LogUtil.normal("Engine", TAG, "Null sections")
            return
        }
        // moveUp is captured before moveToNextStep can flip it, only for the log line below.
        val moveUp = mIsMoveUp
        val stepInPath = mStepInPath
        if (stepInPath == -1) {
            // 尚未移动过时，从第0步开始
            mStepInPath = 0
        }
        // Each call advances by exactly one section or one step, never more.
        if (canMoveToNextStep(xSections, ySections)) {
            moveToNextStep(xPath.size)
        } else moveToNextSection(xSections, ySections)
        // After a step change the progress is 0, so the stable offset is the new point itself;
        // otherwise it is the clamped partial offset.
        mStableTranslationX = getTranslation(xPath, mXProgressInStep)
        mStableTranslationY = getTranslation(yPath, mYProgressInStep)

        LogUtil.normal(
            "Engine",
            TAG,
            "Next position, moveUp: $moveUp, step: $mStepInPath, x: $mStableTranslationX," +
                    " y: $mStableTranslationY, xSection: $mXProgressInStep," +
                    " ySection: $mYProgressInStep"
        )
        // The check is against the drawn, possibly mid-animation, offset, so an update whose
        // target is where the view already is starts no animation.
        if (getCurrentTranslationX() == getStableTranslationX().toFloat()
            && getCurrentTranslationY() == getStableTranslationY().toFloat()
        ) {
            LogUtil.normal(
                "Engine",
                TAG,
                "Translation is not updated, cx: ${getCurrentTranslationX()}, x: ${getStableTranslationX()}," +
                        " cy: ${getCurrentTranslationY()}, y: ${getStableTranslationY()}"
            )
            return
        }
        // Cancelling leaves the current offset where the old move stopped, and the new animation
        // starts from there, so a change of target does not jump.
        mPositionUpdateAnimator?.cancel()
        val stepAnimate = getTranslationAnimate(
            getCurrentTranslationX(),
            mStableTranslationX.toFloat(),
            getCurrentTranslationY(),
            mStableTranslationY.toFloat()
        )
        stepAnimate.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mPositionUpdateAnimator = animation
            }

            override fun onAnimationEnd(animation: Animator) {
                // The field is cleared only while it still refers to this move, so the end of a
                // replaced move cannot drop its successor.
                if (mPositionUpdateAnimator == animation) mPositionUpdateAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        stepAnimate.start()
    }

    /**
     * 初始化点之间的分割坐标数，单位：section, section为移动的最小单位
     */
    private fun initPathSections(xyPath: IntArray, xySection: IntArray) {
        // 如果默认坐标距离为-1，代表每个section走一步
        if (maxSectionDistance == -1) return
        val pathSize = xyPath.size
        for (i in 0 until pathSize) {
            if (i == 0) {
                // 由于下面用的是(i - 1)的坐标计算，这里第一个点为中心点
                xySection[i] = 0
                continue
            }
            // Section count is the ceiling of gap / maxSectionDistance: 20 → -20 with distance 20
            // gives 40 / 20 + 0 = 2, and 0 → 40 with distance 30 gives 1 + 1 = 2.
            val difference = abs(xyPath[i] - xyPath[i - 1])
            xySection[i] = difference / maxSectionDistance +
                    if (difference % maxSectionDistance == 0) 0 else 1
        }
    }
}
