// Stand-in for the OEM wrapper com.oplus.wrapper.os.Debug, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.os;

public class Debug {
    public static String getCallers(int depth) {
        return android.os.Debug.getCallers(depth);
    }
}
