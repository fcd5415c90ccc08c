/*
 * Stand-in for the deepthinker SDK manager com.oplus.deepthinker.sdk.app.IOplusDeepThinkerManager,
 * which no registry serves; written from its caller com.oplus.egview.util.WeatherUtil.
 * No deepthinker service exists here, so a permission check gives no result (null), which the
 * caller reads as "not granted".
 */
package com.oplus.deepthinker.sdk.app;

import android.content.Context;

import java.util.Map;

public class IOplusDeepThinkerManager {

    private static IOplusDeepThinkerManager sInstance;

    private IOplusDeepThinkerManager() {
    }

    public static synchronized IOplusDeepThinkerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IOplusDeepThinkerManager();
        }
        return sInstance;
    }

    /** Package name to grant state of the permission type asked for; null when unknown. */
    public Map<String, Integer> checkPermission(int type, String caller) {
        return null;
    }
}
