// Stand-in for the OEM wrapper com.oplus.wrapper.app.usage.UsageStats, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.app.usage;

public class UsageStats {
    private final android.app.usage.UsageStats mTarget;

    public UsageStats(android.app.usage.UsageStats target) {
        mTarget = target;
    }

    public int getAppLaunchCount() {
        return mTarget.getAppLaunchCount();
    }
}
