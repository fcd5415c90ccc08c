/*
 * Picks one of five background variants, 0 to 4, from the local time of day. It keeps the last
 * variant in a file-private variable so callers can ask whether the background must be redrawn.
 * getBackgroundImgName appends the variant to a name prefix, and isBackgroundChange compares it
 * with the stored one.
 */
package com.oplus.egview.util

import android.text.TextUtils
import java.util.Calendar
import java.util.TimeZone

private var mLastBackgroundType: String? = null

/**
 * 清除LastBackgroundType
 */
fun cleanLastBackgroundType() {
    // After this, the next isBackgroundChange call reports a change.
    mLastBackgroundType = null
}

/**
 * 获取背景图名称
 */
fun getBackgroundImgName(type: String): String {
    return "aod_homeland_" + type +
            "_bg_" + getBackgroundTypeCurrentTime()
}

/**
 * 获取当前时间对应的背景类型
 */
private fun getBackgroundTypeCurrentTime(): String {
    val timeMillis = Calendar.getInstance().timeInMillis
    // Same wall-clock time of day as AodActionUtil; getOffset includes daylight saving.
    val curMillisOfDay: Long = (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) % SECOND_MILLIS_OF_DAY
    // Each range includes its start and excludes its end, and 22:00 to 07:00 falls through to 0.
    // For example, 14:30 gives 4, so getBackgroundImgName(x) returns aod_homeland_x_bg_4.
    return when {
        // 7:00—9:00、20:00—22:00
        curMillisOfDay in TIME_MILLIS_7 until TIME_MILLIS_9 || curMillisOfDay in TIME_MILLIS_20 until TIME_MILLIS_22 -> {
            "1"
        }
        // 早晨时间：9:00—11:00 傍晚时间：17:00—20:00
        curMillisOfDay in TIME_MILLIS_9 until TIME_MILLIS_11 || curMillisOfDay in TIME_MILLIS_17 until TIME_MILLIS_20 -> {
            "2"
        }

        // 午后时间：11:00-13:00 下午时间：15:00-17:00
        curMillisOfDay in TIME_MILLIS_11 until TIME_MILLIS_13 || curMillisOfDay in TIME_MILLIS_15 until TIME_MILLIS_17 -> {
            "3"
        }

        // 午时时间：13:00-15:00
        curMillisOfDay in TIME_MILLIS_13 until TIME_MILLIS_15 -> {
            "4"
        }

        else -> {
            "0"
        }
    }
}

/**
 * 判断背景图类型是否发生变化
 */
fun isBackgroundChange(): Boolean {
    var isDiff = true
    // The first call stores the variant and returns true. Later calls return true only when the
    // variant changes, such as from 1 at 08:59 to 2 at 09:00.
    if (mLastBackgroundType == null) {
        mLastBackgroundType = getBackgroundTypeCurrentTime()
    } else {
        val currentTimeAction: String = getBackgroundTypeCurrentTime()
        isDiff = !TextUtils.equals(mLastBackgroundType, currentTimeAction)
        if (isDiff) {
            mLastBackgroundType = currentTimeAction
        }
    }
    return isDiff
}

/**
 * These constants are private at top level, so they are visible only in this file and do not clash
 * with the ones in AodActionUtil.
 */
private const val SECOND_MILLIS_OF_DAY = 24 * 60 * 60 * 1000.toLong()
private const val SECOND_MILLIS_OF_HOUR = 60 * 60 * 1000.toLong()

// 7点
private const val TIME_MILLIS_7 = (7 * 60 * 60 * 1000).toLong()

// 9点
private const val TIME_MILLIS_9 = (9 * 60 * 60 * 1000).toLong()

// 11点
private const val TIME_MILLIS_11 = (11 * 60 * 60 * 1000).toLong()

// 13点
private const val TIME_MILLIS_13 = (13 * 60 * 60 * 1000).toLong()

// 15点
private const val TIME_MILLIS_15 = (15 * 60 * 60 * 1000).toLong()

// 17点
private const val TIME_MILLIS_17 = (17 * 60 * 60 * 1000).toLong()

// 20点
private const val TIME_MILLIS_20 = (20 * 60 * 60 * 1000).toLong()

// 22点
private const val TIME_MILLIS_22 = (22 * 60 * 60 * 1000).toLong()
