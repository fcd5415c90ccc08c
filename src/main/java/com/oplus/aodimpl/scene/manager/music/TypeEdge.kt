/*
 * Declares TypeEdge, an annotation kept at runtime for reflection.
 */
package com.oplus.aodimpl.scene.manager.music

@Retention(AnnotationRetention.RUNTIME)
annotation class TypeEdge
