package com.oplus.dataprovider.providers.device

import android.Manifest
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.database.MatrixCursor
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.constant.ExpositorConstants
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.ExtraAppUsage
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.TimeUtils

/**
 * Today's screen use: the time apps spent in the foreground since local midnight, in
 * milliseconds, from the usage events. One row: total_use_duration.
 */
class UsageDataProvider(context: Context) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "UsageDataProvider"
        private const val FOREGROUND = 1
        private const val BACKGROUND = 0
    }

    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        if (!DataProviderUtils.checkUsageStatsPermission(context)) {
            return Result.noPermission(Manifest.permission.PACKAGE_USAGE_STATS)
        }
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: return Result.unknownError("usage stats service unavailable!")
        val start = TimeUtils.getDayBaseTime()
        val now = System.currentTimeMillis()
        val events = manager.queryEvents(start, now) ?: return Result.empty("usage events are null!")
        // The last foreground change of each package; a package still in front at the end counts
        // up to now.
        val lastUsage = HashMap<String, ExtraAppUsage>()
        var total = 0L
        val event = UsageEvents.Event()
        while (events.getNextEvent(event)) {
            val foreground = when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> FOREGROUND
                UsageEvents.Event.ACTIVITY_PAUSED -> BACKGROUND
                else -> continue
            }
            val previous = lastUsage[event.packageName]
            if (foreground == BACKGROUND) {
                // A pause with no resume today means the app was in front since midnight.
                val since = if (previous?.foreground == FOREGROUND) previous.timeStamp
                else if (previous == null) start else event.timeStamp
                total += event.timeStamp - since
            }
            if (previous == null) {
                lastUsage[event.packageName] = ExtraAppUsage(event.packageName, event.timeStamp, foreground)
            } else if (foreground == BACKGROUND || previous.foreground == BACKGROUND) {
                previous.timeStamp = event.timeStamp
                previous.foreground = foreground
            }
        }
        lastUsage.values.filter { it.foreground == FOREGROUND }.forEach { total += now - it.timeStamp }
        Logger.d(TAG, "query totalUseDuration=$total")
        val cursor = MatrixCursor(arrayOf(ExpositorConstants.DeviceUsage.QUERY_USE_DURATION), 1)
        cursor.addRow(arrayOf(total))
        return Result.withCursor(cursor)
    }
}
