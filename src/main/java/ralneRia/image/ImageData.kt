/*
 * Bitmap image source whose flags tell GlTexture whether to mipmap, and whether to recycle after
 * upload.
 */
package ralneRia.image

import android.graphics.Bitmap

internal class ImageData(
    val bitmap: Bitmap,
    val isMipmap: Boolean,
    val isRecyclable: Boolean
) : ImageSource {

    override fun dispose() {
        // nop
    }
}
