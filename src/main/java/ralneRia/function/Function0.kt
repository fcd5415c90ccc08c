package ralneRia.function

/**
 * 功能类型 参数0 结果R
 */
fun interface Function0<out R> : Function<R> {

    /**
     * Invokes the function.
     */
    public operator fun invoke(): R

}
