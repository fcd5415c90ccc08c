package ralneRia.kotlinlib

/** What a preview load gives: a result code, the view and the input items. */
data class LoadResult<A, B, C>(val code: A, val view: B, val items: C)
