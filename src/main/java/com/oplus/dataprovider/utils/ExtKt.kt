/*
 * Extension helpers for Android data access: reading a cursor column by name, copying a cursor
 * into a new MatrixCursor with renamed and reordered columns, resuming a continuation only while
 * its coroutine is active, and choosing an application-level context. The functions are
 * independent and share no state.
 */
package com.oplus.dataprovider.utils

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.database.Cursor.FIELD_TYPE_BLOB
import android.database.Cursor.FIELD_TYPE_FLOAT
import android.database.Cursor.FIELD_TYPE_INTEGER
import android.database.Cursor.FIELD_TYPE_STRING
import android.database.MatrixCursor
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * The default is returned only when the column is absent; a present column holding NULL still goes
 * through getString(index).
 */
fun Cursor.getString(name: String, default: String? = null): String? {
    val index = getColumnIndex(name)
    if (index < 0) return default
    return getString(index)
}

/**
 * 重新映射列
 * @param map         列名映射关系 key=对外提供的列名  value=原数据的列名
 * @param projection  列名排序
 * @param transform   值转换 用于赋空 或者对返回的数据单独做处理
 * @return 返回重新映射了列的新Cursor
 * transform: parameter1=原Cursor  parameter2=原列名  parameter3=值 返回值=转换后的值
 */
fun Cursor?.mapColumns(
    map: Map<String, String>,
    projection: Array<out String>? = null,
    transform: ((cursor: Cursor, columnName: String, value: Any?) -> Any?)? = null
): Cursor? {
    // use closes the source cursor in every case; a null receiver or a cursor with no rows gives
    // null rather than an empty cursor.
    return this?.use { old ->
        if (old.moveToFirst()) {
            val columns = projection ?: map.keys.toTypedArray()
            if (Logger.isDebug()) {
                Logger.d(
                    "CursorExt",
                    "mapColumns columns=${columns.contentToString()} projection=${projection?.contentToString()} " +
                            "cursorColumns=${old.columnNames.contentToString()}"
                )
            }
            val values = mutableListOf<Any?>()

            MatrixCursor(columns, 1).apply {
                do {
                    values.clear()
                    columns.forEach eachColumn@{ columnLabel ->
                        val column = map[columnLabel] ?: run {
                            values.add(null)
                            return@eachColumn
                        }
                        val index = old.getColumnIndex(column)
                        var value: Any? = if (index < 0) {
                            null
                        } else {
                            // Values keep their stored type; FIELD_TYPE_NULL and any other type
                            // become null.
                            when (old.getType(index)) {
                                FIELD_TYPE_INTEGER -> old.getLong(index)
                                FIELD_TYPE_FLOAT -> old.getDouble(index)
                                FIELD_TYPE_STRING -> old.getString(index)
                                FIELD_TYPE_BLOB -> old.getBlob(index)
                                else -> null
                            }
                        }
                        // transform receives the source column name, not the output label.
                        if (transform != null) value = transform(old, column, value)
                        values.add(value)
                    }
                    addRow(values)
                } while (old.moveToNext())
            }
        } else null
    }
}

/**
 * 为了防止Query方法异常, 因而在Continuation中加入IllegalStateException捕获以及协程状态校验
 */
infix fun <T> Continuation<T>.resumeSafely(value: T) {
    // An IllegalStateException from resume, such as on a second resume, is logged instead of
    // thrown.
    try {
        if (context.isActive) {
            resume(value)
        }
    } catch (e: IllegalStateException) {
        Logger.e("ContinuationExt", "safeResume failed! e=${e.message}")
    }
}

/**
 * Falls back to the receiver itself when applicationContext is null.
 */
fun Context.getAppContext(): Context{
    if (this is Application) {
        return this
    }
    return applicationContext?: this
}
