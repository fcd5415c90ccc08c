// Stand-in for the OEM wrapper com.oplus.wrapper.app.ActivityThread, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.app;

import android.app.Application;

public class ActivityThread {
    public static Application currentApplication() {
        return android.app.ActivityThread.currentApplication();
    }
}
