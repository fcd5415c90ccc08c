/*
 * Reads the global setting stealth_security_mode, logs it, and returns true only when it equals 1;
 * a missing setting counts as 0.
 */
package com.oplus.egview.util

import android.content.Context
import android.provider.Settings

object ConfidentialUtils {
    fun stealthMode(context: Context): Boolean {
        val stealthMode = Settings.Global.getInt(context.contentResolver,
            "stealth_security_mode", 0)
        LogUtil.normal("Engine", "AodManager", "stealthMode=$stealthMode")
        return stealthMode == 1
    }
}
