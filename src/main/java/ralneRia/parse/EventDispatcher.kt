/*
 * Declares one callback that takes an action code and any number of arguments.
 */
package ralneRia.parse

interface EventDispatcher {
    fun onEvent(action: Int, vararg args: Any?)
}
