/*
 * Runs Request objects on a background thread pool and hands each finished request back to its
 * listener on the thread whose Looper backs the handler. request() wraps a Request in a task that
 * first calls execute(). While the shared blocked flag is set, the task then waits on the shared
 * lock until unBlock() or destroy() wakes it. Finally it posts a RequestWrap message that
 * RequestHandler turns into onRequestBack. block() and unBlock() therefore hold back delivery
 * without stopping execution, and destroy() tears down the singleton.
 */
package com.oplus.music.manager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.oplus.music.utils.MyLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncRequestManager {
    private static final String TAG = "AsyncRequestManager";
    private static final int THREAD_POOL_CORE_SIZE = 0;
    private static final int THREAD_POOL_ALIVE_TIME = 30; // seconds
    private static final int THREAD_POOL_MAX_SIZE = 10;
    /**
     * Created lazily by getInstance() and cleared by destroy(), so the next getInstance() builds a
     * fresh manager.
     */
    private static AsyncRequestManager sInstance;
    private ExecutorService mExecutorService;
    private Handler mHandler;
    /**
     * Monitor guarding mBlocked; running tasks wait on it while blocked and are woken by notifyAll
     * in unBlock() and destroy().
     */
    private Object mLock = new Object();
    private boolean mBlocked = false;

    public static interface AsyncRequestListener {
        void onRequestBack(Request request);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * manager, so listener callbacks run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private class RequestHandler extends Handler {
        private static final String TAG = "RequestHandler";
        public static final int MSG_REQUEST_BACK = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REQUEST_BACK:
                RequestWrap wrap = (RequestWrap) msg.obj;

                // A null obj means there is no result to deliver; a null listener silently drops
                // the result.
                if (wrap != null) {
                    if (wrap.mListener != null) {
                        wrap.mListener.onRequestBack(wrap.mRequest);
                    }
                } else {
                    MyLog.w(TAG, "handleMessage() msg.obj is empty?");
                }
                break;

            default:
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Pairs a finished request with its listener so both travel in a single Message.obj.
     */
    private class RequestWrap {
        public AsyncRequestListener mListener;
        public Request mRequest;
    }

    private AsyncRequestManager() {
        mHandler = new RequestHandler();
        // With a core size of zero and an unbounded queue, the executor keeps one worker that runs
        // tasks in submission order, and that worker ends after 30 idle seconds.
        mExecutorService = new ThreadPoolExecutor(THREAD_POOL_CORE_SIZE, THREAD_POOL_MAX_SIZE, THREAD_POOL_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static AsyncRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncRequestManager();
        }

        return sInstance;
    }

    public void block() {
        MyLog.d(TAG, "block()");

        synchronized (mLock) {
            mBlocked = true;
        }
    }

    public void destroy() {
        sInstance = null;
        synchronized (mLock) {
            mBlocked = false;
            // Wakes every task held in run(); their results are dropped below.
            mLock.notifyAll();
        }
        mLock = null;

        // Removing queued messages before nulling the handler stops results that were already
        // posted from reaching listeners.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        // shutdown() still lets already queued tasks run; they read mHandler as null and post
        // nothing.
        mExecutorService.shutdown();
        mExecutorService = null;
    }

    public boolean isBlocked() {
        synchronized (mLock) {
            return mBlocked;
        }
    }

    public void request(final Request request, final AsyncRequestListener listener) {
        MyLog.d(TAG, String.format("request() request=%s", request));

        if (request != null) {
            // Captured locally so tasks keep the same monitor after destroy() sets mLock to null.
            final Object lock = mLock;

            Runnable task = new Runnable() {

                @Override
                public void run() {
                    // Runs on the pool thread; blocking only affects what happens after this
                    // returns.
                    request.execute();

                    synchronized (lock) {
                        if (mBlocked) {
                            try {
                                // If the thread is interrupted, for example by cancleRequest(),
                                // the wait ends and the result is still posted.
                                lock.wait();
                            } catch (InterruptedException e) {
                                MyLog.w(TAG, "request() has been interrupted! thread="
                                        + Thread.currentThread().getName());
                            }
                        }
                    }

                    RequestWrap wrap = new RequestWrap();
                    wrap.mRequest = request;
                    wrap.mListener = listener;

                    // Read once into a local so a concurrent destroy() cannot null it between the
                    // check and the send.
                    Handler handler = mHandler;
                    if (handler != null) {
                        Message msg = handler.obtainMessage(RequestHandler.MSG_REQUEST_BACK);
                        msg.obj = wrap;
                        handler.sendMessage(msg);
                    }
                }
            };

            // Storing the Future lets Request.cancleRequest() cancel a task that has not started
            // or interrupt one that is running.
            request.setFuture(mExecutorService.submit(task));
        } else {
            MyLog.e(TAG, "request() parameters are invalid!");
        }
    }

    public void unBlock() {
        MyLog.d(TAG, "unBlock()");

        synchronized (mLock) {
            mBlocked = false;
            mLock.notifyAll();
        }
    }
}
