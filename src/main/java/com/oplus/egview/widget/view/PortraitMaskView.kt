/*
 * A mask view that, once attached and only while energy saving is off, asks its
 * DiameterMaskDelegate for a protection mask sized to the real screen. The callback handed to the
 * delegate logs each bitmap it receives and installs it as this view's background, and clear()
 * removes that background again.
 */
package com.oplus.egview.widget.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet

import com.oplus.egview.util.EgCommonHelper
import com.oplus.egview.util.LogUtil

private const val TAG = "PortraitMaskView"

class PortraitMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractMaskView(context, attrs, defStyleAttr) {

    /**
     * Built with the view itself, so the callback can set this view's background whenever the
     * delegate supplies a bitmap.
     */
    override val mBurnProtectionMaskDelegate: BurnProtectionMaskDelegate =
        DiameterMaskDelegate(this, { bitmap ->
            LogUtil.normal(
                "Engine",
                TAG,
                "Mask image updated, w: ${bitmap.width} h: ${bitmap.height}"
            )
            background = BitmapDrawable(resources, bitmap)
        })

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // With energy saving on, no mask is requested and the background is left unchanged.
        if (isEnergySavingOpen()) {
            return
        }
        LogUtil.normal("Engine", TAG, "Portrait mask view enable")
        val screenSize = EgCommonHelper.getRealScreenSize(context)
        // Element 0 is passed as the width argument and element 1 as the height argument.
        mBurnProtectionMaskDelegate.updateProtectionMask(screenSize[0], screenSize[1])
    }

    override fun clear() {
        super.clear()
        // Runs after the base clear so the mask bitmap drawable is also dropped.
        background = null
    }
}
