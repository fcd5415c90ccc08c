/*
 * Exposes AOD settings as booleans or raw ints, reading AodSettingsValueProxy on every call with
 * no caching. Most flags count as on only when the stored value equals 1, while energy saving
 * counts any nonzero value. checkInDuration and notNeedWakeAod combine the timed-display switch
 * with the configured start and end times.
 */
package com.oplus.aodimpl.utils

import android.content.Context

/**
 * 读取aod相关设置项的工具类
 * */
object AodData {
    private const val TAG: String = "AodData"

    /**
     * 是否在时间段内
     * */
    fun checkInDuration(context:Context): Boolean {
        val nowTime = CalendarUtils.getNowTimeInMinute().toLong()
        // Start and end are computed as hour*60+minute (e.g. 22:30 gives 1350) and compared
        // against the current minute value.
        val startTime =  60 * AodSettingsValueProxy.getBeginHour(context)+AodSettingsValueProxy.getBeginMin(context)
        val endTime = 60 * AodSettingsValueProxy.getEndHour(context)+AodSettingsValueProxy.getEndMin(context)
        // In a normal window the time is inside when start <= now < end, so 08:00-17:00 (480-1020)
        // includes 480 and excludes 1020.
        return if (endTime > startTime) {
            !(nowTime < startTime || nowTime >= endTime)
        } else if (endTime < startTime) {
            !(nowTime >= endTime && nowTime < startTime)
        } else {
            // Equal start and end are treated as an empty window.
            false
        }
    }

    fun notNeedWakeAod(context: Context): Boolean {
        // True only when timed display is on and the current time is outside the window; with
        // timing off it is always false.
        return (isAodEnableTimeOpen(context) && !checkInDuration(context))
    }

    fun isAdditionalTimeOpen(context: Context): Boolean {
        return AodSettingsValueProxy.getAdditionalTimeEnable(context) == 1
    }

    fun isAodEnableTimeOpen(context: Context): Boolean {
        return AodSettingsValueProxy.getAodTimingSet(context) == 1
    }

    fun isAodSwitchEnable(context: Context): Boolean {
        return AodSettingsValueProxy.getAodSwitchEnable(context) == 1
    }

    fun isAdditionalUVOpen(context: Context): Boolean {
        return AodSettingsValueProxy.getAdditionalUVEnable(context) == 1
    }

    fun isAdditionalLunarOpen(context: Context): Boolean {
        return AodSettingsValueProxy.getAdditionalLunarEnable(context) == 1
    }

    fun isAdditionalBatteryOpen(context: Context): Boolean {
        return AodSettingsValueProxy.getAdditionalBatteryEnable(context) == 1
    }

    fun getAodEnableClockOnly(context: Context): Int {
        return AodSettingsValueProxy.getAodEnableClockOnly(context)
    }

    /**
     * Returns the raw value of the same setting that isAdditionalDateOpen compares to 1.
     */
    fun getAodEnableDateMode(context: Context): Int {
        return AodSettingsValueProxy.getAdditionalDateEnable(context)
    }

    fun isAodEnable(context: Context): Boolean {
        return AodSettingsValueProxy.getAodEnable(context) == 1
    }

    fun isAdditionalDateOpen(context: Context): Boolean {
        return AodSettingsValueProxy.getAdditionalDateEnable(context) == 1
    }

    fun isEnergySavingOpen(context: Context): Boolean {
        // Any nonzero value counts as on, unlike the == 1 checks elsewhere.
        return AodSettingsValueProxy.getAodUserEnergySavingSet(context) != 0
    }

    fun isAdditionalNotificationOpen(context: Context): Boolean {
        return AodSettingsValueProxy.getAdditionalNotificationEnable(context) == 1
    }
}
