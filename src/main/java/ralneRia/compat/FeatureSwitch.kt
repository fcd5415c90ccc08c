/*
 * Reports whether the device has the tablet hardware feature and caches the answer. On tablets
 * only, it also rotates a 2D vector in place.
 */
package ralneRia.compat

import com.oplus.content.OplusFeatureConfigManager

object FeatureSwitch {

    @Volatile
    private var cachedTablet: Boolean? = null

    @JvmStatic
    fun isTablet(): Boolean {
        cachedTablet?.let { return it }
        // Double-checked locking: the volatile cache avoids taking the lock after the first
        // lookup.
        return synchronized(this) {
            cachedTablet ?: run {
                val isTablet = OplusFeatureConfigManager.getInstance()
                    .hasFeature("oplus.hardware.type.tablet")
                cachedTablet = isTablet
                isTablet
            }
        }
    }

    @JvmStatic
    fun rotateVector(values: FloatArray, rotation: Int) {
        if (!isTablet()) {
            return
        }
        if (values.size < 2) {
            return
        }
        val x = values[0]
        val y = values[1]
        // Rotation 1 maps (2, 5) to (-5, 2). Any value other than 1, 2 or 3 leaves the vector
        // unchanged.
        when (rotation) {
            1 -> { values[0] = -y; values[1] = x }
            2 -> { values[0] = -x; values[1] = -y }
            3 -> { values[0] = y; values[1] = -x }
        }
    }
}
