/*
 * Binds services of the health app package and turns each binder into its AIDL interface through
 * the generated Stub.asInterface, found by reflection. bind caches one live binder per action. A
 * dead or missing binder makes it unbind the old connection, bind again and wait up to 5 seconds
 * for onServiceConnected. bind is synchronized on the instance, so only one caller binds at a
 * time. mBinders has its own lock because onServiceDisconnected changes it from the callback
 * thread.
 */
package ralneRia.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ralneRia.core.AppContext;

/**
 * Binds the health app's services for the health SDK and hands out their AIDL interfaces. A
 * service is bound with the action named after its interface in package com.heytap.health; the
 * binder is kept for later calls. Call off the main thread: getService waits for the binding.
 */
public final class ServiceManager2 {
    private static final String HEALTH_PACKAGE = "com.heytap.health";
    private static final long BIND_TIMEOUT_MS = 5000L;
    private static final ServiceManager2 INSTANCE = new ServiceManager2();

    private final Map<String, IBinder> mBinders = new HashMap<>();
    private final Map<String, ServiceConnection> mConnections = new HashMap<>();

    private ServiceManager2() {
    }

    public static ServiceManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * Throws IllegalStateException when the service cannot be bound or gives no usable interface.
     */
    public <T> T getService(Class<T> clazz) throws Exception {
        IBinder binder = bind(clazz.getName());
        // The bind action is the interface's class name, and the nested Stub class supplies
        // asInterface; for IFoo this loads IFoo$Stub. Reflection failures propagate as the
        // declared Exception.
        Object service = Class.forName(clazz.getName() + "$Stub")
                .getMethod("asInterface", IBinder.class).invoke(null, binder);
        if (service == null) {
            throw new IllegalStateException("service interface unavailable: " + clazz.getName());
        }
        return clazz.cast(service);
    }

    private synchronized IBinder bind(String action) throws InterruptedException {
        synchronized (mBinders) {
            IBinder binder = mBinders.get(action);
            if (binder != null && binder.isBinderAlive()) {
                return binder;
            }
        }
        Context context = AppContext.getContext();
        if (context == null) {
            throw new IllegalStateException("AppContext is not set");
        }
        // A connection left over from an earlier bind whose binder died is unbound before binding
        // again, so each action holds at most one connection.
        ServiceConnection old = mConnections.remove(action);
        if (old != null) {
            context.unbindService(old);
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // The callback stores the binder in this one-slot array, and the waiting thread reads it
        // once the latch opens or the wait times out.
        final IBinder[] result = new IBinder[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                result[0] = service;
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Dropping the cached binder makes the next getService bind again. The stale
                // connection stays in mConnections until that bind unbinds it.
                synchronized (mBinders) {
                    mBinders.remove(action);
                }
            }
        };
        Intent intent = new Intent(action).setPackage(HEALTH_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("bind failed: " + action);
        }
        // Connection callbacks arrive on the main thread, so waiting there would time out. On a
        // timeout or a null binder, the half-made connection is unbound before the exception is
        // thrown.
        if (!latch.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS) || result[0] == null) {
            context.unbindService(connection);
            throw new IllegalStateException("bind timeout: " + action);
        }
        synchronized (mBinders) {
            mBinders.put(action, result[0]);
        }
        mConnections.put(action, connection);
        return result[0];
    }
}
