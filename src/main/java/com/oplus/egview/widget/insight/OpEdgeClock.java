/*
 * Hosts an EdgeNumberClockView and shifts it vertically depending on whether the fingerprint icon
 * is showing. The constructor inflates the inner layout, reads four margin dimension ids from XML
 * attributes and resolves them to pixels. Attaching applies those margins and asks the child
 * bean's invoke callback, by reflection, whether fingerprint auth is detecting. For service-type
 * parents, attaching also registers an observer that reapplies the margins when that state
 * changes. setChildBean must run before attach for either lookup to reach the callback, and the
 * visibility and burn-in methods re-lay out the date and time container.
 */
package com.oplus.egview.widget.insight;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oplus.egview.R;
import com.oplus.egview.parse.ViewChildBean;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.OpFodViewSettings;
import com.oplus.egview.util.PluginLayoutInflater;
import com.oplus.egview.util.ReflectionUtils;
import com.oplus.egview.widget.EdgeNumberClockView;
import com.oplus.egview.widget.ICustomView;
import com.oplus.uxenginelib.IFingerprintObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ralneRia.compat.SysApiCompat;

public class OpEdgeClock extends RelativeLayout implements ICustomView {
    private static final String TAG = "OpEdgeClock";
    private Context mContext;
    private EdgeNumberClockView mEdgeNumberClock;
    private LinearLayout mTimeContainer;
    private ImageView mImageView;
    private LinearLayout mDateTimeContainer;
    private ViewChildBean mViewChildBean;
    /**
     * Last known fingerprint-icon state; it starts false, so margins use the non-fingerprint
     * values until updateUIBecauseOfFod flips it.
     */
    private boolean mFodVisible;

    // Resource ids of the vertical margin dimensions
    private int mClockMarginTop1Id;
    private int mClockMarginTop2Id;

    private int mClockMarginBottom1Id;
    private int mClockMarginBottom2Id;

    /**
     * Pixel sizes resolved from the ids above. Top1 replaces Top2 while mFodVisible is true,
     * Bottom1 always applies, and Bottom2 is added only while mFodVisible is true;
     * parsonsClockVisible sets all four to 0 to collapse the spacing.
     */
    private int mClockMarginTop1;
    private int mClockMarginTop2;

    private int mClockMarginBottom1;
    private int mClockMarginBottom2;

