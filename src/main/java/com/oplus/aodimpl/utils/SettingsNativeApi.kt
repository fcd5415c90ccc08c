/*
 * Wraps reads and writes of the platform Settings tables Global, Secure and System in static
 * helpers that let no exception escape. Each helper makes one Settings call inside try/catch; on
 * failure it passes the exception to ErrorLog.logError with a message naming the method and, in
 * most helpers, the key, plus the tags "Engine" and "SettingsNativeApi". Getters then return the
 * caller's default, or the empty string for getSecureStringValue, while setters return nothing, so
 * a failed write shows up only in that log. The helpers keep no state and take the ContentResolver
 * as a parameter.
 */
package com.oplus.aodimpl.utils

import android.content.ContentResolver
import android.provider.Settings
import ralneRia.compat.SysApiCompat
import ralneRia.text.ConcatBuilder
import ralneRia.logging.ErrorLog
import ralneRia.util.TextBuilder

class SettingsNativeApi {
    companion object {
        private const val TAG = "SettingsNativeApi"
        /**
         * 获取全局的string 类型值值
         *
         * @param def 默认值
         * @return 返回 数据库值
         */
        fun getGlobalStringValue(cr: ContentResolver, key: String, def: String): String {
            // result starts at def, so def is what comes back when the getString call throws.
            var result = def
            try {
                result = Settings.Global.getString(cr, key)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("getGlobalStringValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
            return result
        }

        /**
         * 获取全局的int 类型值
         *
         * @param def 默认值
         * @return 返回 数据库值
         */
        fun getGlobalIntValue(cr: ContentResolver, key: String, def: Int): Int {
            var result = def
            try {
                // def goes both to getInt and into the fallback, so an absent value and a thrown
                // exception both give def; getGlobalIntValue(cr, key, 0) returns 0 for a key never
                // written.
                result = Settings.Global.getInt(cr, key, def)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("getGlobalIntValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
            return result
        }
        /**
         * 设置全局的String值
         *
         * @param value 值
         */
        fun setGlobalStringValue(cr: ContentResolver, key: String, value: String) {
            try {
                // A rejected write is caught and logged, and nothing is returned, so the caller
                // cannot tell whether the value was stored.
                Settings.Global.putString(cr, key, value)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("setGlobalStringValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
        }

        /**
         * 设置全局的int值
         *
         * @param value 值
         */
        fun setGlobalIntValue(cr: ContentResolver, key: String, value: Int) {
            try {
                // Failures are handled as in setGlobalStringValue: logged, not reported to the
                // caller.
                Settings.Global.putInt(cr, key, value)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("setGlobalIntValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
        }

        /**
         * 获取安全的int 类型值
         *
         * @param def 默认值
         * @return 返回 数据库值
         */
        fun getSecureIntValue(cr: ContentResolver, key: String, def: Int): Int {
            var result = def
            try {
                // Defaults work as in getGlobalIntValue, but the value is read from the Secure
                // table.
                result = Settings.Secure.getInt(cr, key, def)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("getSecureIntValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
            return result
        }

        /**
         * 设置安全的int值
         *
         * @param value 值
         */
        fun setSecureIntValue(cr: ContentResolver, key: String, value: Int) {
            try {
                // The platform may refuse writes to the Secure table; the exception is only
                // logged.
                Settings.Secure.putInt(cr, key, value)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("setSecureIntValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
        }

        /**
         * 获取安全的string 类型值
         *
         * @return 返回 数据库值
         */
        fun getSecureStringValue(cr: ContentResolver, key: String): String {
            // There is no default parameter, so the fallback on exception is the empty string.
            var result = ""
            try {
                result = Settings.Secure.getString(cr, key)
            } catch (e: Exception) {
                ErrorLog.logError(e,
                        StringBuilder(ConcatBuilder.concat("getSecureStringValue key=", key, " error: ")), "Engine", "SettingsNativeApi")
            }
            return result
        }

        /**
         * 获取系统库string 类型值
         *
         * @return 返回 数据库值
         */
        fun getSystemStringValueWithDefault(
                cr: ContentResolver,
                key: String,
                defaultResult: String
        ): String {
            // This has the same body as getSystemStringValue; the two differ only in the parameter
            // name and the text of the logged message.
            var result = defaultResult
            try {
                result = Settings.System.getString(cr, key)
            } catch (e: Exception) {
                ErrorLog.logError(
                        e,
                        StringBuilder(ConcatBuilder.concat("getSystemStringValueWithDefault key=", key, " error: ")),
                        "Engine",
                        "SettingsNativeApi"
                )
            }
            return result
        }

        /**
         * 获取系统库string 类型值
         *
         * @return 返回 数据库值
         */
        fun getSystemStringValue(cr: ContentResolver, key: String, def: String): String {
            var result = def
            try {
                result = Settings.System.getString(cr, key)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("getSystemStringValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
            return result
        }

        /**
         * 设置安全的string值
         *
         * @param value 值
         */
        fun setSecureStringValue(cr: ContentResolver, key: String, value: String) {
            try {
                Settings.Secure.putString(cr, key, value)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("setSecureStringValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
        }

        /**
         * 设置系统库int值
         */
        fun setSystemIntValue(cr: ContentResolver, key: String, value: Int) {
            try {
                // The platform may refuse writes to the System table; as in the other setters, the
                // exception is only logged.
                Settings.System.putInt(cr, key, value)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("setSystemIntValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
        }

        /**
         * 获取系统库int值
         */
        fun getSystemIntValue(cr: ContentResolver, key: String, def: Int): Int {
            var result = def
            try {
                // def is both getInt's default and the fallback on exception, so
                // getSystemIntValue(cr, key, 1) returns 1 for an absent key.
                result = Settings.System.getInt(cr, key, def)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("getSystemIntValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
            return result
        }

        /**
         * 设置系统库String值
         *
         * @param value 值
         */
        fun setSystemStringValue(cr: ContentResolver, key: String, value: String) {
            try {
                Settings.System.putString(cr, key, value)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("setSystemStringValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
        }

        /**
         * 获取系统Float值
         */
        fun getSystemFloatValue(cr: ContentResolver, key: String, `val`: Float): Float {
            // The parameter is named `val` in backticks because val is a Kotlin keyword; it serves
            // both as getFloat's default and as the fallback.
            var result = `val`
            try {
                result = Settings.System.getFloat(cr, key, `val`)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("getSystemFloatValue", key, ", ")), "Engine", "SettingsNativeApi")
            }
            return result
        }

        /**
         * 获取音乐配置的系统库int值
         */
        fun getMusicTopIntValue(cr: ContentResolver, key: String, def: Int): Int {
            var result = def
            try {
                // This read is the same as getSystemIntValue; only the logged message differs,
                // built with TextBuilder.create and without the key.
                result = Settings.System.getInt(cr, key, def)
            } catch (e: Exception) {
                ErrorLog.logError(e, TextBuilder.create("getMusicTopIntValue ex :"), "Engine", "SettingsNativeApi")
            }
            return result
        }

        fun setSystemIntValueForUser(cr: ContentResolver, key: String, value: Int, userid: Int) {
            try {
                // userid is passed to SysApiCompat.putSystemIntForUser unchanged, and failures are
                // logged with the key like the other setters.
                SysApiCompat.putSystemIntForUser(cr, key, value, userid)
            } catch (e: Exception) {
                ErrorLog.logError(e, StringBuilder(ConcatBuilder.concat("setSystemIntValueForUser", key, ", ")), "Engine", "SettingsNativeApi")
            }
        }
    }
}
