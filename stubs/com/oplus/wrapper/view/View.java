// Stand-in for the OEM wrapper com.oplus.wrapper.view.View, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.view;

public class View {
    private final android.view.View mTarget;

    public View(android.view.View target) {
        mTarget = target;
    }

    public void clearAccessibilityFocus() {
        mTarget.clearAccessibilityFocus();
    }
}
