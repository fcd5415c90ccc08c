/*
 * Switches the edge-light clock between left and right placement on each protection step. A step
 * counter starts at 7 and advances modulo 15. doAlignment picks the side from the counter's parity
 * and hands the move to an EdgeLightMusicSceneManager, which does the layout work on the root.
 */
package com.oplus.egview.burnin;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.aodimpl.AodRootLayout;
import com.oplus.aodimpl.scene.manager.music.EdgeLightMusicSceneManager;
import com.oplus.egview.R;
import com.oplus.egview.layout.AodGroupLayout;
import com.oplus.egview.util.LogUtil;

// Alternates the edge clock between left and right to spread burn-in.
public class EdgeProtection extends BurninBaseProtection {

    private final static String TAG = "EdgeProtection";

    private EdgeLightMusicSceneManager mEdgeClockInterface;

    private int[] mMovingAligns;
    private int[] mMargins;
    /**
     * Index into a 15-step cycle; odd values show the clock on the left and even values on the
     * right.
     */
    private int mStep;

    public EdgeProtection(Context context, AodRootLayout layout) {
        super(context, layout);
        Resources res = context.getResources();
        int defGap = res.getDimensionPixelSize(R.dimen.op_aod_parsons_clock_burnin_gap);
        int maxGap = res.getDimensionPixelSize(R.dimen.op_aod_parsons_clock_burnin_max_gap);
        res.getDimensionPixelSize(R.dimen.op_aod_parsons_barWidth);
        mMovingAligns = new int[] { 3, 3, 3, 3, 3, 3, 3, 1, 5, 5, 5, 5, 5, 5, 5 };

        int gap = maxGap - defGap;
        mMargins = new int[15];
        mMargins[7] = 0;
        for (int i = 0; i < 7; i++) {
            int pix = gap / 7 * i;
            mMargins[i] = pix;
            mMargins[mMargins.length - 1 - i] = pix;
        }

        // 7 is odd, so a new instance and reset both start on the left.
        mStep = 7;
        mEdgeClockInterface = new EdgeLightMusicSceneManager(false);
    }

    @Override
    public int next() {
        int ret = 0;

        mStep++;
        // Wraps 14 back to 0. Both are even, so across the wrap the clock stays on the right for
        // two steps: 13 left, 14 right, 0 right, 1 left.
        if (mStep >= mMargins.length) {
            mStep = 0;
        }

        doAlignment(false);

        return ret;
    }

    @Override
    public int reset() {
        int ret = 0;
        mStep = 7;
        doAlignment(true);
        return ret;
    }

    private void doAlignment(boolean forceReset) {
        LogUtil.normal("Engine", TAG, "doAlignment reset = " + forceReset);
        // Status 4, which the log calls large center, leaves the layout untouched, while next has
        // still advanced the step.
        if (mEdgeClockInterface.getCurrentStatus(mRootLayout) == 4) {
            LogUtil.normal("Engine", TAG, "doAlignment in large center and return");
            return;
        }
        int count = getChildCount(mRootLayout);
        if (count > 0) {
            View child = getChildAt(mRootLayout, 0);
            // Nothing moves unless the root's first child is an AodGroupLayout.
            if (child instanceof AodGroupLayout) {
                if (mStep % 2 == 1) {
                    LogUtil.normal("Engine", TAG, "doAlignment to left");
                    mEdgeClockInterface.showLeftTimeInSmallScene(mRootLayout, forceReset);
                } else {
                    LogUtil.normal("Engine", TAG, "doAlignment to right");
                    mEdgeClockInterface.showRightTimeInSmallScene(mRootLayout, forceReset);
                }
            }
        }
    }

    private View getChildAt(View container, int index) {
        View ret = null;
        if (container instanceof ViewGroup) {
            ret = ((ViewGroup) container).getChildAt(index);
        }
        return ret;
    }

    private int getChildCount(ViewGroup container) {
        return container.getChildCount();
    }

    private int opConvert(int protoGravity) {
        int opGravity = 9;
        switch (protoGravity) {
            case Gravity.LEFT:
                opGravity = 1;
                break;
            case Gravity.RIGHT:
                opGravity = 3;
                break;
        }
        return opGravity;
    }

    @Override
    public boolean isVertical() {
        return false;
    }
}
