/*
 * Mutable holder of a package name, timestamp and Int foreground value.
 */
package com.oplus.dataprovider.utils

data class ExtraAppUsage(
    var packageName: String,
    var timeStamp: Long,
    var foreground: Int
)
