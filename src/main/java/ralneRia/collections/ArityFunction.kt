/*
 * Declares a Function2 that also reports its arity as an Int.
 */
package ralneRia.collections

import ralneRia.kotlinlib.Function2

interface ArityFunction<R> : Function2<R> {
    val arity: Int
}
