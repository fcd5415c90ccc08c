/*
 * Renders a background texture, then static image sprites and particle sprites, with OpenGL ES 3,
 * drawing only when a frame timer requests a render. The constructor sets up the GLSurfaceView for
 * on-demand drawing and builds a texture cache that loads bitmaps through Fallen3dData. Shaders,
 * the vertex array and the projection matrix are lateinit, so onSurfaceCreated and
 * onSurfaceChanged must run before onDrawFrame. During drawing, each sprite calls back into the
 * renderer to set the fallen shader's position, view and projection uniforms. onStart, onPause and
 * onDestroy drive the frame timer, and onDestroy also frees the cache and sprites.
 */
package ralneRia.parse

import android.opengl.GLES32
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import ralneRia.render.FrameListener
import ralneRia.render.FrameTimer
import ralneRia.render.ShaderProgram2
import ralneRia.render.TextureCache
import ralneRia.render.VertexArrays
import ralneRia.particle.ImageSystem
import ralneRia.particle.Particle
import ralneRia.particle.ParticleSystem2
import ralneRia.compat.Tracker
import ralneRia.util.bindVertexArray
import ralneRia.util.drawElements
import ralneRia.util.useProgram

class Fallen3DRenderer(
    private val glSurfaceView: GLSurfaceView,
    private val data: Fallen3dData,
    private val tracker: Tracker
) : GLSurfaceView.Renderer {

    private lateinit var shaderProgram: ShaderProgram2
    private lateinit var normalShaderProgram: ShaderProgram2
    private lateinit var projectionM: FloatArray
    private lateinit var spreadVerArray: VertexArrays
    /**
     * Wall-clock time of the previous frame in ms, where 0 means there was none, so the next frame
     * gets a delta of 0.
     */
    private var lastFrameTime = 0L
    private val normalVertexSrc =
        "#version 300 es\nlayout (location = 0) in vec3 aPos;\nlayout (location = 1) in vec2 aTexCoord;\nout vec2 TexCoord;\nvoid main() {\n" + " gl_Position = vec4(aPos, 1.0);\n" + " TexCoord = aTexCoord;\n" + "}"
    private val normalFragmentSrc =
        "#version 300 es\nprecision mediump float;\nin vec2 TexCoord;\nuniform sampler2D picTexture;\nout vec4 fragColor;\nvoid main() {\n" + "    fragColor = texture(picTexture, TexCoord);\n" + "}"
    /**
     * Treats fallenPos.xy as normalized device coordinates at depth z. It projects (0,0,-z) to get
     * clip w, scales x and y by that w, and unprojects to a world translation. With the eye at z=1
     * and fallenPos=(0.5,0,5), eye z is -6, so w=6, and clip x=3 maps back to NDC 0.5.
     */
    private val fallenVertexSrc =
        "#version 300 es\nlayout (location = 0) in vec3 aPos;\nlayout (location = 1) in vec2 aTexCoord;\nuniform vec4 fallenPos;\nuniform mat4 view;\nuniform mat4 projection;\nuniform float alpha;\nout vec2 TexCoord;\nout float alpha_frag;\n\nvoid main() {\n" + "    //1 求mvp及其逆矩阵\n" + "    mat4 mvp = projection * view * mat4(1.0);\n" + "    mat4 mvpInverse = inverse(mvp);\n" + "    \n" + "    //2 顺着算出 w 分量值\n" + "    vec4 computeW = vec4(0.0, 0.0, -fallenPos.z, 1.0);\n" + "    vec4 resultW = mvp * computeW;\n" + "    \n" + "    //3 根据 w 算出 fallenPos的最终转化坐标\n" + "    vec4 finalPos = vec4(fallenPos.x * resultW.w, fallenPos.y * resultW.w, resultW.zw);\n" + "    \n" + "    //4 逆运算出model世界坐标\n" + "    vec4 modelPos = mvpInverse * finalPos;\n" + "    \n" + "    //5 转化成model矩阵, OpenGL矩阵使用列主序存储\n" + "    mat4 model = mat4(1.0, 0.0, 0.0, 0.0,\n" + "                      0.0, 1.0, 0.0, 0.0,\n" + "                      0.0, 0.0, 1.0, 0.0,\n" + "                      modelPos.x, modelPos.y, modelPos.z, 1.0);\n" + "                      \n" + " gl_Position = projection * view * model * vec4(aPos, 1.0);\n" + " TexCoord = aTexCoord;\n" + " alpha_frag = alpha;\n" + "}"
    private val fallenFragmentSrc =
        "#version 300 es\nprecision mediump float;\nin vec2 TexCoord;\nin float alpha_frag;\nuniform sampler2D picTexture;\nout vec4 fragColor;\nvoid main() {\n" + "    fragColor = texture(picTexture, TexCoord);\n" + "    fragColor.a *= alpha_frag;\n" + "}"
    private val staticImageSprites = ArrayList<ImageSystem>()
    private val particleSprites = ArrayList<ParticleSystem2>()
    /**
     * Starting at -1 means the first onSurfaceChanged always takes the resize branch for any
     * non-negative size.
     */
    private var viewWidth = -1
    private var viewHeight = -1
    private var aspectRatio = 1.0F
    private val frameScheduler: FrameTimer
    private val viewMatrix: FloatArray
    private val textureCache: TextureCache
    private val spreadCallback: (FloatArray) -> Unit
    private val alphaCallback: (Particle) -> Unit

    init {
        // onFrame only requests a render, so the timer sets the drawing pace. setSwapInterval
        // passes its value straight to setRenderMode.
        val callbackListener: FrameListener = object : FrameListener {
            override fun setSwapInterval(swapInterval: Int) {
                glSurfaceView.setRenderMode(swapInterval)
            }

            override fun onFrame(deltaT: Long) {
                glSurfaceView.requestRender()
            }
        }
        frameScheduler = FrameTimer(30, callbackListener)
        glSurfaceView.setEGLContextClientVersion(3)
        glSurfaceView.setRenderer(this)
        // Set after setRenderer, because GLSurfaceView accepts a render mode only once a renderer
        // is attached.
        glSurfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        val viewMatrix = FloatArray(16)
        Matrix.setIdentityM(viewMatrix, 0)
        // Eye at (0,0,1) looking at the origin, with +Y up.
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f)
        this.viewMatrix = viewMatrix
        // loadBitmap calls the callback synchronously, so result is filled by the time it is read.
        // It stays null for an empty source or when no bitmap loads.
        textureCache = TextureCache { src ->
            val callback = BitmapCallback()
            data.loadBitmap(src, callback)
            callback.result
        }
        // Used by static images: the position becomes fallenPos, and alpha keeps whatever value
        // was last set.
        spreadCallback = { v -> applyFallenParams(v) }
        // Used by particles: each particle's life becomes its alpha before its position is
        // applied.
        alphaCallback = {
            shaderProgram.setUniform1f("alpha", it.life)
            applyFallenParams(it.getPosition())
        }
    }

    /**
     * Needs projectionM, which exists only after onSurfaceChanged, so a sprite draw before that
     * fails.
     */
    private fun applyFallenParams(position: FloatArray) {
        shaderProgram.setUniform4fv("fallenPos", position)
        shaderProgram.setUniformMatrix4("view", viewMatrix)
        shaderProgram.setUniformMatrix4("projection", projectionM)
    }

    companion object {
        // Runs on the GL thread: switches the background source and loads its texture.
        @JvmStatic
        fun loadSource(renderer: Fallen3DRenderer, src: String) {
            renderer.data.bgSrc = src
            // Requesting the texture here loads it on the GL thread ahead of the next onDrawFrame
            // lookup.
            renderer.textureCache.getTexture(renderer.data.bgSrc)
        }
    }

    /**
     * Skips an unchanged source; otherwise it queues the switch so bgSrc and the texture load
     * change on the GL thread.
     */
    fun loadImage(src: String) {
        if (data.bgSrc != src) {
            glSurfaceView.queueEvent { loadSource(this, src) }
        }
    }

    fun onDestroy() {
        tracker.logDebug("Fallen3DRender", "onDestroy")
        // Stops the timer first so no render is requested while the cache and sprites are freed.
        frameScheduler.stop()
        textureCache.dispose()
        com.garberex.appcompat.cardlist.SharedHelpers.disposeAll(staticImageSprites)
        com.garberex.appcompat.cardlist.SharedHelpers.disposeAll(particleSprites)
    }

    fun onPause() {
        tracker.logDebug("Fallen3DRender", "onPause")
        frameScheduler.stop()
    }

    fun onStart() {
        tracker.logDebug("Fallen3DRender", "onStart")
        // Resetting lastFrameTime keeps the first frame after a pause from seeing the whole paused
        // gap, such as 5000 ms, as its delta.
        lastFrameTime = 0L
        frameScheduler.start()
    }

    override fun onDrawFrame(gl: GL10) {
        val thisFrameTime = System.currentTimeMillis()
        // Frames at 1000 ms and 1033 ms give a delta of 33. Right after start or resume the delta
        // is 0.
        val deltaT = if (lastFrameTime == 0L) 0L else thisFrameTime - lastFrameTime
        lastFrameTime = thisFrameTime
        GLES32.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES32.glClear(GLES32.GL_COLOR_BUFFER_BIT or GLES32.GL_DEPTH_BUFFER_BIT)
        spreadVerArray.bind()
        val texture = textureCache.getTexture(data.bgSrc)
        // With no texture the background quad is skipped and the cleared black shows through.
        if (texture != null) {
            normalShaderProgram.release()
            texture.bind()
            drawElements(
                GLES32.GL_TRIANGLES,
                spreadVerArray.getIndices().size,
                GLES32.GL_UNSIGNED_INT,
                0
            )
            useProgram(0)
        }
        bindVertexArray(0)
        shaderProgram.release()
        // Static images draw at full alpha, while particles overwrite alpha for each particle
        // through alphaCallback.
        shaderProgram.setUniform1f("alpha", 1.0f)
        // GL_DEPTH_TEST is on for static images and off for particles, so particles are not
        // depth-rejected and blend in draw order.
        GLES32.glEnable(GLES32.GL_DEPTH_TEST)
        for (imageViewSys in staticImageSprites) {
            imageViewSys.draw(spreadCallback)
        }
        GLES32.glDisable(GLES32.GL_DEPTH_TEST)
        for (psys in particleSprites) {
            psys.draw(deltaT, alphaCallback)
        }
        useProgram(0)
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        // The stepped width and height, not the raw surface size, drive the viewport and
        // projection.
        val nWidth = data.stepWidth(viewWidth = width)
        val nHeight = data.stepHeight(viewHeight = height)
        // Unchanged sizes skip the rebuild, so repeated surface-changed calls at one size cost
        // nothing.
        if (viewWidth != nWidth || viewHeight != nHeight) {
            data.resize(width = nWidth, height = nHeight)
            GLES32.glViewport(0, 0, nWidth, nHeight)
            viewWidth = nWidth
            viewHeight = nHeight
            // For example, 1080x2400 gives a ratio of 0.45.
            aspectRatio = viewWidth.toFloat() / viewHeight.toFloat()
            val projectionM = FloatArray(16)
            Matrix.setIdentityM(projectionM, 0)
            // 45-degree vertical field of view, near plane 0.1, far plane maxD.
            Matrix.perspectiveM(
                projectionM,
                0,
                45.0f,
                aspectRatio,
                0.1f,
                data.maxD.toFloat()
            )
            this.projectionM = projectionM
            tracker.logDebug(
                "Fallen3DRender",
                StringBuilder()
                    .append("sizeChange: width=").append(viewWidth).append(" height=")
                    .append(viewHeight).append(" ratio=")
                    .append(aspectRatio)
                    .toString()
            )
        }
    }

    /**
     * Runs for each new GL context and rebuilds every GL object the frame loop uses.
     */
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        tracker.logDebug("Fallen3DRender", "onSurfaceCreated")
        GLES32.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        // Standard alpha blending.
        GLES32.glEnable(GLES32.GL_BLEND)
        GLES32.glBlendFunc(GLES32.GL_SRC_ALPHA, GLES32.GL_ONE_MINUS_SRC_ALPHA)
        normalShaderProgram = ShaderProgram2(normalVertexSrc, normalFragmentSrc)
        shaderProgram = ShaderProgram2(fallenVertexSrc, fallenFragmentSrc)
        spreadVerArray = VertexArrays()
        textureCache.getTexture(data.bgSrc)
        // Cleared before refilling so each data item gets exactly one sprite per surface.
        staticImageSprites.clear()
        particleSprites.clear()
        for (imageData in data.staticImageList) {
            staticImageSprites.add(ImageSystem(imageData, glSurfaceView))
        }
        for (particleData in data.particleItemList) {
            particleSprites.add(ParticleSystem2(particleData, glSurfaceView))
        }
        tracker.logDebug("Fallen3DRender", "onSurfaceCreated over")
    }
}
