/*
 * Creates threads for a ThreadPool through its static factories, choosing the kind by mode.
 */
package ralneRia.thread;

import com.oplus.apm.util.ThreadPool;

import java.util.concurrent.ThreadFactory;

public final class PoolThreadFactory implements ThreadFactory {
    public final int mode;
    public final ThreadPool pool;

    public PoolThreadFactory(ThreadPool threadPool, int mode) {
        this.mode = mode;
        this.pool = threadPool;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Mode 0 gives a CPU thread.
        switch (this.mode) {
            case 0:
                return ThreadPool.newCpuThread(this.pool, runnable);
            // Every other mode, including negative values, gives an IO thread.
            default:
                return ThreadPool.newIoThread(this.pool, runnable);
        }
    }
}
