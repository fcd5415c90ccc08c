/*
 * Walks an array from front to back, returning one element per next call.
 */
package ralneRia.collections

internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so that a failed next leaves the position unchanged.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
