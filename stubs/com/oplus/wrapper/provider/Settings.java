// Stand-in for the OEM wrapper com.oplus.wrapper.provider.Settings, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.provider;

import android.content.ContentResolver;

/**
 * Forwards per-user System setting reads and writes, and the Secure DOZE_ALWAYS_ON key name,
 * straight to the framework Settings class.
 */
public class Settings {

    public static class Secure {
        public static final String DOZE_ALWAYS_ON = android.provider.Settings.Secure.DOZE_ALWAYS_ON;
    }

    public static class System {
        public static int getIntForUser(ContentResolver cr, String name, int userId)
                throws android.provider.Settings.SettingNotFoundException {
            return android.provider.Settings.System.getIntForUser(cr, name, userId);
        }

        public static int getIntForUser(ContentResolver cr, String name, int def, int userId) {
            return android.provider.Settings.System.getIntForUser(cr, name, def, userId);
        }

        public static String getStringForUser(ContentResolver cr, String name, int userId) {
            return android.provider.Settings.System.getStringForUser(cr, name, userId);
        }

        public static boolean putStringForUser(ContentResolver cr, String name, String value, int userId) {
            return android.provider.Settings.System.putStringForUser(cr, name, value, userId);
        }

        public static boolean putIntForUser(ContentResolver cr, String name, int value, int userId) {
            return android.provider.Settings.System.putIntForUser(cr, name, value, userId);
        }
    }
}
