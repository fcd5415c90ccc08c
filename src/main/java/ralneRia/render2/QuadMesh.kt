/*
 * Builds a textured rectangle in one interleaved vertex buffer and draws it as a triangle strip.
 * Callers bind their shader's position and texture attribute handles with bindAttributes before
 * draw, and dispose frees the buffer.
 */
package ralneRia.render2

import android.opengl.GLES20
import android.opengl.GLES30
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ralneRia.gl.Disposable
import ralneRia.math.RenderContext
import ralneRia.math.TextureOffset
import ralneRia.vertex.VertexBuffer

open class QuadMesh(flipY: Boolean,
                    width: Float,
                    height: Float,
                    vertexOffset: RenderContext,
                    textureOffset: TextureOffset) : Disposable {

    private val mesh: VertexBuffer

    init {
        // Four vertices as a triangle strip, each laid out as x, y, z, u, v.
        val vertices: FloatArray
        // flipY puts v = 0 on the top edge instead of v = 1; for width 2, height 1 and a zero
        // offset the corners sit at x = ±1, y = ±0.5.
        if (flipY) {
            vertices = floatArrayOf(-width / 2f + vertexOffset.x(), height / 2f + vertexOffset.y(), vertexOffset.z(), 0f, 0f, width / 2f + vertexOffset.x(), height / 2f + vertexOffset.y(), vertexOffset.z(), 1f, 0f, -width / 2f + vertexOffset.x(), -height / 2f + vertexOffset.y(), vertexOffset.z(), 0f, 1f, width / 2f + vertexOffset.x(), -height / 2f + vertexOffset.y(), vertexOffset.z(), 1f, 1f)
        } else {
            vertices = floatArrayOf(-width / 2f + vertexOffset.x(), height / 2f + vertexOffset.y(), vertexOffset.z(), 0f, 1f, width / 2f + vertexOffset.x(), height / 2f + vertexOffset.y(), vertexOffset.z(), 1f, 1f, -width / 2f + vertexOffset.x(), -height / 2f + vertexOffset.y(), vertexOffset.z(), 0f, 0f, width / 2f + vertexOffset.x(), -height / 2f + vertexOffset.y(), vertexOffset.z(), 1f, 0f)
        }
        // Twenty floats at 4 bytes each need 80 direct bytes in native order, and position(0)
        // rewinds after the put so reading starts at the first vertex.
        val buffer: Buffer = ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer().put(vertices).position(0)
        mesh = VertexBuffer(vertices.size, buffer)
    }

    fun bindAttributes(posHandle: Int, texHandle: Int) {
        // A handle of -1 skips that attribute; the numbers follow the x, y, z, u, v layout of a
        // five-float vertex.
        if (posHandle != -1) {
            this.mesh.enableAttribute(
                    posHandle,
                    3,
                    0,
                    5
            )
        }
        if (texHandle != -1) {
            this.mesh.enableAttribute(
                    texHandle,
                    2,
                    3,
                    5
            )
        }
    }

    open fun draw() {
        this.mesh.bind()
        // Four vertices give the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // Clears any vertex array binding after drawing, so later attribute setup cannot change
        // it.
        GLES30.glBindVertexArray(0)
    }

    override fun dispose() {
        this.mesh.dispose()
    }

}
