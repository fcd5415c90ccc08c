// Stand-in for the OEM settings provider class com.oplus.providers.AppSettings, written from its callers.
// It reads the platform's Settings.System table.
package com.oplus.providers;

import android.content.ContentResolver;

public class AppSettings {

    public static class System {
        public static int getInt(ContentResolver resolver, String name, int def) {
            return android.provider.Settings.System.getInt(resolver, name, def);
        }
    }
}
