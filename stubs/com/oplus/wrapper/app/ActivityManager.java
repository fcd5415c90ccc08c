// Stand-in for the OEM wrapper com.oplus.wrapper.app.ActivityManager, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.app;

public class ActivityManager {
    public static int getCurrentUser() {
        return android.app.ActivityManager.getCurrentUser();
    }
}
