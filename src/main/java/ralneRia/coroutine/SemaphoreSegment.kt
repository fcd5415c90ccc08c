package ralneRia.coroutine

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext
import ralneRia.refcount.RefCountedSegment

internal class SemaphoreSegment(
    id: Long, prev: SemaphoreSegment?, pointers: Int,
) : RefCountedSegment<SemaphoreSegment>(id, prev, pointers) {

    override val segmentSize: Int get() = SEGMENT_SIZE
    /**
     * Sized by the same constant as segmentSize, so every index the base can pass to onRemoved has
     * a cell.
     */
    val cells: AtomicReferenceArray<Any?> = AtomicReferenceArray(SEGMENT_SIZE)
    // Puts the marker into the removed slot and lets the base segment account for it.
    override fun onRemoved(index: Int, cause: Throwable?, context: CoroutineContext) {
        cells[index] = takenMarker()
        incrementPointers()
    }

    override fun toString(): String = "SemaphoreSegment[id=$segmentId, hashCode=${hashCode()}]"
}
