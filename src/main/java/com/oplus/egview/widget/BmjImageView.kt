/*
 * Shows an image in a view, stretched to fill the whole canvas. When isServiceType() is true,
 * attaching registers a trigger listener with the helper and loads the current sticker. Trigger
 * callbacks and messages 1000 or 1003 then reload it, and detaching unregisters. Otherwise the
 * helper's avatar or a bundled default drawable is shown. updateImage falls back to
 * showAvatarOrDefault whenever the helper returns no sticker bundle.
 */
package com.oplus.egview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.aodimpl.utils.OpBitmojiEngineHelper
import com.oplus.egview.util.LogUtil

/**
 * 显示bitmoji图片
 */
class BmjImageView(context: Context) : AodImageView(context) {

    /**
     * Created on first use by register, updateImage or showAvatarOrDefault, so no helper exists
     * before one of them runs.
     */
    private val mHelper by lazy { OpBitmojiEngineHelper(context) }

    private var mDrawableImage: Drawable? = null

    /**
     * Pack id of the last loaded sticker; it is only read by dispatchDraw when the debug paint
     * exists.
     */
    private var mCurrentPackId:String? = null

    private var mPaint: Paint? = null

    init {
        // The debug paint exists only when DEBUG_TEST is true. dispatchDraw draws the
        // pack id only if this paint is set.
        if (DEBUG_TEST) {
            val paint = Paint()
            paint.color = Color.GREEN
            paint.textSize = 60f
            mPaint = paint
        }
    }

    /**
     * Each trigger change reloads the sticker and redraws, so it must be registered only while
     * attached.
     */
    private val mTriggerChangedListener = object : OpBitmojiEngineHelper.OnBitmojiTriggerChangedListener{
        override fun onBitmojiTriggerChanged() {
            LogUtil.normal("Engine",TAG, "triggerChanged")
            updateImage()
        }
    }

    private fun register() {
        mHelper.registerTriggerChangedObserver(mTriggerChangedListener)
    }

    private fun unregister() {
        mHelper.unregisterObserver()
    }

    private fun updateImage() {
        mHelper.getCurrentSticker()?.let {
            // A String "image" value is taken as a file path; any other value is cast to Int and
            // resolved as a drawable id in the com.android.systemui package's resources.
            val image = it.get("image")
            mCurrentPackId = it.getString("activePack")
            if (image is String) {
                LogUtil.normal("Engine",TAG, "updateImage: form file")
                // createFromPath returns null when the file cannot be decoded, and onDraw then
                // draws nothing.
                mDrawableImage = Drawable.createFromPath(image)
            }else {
                LogUtil.normal("Engine",TAG, "updateImage: default")
                val resources = context.packageManager.getResourcesForApplication("com.android.systemui")
                mDrawableImage = resources.getDrawable(image as Int)
            }
            invalidate()
        } ?: showAvatarOrDefault()
    }

    private fun showAvatarOrDefault() {
        mHelper.getAvatarDrawable()?.let {
            mDrawableImage = it
        } ?: run {
            // The fallback drawable id is looked up by resource name through CommonUtils.
            mDrawableImage = context.resources.getDrawable(CommonUtils.getImageResourceId(context, "aod_bmj_default_avatar"))
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        mPaint?.let {
            if (!mCurrentPackId.isNullOrEmpty()) {
                // Text starts at x 0 with its baseline at POS_Y (100 px).
                canvas.drawText(mCurrentPackId!!,0f, POS_Y,it)
            }
        }
    }

    override fun handleMessageFromAODManager(what: Int, data: Bundle?) {
        // Only codes 1000 and 1003 reload; every other code is ignored.
        if ((what == 1000 || what == 1003)) {
            if (isServiceType()) {
                updateImage()
            } else {
                showAvatarOrDefault()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isServiceType()) {
            register()
            updateImage()
        } else {
            showAvatarOrDefault()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isServiceType()) {
            unregister()
        }
    }

    override fun onDraw(canvas: Canvas) {
        mDrawableImage?.let {
            // Bounds are set to the full canvas on every draw, so the image is stretched without
            // keeping its aspect ratio.
            it.setBounds(0, 0, canvas.width, canvas.height)
            it.draw(canvas)
        }
    }

    companion object {
        private const val POS_Y = 100f
        val TAG = "BmjImageView"
        /**
         * False, so mPaint stays null and no pack id text is drawn.
         */
        val DEBUG_TEST = false
    }
}
