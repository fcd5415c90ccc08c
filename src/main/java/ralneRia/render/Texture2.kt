/*
 * Uploads a Bitmap as a GL 2D texture on unit 0 with repeat wrapping, trilinear mipmap filtering
 * and generated mipmaps, optionally recycling the bitmap afterwards. bind activates that unit and
 * binds the texture, and delete frees it. Both do nothing if texture generation failed and the id
 * stayed 0.
 */
package ralneRia.render

import android.graphics.Bitmap
import android.opengl.GLES32
import android.opengl.GLUtils
import android.util.Log

public class Texture2(
    bitmap: Bitmap,
    recycleBitmap: Boolean
) {

    private var textureUnit = 0
    /**
     * Width and height are read before the textureId initializer runs, because initializers run in
     * declaration order and that initializer may recycle the bitmap.
     */
    public val width = bitmap.width
    public val height = bitmap.height
    private val textureId: Int = run {
        var result = 0
        val bufferObjectNames = IntArray(1)
        GLES32.glGenTextures(1, bufferObjectNames, 0)
        if (bufferObjectNames[0] == 0) {
            Log.e("Texture", "Could not generate a new OpenGL textureId object.")
        } else {
            result = bufferObjectNames[0]
            // This texture stays bound on unit 0 after construction.
            GLES32.glActiveTexture(GLES32.GL_TEXTURE0 + textureUnit)
            GLES32.glBindTexture(GLES32.GL_TEXTURE_2D, result)
            GLES32.glTexParameterf(GLES32.GL_TEXTURE_2D, GLES32.GL_TEXTURE_WRAP_S, GLES32.GL_REPEAT.toFloat())
            GLES32.glTexParameterf(GLES32.GL_TEXTURE_2D, GLES32.GL_TEXTURE_WRAP_T, GLES32.GL_REPEAT.toFloat())
            GLES32.glTexParameteri(
                GLES32.GL_TEXTURE_2D,
                GLES32.GL_TEXTURE_MIN_FILTER,
                GLES32.GL_LINEAR_MIPMAP_LINEAR
            )
            GLES32.glTexParameteri(GLES32.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MAG_FILTER, GLES32.GL_LINEAR)
            GLUtils.texImage2D(GLES32.GL_TEXTURE_2D, 0, bitmap, 0)
            // Mipmaps are required because the min filter samples them; without them the texture
            // would be incomplete.
            GLES32.glGenerateMipmap(GLES32.GL_TEXTURE_2D)

            // The bitmap is recycled only after a successful upload; on failure it is left
            // untouched.
            if (recycleBitmap) {
                bitmap.recycle()
            }
        }
        result
    }

    public fun bind() {
        if (textureId == 0) {
            return
        }
        GLES32.glActiveTexture(GLES32.GL_TEXTURE0 + textureUnit)
        GLES32.glBindTexture(GLES32.GL_TEXTURE_2D, textureId)
    }

    public fun delete() {
        if (textureId == 0) {
            return
        }

        val textures = intArrayOf(textureId)
        GLES32.glDeleteTextures(1, textures, 0)
    }
}
