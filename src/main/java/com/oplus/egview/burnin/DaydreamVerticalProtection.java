/*
 * Moves two stacked views up and down in a back-and-forth pattern so their pixels don't stay
 * fixed. The constructor records both views and their original top margins and derives an offset
 * per step for each. next turns the direction at the ends of the range and then shifts both
 * margins, and reset puts the step back to zero. Every margin is computed from the saved
 * originals, so repeated steps don't add up error.
 */
package com.oplus.egview.burnin;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import com.oplus.aodimpl.AodRootLayout;
import com.oplus.egview.R;

// Shifts the first two children of the root's first child up and down to spread burn-in.
public class DaydreamVerticalProtection extends BurninBaseProtection {

    private final static String TAG = "DaydreamVerticalProtection";
    private boolean mMovingDown;
    /**
     * Signed step count. From reset, calls to next give 1, 2, 1, 0, -1, -2, -1, 0, 1 and so on, so
     * it stays between -2 and 2.
     */
    private int mMoveStep = 0;
    private int mDistanceFirst = 127;
    private int mDistanceSecond = -54;
    private View mFirstView;
    private View mSecondView;
    /**
     * -1 marks an original margin that was not found. move does nothing while either value is
     * still -1, as happens when the root's first child has fewer than two children.
     */
    private int mOriFirstTopMargin = -1;
    private int mOriSecondTopMargin = -1;

    public DaydreamVerticalProtection(Context context, AodRootLayout layout) {
        super(context, layout);
        // The longer screen side is used, so the offsets do not depend on orientation.
        int height = Math.max(mScreenSize[1], mScreenSize[0]);
        mMovingDown = true;
        View rv = getChildAt(mRootLayout, 0);
        int count = rv != null ? getChildCount((ViewGroup) rv) : 0;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(rv, i);
            // Each child must carry MarginLayoutParams, or this cast throws.
            MarginLayoutParams mp = (MarginLayoutParams) v.getLayoutParams();
            if (i == 0) {
                mFirstView = v;
                mOriFirstTopMargin = mp.topMargin;

                Resources res = context.getResources();
                int dim = res.getDimensionPixelSize(R.dimen.op_aod_daydream_margin_top);
                // Example: a long side of 2400 and a dimension of 400 give (400 - 240) / 2 = 80 px
                // per step.
                mDistanceFirst = (int)((dim - height * 0.1f)/2);
            } else if (i == 1) {
                mSecondView = v;
                mOriSecondTopMargin = mp.topMargin;
                Resources res = context.getResources();
                int dim = res.getDimensionPixelSize(R.dimen.op_aod_daydream_margin_bottom);
                // The first view's offset is subtracted. A bottom dimension of 300 with the 80
                // above gives 30 - 80 = -50, so at step 2 the first view sits 160 px lower and the
                // second 100 px higher than at the start.
                mDistanceSecond = (int)((dim - height * 0.1f)/2 - mDistanceFirst);
            }
        }

        Log.d(TAG, "Init mOriFirstTopMargin " + mOriFirstTopMargin + " mOriSecondTopMargin "
                + mOriSecondTopMargin + " mDistanceFirst " + mDistanceFirst + " mDistanceSecond " + mDistanceSecond
                + " height " + height);
    }

    @Override
    public int next() {
        int ret = 0;

        // The direction is checked before stepping, so the step reaches 2 or -2 and turns only on
        // the following call.
        validateNextAction();
        move(false);
        return ret;
    }

    @Override
    public int reset() {
        int ret = 0;
        mMovingDown = true;
        mMoveStep = 0;
        // forceReset skips the step change, so with the step at zero both views get their original
        // top margins back.
        move(true);
        return ret;
    }

    private void applyTopMargin(View view, int top) {
        MarginLayoutParams mp = (MarginLayoutParams) view.getLayoutParams();
        mp.topMargin = top;
        view.setLayoutParams(mp);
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

    private void move(boolean forceReset) {
        if (mOriFirstTopMargin == -1 || mOriSecondTopMargin == -1) {
            Log.d(TAG, "Not ready for move");
            return;
        }

        if (!forceReset) {
            if (mMovingDown) {
                mMoveStep++;
            } else {
                mMoveStep--;
            }
        }

        int first = mMoveStep * mDistanceFirst + mOriFirstTopMargin;
        applyTopMargin(mFirstView, first);

        int second = mMoveStep * mDistanceSecond + mOriSecondTopMargin;
        applyTopMargin(mSecondView, second);

        Log.d(TAG, "move " + mMoveStep + " first " + first + " second " + second);
    }

    private void validateNextAction() {
        if (mMovingDown && mMoveStep >= 2) {
            mMovingDown = false;
            Log.d(TAG, "move up");
        } else if (!mMovingDown && mMoveStep <= -2) {
            mMovingDown = true;
            Log.d(TAG, "move down");
        }
    }
}
