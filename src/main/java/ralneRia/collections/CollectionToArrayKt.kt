/*
 * Copies a collection into an Object array by walking its iterator instead of trusting size, so a
 * collection that grows or shrinks during the copy still yields exactly the elements seen. Both
 * overloads size the array from size first. They grow it by about half when the iterator outruns
 * it, and trim or null-terminate it when the iterator ends early.
 */
package ralneRia.collections

/**
 * Shared zero-length result for empty collections, so empty input allocates nothing.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

public fun Collection<*>.toArray(): Array<Any?> {
    val count = size
    if (count == 0) return EMPTY_ARRAY
    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any>(count)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // race condition, we may get additional elements
            var newSize = index * 3 + 1 ushr 1
            // Near Int.MAX_VALUE growth can fail to exceed index, so the size is capped, or an
            // error is thrown once the cap is already full.
            if (newSize <= index) {
                if (index >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            return result.copyOf(index)
        }
    }
}

public fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val count = size
    if (count == 0) {
        if (array.size > 0) array[0] = null
        return array
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result = if (count <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, count) as Array<Any?>
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // race condition, we may get additional elements
            var newSize = index * 3 + 1 ushr 1
            if (newSize <= index) {
                if (index >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // When the caller's array is longer than the element count, the slot after the last
            // element is set to null and the array is returned untrimmed.
            if (result === array) {
                array[index] = null // null terminator
                return array
            }
            return result.copyOf(index)
        }
    }
}
