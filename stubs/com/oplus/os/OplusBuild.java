// Stand-in for the OEM framework class com.oplus.os.OplusBuild, written from its callers.
// It reports the OS version given by the Java system property oplus.os.version (34 unless given) and an
// OEM SDK version of 0, so SysApiCompat takes its reflective branches.
package com.oplus.os;

public class OplusBuild {

    public static int getOplusOSVERSION() {
        return Integer.getInteger("oplus.os.version", 34);
    }

    public static class VERSION {
        public static final int SDK_VERSION = 0;
        public static final int SDK_SUB_VERSION = 0;
    }
}
