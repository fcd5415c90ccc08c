/*
 * Base class for attribute views that draw a burn-protection mask. Each subclass supplies the mask
 * delegate. Size changes regenerate the mask for the new dimensions, and clear releases the
 * delegate.
 */
package com.oplus.egview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.oplus.egview.attribute.AttributeView
import com.oplus.egview.util.LogUtil

private const val TAG = "AbstractMaskView"

/**
 * 在需要蒙层功能的view中继承
 */
abstract class AbstractMaskView : AttributeView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs,
        defStyleAttr
    )

    override fun clear() {
        mBurnProtectionMaskDelegate.release()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The mask is skipped while energy saving is on or when either side is zero, so a 0×0
        // layout pass never reaches the delegate.
        if (!isEnergySavingOpen && w > 0 && h > 0) {
            mBurnProtectionMaskDelegate.updateProtectionMask(w, h)
        } else {
            LogUtil.normal(
                "Engine", TAG,
                "Ignore size change, isEnergySavingOpen: " + isEnergySavingOpen
                        + ", w: " + w + ", h: " + h
            )
        }
    }

    /**
     * Must be ready before the first size change, because onSizeChanged and clear use it without a
     * null check.
     */
    protected abstract val mBurnProtectionMaskDelegate: BurnProtectionMaskDelegate
}
