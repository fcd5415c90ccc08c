package com.oplus.uxenginelib.annoation

import kotlin.reflect.KClass

/**
 * annoation of parent type
 */
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@Target(AnnotationTarget.CLASS)
annotation class ParentTypeAnnoation(val parent: KClass<*>) {}
