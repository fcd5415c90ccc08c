package ralneRia.particle

import ralneRia.math.MathUtil
import ralneRia.math.MulAdd
import ralneRia.parse.FallenDecay
import ralneRia.parse.ParticleVelocity
import ralneRia.parse.ParticleItemData

/**
 * Particle state and update logic for the particle system.
 *
 * The configuration is provided via [ParticleItemData] and the simulation runs in CPU.
 * Position convergence is achieved by a simple "velocity sign" strategy toward an emitter
 * target (see [updateHorizontal]/[updateVertical]).
 */
class Particle(private val config: ParticleItemData) {
    /**
     * Life attribute
     */
    var life: Float = 0.0f
        private set

    private var x: Float = 0.0f
    private var y: Float = 0.0f
    private var z: Float = 0.0f

    private var directionX: Float = 0.0f

    private var directionY: Float = 0.0f

    private var speedX: Float = 0.0f
    private var speedY: Float = 0.0f

    private var fadeTime: Int = 0

    // Randomly generated initial position
    private var startX: Float = 0.0f
    private var startY: Float = 0.0f

    // Target coordinates of the convergence
    private var targetX: Float = 0.0f
    private var targetY: Float = 0.0f

    /**
     * Updates the horizontal (x) convergence setup for the particle.
     *
     * Takes the convergence x as target and stores the sign of `startX - targetX` in `directionX`.
     */
    fun updateHorizontal() {
        targetX = config.particleConvergencePos.offsetX
        val result: Float = startX - targetX
        // Stores only the direction: -1, 0 or 1. A 0 means the start already equals the target, so
        // this axis counts as reached.
        directionX = sign(result)
    }

    /**
     * Updates the vertical (y) convergence setup for the particle.
     */
    fun updateVertical() {
        targetY = config.particleConvergencePos.offsetY
        val result: Float = startY - targetY
        directionY = sign(result)
    }

    /**
     * current world position packed as FloatArray(4) => [x, y, z, 1]
     */
    fun getPosition(): FloatArray {
        return floatArrayOf(x, y, z, 1.0f)

    }

    /**
     * Whether the particle is alive.
     */
    fun isAlive(): Boolean {
        return life > 0.0f
    }

    /**
     * Updates the particle state for the elapsed delta time.
     *
     * Algorithm notes:
     * - life decreases by the larger of the x/y decay units
     * - position drifts toward target depending on velocity sign
     * - z is advanced via fadeTime and compared with maxD to terminate
     */
    fun update(delta: Long) {
        val decay: FallenDecay = config.parent.decay

        // Fade control
        val decayX: Float = decay.decayXUnit
        val decayY: Float = decay.decayYUnit
        // Life drops by the larger decay unit on each call, regardless of delta; e.g. units 0.1
        // and 0.2 take life from 0.5 to 0.3.
        this.life -= if (decayX < decayY) decayY else decayX

        if (!this.isAlive()) {
            return
        }

        // Whether the target has been reached on each axis
        val dx: Float = this.directionX;
        // Reached once x has passed the target in the direction of travel; this is checked before
        // this frame's move.
        val reachedX: Boolean =
            dx == 0.0f || (if (dx > 0.0f) this.x <= this.targetX else dx < 0.0f && this.x >= this.targetX)

        val dy: Float = this.directionY;
        val reachedY: Boolean =
            dy == 0.0f || (if (dy > 0.0f) this.y <= this.targetY else dy < 0.0f && this.y >= this.targetY)

        // Move the location according to the speed

        if (!reachedX) {
            // Example: speed 2, delta 16, decay unit 0.5 and direction 1 reduce x by
            // 2/1000*16*0.5 = 0.016.
            this.x -=
                speedX / 1000F * delta * (decay.decayXUnit * this.directionX)
        }
        if (!reachedY) {
            this.y -=
                speedY / 1000F * delta * (decay.decayYUnit * this.directionY)
        }

        // Z-axis depth
        z = MulAdd.multiplyAdd(fadeTime / 1000F, delta.toFloat(), decay.decayZUnit, this.z);

        // Both targets reached or maximum depth passed: survival ends
        if (reachedX && reachedY || z >= config.parent.maxD) {
            // The flags come from before the move, so a particle that reaches both targets this
            // frame dies on the next update.
            this.life = 0.0f;
        }


    }

    /**
     * (Re)initializes the particle with a new life, position and velocity.
     */
    fun reset() {
        // Start life is random between 0 and 1.
        this.life = MathUtil.randomFloat(0.0f, 1.0f)
        // Non-random positions take x from posX, y from posY and z from depthZ.
        this.x =
            if (config.particlePos.isRandom)
                MathUtil.randomFloat(-1.0f, 1.0f)
            else
                config.particlePos.posX
        val randomY: Float =
            if (config.particlePos.isRandom)
                MathUtil.randomFloat(-1.0f, 1.0f)
            else
                config.particlePos.posY;
        this.y = randomY;
        // Start values must be set before updateHorizontal and updateVertical, which derive the
        // direction from them.
        this.startX = this.x;
        this.startY = randomY

        this.updateHorizontal()
        this.updateVertical()
        // Random depth is drawn between 50 and maxD; otherwise depthZ is passed through
        // clampHeight.
        this.z = if (config.particlePos.isRandom) MathUtil.randomInt(50, config.parent.maxD).toFloat() else config.parent.clampHeight(
            config.particlePos.depthZ
        ).toFloat()
        val velocity: ParticleVelocity = config.particleVelocity

        speedX = if (velocity.isRandom) MathUtil.randomFloat(
            velocity.lowestVelocityX,
            velocity.velocityX
        ) else velocity.velocityX;
        speedY = if (velocity.isRandom) MathUtil.randomFloat(
            velocity.lowestVelocityY,
            velocity.velocityY
        ) else velocity.velocityY;
        // fadeTime is divided by 1000 when z is advanced.
        fadeTime = if (velocity.isRandom) MathUtil.randomInt(
            velocity.lowestVelocityZ,
            velocity.velocityZ
        ) else velocity.velocityZ
    }

    /**
     * Return the direction of movement (sign)
     */
    private fun sign(value: Float): Float {
        // NaN fails every comparison and falls through to 0.
        if (value == 0F)
            return 0F
        if (value > 0F)
            return 1f
        if (value < 0F)
            return -1f

        return 0F;
    }
}
