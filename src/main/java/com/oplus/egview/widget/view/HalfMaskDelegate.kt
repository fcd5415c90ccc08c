package com.oplus.egview.widget.view

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

/**
 * Mask delegate that generates a half-matrix pattern for burn protection.
 *
 * @param maskView The view the mask image is applied to.
 * @param maskImageListener Callback invoked when a mask image is ready.
 */
class HalfMaskDelegate(
    maskView: View,
    maskImageListener: (Bitmap) -> Unit) : BurnProtectionMaskDelegate(maskView, maskImageListener) {

    override suspend fun createMaskImage(size: Point): Bitmap {
        val diameter = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
        diameter.eraseColor(Color.BLACK)
        for (x in 0 until diameter.width) {
            if (!coroutineContext.isActive) {
                break
            }
            for (y in 0 until diameter.height) {
                if (!coroutineContext.isActive) {
                    break
                }
                // True when x + y is even, giving a checkerboard with half the pixels transparent.
                // E.g. 2x2: (0,0) and (1,1).
                if (x % 2 == 0 && y % 2 == 0 || x % 2 == 1 && y % 2 == 1) {
                    diameter.setPixel(x, y, Color.TRANSPARENT)
                }
            }
        }

        return diameter
    }
}
