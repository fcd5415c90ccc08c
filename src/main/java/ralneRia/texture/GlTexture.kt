/*
 * Builds a 2D GL texture at construction. It generates an id, binds it, uploads the source, writes
 * the filter and wrap settings, then unbinds. ETC data goes through ETC1Util, and every other
 * source is treated as an ImageData bitmap that may be mipmapped and recycled. dispose frees both
 * the source and the GL texture.
 */
package ralneRia.texture

import android.opengl.ETC1Util
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLUtils
import ralneRia.image.EtcImageData
import ralneRia.image.ImageData
import ralneRia.image.ImageSource
import ralneRia.util.IntArrayPool
import com.oplus.apm.util.Logger

class GlTexture(
    private val source: ImageSource?
) : AbstractTexture(
    GLES20.GL_TEXTURE_2D,
    generateTextureId()
) {

    init {
        bind()
        uploadImageData(source)
        // Force is needed because the cache starts equal to these defaults, so without it the
        // calls would be skipped and GL would keep its own defaults.
        setFilter(minFilter, magFilter, true)
        setWrap(wrapS, wrapT, true)
        GLES20.glBindTexture(target, 0)
    }

    private fun uploadImageData(data: ImageSource?) {
        val etcImageData = data as? EtcImageData
        val isEtcFile = etcImageData?.isEtcFile == true
        Logger.d(TAG, "uploadImageData: isEtcFile = $isEtcFile, isETC1Supported = ${ETC1Util.isETC1Supported()}")

        if (isEtcFile) {
            val etcTexture = etcImageData?.texture
            if (etcImageData != null && etcTexture != null) {
                ETC1Util.loadTexture(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    0,
                    GLES20.GL_RGB,
                    GLES20.GL_UNSIGNED_SHORT_5_6_5,
                    etcTexture
                )
            } else {
                Logger.e(TAG, "uploadImageData: can't consume etc. data = $data")
            }
        } else {
            // Non-ETC input must be an ImageData, so a null or other source throws here.
            val imageData = data as ImageData
            val bitmap = imageData.bitmap
            val recyclable = imageData.isRecyclable
            // An alignment of 1 lets rows of any byte width upload without padding.
            GLES30.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            if (imageData.isMipmap) {
                GLES30.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
            }
            // The bitmap is recycled only after texImage2D has copied its pixels to GL.
            if (recyclable && bitmap != null) {
                bitmap.recycle()
            }
        }
    }

    override fun dispose() {
        source?.dispose()
        release()
    }

    override fun toString(): String {
        val imageSource = source
        return if (imageSource is EtcImageData) {
            imageSource.toString()
        } else super.toString()
    }

    companion object {
        private const val TAG = "GLTexture"
    }
}

/**
 * If GL cannot create a texture, this logs the failure and returns 0, and the constructor still
 * goes on with that id.
 */
private fun generateTextureId(): Int {
    val texture = IntArrayPool.obtain()
    GLES30.glGenTextures(1, texture, 0)
    if (texture[0] == 0) {
        Logger.e("GLTool", "Generate Texture failed!")
    }
    IntArrayPool.recycle(texture)
    return texture[0]
}
