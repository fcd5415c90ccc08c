/*
 * Holds one SharedPreferences file named apm_config from device-protected storage, so its values
 * can be read before the user unlocks the device. Each getter and setter gets it through getSP.
 * Every put uses apply, which commits in the background and does not report failures.
 */
package com.oplus.apm.util

import android.content.Context
import android.content.SharedPreferences

object SpUtil {
    private const val SP_NAME = "apm_config"
    private var sp: SharedPreferences? = null

    /**
     * Caches on first use, so the Context passed first decides the storage; later Contexts are
     * only used to reach the cached instance. Mode 0 is MODE_PRIVATE.
     */
    private fun getSP(context: Context): SharedPreferences {
        if (sp == null) {
            Logger.d(SP_NAME, "use DeviceProtectedStorageContext")
            sp = context.createDeviceProtectedStorageContext().getSharedPreferences(SP_NAME, 0)
        }
        return sp!!
    }


    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        return getSP(context).getBoolean(key, defValue)
    }

    fun getInt(context: Context, key: String, defValue: Int): Int {
        return getSP(context).getInt(key, defValue)
    }

    fun getString(context: Context, key: String, defValue: String?): String? {
        return getSP(context).getString(key, defValue)
    }


    /**
     * Key may be null here, unlike the other setters; the value is then stored under a null key.
     */
    fun putBoolean(context: Context, key: String?, value: Boolean) {
        getSP(context).edit().putBoolean(key, value).apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        getSP(context).edit().putInt(key, value).apply()
    }

    fun putString(context: Context, key: String, value: String?) {
        getSP(context).edit().putString(key, value).apply()
    }
}
