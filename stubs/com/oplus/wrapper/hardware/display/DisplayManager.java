// Stand-in for the OEM wrapper com.oplus.wrapper.hardware.display.DisplayManager, written from its callers: it forwards to the framework's own (hidden) member.
package com.oplus.wrapper.hardware.display;

import android.graphics.Point;

public class DisplayManager {
    private final android.hardware.display.DisplayManager mTarget;

    public DisplayManager(android.hardware.display.DisplayManager target) {
        mTarget = target;
    }

    public Point getStableDisplaySize() {
        return mTarget.getStableDisplaySize();
    }
}
