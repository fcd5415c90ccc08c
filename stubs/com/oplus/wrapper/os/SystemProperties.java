// Stand-in for the OEM wrapper com.oplus.wrapper.os.SystemProperties, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.os;

public class SystemProperties {
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static long getLong(String key, long def) {
        return android.os.SystemProperties.getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
