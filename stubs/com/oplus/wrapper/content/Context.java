// Stand-in for the OEM wrapper com.oplus.wrapper.content.Context, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.content;

import android.content.Intent;
import android.os.UserHandle;

public class Context {
    private final android.content.Context mTarget;

    public Context(android.content.Context target) {
        mTarget = target;
    }

    public void startActivityAsUser(Intent intent, UserHandle user) {
        mTarget.startActivityAsUser(intent, user);
    }
}
