package ralneRia.vertex

import android.opengl.GLES20
import android.opengl.GLES30
import java.nio.Buffer
import ralneRia.gl.Disposable

/**
 * A vertex buffer of [size] floats with its own vertex array object. Attribute offsets and strides
 * are given in floats. Needs a current GL context.
 */
class VertexBuffer(size: Int, data: Buffer) : Disposable {

    private val ids = IntArray(2)

    init {
        GLES30.glGenVertexArrays(1, ids, 0)
        GLES20.glGenBuffers(1, ids, 1)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[1])
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size * 4, data, GLES20.GL_STATIC_DRAW)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    /**
     * Records the attribute in the vertex array: [count] floats at [offset], [stride] floats per
     * vertex.
     */
    fun enableAttribute(handle: Int, count: Int, offset: Int, stride: Int) {
        GLES30.glBindVertexArray(ids[0])
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[1])
        GLES20.glEnableVertexAttribArray(handle)
        GLES20.glVertexAttribPointer(handle, count, GLES20.GL_FLOAT, false, stride * 4, offset * 4)
        GLES30.glBindVertexArray(0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    fun bind() {
        GLES30.glBindVertexArray(ids[0])
    }

    override fun dispose() {
        if (ids[0] != 0) {
            GLES30.glDeleteVertexArrays(1, ids, 0)
            ids[0] = 0
        }
        if (ids[1] != 0) {
            GLES20.glDeleteBuffers(1, ids, 1)
            ids[1] = 0
        }
    }
}
