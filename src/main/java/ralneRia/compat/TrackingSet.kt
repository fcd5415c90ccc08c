/*
 * Records when each nonzero id was last seen. Ids never seen, or unseen for more than 12 hours,
 * are reported as stale.
 */
package ralneRia.compat

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

object TrackingSet {

    private var lastCleanupTime = 0L
    private val timestamps = ConcurrentHashMap<Int, Long>()

    @JvmStatic
    fun track(id: Int) {
        if (id != 0) {
            timestamps[id] = SystemClock.elapsedRealtime()
        }
        // A call sweeps out entries older than 12 hours at most once every 10 minutes. Because
        // lastCleanupTime starts at 0, the first sweep runs on the first call once uptime passes
        // 10 minutes.
        if (SystemClock.elapsedRealtime() - lastCleanupTime > 10 * 60 * 1000L) {
            lastCleanupTime = SystemClock.elapsedRealtime()
            val now = SystemClock.elapsedRealtime()
            val iterator = timestamps.keys.iterator()
            while (iterator.hasNext()) {
                if (isExpired(now, iterator.next())) {
                    iterator.remove()
                }
            }
        }
    }

    @JvmStatic
    fun isStale(id: Int): Boolean {
        // Id 0 is never stored, so it is always stale.
        val time = if (id != 0) timestamps[id] else null
        val timestamp = time ?: 0L
        return timestamp == 0L || SystemClock.elapsedRealtime() - timestamp > 12 * 60 * 60 * 1000L
    }

    private fun isExpired(now: Long, id: Int): Boolean {
        val timestamp = timestamps[id] ?: return false
        return now - timestamp > 12 * 60 * 60 * 1000L
    }
}
