/*
 * Keeps a pointer count and a cleaned-slot count in one atomically updated int, so both change in
 * a single compare-and-set. The value equals the segment size only when no pointers remain and
 * every slot is cleaned, which with not being removed makes the segment reclaimable.
 */
package ralneRia.refcount

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import ralneRia.concurrent.Releasable
import ralneRia.coroutines.CoroutineContext

abstract class RefCountedSegment<S : RefCountedSegment<S>>(id: Long, prev: S?, initialPointers: Int) : Node2<S>(prev), Releasable {

    @kotlin.jvm.JvmField
    val segmentId = id

    abstract fun onRemoved(removeIndex: Int, removeValue: Throwable?, context: CoroutineContext)

    // The upper 16 bits count pointers to this segment, the lower bits count cleaned slots.
    @Volatile
    private var cleanedAndPointers: Int = initialPointers shl 16

    override fun isReclaimable(): Boolean {
        return cleanedUpdater.get(this) == getSegmentSize() && !isRemoved()
    }

    /**
     * Subtracting 65536 drops one pointer; with size 16, one pointer and 16 cleaned slots the
     * value goes from 65552 to 16, giving true.
     */
    fun decrementPointers(): Boolean {
        return cleanedUpdater.addAndGet(this, -65536) == getSegmentSize() && !isRemoved()
    }

    fun incrementPointers() {
        if (cleanedUpdater.incrementAndGet(this) == this.getSegmentSize()) {
            remove()
        }
    }

    /**
     * Retries the compare-and-set until it adds one pointer, refusing only when the value equals
     * the size and the segment is not removed.
     */
    fun tryIncrementPointers(): Boolean {
        do {
            val updater = cleanedUpdater
            val originClz = this
            val get = updater.get(originClz)
            if (get == originClz.getSegmentSize()) {
                if (!originClz.isRemoved()) {
                    return false
                }
            }
        } while (!updater.compareAndSet(originClz, get, get + 65536))
        return true
    }

    abstract fun getSegmentSize(): Int

    companion object {
        /**
         * The updater finds the field by name, so renaming cleanedAndPointers breaks it at class
         * load.
         */
        private val cleanedUpdater: AtomicIntegerFieldUpdater<RefCountedSegment<*>> =
            AtomicIntegerFieldUpdater.newUpdater(
                    RefCountedSegment::class.java,
                    "cleanedAndPointers")
    }

}
