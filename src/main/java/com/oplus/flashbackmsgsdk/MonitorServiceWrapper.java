/*
 * Thin IMonitorService that forwards each call unchanged to the binder proxy obtained in
 * onServiceConnected. MonitorDelegate holds it as mService and uses asBinder to link and unlink
 * its death recipient. RemoteException from the proxy is not caught here; it reaches the delegate,
 * which logs it or reports a send failure.
 */
package com.oplus.flashbackmsgsdk;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

class MonitorServiceWrapper implements IMonitorService {
    private final IMonitorService mMonitorService;

    MonitorServiceWrapper(IMonitorService service) {
        this.mMonitorService = service;
    }

    /**
     * Returns the proxy's binder, the object the delegate's death recipient is linked to.
     */
    public IBinder asBinder() {
        return this.mMonitorService.asBinder();
    }

    /**
     * The delegate's own support check reads secure settings instead of calling this.
     */
    public boolean isSupported() throws RemoteException {
        return this.mMonitorService.isSupported();
    }

    public void registerListener(IMonitorListener listener) throws RemoteException {
        this.mMonitorService.registerListener(listener);
    }

    public void registerListenerWithOption(IMonitorListener listener, Bundle options) throws RemoteException {
        this.mMonitorService.registerListenerWithOption(listener, options);
    }

    public void registerPackageListener(String packageName, IMonitorListener listener) throws RemoteException {
        this.mMonitorService.registerPackageListener(packageName, listener);
    }

    public void registerTagListener(int tag, IMonitorListener listener) throws RemoteException {
        this.mMonitorService.registerTagListener(tag, listener);
    }

    public void send(MessageStub messageStub, int buttonKey, ISendCallback callback) throws RemoteException {
        this.mMonitorService.send(messageStub, buttonKey, callback);
    }

    public void unregisterListener(IMonitorListener listener) throws RemoteException {
        this.mMonitorService.unregisterListener(listener);
    }

    public void unregisterPackageListener(String packageName, IMonitorListener listener) throws RemoteException {
        this.mMonitorService.unregisterPackageListener(packageName, listener);
    }

    public void unregisterTagListener(int tag, IMonitorListener listener) throws RemoteException {
        this.mMonitorService.unregisterTagListener(tag, listener);
    }
}
