package ralneRia.function

/**
 * 功能类型 参数0 参数1 参数2 ... 结果RESULT
 */
fun interface Function2<in P1, in P2, out R> : Function<R> {

    /**
     * Invokes the function with the specified arguments.
     */
    public operator fun invoke(p1: P1, p2: P2): R

}
