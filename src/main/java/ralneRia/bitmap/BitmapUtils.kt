/*
 * Converts a Drawable into a Bitmap of a requested size, by default the drawable's intrinsic size.
 * A BitmapDrawable at exactly that size returns its own bitmap, and at any other size gets a
 * scaled copy. Any other drawable is drawn into a new bitmap of the given config.
 */
package ralneRia.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

internal object BitmapUtils {
    fun drawableToBitmap(
        drawable: Drawable,
        width: Int = drawable.intrinsicWidth,
        height: Int = drawable.intrinsicHeight,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888
    ): Bitmap {
        val drawableToBitmap: Bitmap
        if (drawable is BitmapDrawable) {
            drawableToBitmap = if (width == drawable.intrinsicWidth && height == drawable.intrinsicHeight) {
                drawable.bitmap
            } else {
                Bitmap.createScaledBitmap(drawable.bitmap, width, height, true)
            }
        } else {
            val left = drawable.bounds.left
            val top = drawable.bounds.top
            val right = drawable.bounds.right
            val bottom = drawable.bounds.bottom

            drawableToBitmap = Bitmap.createBitmap(
                width,
                height,
                config
            )

            // The bounds are saved first because draw() paints into the current bounds, and
            // restoring them leaves the drawable's placement unchanged for its other users.
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(drawableToBitmap))

            drawable.setBounds(left, top, right, bottom)
        }
        return drawableToBitmap
    }
}
