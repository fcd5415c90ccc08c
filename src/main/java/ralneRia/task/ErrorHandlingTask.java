package ralneRia.task;

/**
 * 带有错误处理功能的任务。
 */
public abstract class ErrorHandlingTask implements Runnable {
    @Override
    public void run() {
        // Only Exception reaches onError; Errors and other Throwables still propagate out of run.
        try {
            doWork();
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * 工作逻辑。
     *
     * @throws Exception 可能发生的异常。
     */
    public abstract void doWork() throws Exception;

    /**
     * 错误处理回调。
     *
     * @param e doWork() 抛出的异常。
     */
    public abstract void onError(Exception e);
}
