/*
 * Holds one value with a time-to-live measured on SystemClock.elapsedRealtime; reading an expired
 * value clears it and returns null.
 */
package com.oplus.dataprovider.utils

import android.os.SystemClock

/**
 * [CacheData]
 * 缓存，带有效期, 默认60s
 */
class CacheData<T>(private val cacheAge: Long = 60000) {
    private var setTime = 0L

    var data: T? = null
        get() {
            if (field != null && isExpired()) {
                field = null
            }
            return field
        }
        set(value) {
            field = value
            setTime = SystemClock.elapsedRealtime()
        }

    private fun isExpired(): Boolean {
        // The comparison is strict, so with the default of 60000 a value is still returned exactly
        // 60000 ms after it was set.
        return SystemClock.elapsedRealtime() - setTime > cacheAge
    }

    fun reset() {
        // Assigning through the setter stamps the current time, so setTime is zeroed after it.
        data = null
        setTime = 0
    }
}
