/*
 * Cancellation callback that cancels the job with a fixed token.
 */
package ralneRia.coroutine

internal class OnCancelRelease(
    private val job: Job,
    private val token: Any?
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        job.cancel(token)
    }
}
