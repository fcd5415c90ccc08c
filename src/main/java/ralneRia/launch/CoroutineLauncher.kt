/*
 * Creates a coroutine from a two-argument block and its completion, wraps it with interception,
 * and hands it to the dispatcher with Unit and an optional cancellation handler.
 */
package ralneRia.launch

import ralneRia.coroutines.Continuation
import ralneRia.function.Function1
import ralneRia.functions.Function2
import ralneRia.intrinsics.CoroutineIntrinsics
import ralneRia.kotlinlib.Unit
import ralneRia.refcount.Dispatcher
import ralneRia.util4.ContextUtils

object CoroutineLauncher {

    @JvmStatic
    fun startCoroutine(
            block: Function2<Any?, Continuation<Any>, Any>,
            context: Any?,
            completion: Continuation<Any>,
            onCancellation: Function1<Any?, Unit>?,
            mode: Int) {
        try {
            Dispatcher.dispatch(CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutineUnintercepted(block, context, completion)), Unit, onCancellation)
        } catch (th: Throwable) {
            completion.resumeWith(ContextUtils.createFailure(th))
            throw th
        }
    }

}
