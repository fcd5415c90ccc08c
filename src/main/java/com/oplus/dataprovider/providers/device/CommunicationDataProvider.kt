package com.oplus.dataprovider.providers.device

import android.Manifest
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog
import com.oplus.dataprovider.base.BaseDataProvider
import com.oplus.dataprovider.base.Result
import com.oplus.dataprovider.constant.ExpositorConstants
import com.oplus.dataprovider.utils.DataProviderUtils
import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.SelectionArgsParser

/**
 * Counts what the user has missed: calls (missed_type 11), unread SMS (12) or unread MMS (13).
 * One row: missed_type, missed_count.
 */
class CommunicationDataProvider(context: Context) : BaseDataProvider(context) {

    companion object {
        private const val TAG = "CommunicationDataProvider"
        private val SMS_INBOX_URI = Uri.parse("content://sms/inbox")
        private val MMS_INBOX_URI = Uri.parse("content://mms/inbox")
    }

    override fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result {
        val missedType = SelectionArgsParser(selection, selectionArgs)
            .getArgValue(ExpositorConstants.Communication.MISSED_TYPE)
        val permission = when (missedType) {
            ExpositorConstants.Communication.MISSED_CALL -> Manifest.permission.READ_CALL_LOG
            ExpositorConstants.Communication.MISSED_SMS,
            ExpositorConstants.Communication.MISSED_MMS -> Manifest.permission.READ_SMS
            else -> return Result.invalidSelection(selection, selectionArgs)
        }
        if (!DataProviderUtils.checkPermission(context, permission)) {
            return Result.noPermission(permission)
        }
        val count = when (missedType) {
            ExpositorConstants.Communication.MISSED_CALL -> count(
                CallLog.Calls.CONTENT_URI,
                "${CallLog.Calls.TYPE}=? AND ${CallLog.Calls.NEW}=?",
                arrayOf(CallLog.Calls.MISSED_TYPE.toString(), "1")
            )
            ExpositorConstants.Communication.MISSED_SMS -> count(SMS_INBOX_URI, "read=?", arrayOf("0"))
            else -> count(MMS_INBOX_URI, "read=?", arrayOf("0"))
        } ?: return Result.empty("missed count unavailable! type=$missedType")
        Logger.d(TAG, "query missedType=$missedType count=$count")
        val cursor = MatrixCursor(
            arrayOf(ExpositorConstants.Communication.MISSED_TYPE, ExpositorConstants.Communication.MISSED_COUNT), 1
        )
        cursor.addRow(arrayOf<Any>(missedType, count))
        return Result.withCursor(cursor)
    }

    private fun count(uri: Uri, selection: String, args: Array<String>): Int? {
        return try {
            context.contentResolver.query(uri, arrayOf("_id"), selection, args, null)?.use { it.count }
        } catch (e: Exception) {
            Logger.e(TAG, "count failed! uri=$uri ${e.message}")
            null
        }
    }
}
