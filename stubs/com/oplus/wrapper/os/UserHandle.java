// Stand-in for the OEM wrapper com.oplus.wrapper.os.UserHandle, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.os;

public class UserHandle {
    public static final int USER_SYSTEM = 0;
    public static final android.os.UserHandle CURRENT = android.os.UserHandle.CURRENT;

    private final android.os.UserHandle mTarget;

    public UserHandle(android.os.UserHandle target) {
        mTarget = target;
    }

    public int getIdentifier() {
        return mTarget.getIdentifier();
    }

    public static android.os.UserHandle of(int userId) {
        return android.os.UserHandle.of(userId);
    }

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
