/*
 * Process-wide entry point that an app uses to register listeners with, and send button actions
 * to, a remote monitor service. Each public call checks its arguments, asks ensureServiceBound to
 * start a bind when no connection is live, and then hands off to a single MonitorDelegate, which
 * owns the connection and the listener list. Most unregister paths end with unbindServiceIfNeed,
 * so the binding is dropped once nothing is registered or pending. The singleton and its delegate
 * last for the whole process, so all callers share one connection.
 */
package com.oplus.flashbackmsgsdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class MonitorClient {
    private static final String TAG = "MonitorClient";
    private final MonitorDelegate mDelegate;
    private final Object mLock;
    /**
     * Set under mLock when ensureServiceBound starts a bind; the skip test also needs the
     * delegate's own bound and connected flags, so this alone never prevents a bind.
     */
    private boolean mServiceBound;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes sure it is built only once even with concurrent callers.
     */
    private static class Singleton {
        private static final MonitorClient INSTANCE = new MonitorClient();
    }

    public static MonitorClient getInstance() {
        return Singleton.INSTANCE;
    }

    private MonitorClient() {
        this.mLock = new Object();
        this.mDelegate = new MonitorDelegate();
    }

    /**
     * The delegate keeps one callback, so a later call replaces the earlier one.
     */
    public void addServiceStatusCallback(ServiceLifecycleCallback callback) {
        this.mDelegate.addServiceStatusCallback(callback);
    }

    public boolean isSupported(Context context) {
        return this.mDelegate.isSupport(context);
    }

    public void registerListener(Context context, MonitorListener listener) {
        // A null listener is ignored without binding.
        if (listener == null) {
            return;
        }
        ensureServiceBound(context);
        this.mDelegate.registerListener(listener);
    }

    public void registerListenerWithOption(Context context, MonitorListener listener, Bundle option) {
        if (listener == null) {
            return;
        }
        ensureServiceBound(context);
        this.mDelegate.registerListenerWithOption(listener, option);
    }

    public void registerPackageListener(Context context, String packageName, MonitorListener listener) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (listener == null) {
            return;
        }
        ensureServiceBound(context);
        this.mDelegate.registerPackageListener(packageName, listener);
    }

    public void registerTagListener(Context context, int tag, MonitorListener listener) {
        if (listener == null) {
            return;
        }
        ensureServiceBound(context);
        this.mDelegate.registerTagListener(tag, listener);
    }

    public void send(Context context, MessageStub messageStub, int buttonKey, SendCallback callback) {
        // Bad input is rejected before any bind: a null stub or a key that
        // ButtonMessage.isValidButtonKey refuses reports result 3 to the callback, if one was
        // given.
        if (messageStub == null || !ButtonMessage.isValidButtonKey(buttonKey)) {
            if (callback != null) {
                callback.onResult(3);
                return;
            }
            return;
        }
        ensureServiceBound(context);
        this.mDelegate.send(messageStub, buttonKey, callback);
    }

    public void unregisterListener(Context context, MonitorListener listener) {
        // A null listener skips the removal but still lets the delegate unbind when nothing is
        // registered or pending.
        if (listener != null) {
            ensureServiceBound(context);
            this.mDelegate.unregisterListener(listener);
        }
        this.mDelegate.unbindServiceIfNeed(context);
    }

    public void unregisterPackageListener(Context context, String packageName, MonitorListener listener) {
        // An empty package name returns before the unbind check, unlike the other two unregister
        // methods.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (listener != null) {
            ensureServiceBound(context);
            this.mDelegate.unregisterPackageListener(packageName, listener);
        }
        this.mDelegate.unbindServiceIfNeed(context);
    }

    public void unregisterTagListener(Context context, int tag, MonitorListener listener) {
        if (listener != null) {
            ensureServiceBound(context);
            this.mDelegate.unregisterTagListener(tag, listener);
        }
        this.mDelegate.unbindServiceIfNeed(context);
    }

    // Binds outside the lock; only skipped when the service is already bound and connected.
    private void ensureServiceBound(Context context) {
        // While a bind is accepted but not yet connected, isServiceConnected is false, so every
        // call in that window reaches bindService again.
        synchronized (this.mLock) {
            if (this.mServiceBound && this.mDelegate.isServiceBound() && this.mDelegate.isServiceConnected()) {
                return;
            }
            this.mServiceBound = true;
        }
        this.mDelegate.bindService(context);
    }
}
