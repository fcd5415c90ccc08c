/*
 * Owns the binder connection to the remote monitor service and the app listeners registered with
 * it. bindService sends an explicit Intent carrying the caller's package and version;
 * onServiceConnected wraps the binder, replays any registration queued while disconnected, links a
 * death recipient and fires the lifecycle callback. Each register method wraps the app listener in
 * a binder stub and either sends it at once or, with no service, stores it as the single pending
 * registration. mDelegates tracks the sent stubs so unregister and death notices reach them and
 * unbindServiceIfNeed knows when to let go.
 */
package com.oplus.flashbackmsgsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

class MonitorDelegate {
    private static final String EXTRA_KEY_APP_NAME = "appName";
    private static final String EXTRA_KEY_APP_VERSION_CODE = "appVersionCode";
    private static final String EXTRA_KEY_APP_VERSION_NAME = "appVersion";
    private static final int FEATURE_OFF = 0;
    private static final int FEATURE_ON = 1;
    private static final int REGISTER_LISTENER = 1;
    private static final int REGISTER_LISTENER_WITH_OPTION = 4;
    private static final int REGISTER_PACKAGE_LISTENER = 3;
    private static final int REGISTER_TAG_LISTENER = 2;
    private static final int REGISTER_UNDEFINED = 0;
    private static final String TAG = "FlashViewMonitorService";
    /**
     * Stubs already handed to the service; its monitor also guards the pending-registration fields
     * below.
     */
    private final ArrayList<MonitorDelegateListener> mDelegates;
    private final IBinder.DeathRecipient mDeathRecipient;
    /**
     * isServiceBound becomes true once context.bindService accepts the request; isServiceConnected
     * is true from onServiceConnected until a disconnect or unbindService.
     */
    private boolean isServiceBound;
    private boolean isServiceConnected;
    private final ServiceConnection mServiceConnection;
    /**
     * Pending registration: one listener plus its kind in mRegisterWhenConnect (a REGISTER_ value)
     * and its tag, package or options. A second register call before connecting overwrites the
     * first.
     */
    private MonitorListener mMonitorListenerWhenConnect;
    private Bundle mMonitorOptionWhenConnect;
    private String mPackageNameWhenConnect;
    private int mRegisterWhenConnect;
    /**
     * Null whenever no connection is live; the register methods test this field, not
     * isServiceConnected, to choose between sending now and queueing.
     */
    protected MonitorServiceWrapper mService;
    private ServiceLifecycleCallback mServiceLifecycleCallback;
    private int mTagWhenConnect;

