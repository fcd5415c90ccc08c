/*
 * Draws a screen-sized burn-protection mask bitmap as this view's background and switches the view
 * between shown and hidden. On attach, the delegate builds the mask from the real screen size and
 * its callback installs it; attaching then always calls reset(), so the mask starts hidden. AOD
 * manager messages and visibility changes of other views show or reset the mask, and both handlers
 * do nothing while energy saving is on.
 */
package com.oplus.egview.widget.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import com.oplus.egview.util.EgCommonHelper
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ReflectionUtils

private const val TAG = "LowBrightnessMask"

/**
 * AOD 低亮度时显示的遮罩 View，遮罩图片作为背景绘制
 */
class LowBrightnessMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractMaskView(context, attrs, defStyleAttr) {

    override val mBurnProtectionMaskDelegate: BurnProtectionMaskDelegate = HalfMaskDelegate(this) {
        LogUtil.normal("Engine", TAG, "Mask image updated, w: ${it.width} h: ${it.height}")
        background = BitmapDrawable(resources, it)
    }

    /**
     * On the time path, only this callback makes the mask visible; reset() hides the view and
     * resets the helper together, so the two stay in step.
     */
    private val mBurnProtectionHelper: TimeUpdateHelper = BurnProtectionTimeHelperImpl({
        LogUtil.normal("Engine", TAG, "Burn protection, mask shown")
        visibility = VISIBLE
    })

    override fun clear() {
        super.clear()
        background = null
    }

    override fun handleMessageFromAODManager(what: Int, data: Bundle?) {
        if (isEnergySavingOpen()) {
            LogUtil.normal("Engine", TAG, "Ignore message $what in energy saving mode")
            return
        }
        when (what) {
            1007 -> {
                // A missing bundle or key counts as false, which resets and hides the mask.
                val brightness = data?.getBoolean("BRIGHTNESS_STATE", false) ?: false
                LogUtil.normal("Engine", TAG, "Brightness state: $brightness")
                if (brightness) {
                    visibility = VISIBLE
                } else reset()
            }

            1003 -> {
                // The test is "not false", so a null bundle or an absent key still forwards the
                // tick; only an explicit false is ignored.
                if (data?.getBoolean("IS_IN_SHOW", true) != false) {
                    mBurnProtectionHelper.onTimeChanged()
                } else {
                    LogUtil.normal("Engine", TAG, "Ignore update time in hidden state")
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isEnergySavingOpen()) {
            LogUtil.normal("Engine", TAG, "Low brightness mask enable")
            val screeSize = EgCommonHelper.getRealScreenSize(context)
            mBurnProtectionMaskDelegate.updateProtectionMask(screeSize[0], screeSize[1])
        }
        reset()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Calls for this view's own visibility, including the assignments made in this class,
        // return here; only changes on other views, such as a parent becoming visible, trigger the
        // recheck.
        if (this == changedView) {
            return
        }
        if (visibility == VISIBLE && !isEnergySavingOpen()) {
            // 受其他view状态影响时，如果不是低亮度状态，重置并隐藏遮罩
            val lowBrightnessState = if (getInvokeCallback() != null) {
                // The state is read by reflection through the invoke callback; a null callback, a
                // null result or a non-Boolean result all count as not low brightness.
                ReflectionUtils.methodInvoke(
                    getInvokeCallback(),
                    "invokeDataMethod",
                    arrayOf(String::class.java, Array<Any?>::class.java),
                    "isLowBrightness",
                    null
                ) as? Boolean ?: false
            } else false
            var maskVisibility = VISIBLE
            if (!lowBrightnessState) {
                mBurnProtectionHelper.reset()
                maskVisibility = INVISIBLE
            }
            LogUtil.normal(
                "Engine", TAG, "Set visibility $maskVisibility" +
                        " on $changedView visibility changed"
            )
            this.visibility = maskVisibility
        }
    }

    fun reset() {
        visibility = INVISIBLE
        mBurnProtectionHelper.reset()
    }
}
