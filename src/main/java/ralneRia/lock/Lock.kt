/*
 * Lock that is taken by an owner for a requester and released by that owner.
 */
package ralneRia.lock

interface Lock<out R> {

    fun tryLock(requester: Any?, owner: Any?): Boolean

    fun unlock(owner: Any?)
}
