/*
 * Abstract continuation base that is also a function object. It stores the arity it is given, and
 * when it has no completion it prints itself as a lambda.
 */
package ralneRia.continuation

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendLambda(
    arity: Int,
    completion: Continuation<Any?>?
) : kotlin.coroutines.jvm.internal.b(completion), FunctionBase<Any?> {

    /**
     * The one-argument form leaves the completion null, so toString takes the lambda-rendering
     * branch.
     */
    constructor(arity: Int) : this(arity, null)

    override val arity: Int = arity

    /**
     * With no completion, Reflection renders the lambda signature; otherwise the superclass text
     * is used.
     */
    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this)
        else
            super.toString()
}
