/*
 * Base for burn-in protection strategies that shift AOD content step by step. It holds the
 * context, root layout and screen size; subclasses take one step in next and restore the starting
 * position in reset.
 */
package com.oplus.egview.burnin;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

import com.oplus.aodimpl.AodRootLayout;

public abstract class BurninBaseProtection {

    protected Context mContext;
    protected Rect mArea;
    protected int[] mScreenSize = new int[2];

    protected AodRootLayout mRootLayout;

    public BurninBaseProtection(Context context, AodRootLayout rootLayout) {
        mContext = context;
        mRootLayout = rootLayout;
        WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Width and height are read once here, so a later rotation or window resize does not
        // update mScreenSize.
        mScreenSize[0] = windowMgr.getCurrentWindowMetrics().getBounds().width();
        mScreenSize[1] = windowMgr.getCurrentWindowMetrics().getBounds().height();
    }

    public abstract int next();
    public abstract int reset();
    public boolean isVertical() {
        return true;
    }
}
