/*
 * Builds a textured quad for GLES32: a vertex buffer of four interleaved vertices, an element
 * buffer of six indices forming two triangles, and a vertex array object that records both buffers
 * and the attribute layout. All GL work happens in the constructor, so it needs a current context.
 * Afterwards bind makes the VAO current for drawing getIndices().size elements, and delete frees
 * all three GL objects. When w and h differ, the quad shrinks along the shorter side so it keeps
 * the w:h aspect inside clip space.
 */
package ralneRia.render

import android.opengl.GLES32
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import ralneRia.util.bindBuffer
import ralneRia.util.bindVertexArray
import ralneRia.compat.Logger2

class VertexArrays {

    private val vertices: FloatArray
    /**
     * The triangles are 0-1-2 (top right, bottom right, bottom left) and 0-2-3 (top right, bottom
     * left, top left).
     */
    private val indices = intArrayOf(0, 1, 2, 0, 2, 3)
    /**
     * Each id is held in a direct IntBuffer. get() advances its position, so every reader rewinds
     * to 0 first.
     */
    private val vertexArrayId: IntBuffer
    private val vertexBufferId: IntBuffer
    private val indexBufferId: IntBuffer

    constructor(w: Int = 0, h: Int = 0) {
        // Each vertex has five floats: x, y, z clip position followed by u, v texture coordinates,
        // with v = 0 at the top.
        var vertices = floatArrayOf(
            1f, 1f, 0.0f,   // Top right
            1f, 0f,   // Top right
            1f, -1f, 0.0f,   // Bottom right
            1f, 1f,   // Bottom right
            -1f, -1f, 0.0f,   // Bottom left
            0f, 1f,   // Bottom left
            -1f, 1f, 0.0f,   // Top Left
            0f, 0f,   // Top Left
        )

        // Zero sizes and square sizes keep the full -1..1 quad.
        if (w == 0 || h == 0 || w == h) {
            Logger2.getInstance().debug("VertexArrays", "genInterleavedDatas use default! w=" + w + ", h=" + h)
        } else {
            var ratioX = 1f
            var ratioY = 1f
            // Example: w=200 and h=100 give ratioY 0.5, so the quad spans x -1..1 and y -0.5..0.5.
            if (w > h) {
                ratioY = h.toFloat() / w
            } else {
                ratioX = w.toFloat() / h
            }

            Logger2.getInstance().debug("VertexArrays", "genInterleavedDatas: w=" + w + ", h=" + h + ", ratioX=" + ratioX + ", ratioY=" + ratioY)

            vertices = floatArrayOf(
                ratioX, ratioY, 0.0f,    // Top right
                1f, 0f,   // Top right
                ratioX, -ratioY, 0.0f,   // Bottom right
                1f, 1f,   // Bottom right
                -ratioX, -ratioY, 0.0f,  // Bottom left
                0f, 1f,   // Bottom left
                -ratioX, ratioY, 0.0f,   // Top Left
                0f, 0f,   // Top Left
            )
        }

        this.vertices = vertices

        val vboIds = ByteBuffer
            .allocateDirect(1 * 4)
            .order(ByteOrder.nativeOrder())
            .asIntBuffer()
        val verticesBuffer = ByteBuffer
            .allocateDirect(this.vertices.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        verticesBuffer.put(vertices)   // {point1, point2, point3, point4}
        // Rewind so glBufferData reads from the first float.
        verticesBuffer.position(0)

        GLES32.glGenBuffers(1, vboIds)
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
        bindBuffer(GLES32.GL_ARRAY_BUFFER, vboIds.get())
        GLES32.glBufferData(
            GLES32.GL_ARRAY_BUFFER,
            vertices.size * 4,
            verticesBuffer,
            GLES32.GL_STATIC_DRAW
        )
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)

        val indicesBufferIds = ByteBuffer
            .allocateDirect(1 * 4)
            .order(ByteOrder.nativeOrder())
            .asIntBuffer()

        val indicesBuffer = ByteBuffer
            .allocateDirect(indices.size * 4)
            .order(ByteOrder.nativeOrder())
            .asIntBuffer()
        indicesBuffer.put(indices)  // {0,1,2,0,2,3}
        indicesBuffer.position(0)

        GLES32.glGenBuffers(1, indicesBufferIds)
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
        bindBuffer(GLES32.GL_ELEMENT_ARRAY_BUFFER, indicesBufferIds.get())
        GLES32.glBufferData(
            GLES32.GL_ELEMENT_ARRAY_BUFFER,
            indices.size * 4,
            indicesBuffer,
            GLES32.GL_STATIC_DRAW
        )
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)

        val vaoIds = ByteBuffer
            .allocateDirect(1 * 4)
            .order(ByteOrder.nativeOrder())
            .asIntBuffer()
        vaoIds.position(0)

        GLES32.glGenVertexArrays(1, vaoIds)
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
        // vao bind(gen and bind)
        bindVertexArray(vaoIds.get())
        vertexArrayId = vaoIds
        vertexBufferId = vboIds
        indexBufferId = indicesBufferIds
        // vbo
        vboIds.position(0)
        bindBuffer(GLES32.GL_ARRAY_BUFFER, vboIds.get())
        // index 0
        GLES32.glEnableVertexAttribArray(0)
        // Attribute 0 holds three position floats; the stride is 20 bytes (5 floats of 4 bytes
        // each).
        GLES32.glVertexAttribPointer(
            0,
            3,
            GLES32.GL_FLOAT,
            false,
            20,
            0
        )
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
        // index 1
        GLES32.glEnableVertexAttribArray(1)
        // Attribute 1 holds two texture floats starting 12 bytes (3 floats) into each vertex.
        GLES32.glVertexAttribPointer(
            1,
            2,
            GLES32.GL_FLOAT,
            false,
            20,
            12
        )
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
        // bind the element buffer while the vao is bound, then unbind the vao
        indicesBufferIds.position(0)
        bindBuffer(GLES32.GL_ELEMENT_ARRAY_BUFFER, indicesBufferIds.get())
        bindVertexArray(0)
    }

    fun bind() {
        // Rewind on every call, since each get() advances the position.
        vertexArrayId.position(0)
        bindVertexArray(vertexArrayId.get())
    }

    fun delete() {
        // The delete calls read ids from the buffer's current position, so each buffer is rewound
        // first.
        vertexArrayId.position(0)
        GLES32.glDeleteVertexArrays(1, vertexArrayId)
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
        vertexBufferId.position(0)
        GLES32.glDeleteBuffers(1, vertexBufferId)
        indexBufferId.position(0)
        GLES32.glDeleteBuffers(1, indexBufferId)
        com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(Unit, null, 1)
    }

    /**
     * Returns the internal array itself; changing it does not change the element buffer already
     * uploaded to GL.
     */
    fun getIndices(): IntArray {
        return indices
    }
}
