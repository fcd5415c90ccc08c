/*
 * Draws one static image for a StaticImageData and applies runtime changes to it. The constructor
 * registers the instance as the data's event dispatcher, so events 11 to 14 (src, x, y, depth)
 * reach onEvent, which queues each change onto the GLSurfaceView's render thread through the
 * companion setters. Each draw looks up the texture for the current src, binds it with the vertex
 * arrays, passes position and depth to the caller, then issues one indexed draw.
 */
package ralneRia.particle

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import ralneRia.gl.Disposable
import ralneRia.function.Function1
import ralneRia.parse.EventDispatcher
import ralneRia.parse.StaticImageData
import ralneRia.render.Texture2
import ralneRia.render.TextureCache
import ralneRia.render.VertexArrays
import ralneRia.util.bindVertexArray
import ralneRia.util.drawElements

class ImageSystem(
    private val imageData: StaticImageData,
    private val glView: GLSurfaceView
) : Disposable, EventDispatcher {
    private val loader: TextureCache;
    private var bounds: VertexArrays;

    init {
        this.imageData.values = this;
        // The loader lambda returns whatever the loadBitmap callback stored before loadBitmap
        // returned, so a bitmap delivered later, or a null bitmap, yields null.
        this.loader = TextureCache { src: String ->
            var texture: Texture2? = null
            getImageData(this).parent.loadBitmap(src) {
                texture = if (it == null) null else Texture2(it, false)
            }

            texture
        }

        val texture: Texture2? = this.loader.getTexture(this.imageData.src)
        // The quad is sized once from the initial texture's width and height, or uses the
        // no-argument VertexArrays without one. A later source change does not resize it.
        this.bounds =
            if (texture == null) VertexArrays() else VertexArrays(texture.width, texture.height);

    }

    companion object {
        private fun getImageData(receiver: ImageSystem): StaticImageData {
            return receiver.imageData;
        }

        @JvmStatic
        fun setSource(receiver: ImageSystem, source: String) {
            receiver.imageData.src = source;
            // The texture is requested right away and the result discarded; draw fetches it again
            // by src.
            receiver.loader.getTexture(receiver.imageData.src)
        }

        private fun setDepth(receiver: ImageSystem, value: Float) {
            // Truncates toward zero: 50.9 becomes 50, -1.5 becomes -1.
            receiver.imageData.depth = value.toInt();
        }

        private fun setOffsetX(receiver: ImageSystem, value: Float) {
            receiver.imageData.posX = value;
        }

        private fun setOffsetY(receiver: ImageSystem, value: Float) {
            receiver.imageData.posY = value;
        }

    }

    override fun dispose() {
        this.loader.dispose();
        this.bounds.delete()
    }

    fun draw(consumeStaticImage: Function1<FloatArray, Unit>) {
        val texture: Texture2? = this.loader.getTexture(this.imageData.src)
        // With no texture for the current src, nothing is bound or drawn this frame.
        if (texture != null) {
            texture.bind()
            this.bounds.bind()

            // The caller gets [posX, posY, resolvedDepth, 1] while the texture and vertex arrays
            // are bound, just before the draw.
            consumeStaticImage.invoke(
                floatArrayOf(
                    this.imageData.posX,
                    this.imageData.posY,
                    this.imageData.resolvedDepth.toFloat(),
                    1.0f
                )
            )

            drawElements(
                GLES20.GL_TRIANGLES,
                this.bounds.getIndices().size,
                GLES20.GL_UNSIGNED_INT,
                0
            );
            bindVertexArray(0);
        }
    }


    override fun onEvent(msg: Int, vararg args: Any?) {
        when (msg) {
            // src
            11 -> {
                val value: String = (args[0] as? String) ?: return
                // An unchanged src is ignored, so no work is queued.
                if (this.imageData.src == value) {
                    return
                }
                // The src write and the texture request run later on the render thread through
                // queueEvent. Arguments that are not Strings end handling here, as do non-Float
                // arguments in the other cases.
                this.glView.queueEvent { setSource(this, value) }
            }

            // x
            12 -> {
                val value: Float = (args[0] as? Float) ?: return
                this.glView.queueEvent { setOffsetX(this, value) }
            }

            // y
            13 -> {
                val value: Float = (args[0] as? Float) ?: return
                this.glView.queueEvent { setOffsetY(this, value) }
            }

            // depth
            14 -> {
                val value: Float = (args[0] as? Float) ?: return
                this.glView.queueEvent {
                    setDepth(
                        this,
                        value
                    )
                }
            }
        }
    }
}
