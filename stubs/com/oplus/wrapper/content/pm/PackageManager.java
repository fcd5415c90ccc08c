// Stand-in for the OEM wrapper com.oplus.wrapper.content.pm.PackageManager, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.content.pm;

import android.content.pm.ApplicationInfo;

public class PackageManager {
    private final android.content.pm.PackageManager mTarget;

    public PackageManager(android.content.pm.PackageManager target) {
        mTarget = target;
    }

    public ApplicationInfo getApplicationInfoAsUser(String pkg, android.content.pm.PackageManager.ApplicationInfoFlags flags, int userId)
            throws android.content.pm.PackageManager.NameNotFoundException {
        return mTarget.getApplicationInfoAsUser(pkg, flags, userId);
    }
}
