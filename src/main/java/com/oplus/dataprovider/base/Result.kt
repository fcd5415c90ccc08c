/*
 * Carries the outcome of a provider query: an optional cursor plus a status code and message. The
 * setters are private, so fields are filled by the companion factories. withCursor's success case
 * is the only factory that attaches a cursor, and it requires at least one row. Every other
 * factory sets an error code and leaves cursor null.
 */
package com.oplus.dataprovider.base

import android.database.Cursor

class Result {
    var cursor: Cursor? = null
        private set

    /**
     * Defaults to SUCCESS, so a bare Result() reports isSuccess while its cursor is null.
     */
    var code: Int = SUCCESS
        private set

    var message: String = ""
        private set

    val isSuccess: Boolean
        get() = code == SUCCESS

    override fun toString(): String {
        return "Result(cursor=$cursor, code=$code, message='$message')"
    }

    companion object {
        const val SUCCESS = 0
        const val ERROR_UNKNOWN = 1000
        const val ERROR_EMPTY = 1001

        const val ERROR_INVALID_URI = 1002
        const val ERROR_PROVIDER_NOT_FOUND = 1003
        const val ERROR_NO_PERMISSION = 1004
        const val ERROR_INVALID_SELECTION = 1005
        const val ERROR_TIMEOUT = 1006

        /**
         * A null cursor maps to ERROR_EMPTY. A cursor with count > 0 becomes a success that hands
         * the open cursor to the caller. A zero-row cursor is closed here and also maps to
         * ERROR_EMPTY, so no empty open cursor is returned.
         */
        fun withCursor(cursor: Cursor?): Result {
            if (cursor == null) return empty("cursor is null!")

            return if (cursor.count > 0) {
                Result().also {
                    it.code = SUCCESS
                    it.cursor = cursor
                    it.message = "success!"
                }
            } else {
                // Close failures are swallowed so the empty Result is still returned.
                try {
                    cursor.close()
                } catch (ignore: Exception) {
                }
                empty("cursor is empty!")
            }
        }

        fun empty(message: String = "result is empty"): Result {
            return error(ERROR_EMPTY, message)
        }

        fun error(code: Int, message: String): Result {
            return Result().apply {
                this.code = code
                this.message = message
            }
        }

        fun unknownError(message: String): Result {
            return error(ERROR_UNKNOWN, message)
        }

        fun invalidUri(uri: String): Result {
            return error(ERROR_INVALID_URI, "invalid uri: $uri")
        }

        fun providerNotFount(uri: String): Result {
            return error(ERROR_PROVIDER_NOT_FOUND, "provider not found! uri=$uri")
        }

        fun noPermission(permission: String): Result {
            return error(ERROR_NO_PERMISSION, "has no permission! permission=$permission")
        }

        /**
         * contentToString prints a null array as "null"; args ["a","b"] render as "args: [a, b]".
         */
        fun invalidSelection(selection: String?, selectionArgs: Array<out String>?): Result {
            return error(
                ERROR_INVALID_SELECTION,
                "invalid query selection! selection: ${selection}, args: ${selectionArgs.contentToString()}"
            )
        }

        fun timeout(uri: String? = null): Result {
            return if (uri != null) {
                error(ERROR_TIMEOUT, "$uri query timeout!")
            } else {
                error(ERROR_TIMEOUT, "query timeout!")
            }
        }
    }
}
