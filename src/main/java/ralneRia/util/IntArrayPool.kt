/*
 * Keeps up to 8 one-element int arrays for reuse under a single lock. obtain returns a pooled
 * array reset to 0, or a new one when the pool is empty.
 */
package ralneRia.util

/**
 * Reuses one-element int arrays for the GL id out-parameters (glGenTextures, glDeleteTextures).
 */
object IntArrayPool {
    private const val MAX_SIZE = 8
    private val pool = ArrayDeque<IntArray>()

    @JvmStatic
    fun obtain(): IntArray {
        synchronized(pool) {
            val array = pool.removeLastOrNull() ?: return IntArray(1)
            array[0] = 0
            return array
        }
    }

    @JvmStatic
    fun recycle(array: IntArray) {
        synchronized(pool) {
            // The identity check keeps an array from being pooled twice, so two obtain calls never
            // share it. Arrays beyond the eighth are simply dropped.
            if (pool.size < MAX_SIZE && pool.none { it === array }) {
                pool.addLast(array)
            }
        }
    }
}
