package ralneRia.render

import android.opengl.GLES20

/**
 * Maps the texture settings kept by AbstractTexture to GL values. 0 means "leave as is" and is never
 * mapped. Filters: 1 linear (the default), 2 nearest, then the mipmap filters 3 linear/linear,
 * 4 linear/nearest, 5 nearest/linear, 6 nearest/nearest. Wraps: 1 repeat, 2 clamp to edge (the
 * default, which non-power-of-two layer bitmaps need), 3 mirrored repeat.
 */
object TextureParams {

    @JvmStatic
    fun toGlFilter(filter: Int): Int {
        return when (filter) {
            2 -> GLES20.GL_NEAREST
            3 -> GLES20.GL_LINEAR_MIPMAP_LINEAR
            4 -> GLES20.GL_LINEAR_MIPMAP_NEAREST
            5 -> GLES20.GL_NEAREST_MIPMAP_LINEAR
            6 -> GLES20.GL_NEAREST_MIPMAP_NEAREST
            else -> GLES20.GL_LINEAR
        }
    }

    @JvmStatic
    fun toGlWrap(wrap: Int): Int {
        return when (wrap) {
            1 -> GLES20.GL_REPEAT
            3 -> GLES20.GL_MIRRORED_REPEAT
            else -> GLES20.GL_CLAMP_TO_EDGE
        }
    }
}
