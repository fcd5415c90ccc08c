package com.oplus.uxenginelib.data

import android.text.format.DateUtils

/**
 * UnlockRecord data
 */
data class UnlockRecord(
    var beginTime: Long = 0L,
    var endTime: Long = 0L,
) {
    /**
     * log format time
     * @param time the time
     * @return format time
     */
    private fun logFormatTime(time: Long): String {
        // Milliseconds to whole seconds, then formatted as elapsed time; for example 90000 ms
        // gives 90 s and "01:30".
        val seconds = time / 1000
        return DateUtils.formatElapsedTime(seconds)
    }

    /**
     * copy this record
     * @return a new record with the same times
     */
    fun copy(): UnlockRecord {
        // Returns a new instance with both times, so later changes to this record's var fields do
        // not affect it.
        return copy(beginTime, endTime)
    }

    /**
     * get begin time in format
     * @return the begin time in format
     */
    fun getBeginTimeInFormat(): String {
        return logFormatTime(beginTime)
    }

    /**
     * get end time in format
     * @return the end time in fromat
     */
    fun getEndTimeInFormat(): String {
        return logFormatTime(endTime)
    }

    /**
     * is empty?
     * @return true if is empty
     */
    fun isEmpty(): Boolean {
        // Empty only when both times are zero; a record with just one time set is not empty.
        return endTime == 0L && beginTime == 0L
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("UnlockRecord: ")
            .append("mBeginTime= ").append(beginTime).append(", ")
            .append("mEndTime= ").append(endTime).append(", ")
            .append("begin= ").append(getBeginTimeInFormat()).append(", ")
            .append("end= ").append(getEndTimeInFormat())
        return String.format(stringBuilder.toString())
    }
}
