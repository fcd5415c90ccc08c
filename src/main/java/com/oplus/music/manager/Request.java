/*
 * Base for work run by AsyncRequestManager: subclasses implement execute(), and the manager stores
 * the task's Future so cancleRequest() can cancel it.
 */
package com.oplus.music.manager;

import java.util.concurrent.Future;

public abstract class Request {
    protected Future<?> mFuture;

    abstract public void execute();

    public void cancleRequest() {
        if (mFuture != null) {
            mFuture.cancel(true);
        }
    }

    public void setFuture(Future<?> future) {
        mFuture = future;
    }
}
