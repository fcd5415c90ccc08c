/*
 * Receives a bitmap through a callback and keeps it as a Texture2, or null when no bitmap arrives.
 */
package ralneRia.parse

import android.graphics.Bitmap
import ralneRia.render.Texture2

internal class BitmapCallback(
    var result: Texture2? = null
) : (Bitmap?) -> Unit {

    override fun invoke(bitmap: Bitmap?) {
        result = if (bitmap != null) Texture2(bitmap, false) else null
    }
}
