/*
 * Immutable emitter position, defaulting to random placement at the origin with depth 50.
 */
package ralneRia.parse

data class ParticlePos(val isRandom: Boolean = true, val posX: Float = 0f, val posY: Float = 0f, val depthZ: Int = 50) {
}
