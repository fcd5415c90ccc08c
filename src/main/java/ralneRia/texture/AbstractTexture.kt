/*
 * Wraps one GL texture id and its target, handling binding, deletion, and cached filter and wrap
 * settings. setFilter and setWrap compare against the cached values to skip glTexParameteri calls
 * that would change nothing, and the force flag bypasses that check. glTexParameteri acts on
 * whatever texture is bound to the target, so this texture must be bound first, as GlTexture's
 * init does.
 */
package ralneRia.texture

import android.opengl.GLES30
import ralneRia.render.TextureParams
import ralneRia.gl.Disposable
import ralneRia.util.IntArrayPool

/**
 * 负责封装GL纹理的配置和释放
  */
abstract class AbstractTexture(
    val target: Int,
    private var textureId: Int
) : Disposable {

    /**
     * Filter and wrap values are this library's own codes, which TextureParams turns into GL
     * enums, and passing 0 to a setter leaves that value unchanged.
     */
    protected var minFilter = 1
        private set
    protected var magFilter = 1
        private set
    protected var wrapS = 2
        private set
    protected var wrapT = 2
        private set

    fun bind() {
        GLES30.glBindTexture(target, textureId)
    }

    protected fun release() {
        if (textureId != 0) {
            val textures = IntArrayPool.obtain()
            textures[0] = textureId
            GLES30.glDeleteTextures(1, textures, 0)
            IntArrayPool.recycle(textures)
            // Zeroing the id turns any later release into a no-op.
            textureId = 0
        }
    }

    fun setFilter(minFilter: Int, magFilter: Int, force: Boolean) {
        if (minFilter != 0 && (force || this.minFilter != minFilter)) {
            GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_MIN_FILTER, TextureParams.toGlFilter(minFilter))
            this.minFilter = minFilter
        }
        if (magFilter != 0 && (force || this.magFilter != magFilter)) {
            GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_MAG_FILTER, TextureParams.toGlFilter(magFilter))
            this.magFilter = magFilter
        }
    }

    fun setWrap(wrapS: Int, wrapT: Int, force: Boolean) {
        if (wrapS != 0 && (force || this.wrapS != wrapS)) {
            GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_WRAP_S, TextureParams.toGlWrap(wrapS))
            this.wrapS = wrapS
        }
        if (wrapT != 0 && (force || this.wrapT != wrapT)) {
            GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_WRAP_T, TextureParams.toGlWrap(wrapT))
            this.wrapT = wrapT
        }
    }
}
