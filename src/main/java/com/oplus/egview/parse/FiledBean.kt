/*
 * Mutable holder of a name, process, type and value, each nullable and defaulting to null.
 */
package com.oplus.egview.parse

data class FiledBean(var name: String? = null, var process: String? = null, var type: Int? = null, var value: String? = null)
