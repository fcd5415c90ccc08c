/*
 * Builds one T lazily from the first call's argument with double-checked locking, and ignores the
 * argument on later calls.
 */
package com.oplus.egview.util

/**
 * 一种泛型双重校验锁单例
 */
open class EgSingletonHolder<out T : Any, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                // Dropping the creator releases whatever the lambda captured. A non-null instance
                // means it is never needed again.
                creator = null
            }
        }
    }
}
