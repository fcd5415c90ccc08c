/*
 * Exposes an array as a plain Iterator through the internal ArrayIterator.
 */
package ralneRia.collections

public fun <T> iteratorOf(array: Array<T>): Iterator<T> {
    return ArrayIterator<T>(array)
}
