package ralneRia.function

/**
 * Declared as a fun interface so callers can pass a lambda.
 */
fun interface Function1<in P1, out R> : Function<R> {
    /**
     * Invokes the function with the specified argument.
     */
    public operator fun invoke(p1: P1): R
}
