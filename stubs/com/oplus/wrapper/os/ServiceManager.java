// Stand-in for the OEM wrapper com.oplus.wrapper.os.ServiceManager, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.os;

import android.os.IBinder;

public class ServiceManager {
    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
