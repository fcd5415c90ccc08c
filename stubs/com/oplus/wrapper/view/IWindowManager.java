// Stand-in for the OEM wrapper com.oplus.wrapper.view.IWindowManager, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.view;

import android.graphics.Point;
import android.os.IBinder;
import android.os.RemoteException;

public class IWindowManager {
    private final android.view.IWindowManager mTarget;

    private IWindowManager(android.view.IWindowManager target) {
        mTarget = target;
    }

    public void getBaseDisplaySize(int displayId, Point size) throws RemoteException {
        mTarget.getBaseDisplaySize(displayId, size);
    }

    public static class Stub {
        public static IWindowManager asInterface(IBinder binder) {
            android.view.IWindowManager target = android.view.IWindowManager.Stub.asInterface(binder);
            return target == null ? null : new IWindowManager(target);
        }
    }
}
