/*
 * Wraps a linked GL program, reading the locations of its active attributes and uniforms once at
 * construction into two maps keyed by name. Setters look a uniform up by name and do nothing when
 * the program lacks it, and attribute lookups give -1 for unknown names. A program id of -1 is
 * deleted at once instead of queried. use must come before the setters, since the glUniform calls
 * act on the current program, and every GL call needs a current GL context on the calling thread.
 */
package ralneRia.shader

import android.opengl.GLES20
import java.util.HashMap
import ralneRia.gl.Disposable
import ralneRia.compat.Logger2
import ralneRia.util.TextBuilder

open class ShaderProgram2(private val programId: Int) : Disposable {

    private val attributes: HashMap<String, Int> = HashMap()

    private val uniforms: HashMap<String, Int> = HashMap()

    /**
     * Final because init calls it, so no subclass override can run before the subclass is set up.
     */
    final override fun dispose() {
        GLES20.glUseProgram(0)
        GLES20.glDeleteProgram(this.programId)
    }

    fun use() {
        GLES20.glUseProgram(this.programId)
    }

    fun setMatrix(name: String, matrix: FloatArray) {
        val location: Int? = this.uniforms[name]
        if (location != null) {
            // The count is the array length divided by 16, so a 32-float array uploads two 4x4
            // matrices.
            GLES20.glUniformMatrix4fv(location, matrix.size / 16, false, matrix, 0)
        }
    }

    fun setVec2(name: String, x: Float, y: Float) {
        val location: Int? = this.uniforms[name]
        if (location != null) {
            GLES20.glUniform2f(location, x, y)
        }
    }

    fun setFloat(name: String, value: Float) {
        val location: Int? = this.uniforms[name]
        if (location != null) {
            GLES20.glUniform1f(location, value)
        }
    }

    fun setInt(name: String, value: Int) {
        val location: Int? = this.uniforms[name]
        if (location != null) {
            GLES20.glUniform1i(location, value)
        }
    }

    fun getAttributeLocation(name: String): Int {
        return this.attributes.getOrDefault(name, -1)
    }

    private fun fetchAttributes() {
        val size: IntArray = IntArray(1)
        val type: IntArray = IntArray(1)
        GLES20.glGetProgramiv(this.programId, GLES20.GL_ACTIVE_ATTRIBUTES, size, 0)
        val count: Int = size[0]
        var index: Int = 0
        while (index < count) {
            // size and type are reused as output slots for each query, so they are reset before
            // every call.
            size[0] = 1
            type[0] = 0
            val attributeName: String = GLES20.glGetActiveAttrib(this.programId, index, size, 0, type, 0)
            this.attributes[attributeName] = GLES20.glGetAttribLocation(
                    this.programId,
                    attributeName)
            index++
        }
        if (Logger2.debugEnabled) {
            Logger2.getInstance().debug("ShaderProgram", TextBuilder.start("fetchAttributes: ").append(this.attributes).toString())
        }
    }

    private fun fetchUniforms() {
        val size: IntArray = IntArray(1)
        val type: IntArray = IntArray(1)
        GLES20.glGetProgramiv(this.programId, GLES20.GL_ACTIVE_UNIFORMS, size, 0)
        val count: Int = size[0]
        var index: Int = 0
        while (index < count) {
            size[0] = 1
            type[0] = 0
            val uniformName: String = GLES20.glGetActiveUniform(this.programId, index, size, 0, type, 0)
            this.uniforms[uniformName] = GLES20.glGetUniformLocation(
                    this.programId,
                    uniformName)
            index++
        }
        if (Logger2.debugEnabled) {
            Logger2.getInstance().debug("ShaderProgram", TextBuilder.start("fetchUniforms: ").append(this.uniforms).toString())
        }
    }

    /**
     * Kept after the map declarations because Kotlin runs initializers in textual order; moving it
     * above them would run the fetches on null maps.
     */
    init {
        if (this.programId == -1) {
            dispose()
        } else {
            fetchAttributes()
            fetchUniforms()
        }
    }

}
