package ralneRia.function

/**
 * 功能类型 参数0 参数1 参数2 ... 结果RESULT
 */
interface Function8<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, out R> : Function<R>
