/*
 * Each provider maps query arguments to a Result and may throw InterruptedException.
 */
package com.oplus.dataprovider.base

interface IDataProvider {
    @Throws(InterruptedException::class)
    fun query(
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Result
}
