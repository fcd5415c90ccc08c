/*
 * Stand-in for com.oplus.coreapp.appfeature.AppFeatureProviderUtils, the client of the device's
 * app-feature provider, which no registry serves; written from its callers in com.oplus.aodimpl.
 * There is no app-feature provider here: a feature counts as declared when a Java system property
 * of the same name is set (for example -Dcom.oplus.aod.scene_info_enable=true).
 */
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;

public final class AppFeatureProviderUtils {

    private AppFeatureProviderUtils() {
    }

    public static boolean getBoolean(ContentResolver resolver, String feature, boolean defaultValue) {
        String value = System.getProperty(feature);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static boolean isFeatureSupport(ContentResolver resolver, String feature) {
        return Boolean.getBoolean(feature);
    }
}
