/*
 * Keeps a running total of how long each scene package stays on screen and turns it into uploaded
 * statistics. storeUploadData notes when the shown package changes and adds the previous package's
 * time to an in-memory map. report, the handler's messages and destroy flush that map into the
 * aod_upload SQLite table, where reportInternal adds it to any stored total.
 * handleExposureTimeData later uploads every stored row and empties the table. A main-looper
 * handler triggers that upload at the next midnight in UTC+8, then daily while a scene is shown.
 * initData must run first, since the other entry points return early until it has.
 */
package com.oplus.aodimpl.scene.db

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.oplus.aodimpl.scene.bean.SceneUIData
import com.oplus.aodimpl.utils.AodUploadStatistic
import com.oplus.egview.util.EgPreferencesUtil
import com.oplus.egview.util.LogUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.TimeZone

object AodUploadStatisticDBManager {

    /**
     * Serializes the database jobs so that an update, an insert or an upload-and-delete never
     * overlap on the table.
     */
    private val mMutex = Mutex()
    /**
     * Runs database work on the IO dispatcher, and the handler logs any exception that escapes a
     * job.
     */
    private val scope = CoroutineScope(
        Job() + Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            LogUtil.error(TAG, "AodUploadStatisticDBManager", throwable.message)
        }
    )
    /**
     * 86,400,000 ms, used both as the modulus for midnight and as the daily repeat delay.
     */
    private const val TIME_MILLIS_OF_ONE_DAY = 24 * 60 * 60 * 1000L
    private const val TAG = "AodUploadStatisticDBManager"
    private const val CURRENT_DATE = "current_date"
    /**
     * Stays -1 until the first scene is shown, so storeUploadData sends the new-date upload at
     * most once per process.
     */
    private var firstUploadTime = -1L
    /**
     * Package name of the scene currently shown, or null when none is tracked; report resets it.
     */
    private var mUploadMessage: String? = null
    /**
     * uptimeMillis at which the current scene was shown; uptime does not advance during deep
     * sleep, so time asleep is not counted.
     */
    private var mShowTime: Long = 0
    private var mUiData: SceneUIData? = null
    /**
     * Maps a package name to the milliseconds it was shown that are not yet written to the
     * database.
     */
    private val uploadMap = mutableMapOf<String, Long>()
    private var aodUploadStatisticDbHelper: AodUploadStatisticDbHelper? = null
    private var isInit = false
    var classLoader: ClassLoader? = null
    private var mHandler: Handler? = null
    private var egPreferencesUtil: EgPreferencesUtil? = null
    private fun getCurrentCalendar() = Calendar.getInstance(TimeZone.getDefault())

    // Milliseconds until the next midnight in UTC+8
    private fun getFirstUploadTime(calendar: Calendar) =
        TIME_MILLIS_OF_ONE_DAY - (calendar.timeInMillis + 8 * 60 * 60 * 1000L) % TIME_MILLIS_OF_ONE_DAY

    /**
     * Example: with 14 stored and today the 15th, it stores 15 and returns true, and a second call
     * on the same day returns false.
     */
    private fun isNextDate(calendar: Calendar): Boolean {
        val oldDate = egPreferencesUtil?.getInt(CURRENT_DATE)
        val currentDate = calendar.get(Calendar.DATE)
        // True only when a stored non-zero day of month differs from today's. Today's day is
        // stored whenever it differs. Only the day of the month is compared.
        if (oldDate != currentDate) {
            egPreferencesUtil?.putInt(CURRENT_DATE, currentDate)
        }
        return oldDate != 0 && oldDate != currentDate
    }

    /**
     * Adds exposureTime milliseconds to the stored total of serviceName, or inserts a row when
     * none exists; the default of -1 makes the call do nothing.
     */
    private fun reportInternal(serviceName: String?, exposureTime: Long = -1) {
        if (exposureTime == -1L || serviceName == null) {
            LogUtil.normal(
                TAG, "reportInternal", "exposureTime = $exposureTime  serviceName = $serviceName"
            )
            return
        }
        if (!isInit) {
            LogUtil.normal(TAG, "reportInternal", "isInit = $isInit")
            return
        }
        // The caller returns at once, and the write happens later under the mutex.
        scope.launch {
            mMutex.withLock {
                val db = aodUploadStatisticDbHelper?.writableDatabase
                if (db != null && db.isOpen) {
                    db.beginTransaction()
                    var cursor: Cursor? = null
                    try {
                        cursor = db.rawQuery(
                            "SELECT * FROM aod_upload WHERE service_name=?",
                            arrayOf(serviceName)
                        )
                        val count = cursor.count
                        LogUtil.normal("Engine", TAG, "count=$count")
                        // Exactly one row gets its total increased, so a stored 5,000 plus 3,000
                        // becomes 8,000; zero rows, or more than one, lead to a new row being
                        // inserted.
                        if (count == 1) {
                            cursor.moveToFirst()
                            val index = cursor.getColumnIndex("exposure_time")
                            val oldExposureTime = cursor.getLong(index) + exposureTime
                            db.execSQL(
                                "UPDATE aod_upload SET exposure_time=? WHERE service_name=?",
                                arrayOf(
                                    oldExposureTime, serviceName
                                )
                            )
                        } else {
                            db.execSQL(
                                "INSERT INTO aod_upload(service_name,exposure_time) VALUES(?,?)",
                                arrayOf<Any>(serviceName, exposureTime)
                            )
                        }
                        // Without this mark, endTransaction rolls the changes back, which is what
                        // happens when the query or the write throws.
                        db.setTransactionSuccessful()
                    } catch (e: Exception) {
                        LogUtil.error("Engine", TAG, "e=${e.message}")
                    } finally {
                        cursor?.close()
                        db.endTransaction()
                        // The database is closed after every job, and the next job obtains it
                        // again from the helper.
                        db.close()
                    }
                } else {
                    LogUtil.normal(
                        TAG,
                        "reportInternal",
                        "db = $db isOpen = ${db?.isOpen}"
                    )
                }
            }
        }
    }

    /**
     * Uploads each stored service name with its total, as a string, through AodUploadStatistic,
     * then deletes every row in the same transaction.
     */
    fun handleExposureTimeData(context: Context) {
        if (!isInit) {
            LogUtil.normal(TAG, "handleExposureTimeData", "isInit = $isInit")
            return
        }
        scope.launch {
            mMutex.withLock {
                val db = aodUploadStatisticDbHelper?.writableDatabase
                if (db != null && db.isOpen) {
                    var cursor: Cursor? = null
                    try {
                        db.beginTransaction()
                        cursor = db.rawQuery(
                            "SELECT * FROM aod_upload",
                            null
                        )
                        val count = cursor.count
                        LogUtil.normal(
                            TAG,
                            "handleExposureTimeData",
                            "count = $count"
                        )
                        if (count > 0) {
                            if (cursor.moveToFirst()) {
                                do {
                                    val serviceNameIndex = cursor.getColumnIndex("service_name")
                                    val serviceNameValue = cursor.getString(serviceNameIndex)
                                    val exposureTimeIndex = cursor.getColumnIndex("exposure_time")
                                    val exposureTimeValue =
                                        cursor.getLong(exposureTimeIndex).toString()
                                    LogUtil.normal("Engine", TAG, "upload ")
                                    AodUploadStatistic.uploadScenesMessageExposureTimeInfo(
                                        classLoader, context, serviceNameValue, exposureTimeValue
                                    )
                                } while (cursor.moveToNext())
                            }
                        }
                        // This runs inside the transaction, so if an upload throws before it, the
                        // rows are kept for the next attempt; it also runs when the table is
                        // already empty.
                        db.execSQL("DELETE FROM aod_upload")
                        db.setTransactionSuccessful()
                    } catch (e: Exception) {
                        LogUtil.error("Engine", TAG, "e=${e.message}")
                    } finally {
                        cursor?.close()
                        db.endTransaction()
                        db.close()
                    }
                } else {
                    LogUtil.normal(
                        TAG,
                        "handleExposureTimeData",
                        "db = $db isOpen = ${db?.isOpen}"
                    )
                }
            }
        }
    }


    /**
     * Holds the context weakly and runs on the main looper; message 1 is the daily upload and
     * message 2 the new-date upload.
     */
    class UploadHandler(context: Context) : Handler(Looper.getMainLooper()) {
        private var mWeak: WeakReference<Context>? = WeakReference(context)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            mWeak?.let {
                // Queues writes of the pending per-package totals before the upload job is queued,
                // and empties the map so they are not written twice. The running time of the scene
                // still on screen is not in the map and stays out of this flush.
                uploadMap.forEach { (key, value) -> reportInternal(key, value) }
                uploadMap.clear()
                when (msg.what) {
                    // Daily upload, rescheduled while a scene is shown
                    1 -> {
                        it.get()?.let { context ->
                            handleExposureTimeData(context)
                            if (!mUploadMessage.isNullOrEmpty()) {
                                // Reschedules only while a scene is tracked; report sets
                                // mUploadMessage to null, so the daily chain stops until
                                // storeUploadData starts it again.
                                mHandler?.sendEmptyMessageDelayed(1, TIME_MILLIS_OF_ONE_DAY)
                            }
                        }
                    }
                    // Upload of the stored data on a new date
                    2 -> {
                        it.get()?.let { context ->
                            handleExposureTimeData(context)
                        }
                    }
                }
            }
        }
    }

    fun destroy() {
        if (!isInit) {
            LogUtil.normal(TAG, "destroy", "isInit = $isInit")
            return
        }
        LogUtil.normal("Engine", TAG, "destroy")
        // report does nothing unless a scene is currently tracked.
        report()
    }

    /**
     * Only the first call with a non-null context and class loader takes effect; later calls, even
     * with another class loader, are ignored.
     */
    fun initData(context: Context?, classLoader: ClassLoader?) {
        if (classLoader == null || context == null) {
            LogUtil.normal(TAG, "initData", "cll = $classLoader context = $context")
            return
        }
        if (!isInit) {
            isInit = true
            this.aodUploadStatisticDbHelper = AodUploadStatisticDbHelper.getInstance(context)
            egPreferencesUtil = EgPreferencesUtil.getInstance(context)
            this.classLoader = classLoader
            // Uses the application context when there is one, so the handler keeps no short-lived
            // context.
            mHandler = UploadHandler(context.applicationContext ?: context)
            LogUtil.normal("Engine", TAG, "initData")
        }
    }

    /**
     * Closes the current scene's interval by passing its data to storeUploadData again, which adds
     * the time since mShowTime to the map; it then writes the map and clears the tracking state.
     */
    fun report() {
        if (mUploadMessage == null) {
            LogUtil.normal(TAG, "destroy", "message = null")
            return
        }
        storeUploadData(mUiData)
        uploadMap.forEach { (key, value) ->
            reportInternal(key, value)
        }
        uploadMap.clear()
        mShowTime = 0
        mUploadMessage = null
    }

    /**
     * Called with each scene shown. The first call after a reset starts tracking and schedules
     * uploads, while later calls charge the elapsed time to the previous package. A null package
     * name or a missing init changes only mUiData.
     */
    fun storeUploadData(data: SceneUIData?) {
        mUiData = data
        val name = data?.mPackage
        if (name == null) {
            LogUtil.normal(TAG, "storeUploadData", "name = null")
            return
        }
        if (!isInit) {
            LogUtil.normal(TAG, "storeUploadData", "isInit = $isInit")
            return
        }
        val preMessage: String? = mUploadMessage
        if (preMessage == null) {
            LogUtil.normal("Engine", TAG, "report mUploadMessage is null")
            mUploadMessage = name
            mShowTime = SystemClock.uptimeMillis()
            val currentCalendar = getCurrentCalendar()
            // isNextDate is evaluated first, so the stored day is updated on every start, even
            // when the -1 check then skips the message.
            if (isNextDate(currentCalendar) && firstUploadTime == -1L) {
                mHandler?.sendEmptyMessage(2)
            }
            // Example: at 22:00 in UTC+8 this is 86,400,000 − 79,200,000 = 7,200,000 ms, so
            // message 1 fires at midnight; exactly at midnight it is a full day, never zero.
            firstUploadTime = getFirstUploadTime(currentCalendar)
            // Removing any pending message 1 keeps a single daily chain.
            if (mHandler?.hasMessages(1) == true) {
                mHandler?.removeMessages(1)
            }
            mHandler?.sendEmptyMessageDelayed(
                1,
                firstUploadTime
            )
        } else {
            // Example: a previous package shown at uptime 10,000, with the uptime now 16,000, adds
            // 6,000 ms to its entry in uploadMap.
            val stayInPreMessageTime = SystemClock.uptimeMillis() - mShowTime
            mUploadMessage = name
            mShowTime = SystemClock.uptimeMillis()
            preMessage.let { pMsg ->
                if (uploadMap.containsKey(pMsg)) {
                    uploadMap[pMsg]?.let {
                        uploadMap[pMsg] = it + stayInPreMessageTime
                    }

                } else {
                    uploadMap[pMsg] = stayInPreMessageTime
                }
            }
        }
    }
}
