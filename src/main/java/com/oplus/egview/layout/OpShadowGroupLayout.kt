/*
 * A group layout that turns on its own drawing and pads all four sides by the amount OpMaskHelper
 * reports. After each layout pass it sets mShadowEnable to true as soon as any child is visible.
 */
package com.oplus.egview.layout

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.oplus.egview.util.OpMaskHelper

class OpShadowGroupLayout : AodGroupLayout {
    private val mMaskHelper: OpMaskHelper
    private var mShadowEnable = false

    constructor(context: Context) : this(context, null as AttributeSet?)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // ViewGroups skip onDraw by default, so this is needed for onDraw to run.
        this.setWillNotDraw(false)
        this.mMaskHelper = OpMaskHelper(this)
        val padding = this.mMaskHelper.getPadding()
        this.setPadding(padding, padding, padding, padding)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        val index = childCount - 1
        if (index < 0) {
            return
        }
        // Stops at the first visible child, because one is enough to set the flag.
        for (i in 0..index) {
            val childAt = getChildAt(i)
            if (childAt.visibility == View.VISIBLE) {
                mShadowEnable = true
                break
            }
        }
    }
}
