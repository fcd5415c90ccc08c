/*
 * Wraps the private "egview_sp" preferences file in one shared EgPreferencesUtil instance.
 * getInstance must run before any other member, because it assigns the lateinit sharedPreferences
 * again on every call. Writes use apply, which commits in memory at once and saves to disk
 * asynchronously.
 */
package com.oplus.egview.util

import android.content.Context
import android.content.SharedPreferences

/**
 * preferences util
 *
 */
class EgPreferencesUtil {
    companion object {
        private const val EGVIEW_SP_NAME = "egview_sp"

        @Volatile
        private var instance: EgPreferencesUtil? = null
        /**
         * Kept in the companion and shared by every caller. Reading it before getInstance throws
         * UninitializedPropertyAccessException.
         */
        lateinit var sharedPreferences: SharedPreferences

        /**
         * get instance of preferences util
         *
         * @param context Context
         * @return preferences util
         */
        fun getInstance(context: Context): EgPreferencesUtil {
            sharedPreferences = context.getSharedPreferences(
                EGVIEW_SP_NAME, Context.MODE_PRIVATE
            )
            return instance ?: synchronized(this) {
                instance ?: EgPreferencesUtil().also {
                    instance = it
                }
            }
        }
    }

    fun getEgSharedPreferences(): SharedPreferences {
        return sharedPreferences
    }

    fun getInt(key: String): Int {
        // A missing key returns 0.
        return sharedPreferences.getInt(key, 0)
    }

    fun putInt(key: String, value: Int) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun putString(key: String, value: String) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
}
