/*
 * Function annotation kept in class files but not visible to runtime reflection, carrying an
 * optional methodName that defaults to empty.
 */
package com.oplus.apm.method

import androidx.annotation.Keep

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
@Keep
annotation class ConsumeTime(val methodName: String = "")
