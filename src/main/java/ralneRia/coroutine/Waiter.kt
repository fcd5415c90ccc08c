/*
 * Declares a suspending wait and a cancel, both keyed by a waiter object.
 */
package ralneRia.coroutine

/**
 * 可等待接口.
 */
interface Waiter {

    /**
     * 挂起协程.
     */
    suspend fun await(waiter: Any? = null)

    fun cancel(waiter: Any?)
}
