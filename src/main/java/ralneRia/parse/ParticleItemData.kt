/*
 * Holds one particle emitter's settings and normalizes its convergence offsets into the range
 * -1..1. The init block rewrites the offsets of the passed ScaleParams in place according to its
 * type. The apply methods can be called again later with new raw values. values is the event
 * target that StereoDropItemParser forwards expression changes to.
 */
package ralneRia.parse

class ParticleItemData(val source: String?, val maxCount: Int, val respawnCount: Int, val particlePos: ParticlePos, val particleConvergencePos: ScaleParams, val particleVelocity: ParticleVelocity, val  parent: Fallen3dData) {

    var values : EventDispatcher? = null

    init {
        applyConvergenceX(particleConvergencePos.offsetX)
        applyConvergenceY(particleConvergencePos.offsetY)
    }

    fun applyConvergenceX(provX: Float) {
        // A type other than the three below leaves offsetX unchanged.
        when (particleConvergencePos.type) {
            "ratio" -> {
                particleConvergencePos.offsetX = clamp(provX, -1f, 1f)
            }
            "screen" -> {
                val x = (parent.width / 2).toFloat()
                // Measures from the horizontal centre as a fraction of half the width: width 1080
                // and provX 810 give (810-540)/540 = 0.5.
                val ox = clamp((provX - x) / x, -1f, 1f)
                particleConvergencePos.offsetX = ox

            }
            "gravity" -> {
                // Gravity input is divided by -9.8, so 4.9 becomes -0.5.
                particleConvergencePos.offsetX = clamp(provX / -9.8f, -1f, 1f)
            }
        }
    }

    fun applyConvergenceY(provY: Float) {
        when (particleConvergencePos.type) {
            "ratio" -> {
                particleConvergencePos.offsetY = clamp(provY, -1f, 1f)
            }
            "screen" -> {
                val y = (parent.height / 2).toFloat()
                // Y is flipped so points above the centre are positive: height 1920 and provY 480
                // give (960-480)/960 = 0.5.
                val ratio = (y - provY) / y
                val oy = if (ratio < -1f) -1f else if (ratio > 1f) 1f else ratio
                particleConvergencePos.offsetY = oy
            }
            "gravity" -> {
                particleConvergencePos.offsetY = clamp(provY / -9.8f, -1f, 1f)
            }
        }
    }

    /**
     * Both bounds are inclusive and are returned exactly.
     */
    private fun clamp(vl: Float, mi: Float, ma: Float): Float {
        if (vl <= mi) {
            return  mi
        } else if (vl >= ma) {
            return ma
        }
        return vl
    }

    override fun toString(): String {
        return "ParticleItemData(src=$source, maxC=$maxCount, reC=$respawnCount, pPos=$particlePos, pConPos=$particleConvergencePos, pVelocity=$particleVelocity)"
    }
}