    /**
     * Sets one horizontal placement rule and clears the others with 0, so a rule left from an
     * earlier call, such as LEFT, cannot stay active next to a new one such as END. Gravity is
     * compared with ==, so only the plain START, END, LEFT or RIGHT values match; a combined value
     * such as START|TOP falls through to centering.
     */
    private void applyRules(RelativeLayout.LayoutParams param, int gravity) {
        if (gravity == Gravity.START) {
            // Align to the parent's start
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            param.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            param.addRule(ALIGN_PARENT_END, 0);
        } else if (gravity == Gravity.END) {
            // Align to the parent's end
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            param.addRule(ALIGN_PARENT_START, 0);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            param.addRule(ALIGN_PARENT_END, RelativeLayout.TRUE);
        } else if (gravity == Gravity.LEFT) {
            // Align to the parent's left
            param.addRule(ALIGN_PARENT_START, 0);
            param.addRule(ALIGN_PARENT_END, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else if (gravity == Gravity.RIGHT) {
            // Align to the parent's right
            param.addRule(ALIGN_PARENT_START, 0);
            param.addRule(ALIGN_PARENT_END, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            // center alignment
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            param.addRule(ALIGN_PARENT_START, 0);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            param.addRule(ALIGN_PARENT_END, 0);
        }
    }

    /**
     * Applies the gravity in two places: to the children inside the container via
     * LinearLayout.setGravity, and to the container's own position in this layout via applyRules.
     * Does nothing when the container or its layout params are absent.
     */
    public void alignforBurnIn(int gravity, boolean isRtl) {
        if (mDateTimeContainer != null) {
            mDateTimeContainer.setGravity(gravity);
            RelativeLayout.LayoutParams dateTimeContainerLp =
                    (RelativeLayout.LayoutParams)mDateTimeContainer.getLayoutParams();
            if (dateTimeContainerLp != null) {
                applyRules(dateTimeContainerLp, gravity);
                mDateTimeContainer.setLayoutParams(dateTimeContainerLp);
            }
        }
    }

    /**
     * Example: with Top1 40, Bottom1 20, Bottom2 10 and an icon size of 100, a visible icon gives
     * topMargin 40 and bottomMargin 20 + 10 + 100 = 130; without it, topMargin is Top2 and
     * bottomMargin is 20. The view needs layout params, which a parent sets when the view is
     * added.
     */
    public void applyLayoutParams() {
        final MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.topMargin = mFodVisible ? mClockMarginTop1 : mClockMarginTop2;
        lp.bottomMargin = mClockMarginBottom1;
        if (mFodVisible) {
            lp.bottomMargin += mClockMarginBottom2 +
                    OpFodViewSettings.getInstance(mContext).getFodIconSize();
        }
        setLayoutParams(lp);
        // apply padding
        mDateTimeContainer.setPadding(0, 0, 0, 0);
    }

    public OpEdgeClock(Context context) {
        this(context, null);
    }

    public OpEdgeClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates with a null root so the inner layout takes no params from this view, then adds it
     * with WRAP_CONTENT. setupAttributes must run before updateResource because updateResource
     * resolves the ids that setupAttributes reads.
     */
    public OpEdgeClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View view = PluginLayoutInflater.from(context, getClass().getClassLoader())
                .inflate(R.layout.op_aod_edge_clock_inner, null);

        mDateTimeContainer = (LinearLayout) view.findViewById(R.id.timeContainer);
        mEdgeNumberClock = (EdgeNumberClockView) view.findViewById(R.id.edgeClock);
        mImageView = (ImageView) view.findViewById(R.id.mEdgeImageView);

        setupAttributes(attrs);
        updateResource();

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, lp);
    }

    private void setupAttributes(AttributeSet attrs) {
        // All four attributes must be set: a missing one leaves -1, which getDimensionPixelSize in
        // updateResource rejects with Resources.NotFoundException, failing construction.
        final TypedArray a = mContext.obtainStyledAttributes(
                attrs, R.styleable.OpEdgesClock, 0, 0);
        mClockMarginTop1Id = a.getResourceId(
                R.styleable.OpEdgesClock_edgeClockMarginTop1,-1);
        mClockMarginTop2Id = a.getResourceId(
                R.styleable.OpEdgesClock_edgeClockMarginTop2,-1);
        mClockMarginBottom1Id = a.getResourceId(
                R.styleable.OpEdgesClock_edgeClockMarginBottom1,-1);
        mClockMarginBottom2Id = a.getResourceId(
                R.styleable.OpEdgesClock_edgeClockMarginBottom2,-1);
        a.recycle();
    }

    private void updateResource() {
        mClockMarginTop1 = mContext.getResources().getDimensionPixelSize(mClockMarginTop1Id);
        mClockMarginBottom1 = mContext.getResources().getDimensionPixelSize(mClockMarginBottom1Id);
        mClockMarginTop2 = mContext.getResources().getDimensionPixelSize(mClockMarginTop2Id);
        mClockMarginBottom2 = mContext.getResources().getDimensionPixelSize(mClockMarginBottom2Id);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Applies margins before the fingerprint check because updateUIBecauseOfFod returns early
        // when the state is unchanged, so a view whose state stays false would otherwise get none
        // of these margins.
        applyLayoutParams();

        final boolean fodVisible = predictFodVisible();
        if (mFodVisible != fodVisible) {
            updateUIBecauseOfFod(fodVisible);
        }

        // Registers only for parent type 1 with a non-null callback; the method is looked up by
        // name with a single Object parameter.
        if (isServiceType() && getInvokeCallback() != null) {
            ReflectionUtils.methodInvoke(getInvokeCallback(),
                    "addFingerprintListener", new Class[]{ Object.class },
                    mFingerprintObserver);
        }
    }

    /**
     * Running-state changes are posted to this view's UI thread because they change layout params.
     */
    private IFingerprintObserver mFingerprintObserver = new IFingerprintObserver() {
        @Override
        public void onRunningStateChanged(boolean running) {
            post(() -> updateUIBecauseOfFod(running));
        }
    };

    private boolean isServiceType() {
        // A missing bean counts as parent type 0, so no listener is added or removed.
        final int parentType = mViewChildBean == null ? 0 : mViewChildBean.getParentType();
        return parentType == 1;
    }

    /**
     * Acts only on a real state change, so repeated calls with the same value neither log nor
     * relayout. The flag still updates when layout params are null; margins then wait for the next
     * applyLayoutParams. Unlike applyLayoutParams, this leaves padding alone.
     */
    final void updateUIBecauseOfFod(boolean fodVisible) {
        if (mFodVisible != fodVisible) {
            mFodVisible = fodVisible;
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            if (lp != null) {
                LogUtil.normal("Engine", TAG, "updateUIBecauseOfFod: mFodVisible= "
                        + mFodVisible + ", callers= " + SysApiCompat.getCallers(1));
                lp.topMargin = mFodVisible ? mClockMarginTop1 : mClockMarginTop2;
                lp.bottomMargin = mClockMarginBottom1;
                if (mFodVisible) {
                    lp.bottomMargin += mClockMarginBottom2
                            + OpFodViewSettings.getInstance(mContext).getFodIconSize();
                }
                setLayoutParams(lp);
            }
            LogUtil.normal("Engine", TAG, "updateUIBecauseOfFod: fodVisible= " + mFodVisible);
        }
    }

    private boolean predictFodVisible() {
        if (getInvokeCallback() == null) {
            return false;
        }
        Object result = ReflectionUtils.methodInvoke(getInvokeCallback(),
                "isFingerprintAuthDetecting");
        // Anything but a Boolean true, including null, counts as not detecting.
        return (result instanceof Boolean) && ((boolean)result);
    }

    private Object getInvokeCallback() {
        return mViewChildBean == null ? null : mViewChildBean.getInvokeCallback();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Uses the same condition as registration in onAttachedToWindow; the removal call passes
        // no observer.
        if (isServiceType() && getInvokeCallback() != null) {
            ReflectionUtils.methodInvoke(getInvokeCallback(), "removeFingerprintListener");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onTimeChanged() {
        // Chooses the 24-hour or 12-hour pattern from the system setting. For dates,
        // Locale.toString values such as zh_CN, ko_KR or ja_JP take the skeleton MMMMd EEE and all
        // others EEE MMM d; a locale with no region, such as plain ja, has no underscore and takes
        // the second one.
        boolean is24Hour = DateFormat.is24HourFormat(mContext);

        String mClockTimePattern = mContext.getResources().getString(R.string.abbrev_current_24time);
        String mClockTimePattern12 = mContext.getResources().getString(R.string.abbrev_current_12time);
        SimpleDateFormat mClockTimeFormat = new SimpleDateFormat(is24Hour ? mClockTimePattern: mClockTimePattern12);

        SimpleDateFormat mClockDateFormat;
        Locale l = Locale.getDefault();
        String languageCode = l.toString();
        String dateFormat = (languageCode.startsWith("zh_") || languageCode.startsWith("ko_") || languageCode.startsWith("ja_"))
                ? DateFormat.getBestDateTimePattern(l, "MMMMd EEE")
                : DateFormat.getBestDateTimePattern(l, "EEE MMM d");
        mClockDateFormat = new SimpleDateFormat(dateFormat.toString(), l);

        Date mCurrentTime = new Date();
        // The edge clock receives the current Date.
        mEdgeNumberClock.onEdgeTimeChanged(mCurrentTime);

    }

    /**
     * Hiding zeroes all four margins, so while the icon shows, the bottom margin is the icon size
     * alone (0 + 0 + 100 = 100). Showing reloads the margins from the stored ids. Both branches
     * lay out with the current flag, then reapply only if the predicted fingerprint state differs.
     */
    public void parsonsClockVisible(boolean visible) {
        if (!visible) {
            mDateTimeContainer.setVisibility(GONE);
            mClockMarginTop1 = 0;
            mClockMarginTop2 = 0;
            mClockMarginBottom1 = 0;
            mClockMarginBottom2 = 0;
            applyLayoutParams();
            updateUIBecauseOfFod(predictFodVisible());
        } else if (visible) {
            mDateTimeContainer.setVisibility(VISIBLE);
            mClockMarginTop1 = mContext.getResources().getDimensionPixelSize(mClockMarginTop1Id);
            mClockMarginTop2 = mContext.getResources().getDimensionPixelSize(mClockMarginTop2Id);
            mClockMarginBottom1 = mContext.getResources().getDimensionPixelSize(mClockMarginBottom1Id);
            mClockMarginBottom2 = mContext.getResources().getDimensionPixelSize(mClockMarginBottom2Id);
            applyLayoutParams();
            updateUIBecauseOfFod(predictFodVisible());
        }
    }

    @Override
    public void setChildBean(ViewChildBean bean) {
        // Call this before the view is attached; otherwise onAttachedToWindow finds no callback,
        // registers no observer and predicts no fingerprint icon.
        mViewChildBean = bean;
    }
}
