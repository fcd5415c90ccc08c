/*
 * Builds each new SemaphoreSegment from an id and predecessor, with zero pointers.
 */
package ralneRia.coroutine

internal object SegmentCreator :
    Function2<Long, SemaphoreSegment?, SemaphoreSegment> {

    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