    MonitorDelegate() {
        this.mDelegates = new ArrayList();
        // When the remote service dies, every registered listener is notified with reason 5.
        this.mDeathRecipient = () -> {
            synchronized (MonitorDelegate.this.mDelegates) {
                Iterator it = MonitorDelegate.this.mDelegates.iterator();
                while (it.hasNext()) {
                    ((MonitorDelegateListener) it.next()).onChanged(null, 5);
                }
            }
        };
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName name) {
                // Dropping the wrapper makes later registers queue and later sends report 5
                // instead of calling a dead binder.
                if (MonitorDelegate.this.mService != null) {
                    try {
                        MonitorDelegate.this.mService.asBinder().unlinkToDeath(MonitorDelegate.this.mDeathRecipient, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        MonitorDelegate.this.mService = null;
                    }
                }
                if (MonitorDelegate.this.mServiceLifecycleCallback != null) {
                    MonitorDelegate.this.mServiceLifecycleCallback.onDestroyed();
                }
            }

            public void onNullBinding(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(MonitorDelegate.TAG, "FlashView monitor service connected");
                MonitorDelegate.this.isServiceConnected = true;
                // The raw binder is turned into an IMonitorService proxy and wrapped, so every
                // later call goes through MonitorServiceWrapper.
                MonitorDelegate.this.mService = new MonitorServiceWrapper(IMonitorService.Stub.asInterface(service));
                synchronized (MonitorDelegate.this.mDelegates) {
                    // Replays the registration queued while no service was connected, using the
                    // stored kind to pick the remote call.
                    if (MonitorDelegate.this.mMonitorListenerWhenConnect != null) {
                        Log.d(MonitorDelegate.TAG, "FlashView monitor service register listener when connect");
                        MonitorDelegateListener sl = new MonitorDelegateListener(MonitorDelegate.this.mMonitorListenerWhenConnect);
                        try {
                            switch (MonitorDelegate.this.mRegisterWhenConnect) {
                                case 1:
                                    MonitorDelegate.this.mService.registerListener(sl);
                                    break;
                                case 2:
                                    MonitorDelegate.this.mService.registerTagListener(MonitorDelegate.this.mTagWhenConnect, sl);
                                    break;
                                case 3:
                                    MonitorDelegate.this.mService.registerPackageListener(MonitorDelegate.this.mPackageNameWhenConnect, sl);
                                    break;
                                case 4:
                                    // Kind 4 falls back to plain registerListener when no options
                                    // were stored.
                                    if (MonitorDelegate.this.mMonitorOptionWhenConnect != null) {
                                        MonitorDelegate.this.mService.registerListenerWithOption(sl, MonitorDelegate.this.mMonitorOptionWhenConnect);
                                        break;
                                    } else {
                                        MonitorDelegate.this.mService.registerListener(sl);
                                        break;
                                    }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // The stub is recorded even if the remote call threw, so a later
                        // unregister still finds and removes it.
                        MonitorDelegate.this.mDelegates.add(sl);
                        MonitorDelegate.this.mMonitorListenerWhenConnect = null;
                        MonitorDelegate.this.mMonitorOptionWhenConnect = null;
                        MonitorDelegate.this.mRegisterWhenConnect = 0;
                    }
                }
                try {
                    // Linked after the replay, so a later service death also notifies the listener
                    // just registered.
                    MonitorDelegate.this.mService.asBinder().linkToDeath(MonitorDelegate.this.mDeathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // onCreated runs only after the replay and the death link are done.
                if (MonitorDelegate.this.mServiceLifecycleCallback != null) {
                    MonitorDelegate.this.mServiceLifecycleCallback.onCreated();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(MonitorDelegate.TAG, "FlashView monitor service disconnected");
                // Both flags are cleared so the next ensureServiceBound call binds again; recorded
                // stubs in mDelegates stay in place.
                MonitorDelegate.this.isServiceConnected = false;
                MonitorDelegate.this.isServiceBound = false;
                if (MonitorDelegate.this.mService != null) {
                    try {
                        MonitorDelegate.this.mService.asBinder().unlinkToDeath(MonitorDelegate.this.mDeathRecipient, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        MonitorDelegate.this.mService = null;
                    }
                }
            }
        };
        this.isServiceBound = false;
        this.isServiceConnected = false;
        this.mMonitorListenerWhenConnect = null;
        this.mMonitorOptionWhenConnect = null;
        this.mRegisterWhenConnect = 0;
    }

    void addServiceStatusCallback(ServiceLifecycleCallback callback) {
        this.mServiceLifecycleCallback = callback;
    }

    /**
     * Builds an explicit Intent from the MonitorConfig component, action, type and package, adds
     * the caller's package name and, when its package info can be read, its version name and its
     * version code as a decimal string (code 1203 becomes "1203").
     */
    void bindService(Context context) {
        Intent service = new Intent();
        ComponentName componentName = new ComponentName(MonitorConfig.SERVICE_PKG, MonitorConfig.SERVICE_COMPONENT_NAME);
        service.setComponent(componentName);
        service.setAction(MonitorConfig.SERVICE_ACTION);
        service.setType(MonitorConfig.SERVICE_TYPE);
        service.setPackage(MonitorConfig.SERVICE_PKG);
        service.putExtra(EXTRA_KEY_APP_NAME, context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    service.putExtra(EXTRA_KEY_APP_VERSION_NAME, packageInfo.versionName);
                    service.putExtra(EXTRA_KEY_APP_VERSION_CODE, String.valueOf(packageInfo.getLongVersionCode()));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package only drops the version extras; the bind still goes ahead.
                e.printStackTrace();
            }
        }
        // isServiceBound only records that the bind request was accepted; the connection itself
        // arrives later in onServiceConnected.
        if (context.bindService(service, this.mServiceConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "FlashView Monitor service bind");
            this.isServiceBound = true;
            return;
        }
        Log.d(TAG, "FlashView Monitor service can't bind to " + componentName);
        this.isServiceBound = false;
    }

    boolean isServiceBound() {
        return this.isServiceBound;
    }

    boolean isServiceConnected() {
        return this.isServiceConnected;
    }

    /**
     * Both secure settings must read 1; a setting that is absent counts as 0, so either one
     * missing gives false.
     */
    boolean isSupport(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), MonitorConfig.FLASH_VIEW_FEATURE, 0) == 1 && Settings.Secure.getInt(context.getContentResolver(), MonitorConfig.FLASH_VIEW_MSG_FEATURE, 0) == 1;
    }

    /**
     * With a live service the stub is sent and recorded; otherwise the listener becomes the
     * pending registration, replacing any earlier one.
     */
    void registerListener(MonitorListener listener) {
        synchronized (this.mDelegates) {
            if (this.mService != null) {
                MonitorDelegateListener sl = new MonitorDelegateListener(listener);
                try {
                    this.mService.registerListener(sl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                this.mDelegates.add(sl);
            } else {
                this.mRegisterWhenConnect = 1;
                this.mMonitorListenerWhenConnect = listener;
            }
        }
    }

    /**
     * Same flow as registerListener; options may be null, and a null option queued here is
     * replayed as a plain registerListener.
     */
    void registerListenerWithOption(MonitorListener listener, Bundle options) {
        synchronized (this.mDelegates) {
            if (this.mService != null) {
                MonitorDelegateListener sl = new MonitorDelegateListener(listener);
                try {
                    this.mService.registerListenerWithOption(sl, options);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                this.mDelegates.add(sl);
            } else {
                this.mRegisterWhenConnect = 4;
                this.mMonitorListenerWhenConnect = listener;
                this.mMonitorOptionWhenConnect = options;
            }
        }
    }

    /**
     * Same flow as registerListener, keeping packageName for the replay.
     */
    void registerPackageListener(String packageName, MonitorListener listener) {
        synchronized (this.mDelegates) {
            if (this.mService != null) {
                MonitorDelegateListener sl = new MonitorDelegateListener(listener);
                try {
                    this.mService.registerPackageListener(packageName, sl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                this.mDelegates.add(sl);
            } else {
                this.mRegisterWhenConnect = 3;
                this.mPackageNameWhenConnect = packageName;
                this.mMonitorListenerWhenConnect = listener;
            }
        }
    }

    /**
     * Same flow as registerListener, keeping tag for the replay.
     */
    void registerTagListener(int tag, MonitorListener listener) {
        synchronized (this.mDelegates) {
            if (this.mService != null) {
                MonitorDelegateListener sl = new MonitorDelegateListener(listener);
                try {
                    this.mService.registerTagListener(tag, sl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                this.mDelegates.add(sl);
            } else {
                this.mRegisterWhenConnect = 2;
                this.mTagWhenConnect = tag;
                this.mMonitorListenerWhenConnect = listener;
            }
        }
    }

    void send(MessageStub messageStub, int buttonKey, SendCallback callback) {
        // mService is read once into a local, so the null check and the call use the same
        // reference even if a connection callback clears the field in between.
        MonitorServiceWrapper monitorServiceWrapper = this.mService;
        if (monitorServiceWrapper != null) {
            try {
                // On success the outcome comes back from the service through
                // MonitorDelegateSendCallback; locally a RemoteException reports 4 and no service
                // reports 5.
                monitorServiceWrapper.send(messageStub, buttonKey, new MonitorDelegateSendCallback(callback));
            } catch (RemoteException e) {
                if (callback != null) {
                    callback.onResult(4);
                }
                e.printStackTrace();
            }
        } else if (callback != null) {
            callback.onResult(5);
        }
    }

    void unbindService(Context context) {
        // Acts only when both connected and bound; a bind that was accepted but has not connected
        // yet is left in place.
        if (this.isServiceConnected && this.isServiceBound) {
            try {
                Log.d(TAG, "FlashView Monitor service unbind");
                context.unbindService(this.mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.isServiceConnected = false;
            this.isServiceBound = false;
            this.mService = null;
        }
    }

    /**
     * Unbinds only when no stub is recorded and no registration is pending, so a listener queued
     * before connect keeps the binding alive.
     */
    void unbindServiceIfNeed(Context context) {
        synchronized (this.mDelegates) {
            if (this.mDelegates.isEmpty() && this.mMonitorListenerWhenConnect == null) {
                unbindService(context);
            }
        }
    }

    /**
     * A listener unregistered before the service connects is not registered when it connects.
     */
    private void cancelPendingListener(MonitorListener listener) {
        if (this.mMonitorListenerWhenConnect == listener) {
            this.mMonitorListenerWhenConnect = null;
            this.mMonitorOptionWhenConnect = null;
            this.mRegisterWhenConnect = 0;
        }
    }

    /**
     * Clears a matching pending registration, then removes every recorded stub whose listener is
     * this exact instance (compared with ==), telling the service first when one is connected. The
     * local entry goes even if the remote call throws.
     */
    void unregisterListener(MonitorListener listener) {
        synchronized (this.mDelegates) {
            cancelPendingListener(listener);
            Iterator iterator = this.mDelegates.iterator();
            while (iterator.hasNext()) {
                MonitorDelegateListener sl = (MonitorDelegateListener) iterator.next();
                if (sl.mMonitorListener == listener) {
                    if (this.mService != null) {
                        try {
                            this.mService.unregisterListener(sl);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Same steps as unregisterListener; stubs are matched by listener alone and packageName is
     * only passed on to the service.
     */
    void unregisterPackageListener(String packageName, MonitorListener listener) {
        synchronized (this.mDelegates) {
            cancelPendingListener(listener);
            Iterator iterator = this.mDelegates.iterator();
            while (iterator.hasNext()) {
                MonitorDelegateListener sl = (MonitorDelegateListener) iterator.next();
                if (sl.mMonitorListener == listener) {
                    if (this.mService != null) {
                        try {
                            this.mService.unregisterPackageListener(packageName, sl);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Same steps as unregisterListener; stubs are matched by listener alone and tag is only passed
     * on to the service.
     */
    void unregisterTagListener(int tag, MonitorListener listener) {
        synchronized (this.mDelegates) {
            cancelPendingListener(listener);
            Iterator iterator = this.mDelegates.iterator();
            while (iterator.hasNext()) {
                MonitorDelegateListener sl = (MonitorDelegateListener) iterator.next();
                if (sl.mMonitorListener == listener) {
                    if (this.mService != null) {
                        try {
                            this.mService.unregisterTagListener(tag, sl);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Binder stub handed to the service; each onChanged it receives, and the reason-5 call from
     * the death recipient, is forwarded unchanged to the app listener, which the unregister
     * methods match against.
     */
    private static final class MonitorDelegateListener extends IMonitorListener.Stub {
        private final MonitorListener mMonitorListener;

        MonitorDelegateListener(MonitorListener listener) {
            this.mMonitorListener = listener;
        }

        public void onChanged(MessageStub messageStub, int reason) {
            this.mMonitorListener.onChanged(messageStub, reason);
        }
    }

    /**
     * Binder stub for one send request; forwards the service's result code to the app callback, or
     * does nothing when that callback is null.
     */
    private static final class MonitorDelegateSendCallback extends ISendCallback.Stub {
        private final SendCallback mSendCallback;

        MonitorDelegateSendCallback(SendCallback callback) {
            this.mSendCallback = callback;
        }

        public void onResult(int result) throws RemoteException {
            SendCallback sendCallback = this.mSendCallback;
            if (sendCallback != null) {
                sendCallback.onResult(result);
            }
        }
    }
}
