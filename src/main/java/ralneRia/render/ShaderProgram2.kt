/*
 * Builds a linked GLES32 program from vertex and fragment source and caches name-to-location maps
 * of its active attributes and uniforms. The constructor compiles both shaders with the shared
 * helper and links them. On link failure it logs the info log and leaves programId at 0 with empty
 * maps. Each setter looks its uniform up by name and returns without any GL call when the name is
 * absent, so uniforms the linker dropped and misspelled names are ignored. Like every glUniform
 * call, the setters act on the program currently in use, so the caller must make this program
 * current first.
 */
package ralneRia.render

import android.opengl.GLES32
import android.util.Log
import java.nio.FloatBuffer
import ralneRia.util.useProgram
import ralneRia.compat.Logger2

class ShaderProgram2(vertexSource: String, fragmentSource: String) {
    private val programId: Int
    private val attributes: MutableMap<String, Int>         // Shader Attributes
    private val uniforms: MutableMap<String, Int>

    init {
        val vertexShader = com.garberex.appcompat.cardlist.SharedHelpers.compileShader(GLES32.GL_VERTEX_SHADER, vertexSource)
        val fragmentShader = com.garberex.appcompat.cardlist.SharedHelpers.compileShader(GLES32.GL_FRAGMENT_SHADER, fragmentSource)
        var program = GLES32.glCreateProgram()
        if (program != 0) {
            GLES32.glAttachShader(program, vertexShader)
            com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
            GLES32.glAttachShader(program, fragmentShader)
            com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
            GLES32.glLinkProgram(program)
            com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
            val linkStatus = IntArray(1)
            GLES32.glGetProgramiv(program, GLES32.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] == 0) {
                val infoLog = GLES32.glGetProgramInfoLog(program)
                Logger2.getInstance().error("GLTools", "compileShader: $infoLog")
                GLES32.glDeleteProgram(program)
                program = 0
            }
        }
        // GL only flags shaders for deletion while they are still attached, so deleting them here
        // does not affect the linked program.
        GLES32.glDeleteShader(vertexShader)
        GLES32.glDeleteShader(fragmentShader)
        programId = program
        attributes = mutableMapOf()
        uniforms = mutableMapOf()
        if (programId == 0) {
            useProgram(0)
        } else {
            val arrSize = IntArray(1)
            val arrType = IntArray(1)
            GLES32.glGetProgramiv(programId, GLES32.GL_ACTIVE_ATTRIBUTES, arrSize, 0)

            // The range is fixed when the loop starts, so reusing arrSize[0] below as an output
            // does not change the iteration count.
            for (i in 0 until arrSize[0]) {
                // Reset the outputs before each query; glGetActiveAttrib writes the element count
                // and GL type into them.
                arrSize[0] = 1
                arrType[0] = 0
                val name = GLES32.glGetActiveAttrib(programId, i, arrSize, 0, arrType, 0)
                var location = GLES32.glGetAttribLocation(programId, name)
                attributes[name] = location
            }

            Log.d("ShaderProgram", "collectShaderAttributes: attributesData=$attributes")

            arrSize[0] = 0
            arrType[0] = 0
            // Load Uniforms
            GLES32.glGetProgramiv(programId, GLES32.GL_ACTIVE_UNIFORMS, arrSize, 0)
            // Same pattern as the attribute loop: the count is read once, then arrSize and arrType
            // serve as per-uniform outputs.
            for (i in 0 until arrSize[0]) {
                arrSize[0] = 1
                arrType[0] = 0
                val name = GLES32.glGetActiveUniform(programId, i, arrSize, 0, arrType, 0)
                val location = GLES32.glGetUniformLocation(programId, name)

                uniforms[name] = location
            }
            Log.d("ShaderProgram", "collectShaderUniforms: uniformsData=$uniforms")
        }
    }

    fun setUniform4fv(name: String, array: FloatArray) {
        val location = uniforms[name] ?: return
        // Count 1 uploads a single vec4 taken from array[0..3].
        GLES32.glUniform4fv(location, 1, array, 0)
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
    }

    fun setUniform1f(name: String, value: Float) {
        val location = uniforms[name] ?: return
        GLES32.glUniform1f(location, value)
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
    }

    fun setUniformMatrix4(name: String, arrayValue: FloatArray) {
        val location = uniforms[name] ?: return
        // With transpose false, arrayValue must hold 16 floats in column-major order.
        GLES32.glUniformMatrix4fv(location, 1, false, FloatBuffer.wrap(arrayValue))
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
    }

    fun release() {
        useProgram(programId)
    }
}
