/*
 * Chooses a time-of-day animation for a home-land view and tracks when it needs refreshing.
 * getActionTypeCurrentTime maps the local wall-clock time to sleep, walk or eat, and
 * getActionGifName builds an asset path from that result. isActionChange and isOneHourOver compare
 * the current slot or hour with a value stored in this object's fields. Both stored values last
 * for the process until cleanLastActionType resets them, after which the next call of either check
 * returns true.
 */
package com.oplus.egview.util

import android.text.TextUtils
import java.util.Calendar
import java.util.TimeZone

/**
 * <p> 动作逻辑工具类 </p>
 */
object AodActionUtil {

    // 吃的开始时间----中午11
    private const val START_TIME_MILLIS_OF_LUNCH = (11 * 60 * 60 * 1000).toLong()

    // 吃的结束时间----中午14
    private const val END_TIME_MILLIS_OF_LUNCH = (14 * 60 * 60 * 1000).toLong()

    // 吃的开始时间----下午19
    private const val START_TIME_MILLIS_OF_DINNER = (19 * 60 * 60 * 1000).toLong()

    // 吃的结束时间----晚上21
    private const val END_TIME_MILLIS_OF_DINNER = (21 * 60 * 60 * 1000).toLong()

    // 走的开始时间----早上07
    private const val END_TIME_MILLIS_OF_SLEEP = (7 * 60 * 60 * 1000).toLong()

    // 睡的开始时间----晚上21
    private const val START_TIME_MILLIS_OF_SLEEP = (21 * 60 * 60 * 1000).toLong()

    /**
     * 86,400,000 ms, so the modulo below turns an epoch time into milliseconds since local
     * midnight.
     */
    private const val SECOND_MILLIS_OF_DAY = 24 * 60 * 60 * 1000.toLong()

    private const val SECOND_MILLIS_OF_HOUR = 60 * 60 * 1000.toLong()

    private var mLastActionType: String? = null

    private var mCurrentUpdateTime: Long = 0

    private var mLastUpdateTime: Long = -1

    /**
     * 清除LastActionType
     */
    fun cleanLastActionType() {
        // Resets both trackers, so the next isActionChange and the next isOneHourOver each report
        // a change.
        mLastActionType = null
        mLastUpdateTime = -1
    }

    /**
     * 获取动作
     */
    fun getActionGifName(type: String?): String {
        // For example, type x at 12:30 gives gifs/aod_homeland_x_eat.
        return "gifs/aod_homeland_" + type + "_" +
                getActionTypeCurrentTime()
    }

    /**
     * 获取动作类型
     */
    private fun getActionTypeCurrentTime(): String {
        val timeMillis = Calendar.getInstance().timeInMillis
        // getOffset includes daylight saving, so this follows the wall clock. At UTC+8, 03:30 UTC
        // gives 11:30, which is in the eat window.
        val curMillisOfDay: Long = (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) % SECOND_MILLIS_OF_DAY
        var actionType = "sleep"
        val isEatLunchTime = (START_TIME_MILLIS_OF_LUNCH <= curMillisOfDay
                && curMillisOfDay < END_TIME_MILLIS_OF_LUNCH)
        val isEatDinnerTime = (START_TIME_MILLIS_OF_DINNER <= curMillisOfDay
                && curMillisOfDay < END_TIME_MILLIS_OF_DINNER)
        // The eat windows are checked first, and their ends are exclusive. Walk covers 07:00
        // through 21:00 inclusive, so 21:00:00.000 exactly is walk, and anything after it until
        // 07:00 falls back to sleep.
        if (isEatLunchTime || isEatDinnerTime) {
            actionType = "eat"
        } else if (curMillisOfDay >= END_TIME_MILLIS_OF_SLEEP && curMillisOfDay <= START_TIME_MILLIS_OF_SLEEP) {
            actionType = "walk"
        }
        return actionType
    }

    /**
     * @Return 一小时发生变化后执行刷新接口
     */
    fun isOneHourOver(): Boolean {
        val calendar = Calendar.getInstance()
        mCurrentUpdateTime = calendar[Calendar.HOUR_OF_DAY].toLong()
        LogUtil.normal("Engine", TAG, "mLastUpdateTime = " +
                mLastUpdateTime)
        LogUtil.normal("Engine", TAG,
            "mCurrentUpdateTime = $mCurrentUpdateTime")
        // Any change of hour, including 23 to 0, counts once. A stored -1 means "not set yet".
        val isDiffHour = mCurrentUpdateTime != mLastUpdateTime
        // When the hour differs from the stored one, the stored hour is overwritten.
        if (isDiffHour) {
            mLastUpdateTime = mCurrentUpdateTime
        }
        return isDiffHour
    }

    /**
     * 判断动作类型是否发生变化
     */
    fun isActionChange(): Boolean {
        var isDiff = true
        // The first call after a reset stores the current slot and reports a change. Later calls
        // report true only when the slot has moved, such as from walk at 10:59 to eat at 11:00.
        if (mLastActionType == null) {
            mLastActionType = getActionTypeCurrentTime()
        } else {
            val currentTimeAction: String = getActionTypeCurrentTime()
            isDiff = !TextUtils.equals(mLastActionType, currentTimeAction)
            if (isDiff) {
                mLastActionType = currentTimeAction
            }
        }
        return isDiff
    }

    private const val TAG = "AodActionTimeUtil"
}
