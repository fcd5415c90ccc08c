/*
 * Opens a per-user SQLite database with one table of exposure-time rows tagged by service name,
 * through one lazily created shared helper. getInstance sets USER_ID before it constructs the
 * helper, because the constructor reads USER_ID to build the database file name.
 */
package com.oplus.aodimpl.scene.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.wrapper.os.UserHandle

/**
 * The schema version is fixed at 1 and onUpgrade does nothing, so a schema change needs both a
 * version bump and upgrade logic.
 */
class AodUploadStatisticDbHelper private constructor(context: Context) : SQLiteOpenHelper(context, "aod_${USER_ID}", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(TABLE_AOD_EXPOSURE_TIME_CREATION_SQL)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =Unit

    companion object {
        private var aodUploadStatisticDbHelper: AodUploadStatisticDbHelper? = null
        private const val DATABASE_VERSION = 1
        var USER_ID: Int = 0

        fun getInstance(context: Context?): AodUploadStatisticDbHelper? {
            USER_ID = UserHandle.USER_SYSTEM
            if (aodUploadStatisticDbHelper == null) {
                // If the context is null and no helper exists yet, nothing is created and null is
                // returned; a later call with a context creates it.
                aodUploadStatisticDbHelper = context?.let { AodUploadStatisticDbHelper(it) }
            }
            return aodUploadStatisticDbHelper
        }

        private const val TAG = "AodUploadStatisticDbHelper"
        const val COLUMN_ID: String = "id"
        const val COLUMN_EXPOSURE_TIME: String = "exposure_time"
        const val COLUMN_SERVICE_PACKAGE: String = "service_name"
        const val TABLE_NAME_AOD_EXPOSURE_TIME: String = "aod_upload"
        const val TABLE_AOD_EXPOSURE_TIME_CREATION_SQL: String =
            "create table if not exists $TABLE_NAME_AOD_EXPOSURE_TIME (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "$COLUMN_SERVICE_PACKAGE TEXT," +
                    "$COLUMN_EXPOSURE_TIME LONG" +
                    ");"
    }
}
