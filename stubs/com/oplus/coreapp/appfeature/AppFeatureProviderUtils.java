/*
 * Stand-in for com.oplus.coreapp.appfeature.AppFeatureProviderUtils, the device's app-feature
 * provider client, which no registry serves; written from its callers in com.oplus.aodimpl.
 * No app-feature provider exists here, so every feature reads as not declared: getBoolean gives
 * the caller's default and isFeatureSupport gives false.
 */
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;

public final class AppFeatureProviderUtils {

    private AppFeatureProviderUtils() {
    }

    public static boolean getBoolean(ContentResolver resolver, String feature, boolean defaultValue) {
        return defaultValue;
    }

    public static boolean isFeatureSupport(ContentResolver resolver, String feature) {
        return false;
    }
}
