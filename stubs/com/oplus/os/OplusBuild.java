// Stand-in for the OEM framework class com.oplus.os.OplusBuild, written from its callers.
// It reports OS version 34 and an OEM SDK version of 0, so SysApiCompat takes its reflective branches.
package com.oplus.os;

public class OplusBuild {

    public static int getOplusOSVERSION() {
        return 34;
    }

    public static class VERSION {
        public static final int SDK_VERSION = 0;
        public static final int SDK_SUB_VERSION = 0;
    }
}
