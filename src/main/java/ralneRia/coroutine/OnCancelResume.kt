/*
 * Cancellation callback that cancels the job with the node's current state.
 */
package ralneRia.coroutine

internal class OnCancelResume(
    private val job: Job,
    private val node: Job.JobNode
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        job.cancel(node.state)
    }
}
