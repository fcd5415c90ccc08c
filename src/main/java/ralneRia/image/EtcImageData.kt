/*
 * Image source for ETC1 data, which GlTexture reads through its flag and texture.
 */
package ralneRia.image

import android.opengl.ETC1Util

class EtcImageData: ImageSource {
    override fun dispose() {
    }

    val isEtcFile: Boolean = false
    val texture: ETC1Util.ETC1Texture? = null
}
