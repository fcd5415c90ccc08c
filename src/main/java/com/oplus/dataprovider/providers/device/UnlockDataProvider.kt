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
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.TimeUtils

/**
 * Counts today's unlocks: the times the keyguard went away since local midnight, from the usage
 * events. One row: total_unlock_times.
 */
class UnlockDataProvider(context: Context) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "UnlockDataProvider"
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
        val events = manager.queryEvents(TimeUtils.getDayBaseTime(), System.currentTimeMillis())
            ?: return Result.empty("usage events are null!")
        var unlockTimes = 0
        val event = UsageEvents.Event()
        while (events.getNextEvent(event)) {
            if (event.eventType == UsageEvents.Event.KEYGUARD_HIDDEN) {
                unlockTimes++
            }
        }
        Logger.d(TAG, "query unlockTimes=$unlockTimes")
        val cursor = MatrixCursor(arrayOf(ExpositorConstants.DeviceUsage.QUERY_UNLOCK_TIMES), 1)
        cursor.addRow(arrayOf(unlockTimes))
        return Result.withCursor(cursor)
    }
}
