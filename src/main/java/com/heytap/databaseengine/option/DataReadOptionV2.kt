/*
 * Adds a per-key integer read config, a valid-count flag and an optional device category list to
 * the parent read option, and writes them to the parcel after the parent's own fields.
 */
package com.heytap.databaseengine.option

import android.os.Parcel

/**
 * Settings for read data.
 *
 */
class DataReadOptionV2 : DataReadOption() {
    private var readConfig: MutableMap<Int, Int> = HashMap()
    private var readValidCountData = false
    private var deviceCategoryList: List<String>? = null

    override fun toString(): String {
        return "DataReadOptionV2(readConfig=$readConfig, readValidCountData=$readValidCountData, deviceCategoryList=$deviceCategoryList)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // 写入readConfig
        dest.writeInt(readConfig.size)
        for (entry in readConfig.entries) {
            val key: Int = entry.key
            val value: Int = entry.value
            dest.writeValue(key)
            dest.writeValue(value)
        }
        dest.writeByte((if (readValidCountData) 1 else 0).toByte())
        dest.writeStringList(deviceCategoryList)
    }

    override fun describeContents(): Int {
        return 0
    }
}
