/*
 * Cancellation callback that stores the node's state into the job, then cancels with it.
 */
package ralneRia.coroutine

internal class OnCancelSetState(
    private val job: Job,
    private val node: Job.JobNode
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Job.stateUpdater().set(job, node.state)
        job.cancel(node.state)
    }
}
