/*
 * Moves the insight clock to a new position on each protection step. With a scene view present, it
 * alternates the time between left and right through an InsightMusicSceneManager. Without one, it
 * centers the time in the small scene and then applies a gravity, a clock alignment and a
 * horizontal root margin. These three values come from two 15-entry tables indexed by a step
 * counter that next advances modulo 15 and reset sets to 7.
 */
package com.oplus.egview.burnin;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import com.oplus.aodimpl.AodRootLayout;
import com.oplus.aodimpl.scene.AodSceneManager;
import com.oplus.aodimpl.scene.manager.music.InsightMusicSceneManager;
import com.oplus.egview.R;
import com.oplus.egview.layout.AodGroupLayout;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.widget.insight.OpParsonsClock;

// Moves the insight clock between positions to spread burn-in.
public class InsightProtection extends BurninBaseProtection {

    private final static String TAG = "InsightProtection";
    private InsightMusicSceneManager mInsightMusicSceneManager;
    /**
     * Entries 3 and 5 equal Gravity.LEFT and Gravity.RIGHT. So steps 0 to 6 use left, step 7 uses
     * the raw value 1, and steps 8 to 14 use right.
     */
    private int[] mMovingAligns;
    private int mStep;
    private int[] mMargins;

    public InsightProtection(Context context, AodRootLayout layout) {
        super(context, layout);
        Resources res = context.getResources();
        int defGap = res.getDimensionPixelSize(R.dimen.op_aod_parsons_clock_burnin_gap);
        int maxGap = res.getDimensionPixelSize(R.dimen.op_aod_parsons_clock_burnin_max_gap);
        int barWidth = res.getDimensionPixelSize(R.dimen.op_aod_parsons_insight_barWidth);
        mMovingAligns = new int[] { 3, 3, 3, 3, 3, 3, 3, 1, 5, 5, 5, 5, 5, 5, 5 };

        int gap = maxGap - defGap;
        mMargins = new int[15];
        mMargins[7] = 0;
        for (int i = 0; i < 7; i++) {
            // gap / 7 is truncated before multiplying. For example, gap 50 and barWidth 10 give
            // 10, 17, 24 up to 52 for i = 0..6, mirrored into indices 14..8, while the middle
            // index 7 stays 0.
            int pix = gap / 7 * i + barWidth;
            mMargins[i] = pix;
            mMargins[mMargins.length - 1 - i] = pix;
        }

        mStep = 7;

        mInsightMusicSceneManager = new InsightMusicSceneManager(false);
    }

    private void applyMargin(View view, int gap) {
        // Sets the left and right margins to the same value; the view must carry
        // MarginLayoutParams or this cast throws.
        MarginLayoutParams mp = (MarginLayoutParams) view.getLayoutParams();
        mp.leftMargin = gap;
        mp.rightMargin = gap;
        view.setLayoutParams(mp);
    }

    @Override
    public int next() {
        int ret = 0;

        mStep++;
        if (mStep >= mMargins.length) {
            mStep = 0;
        }

        doAlignment(false);

        return ret;
    }

    @Override
    public int reset() {
        int ret = 0;
        // Step 7 is the middle entry: zero margin in the centered branch, and the left side in the
        // scene-view branch because 7 is odd.
        mStep = 7;
        doAlignment(true);
        return ret;
    }

    private void doAlignment(boolean forceReset) {
        LogUtil.normal("Engine", TAG,"doAlignment");
        // Status 4, which the log calls large center, skips all movement, while next has still
        // advanced the step.
        if (mInsightMusicSceneManager.getCurrentStatus(mRootLayout) == 4) {
            LogUtil.normal("Engine", TAG,"doAlignment in large center and return");
            return;
        }
        int count = getChildCount(mRootLayout);
        if (count > 0) {
            View child = getChildAt(mRootLayout, 0);
            if (child instanceof AodGroupLayout) {
                //have child
                boolean hasSceneView = AodSceneManager.Companion.getInstance(mContext).hasSceneView();
                // The shared AodSceneManager is queried on every call, so the branch follows the
                // current scene state rather than the state at construction.
                if (hasSceneView) {
                    //have scene view
                    if (mStep % 2 == 1) {
                        LogUtil.normal("Engine", TAG, "doAlignment to left");
                        mInsightMusicSceneManager.showLeftTimeInSmallScene(mRootLayout, forceReset);
                    } else {
                        LogUtil.normal("Engine", TAG, "doAlignment to right");
                        mInsightMusicSceneManager.showRightTimeInSmallScene(mRootLayout,
                                forceReset);
                    }
                    // Runs after every left or right move in this branch, including resets.
                    mInsightMusicSceneManager.callbackToSystemUiToCloseCapsule();
                } else {
                    //no scene view
                    LogUtil.normal("Engine", TAG, "doAlignment to center");
                    mInsightMusicSceneManager.showCenterTimeInSmallScene(mRootLayout, forceReset);
                    ((AodGroupLayout)child).setGravity(opConvert(mMovingAligns[mStep]));

                    OpParsonsClock parsons = (OpParsonsClock) child.findViewById(R.id.custom_clock);
                    // The first child must contain an OpParsonsClock with id custom_clock. It
                    // receives the raw table value, not the converted one.
                    parsons.alignforBurnIn(mMovingAligns[mStep], forceReset);
                    applyMargin(mRootLayout, mMargins[mStep]);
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
