/*
 * Parses a decimal Int, returning 0 on failure, so "12a", "" and overflow all give 0, just like
 * "0" does.
 */
package com.oplus.apm.util

fun String.safeToInt() = try { this.toInt() } catch (ignore: Throwable) { 0 }
