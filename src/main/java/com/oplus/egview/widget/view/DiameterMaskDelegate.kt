package com.oplus.egview.widget.view

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

private const val DEFAULT_DIAMETER = 2

/**
 * Mask delegate that generates a dot/diameter-based pattern with configurable spacing.
 *
 * @param maskView The view the mask image is applied to.
 * @param maskImageListener Callback invoked when a mask image is ready.
 * @param mMaskDiameter The spacing between mask dots (default: 2).
 */
class DiameterMaskDelegate @JvmOverloads constructor(
    maskView: View,
    maskImageListener: (Bitmap) -> Unit,
    private val mMaskDiameter: Int = DEFAULT_DIAMETER) : BurnProtectionMaskDelegate(maskView, maskImageListener) {

    override suspend fun createMaskImage(size: Point): Bitmap {
        val diameter = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
        diameter.eraseColor(Color.BLACK)

        // A step of 0 or less would never advance the loops, and 1 would make every pixel
        // transparent, so both fall back to 2.
        val maskDiameter = if (mMaskDiameter <= 1) {
            DEFAULT_DIAMETER
        } else {
            mMaskDiameter
        }

        // Pixels at multiples of the step on both axes become transparent and the rest stay black.
        // E.g. step 2 on 4x4: (0,0), (0,2), (2,0) and (2,2) are clear, 4 of 16.
        var x = 0
        while (x < size.x && coroutineContext.isActive) {
            var y = 0
            while (y < size.y && coroutineContext.isActive) {
                diameter.setPixel(
                    x,
                    y,
                    Color.TRANSPARENT
                )
                y += maskDiameter
            }

            x += maskDiameter
        }

        return diameter
    }
}
