/*
 * Velocity bounds for particles. Each negative component is replaced by zero at construction, so
 * velocityX -3 is stored as 0. The lowest values are never compared with the matching upper
 * values.
 */
package ralneRia.parse

class ParticleVelocity(val isRandom: Boolean,
                       velocityX: Float,
                       velocityY: Float,
                       velocityZ: Int,
                       lowestVelocityX: Float,
                       lowestVelocityY: Float,
                       lowestVelocityZ: Int) {

    val velocityX: Float = if (velocityX < 0) 0f else velocityX
    val velocityY: Float = if (velocityY < 0) 0f else velocityY
    val velocityZ: Int = if (velocityZ < 0) 0 else velocityZ

    val lowestVelocityX: Float = if (lowestVelocityX < 0) 0f else lowestVelocityX
    val lowestVelocityY: Float = if (lowestVelocityY < 0) 0f else lowestVelocityY
    val lowestVelocityZ: Int = if (lowestVelocityZ < 0) 0 else lowestVelocityZ
}
