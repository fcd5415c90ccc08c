/*
 * Callbacks for lifecycle events delivered through AodLifeCycleDispatcher; each one receives a
 * Context.
 */
package com.oplus.aodimpl.utils;

import android.content.Context;

public interface AodLifeCycleObserver {
    public void onResume(Context ctx);
    public void onPause(Context ctx);
    public void onDestroy(Context ctx);
    public void onBackPressed(Context ctx);
    public void onActivityResult(Context ctx);
}
