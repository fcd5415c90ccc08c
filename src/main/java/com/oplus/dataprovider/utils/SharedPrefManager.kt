/*
 * Wraps one SharedPreferences file and a single Editor created at construction, so every writePref
 * and removeNoCommit call stages changes on that shared editor until apply, commit, remove or
 * clearAll flushes them. Reads go straight to the SharedPreferences object, so values staged but
 * not yet flushed are not visible to the read methods. Doubles are kept as long bit patterns under
 * their key and converted back when read.
 */
package com.oplus.dataprovider.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * The editor is obtained once and flushed later by separate methods, which the lint check on
 * edit() without a commit would otherwise flag.
 */
@SuppressLint("CommitPrefEdits")
class SharedPrefManager @JvmOverloads constructor(
    context: Context,
    prefName: String?,
    mode: Int = Context.MODE_PRIVATE
) {

    /**
     * Uses the application context, the default file name and MODE_PRIVATE.
     */
    constructor(context: Context) : this(context.applicationContext, null)

    companion object {
        private const val PREFERENCE_SUFFIX = "_preferences"

        /**
         * 获取默认的 SharedPreferences 名称
         */
        fun getDefaultSharedPreferencesName(context: Context): String {
            // For a package "a.b" this gives "a.b_preferences".
            return context.packageName + PREFERENCE_SUFFIX
        }
    }

    /**
     * A null prefName falls back to the default file name.
     */
    private val mPref: SharedPreferences = context.getSharedPreferences(
        prefName ?: getDefaultSharedPreferencesName(context), mode
    )
    /**
     * Shared by all write methods, so staged edits accumulate across calls until one of the
     * flushing methods runs.
     */
    private val mEditor: SharedPreferences.Editor = mPref.edit()

    /**
     * Updates memory at once and writes to disk asynchronously, without reporting success.
     */
    fun apply() {
        mEditor.apply()
    }

    /**
     * Commits synchronously, and any puts already staged on the shared editor are written in the
     * same commit.
     */
    fun clearAll() {
        mEditor.clear()
        mEditor.commit()
    }

    fun commit(): Boolean {
        return mEditor.commit()
    }

    /**
     * Every value is turned into text, so a double stored by writePref comes back as its long bit
     * pattern, not its decimal form; an empty map is returned when nothing is stored.
     */
    fun getAll(): Map<String, String> {
        val result = HashMap<String, String>()
        val allEntries = mPref.all
        if (allEntries != null && allEntries.isNotEmpty()) {
            for (entry in allEntries.entries) {
                val key = entry.key
                val value = entry.value
                result[key] = value.toString()
            }
        }
        return result
    }

    fun getAllEntries(): Map<String, *>? {
        return mPref.all
    }

    fun readBoolean(key: String?): Boolean {
        return mPref.getBoolean(key, false)
    }

    fun readBoolean(key: String?, defValue: Boolean): Boolean {
        return mPref.getBoolean(key, defValue)
    }

    /**
     * The default is converted to bits too, so a missing key yields defValue unchanged.
     */
    fun readDouble(key: String?, defValue: Double): Double {
        return java.lang.Double.longBitsToDouble(
            mPref.getLong(
                key,
                java.lang.Double.doubleToLongBits(defValue)
            )
        )
    }

    /**
     * Returns -1 when the key is absent.
     */
    fun readFloat(key: String?): Float {
        return mPref.getFloat(key, -1f)
    }

    fun readInt(key: String?): Int {
        return mPref.getInt(key, -1)
    }

    fun readInt(key: String?, defValue: Int): Int {
        return mPref.getInt(key, defValue)
    }

    fun readLong(key: String?, defValue: Long): Long {
        return mPref.getLong(key, defValue)
    }

    fun readString(key: String?): String? {
        return mPref.getString(key, "")
    }

    fun readString(key: String?, defValue: String?): String? {
        return mPref.getString(key, defValue)
    }

    /**
     * SharedPreferences holds listeners weakly, so the caller must keep its own reference for
     * callbacks to keep arriving.
     */
    fun registerSpListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        mPref.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Commits at once, which also writes any other edits staged on the shared editor.
     */
    fun remove(key: String?) {
        mEditor.remove(key)
        mEditor.commit()
    }

    fun removeNoCommit(key: String?) {
        mEditor.remove(key)
    }

    fun unregisterSpListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        mPref.unregisterOnSharedPreferenceChangeListener(listener)
    }

    fun writePref(key: String?, value: Boolean) {
        mEditor.putBoolean(key, value)
    }

    /**
     * Pairs with readDouble; reading this key with readLong returns the raw bits.
     */
    fun writePref(key: String?, value: Double) {
        mEditor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
    }

    fun writePref(key: String?, value: Float) {
        mEditor.putFloat(key, value)
    }

    fun writePref(key: String?, value: Int) {
        mEditor.putInt(key, value)
    }

    fun writePref(key: String?, value: Long) {
        mEditor.putLong(key, value)
    }

    fun writePref(key: String?, value: String?) {
        mEditor.putString(key, value)
    }
}
