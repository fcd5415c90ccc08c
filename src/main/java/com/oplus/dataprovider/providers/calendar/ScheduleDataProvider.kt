/*
 * Returns calendar event instances from now up to an end time as a cursor over seven event
 * columns, after checking READ_CALENDAR. Without an integer event_type, it queries
 * OPLUS_CALENDAR_CONTENT_URI and falls back to CalendarContract.Instances when that gives null or
 * no rows. With an integer event_type, it queries only OPLUS_CALENDAR_CONTENT_URI, filtered on
 * that type. Both paths go through queryNextEvent, which appends the time window to the URI and
 * adds a visibility filter. The cursor is handed to Result.withCursor still open.
 */
package com.oplus.dataprovider.providers.calendar

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.constant.ExpositorConstants
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.SelectionArgsParser

class ScheduleDataProvider(
    context: Context
) : BaseDataProvider(context) {

    companion object {

        private const val TAG = "ScheduleDataProvider"

        /**
         * 24 × 60 × 60,000 = 86,400,000 ms.
         */
        private const val ONE_DAY_TIME_MILLIS = 24 * 60 * 60_000L

        private val OPLUS_CALENDAR_CONTENT_URI = Uri.parse("content://com.coloros.calendar/instances/when")
    }

    /**
     * The lint warning is suppressed because the cursor is returned open for the caller to use.
     */
    @SuppressLint("Recycle")
    private fun queryNextEvent(
        context: Context,
        contentUri: Uri,
        start: Long,
        end: Long,
        projection: Array<String>?,
        selection: String?,
        sortOrder: String
    ): Cursor? {
        val eventUriBuilder = contentUri.buildUpon()
        // Start and then end are appended as path segments, giving …/when/<start>/<end>, the range
        // form that instance URIs take.
        ContentUris.appendId(eventUriBuilder, start)
        ContentUris.appendId(eventUriBuilder, end)
        // Every caller here passes a non-null selection, to which this appends visible = 1 so that
        // only instances of visible calendars match.
        val resultSelection = selection + " and " + CalendarContract.Instances.VISIBLE + " = 1"
        return context.contentResolver.query(
            eventUriBuilder.build(),
            projection,
            resultSelection,
            null,
            sortOrder
        )
    }

    private fun queryScheduleProvider(selection: String?, selectionArgs: Array<out String>?): Result {
        val isHaveCalendarPermission = DataProviderUtils.checkPermission(
            context,
            Manifest.permission.READ_CALENDAR
        )
        if (!isHaveCalendarPermission) {
            return Result.noPermission(Manifest.permission.READ_CALENDAR)
        }

        val contentUri = OPLUS_CALENDAR_CONTENT_URI
        val instancesUri = CalendarContract.Events.CONTENT_URI

        var cursor: Cursor? = null

        val argsParser = SelectionArgsParser(selection, selectionArgs)
        val eventTypeString = argsParser.getArgValue(ExpositorConstants.Calendar.EVENT_TYPE)

        // Text that is not an integer, such as "abc", becomes null and takes the default path.
        val type = eventTypeString?.toIntOrNull()

        val projection = arrayOf(
            ExpositorConstants.Calendar.EVENT_TITLE,
            ExpositorConstants.Calendar.EVENT_DESCRIPTION,
            ExpositorConstants.Calendar.EVENT_LOCATION,
            ExpositorConstants.Calendar.EVENT_START,
            ExpositorConstants.Calendar.EVENT_START_TIMEZONE,
            ExpositorConstants.Calendar.EVENT_END,
            ExpositorConstants.Calendar.EVENT_END_TIMEZONE
        )

        val start = System.currentTimeMillis()
        val startStr = argsParser.getArgValue(ExpositorConstants.Calendar.END_TIME_MILLS)
        // For example, with no END_TIME_MILLS or a value of "tomorrow", end = now + 86,400,000.
        val end = (startStr?.toLongOrNull() ?: (start + ONE_DAY_TIME_MILLIS))
        if (type == null) {
            // 如果不走 eventType 走原逻辑
            cursor = queryNextEvent(
                context = context,
                contentUri = contentUri,
                start = start,
                end = end,
                projection = projection,
                selection = CalendarContract.Events.DELETED + " != 1",
                sortOrder = " dtstart asc"
            )
            // The fallback runs on both a null cursor and an empty one, and the empty cursor is
            // closed before it is replaced.
            if (cursor == null || cursor.count <= 0) {
                Logger.d(TAG, "queryScheduleProvider: query android calendar")
                cursor?.close()
                cursor = queryNextEvent(
                    context = context,
                    contentUri = CalendarContract.Instances.CONTENT_URI,
                    start = start,
                    end = end,
                    projection = projection,
                    selection = CalendarContract.Events.DELETED + " != 1",
                    sortOrder = " dtstart asc"
                )
            } else {
                Logger.d(TAG, "queryScheduleProvider: query oplus calendar")
            }
        } else {
            // 如果走 eventType
            Logger.d(TAG, "queryScheduleProvider: query oplus calendar, targetType=$type")
            // The type is placed straight into the SQL text; type 7 gives "deleted != 1 and
            // hasExtendedProperties == 7 ", and queryNextEvent then adds " and visible = 1".
            val where = CalendarContract.Events.DELETED + " != 1" + " and " +
                CalendarContract.Events.HAS_EXTENDED_PROPERTIES + " == " + type + " "
            cursor = queryNextEvent(
                context = context,
                contentUri = contentUri,
                start = start,
                end = end,
                projection = projection,
                selection = where,
                sortOrder = " dtstart asc"
            )
        }

        Logger.d(TAG, "cursor: $cursor")
        // On either path the cursor may be null, and it is passed on unchanged.
        return Result.withCursor(cursor)
    }

    /**
     * The caller's projection and sortOrder are dropped; the fixed projection and dtstart
     * ascending are used instead.
     */
    override fun query(projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Result = queryScheduleProvider(selection, selectionArgs)
}
