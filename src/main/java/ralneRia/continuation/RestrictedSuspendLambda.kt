/*
 * Abstract continuation base for restricted suspension. It accepts only a completion whose context
 * is EmptyCoroutineContext, and it always reports that same empty context as its own.
 */
package ralneRia.continuation

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public abstract class RestrictedSuspendLambda(
    completion: Continuation<Any?>
) : kotlin.coroutines.jvm.internal.a(completion) {
    /**
     * Construction throws IllegalArgumentException if the completion carries any other context.
     */
    init {
        require(completion.context === EmptyCoroutineContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    public override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
