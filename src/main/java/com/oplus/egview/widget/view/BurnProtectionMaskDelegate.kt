package com.oplus.egview.widget.view

import android.graphics.Bitmap
import android.graphics.Point
import android.os.SystemClock
import android.view.View
import com.oplus.egview.util.LogUtil
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "BurnProtectionMaskDelegate"

/**
 * Base class for generating and managing burn protection mask images.
 *
 * Subclasses implement different mask generation strategies (e.g. half matrix,
 * diameter-based dots) by overriding [createMaskImage].
 *
 * @param mMaskView The view the mask image is applied to; `null` after [release].
 * @param mMaskImageListener Callback invoked when a mask image is ready.
 */
abstract class BurnProtectionMaskDelegate(
    private var mMaskView: View?,
    private val mMaskImageListener: (Bitmap) -> Unit) {

    private var mMaskGenerator: Job? = null
    private var mBaseBitmap: Bitmap? = null
    private val mScope = CoroutineScope(Dispatchers.Default + CoroutineName(TAG))
    private val mBaseSize = Point()

    private val mSize = Point()

    /**
     * Returns `true` if the given [width] x [height] differs from the current mask size.
     */
    protected open fun isNeedUpdateSize(width: Int, height: Int): Boolean {
        if (width <= 0 || height <= 0) {
            LogUtil.normal("Engine", TAG, "Ignore illegal size, width: $width height: $height")
            return false
        }
        return width != mSize.x || height != mSize.y
    }

    /**
     * Width and height must both be positive; any other size is ignored here, so no bitmap is ever
     * created with a zero dimension.
     */
    fun updateProtectionMask(width: Int, height: Int) {
        if (isNeedUpdateSize(width, height)) {
            updateMask(width, height)
        }
    }

    /**
     * Updates the mask image for the given size, either reusing the base bitmap
     * or launching a new generation coroutine.
     */
    protected open fun updateMask(width: Int, height: Int) {
        // mSize is set before the reuse attempt so that cropping, and any in-flight generation,
        // use the newest requested size.
        LogUtil.normal("Engine", TAG, "Update mask image, width: $width height: $height")
        mSize.set(width, height)

        if (tryReuseBaseBitmap(width, height)) {
            return
        }

        // Cancelling the previous job keeps a stale, smaller result from reaching the listener
        // after the base size changes.
        stopGenerator()
        mBaseBitmap = null
        mBaseSize.set(width, height)
        // After release() the scope is cancelled, so this launch never runs its body.
        mMaskGenerator = mScope.launch {
            // A copy is passed so later changes to mBaseSize do not affect the size this job
            // generates and compares.
            generateMask(Point(mBaseSize))
        }
    }

    /**
     * Attempts to reuse the existing base bitmap if the requested size fits within it.
     *
     * @return `true` if the base bitmap was reused.
     */
    protected open fun tryReuseBaseBitmap(width: Int, height: Int): Boolean {
        // Initially mBaseSize is 0x0, so the first positive size always generates. E.g. base
        // 1080x2400 and request 1080x1200: the top-left 1080x1200 is cropped. While a generation
        // is still pending there is no bitmap yet, and that job crops to mSize when it finishes.
        if (width <= mBaseSize.x && height <= mBaseSize.y) {
            LogUtil.normal("Engine", TAG, "Reuse base bitmap: $mBaseBitmap")
            mBaseBitmap?.let {
                mMaskImageListener(createChildBitmap(it))
            }
            return true
        }

        return false
    }

    open fun release() {
        LogUtil.normal("Engine", TAG, "Release")
        mScope.cancel()
        mMaskView = null
        mMaskGenerator = null
    }

    private fun stopGenerator() {
        if (mMaskGenerator?.isCancelled == false) {
            LogUtil.normal("Engine", TAG, "Stop generator")
            mMaskGenerator?.cancel()
        }

        mMaskGenerator = null
    }

    private suspend fun generateMask(maxSize: Point) {
        if (!coroutineContext.isActive) {
            return
        }

        LogUtil.normal("Engine", TAG, "Generate mask, w: ${maxSize.x} h: ${maxSize.y}")

        var costTime = SystemClock.elapsedRealtime()
        val bitmap = createMaskImage(maxSize)

        costTime = SystemClock.elapsedRealtime() - costTime
        LogUtil.normal("Engine", TAG, "Generate mask: total cost= $costTime ms")

        if (bitmap == null) {
            LogUtil.normal("Engine", TAG, "Empty mask image")
            return
        }

        // Subclasses return a partly drawn bitmap when cancelled, so a cancelled job must not
        // publish it.
        if (!coroutineContext.isActive) {
            return
        }

        // The listener and the mBaseBitmap and mSize state are used on the main thread.
        withContext(Dispatchers.Main) {
            if (!isActive) {
                return@withContext
            }

            if (mMaskView == null) {
                LogUtil.normal("Engine", TAG, "Mask view is released")
                return@withContext
            }

            mBaseBitmap = bitmap
            // The size may have shrunk while generating; the result is then cropped to the current
            // mSize.
            if (maxSize != mSize) {
                LogUtil.normal("Engine", TAG, "Size updated, crop mask image")
                mMaskImageListener(createChildBitmap(bitmap))
            } else {
                mMaskImageListener(bitmap)
            }

            mMaskGenerator = null
        }
    }

    private fun createChildBitmap(base: Bitmap): Bitmap {
        // Requires mSize to fit within base, otherwise createBitmap throws.
        return Bitmap.createBitmap(base, 0, 0, mSize.x, mSize.y)
    }

    /**
     * Generates a mask image bitmap of [size].
     *
     * Implementations should periodically check [coroutineContext.isActive] for cancellation.
     *
     * @return The generated mask image, or `null` if none was generated.
     */
    abstract suspend fun createMaskImage(size: Point): Bitmap?
}
