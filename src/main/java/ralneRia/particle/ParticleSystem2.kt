/*
 * Draws and simulates a fixed pool of particles for one ParticleItemData. The constructor
 * registers the instance as the data's event dispatcher, loads the texture through the parent,
 * sizes the vertex arrays from it and fills the pool. Each draw call first renders the live
 * particles, then updates them and resets a limited number of dead ones. Events 21 and 22 move the
 * convergence point on the render thread and re-aim every particle.
 */
package ralneRia.particle

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import ralneRia.gl.Disposable
import ralneRia.function.Function1
import ralneRia.parse.EventDispatcher
import ralneRia.parse.ParticleItemData
import ralneRia.render.Texture2
import ralneRia.render.VertexArrays
import ralneRia.util.bindVertexArray
import ralneRia.util.drawElements

/**
 * Particle system renderer for a single [ParticleItemData] instance.
 *
 * Responsibilities:
 * - loading the particle texture (from parent data)
 * - allocating the vertex arrays sized to the texture
 * - creating particle pool and respawning dead particles
 * - letting the caller apply per-particle values via a callback before each indexed draw
 */
class ParticleSystem2(
    private val particleData: ParticleItemData,
    private val glView: GLSurfaceView
) : Disposable, EventDispatcher {

    private var texture: Texture2? = null
    private val bounds: VertexArrays;
    private val particles: MutableList<Particle>;

    init {
        this.particleData.values = this
        // The bounds below read the texture right after this call, so a bitmap delivered later
        // leaves the default-sized VertexArrays.
        this.particleData.parent.loadBitmap(this.particleData.source) { bitmap ->
            this.texture =
                if (bitmap == null) null else Texture2(bitmap, false)
        }

        val texture: Texture2? = this.texture
        this.bounds = if (texture == null) VertexArrays() else VertexArrays(
                texture.width,
                texture.height
            )
        val list: MutableList<Particle> =
            ArrayList<Particle>(particleData.maxCount)
        // Only the first respawnCount particles start alive; the rest keep life 0 until draw
        // resets them. Example: maxCount 10 and respawnCount 3 give 3 live and 7 dead particles.
        for (i: Int in 0..<particleData.maxCount) {
            val particle: Particle = Particle(particleData)
            if (i < particleData.respawnCount) {
                particle.reset()
            }
            list.add(particle)
        }

        this.particles = list;
    }

    companion object {
        private fun setEmitterX(receiver: ParticleSystem2, value: Float) {
            // The config is updated first because updateHorizontal reads the new offsetX from it
            // and recomputes each particle's direction from its own startX.
            receiver.particleData.applyConvergenceX(value)
            for (particle: Particle in receiver.particles) {
                particle.updateHorizontal();
            }
        }

        private fun setEmitterY(receiver: ParticleSystem2, value: Float) {
            receiver.particleData.applyConvergenceY(value)
            for (particle: Particle in receiver.particles) {
                particle.updateVertical();
            }
        }
    }

    override fun dispose() {
        this.texture?.delete()
        this.bounds.delete();
    }

    fun draw(time: Long, consumeParticle: Function1<Particle, Unit>) {
        val texture: Texture2? = this.texture
        // Without a texture, particles are neither drawn nor updated.
        if (texture != null) {
            texture.bind()
            this.bounds.bind()

            for (item: Particle in this.particles) {
                if (!item.isAlive()) {
                    continue;
                }
                // The callback runs once per live particle while the texture and vertex arrays are
                // bound, right before that particle's draw.
                consumeParticle.invoke(item);

                drawElements(
                    GLES20.GL_TRIANGLES,
                    this.bounds.getIndices().size,
                    GLES20.GL_UNSIGNED_INT,
                    0
                );
            }

            // This caps resets per call. With respawnCount 2 and five dead particles, only the
            // first two in list order come back this frame.
            var respawn: Int = this.particleData.respawnCount

            /**
             * 更新每个粒子状态并在需要时重建.
             *
             * Update the attribute of the particles and rebuild the particles.
             */
            for (item: Particle in this.particles) {
                if (item.isAlive()) {
                    // time is used as the elapsed delta. Updates follow drawing, so each frame
                    // shows the state left by the previous call, and reset particles wait until
                    // the next one.
                    item.update(time)
                } else {
                    if (respawn == 0) {
                        continue;
                    }

                    item.reset()
                    --respawn
                }
            }

            bindVertexArray(0);
        }
    }

    override fun onEvent(msg: Int, vararg args: Any?) {
        when (msg) {
            // convergence x
            21 -> {
                val value: Float = (args[0] as? Float) ?: return
                // An unchanged offset is ignored; otherwise the change is queued onto the render
                // thread.
                if (value == this.particleData.particleConvergencePos.offsetX) {
                    return
                }

                this.glView.queueEvent { setEmitterX(this, value) }
            }

            // convergence y
            22 -> {
                val value: Float = (args[0] as? Float) ?: return
                if (value == this.particleData.particleConvergencePos.offsetY) {
                    return
                }

                this.glView.queueEvent { setEmitterY(this, value) }
            }
        }
    }
}
