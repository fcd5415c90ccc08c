/*
 * Called by the shared pool when its two-slot queue is full and it already runs its maximum thread
 * count.
 */
package ralneRia.compat;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Grows the shared pool's maximum size by 10 and resubmits the rejected task.
 */
class PoolSizeGrowHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        // Despite the name, this holds the new maximum: 128 becomes 138, so the resubmitted task
        // can get a new thread.
        int corePoolSize = MultipleExecutor.threadPoolExecutor.getMaximumPoolSize() + 10;
        MultipleExecutor.threadPoolExecutor.setMaximumPoolSize(corePoolSize);
        threadPoolExecutor.execute(runnable);
        Logger2.getInstance().debug("MultipleExecutor", "setMaximumPoolSize:" + corePoolSize);
    }
}
