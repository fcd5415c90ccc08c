/*
 * Shows one information row on the always-on display, taken either from a smartspace container or
 * from the highest-priority weather, music or calendar slice. The group hides itself when neither
 * has content. Slices report changes through onActiveSliceChanged, which posts updateSmartAodView
 * to mHandler. That method fills the icon and text views from the first active, enabled slice and
 * calls updateSliceView only when the smart-AOD container's visibility must change. The smartspace
 * container reports through onContentShown, and smartspace always takes precedence over the slice
 * row. onMeasure switches the primary text between a weighted, ellipsizing layout and
 * wrap-content, and onDraw paints a vertical line on the start edge.
 */
package com.oplus.egview.widget.slice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.egview.R;
import com.oplus.egview.layout.AodGroupLayout;
import com.oplus.egview.listener.OnAodManagerBehaviorListener;
import com.oplus.egview.util.PluginLayoutInflater;
import com.oplus.egview.widget.OpSmartspaceContainer;
import com.oplus.uxenginelib.ISmartspaceUpdateListener;

import java.util.LinkedHashMap;

public class OpSliceViewGroup extends AodGroupLayout implements OpSlice.OnActiveSliceChangeListener,
        OnAodManagerBehaviorListener , ISmartspaceUpdateListener {

    private static final String TAG = "OpSliceViewGroup";

    private static final int TYPE_NONE = 0;
    private static final int TYPE_CALENDAR = 1;
    private static final int TYPE_MUSIC = 2;
    private static final int TYPE_WEATHER = 3;

    /**
     * Order in which slices are consulted. The first active and enabled entry wins, so calendar
     * beats music, which beats weather. updateTime walks the same order.
     */
    private static final int[] SLICE_PRIORITY = {TYPE_CALENDAR , TYPE_MUSIC , TYPE_WEATHER};

    // slice view visibility change listener
    public interface OnSliceVisibilityChangeListener {
        /**
         * Fired only when the group's combined visibility differs from the last value reported,
         * plus possibly once from setListener.
         */
        void onSliceVisibilityChange(boolean show);
    }

    private boolean mIsRTL;

    private Handler mHandler;
    private OnSliceVisibilityChangeListener mListener;
    private OpSmartspaceContainer mSmartSpaceContainer;
    private ViewGroup mSmartAodContainer;
    /**
     * Last visibility passed to the listener. Starts false, so a first "hidden" result is not
     * reported.
     */
    private boolean mSliceShow;
    /**
     * Set only by onContentShown from the smartspace container.
     */
    private boolean mSmartspaceShow;
    /**
     * Set only by updateSmartAodView: true when an active, enabled slice has a non-empty primary
     * text.
     */
    private boolean mSmartAodShow;

    private ImageView mSliceIcon;

    /**
     * Current layout mode of mSlicePrimary. updateLayoutParams changes the params only when a
     * different mode is requested.
     */
    private boolean mEllipsize = true;
    private TextView mSlicePrimary;
    private TextView mSliceRemark;

    private TextView mSliceSecondary;

    /**
     * Keyed by the TYPE_* constants. Priority lookups go through SLICE_PRIORITY, while forEach
     * calls follow insertion order.
     */
    private final LinkedHashMap<Integer , OpSlice> mSlices;

    private Paint mLinePaint;
    private int mMarginWidth;
    private int mLineWidth;
    private int mLinePaddingY;

    public OpSliceViewGroup(Context context) {
        this(context , null);
    }

    public OpSliceViewGroup(Context context , AttributeSet attributeSet) {
        this(context , attributeSet , 0);
    }

    public OpSliceViewGroup(Context context , AttributeSet attributeSet , int defStyle) {
        super(context, attributeSet, defStyle);
        // Inflation must come before initViews, because findViewById can only find children that
        // already exist.
        PluginLayoutInflater.from(mContext, this.getClass().getClassLoader()).inflate(R.layout.op_aod_slice_view , this , true);
        initViews();

        mHandler = new Handler();
        mSlices = new LinkedHashMap<>();
        // add new slice template here
        mSlices.put(TYPE_CALENDAR , new OpCalendarSlice(context , this));
        mSlices.put(TYPE_MUSIC , new OpMusicSlice(context , this));
        mSlices.put(TYPE_WEATHER , new OpWeatherSlice(context , this));

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setAntiAlias(true);
        mLineWidth = getResources().getDimensionPixelSize(R.dimen.op_keyguard_clock_info_view_smart_space_line);

        // Zero vertical padding makes the start-edge line span the full height of the group.
        mLinePaddingY = 0;
        int startPadding = getResources().getDimensionPixelSize(R.dimen.op_control_margin_space2);
        mMarginWidth = getResources().getDimensionPixelSize(R.dimen.op_control_margin_width);

        // Replaces only the start padding and keeps the inflated top, end and bottom padding.
        setPaddingRelative(startPadding , getPaddingTop() , getPaddingEnd() , getPaddingBottom());
        // ViewGroups skip onDraw by default. This is needed for the start-edge line to be drawn.
        setWillNotDraw(false);
    }

    @Override
    public void onActiveSliceChanged() {
        // Slices can call this from other threads, such as the weather query's posts. Posting runs
        // the view update on the thread that created mHandler and coalesces it after the current
        // work.
        mHandler.post(mSmartAodUpdate);
    }

    private Runnable mSmartAodUpdate = new Runnable() {
        @Override
        public void run() {
            updateSmartAodView();
        }
    };

    // update the view status of both smartspace and slice view
    private void updateSliceView() {
        // Smartspace has precedence. For example, with both flags true, smartspace is VISIBLE, the
        // smart-AOD row is GONE and the group itself stays VISIBLE.
        showSmartspace(mSmartspaceShow);
        showSmartAod(!mSmartspaceShow && mSmartAodShow);

        boolean shouldShowSlice = mSmartspaceShow || mSmartAodShow;
        Log.d(TAG , new StringBuilder("updateSliceView: smartspace show= ").append(mSmartspaceShow).append(", smart aod show= ").append(mSmartAodShow).toString());

        setVisibility(shouldShowSlice ? VISIBLE : GONE);
        notifySliceVisibilityChange(shouldShowSlice);
    }

    private void updateSmartAodView() {
        boolean isSmartAodShow = false;

        OpSlice slice = getActiveSmartAodSlice();
        if (slice != null) {
            OpSlice.SliceObject sliceObject = slice.getSliceObject();
            // An active slice with an empty primary text counts as not shown. The old text stays
            // in the views, but the container is hidden.
            if (!TextUtils.isEmpty(sliceObject.getPrimary())) {
                isSmartAodShow = true;
                mSliceIcon.setImageResource(sliceObject.getIcon());
                mSlicePrimary.setText(sliceObject.getPrimary());
                String secondary = sliceObject.getSecondary();
                // Whitespace-only secondary text is hidden like empty text.
                if (!TextUtils.isEmpty(secondary) && secondary.trim().length() != 0) {
                    mSliceSecondary.setText(secondary);
                    mSliceSecondary.setVisibility(VISIBLE);
                } else {
                    mSliceSecondary.setVisibility(GONE);
                }
                String remark = sliceObject.getRemark();
                if (!TextUtils.isEmpty(remark) && remark.trim().length() != 0) {
                    mSliceRemark.setText(remark);
                    mSliceRemark.setVisibility(VISIBLE);
                } else {
                    mSliceRemark.setVisibility(GONE);
                }
            }
        } else {
            Log.d(TAG,"no active slice");
        }

        mSmartAodShow = isSmartAodShow;

        // The update is skipped when the container already matches the new state. When content
        // changes at the same visibility, only the texts above are replaced in place.
        boolean containerVisible = mSmartAodContainer.getVisibility() == View.VISIBLE;
        if ((containerVisible && !mSmartAodShow) || (!containerVisible && mSmartAodShow)) {
            Log.d(TAG, "update view by smart aod");
            updateSliceView();
        } else {
            Log.d(TAG, "smart aod no need to update: containerVisible= " + containerVisible + ", isSmartAodShow= " + mSmartAodShow);
        }
    }

    private void showSmartAod(boolean toShow) {
        mSmartAodContainer.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    private void showSmartspace(boolean toShow) {
        mSmartSpaceContainer.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        mSmartSpaceContainer = findViewById(R.id.ambient_assistant_container);
        mSmartAodContainer = findViewById(R.id.smart_aod_container);
        mSliceIcon = findViewById(R.id.slice_icon);
        mSlicePrimary = findViewById(R.id.slice_primary);
        mSliceRemark = findViewById(R.id.slice_remark);
        mSliceSecondary = findViewById(R.id.slice_secondary);
        // Registered again in onAttachedToWindow and cleared in onDetachedFromWindow, so
        // onContentShown only arrives while attached.
        mSmartSpaceContainer.setListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Assumes the parent supplied MarginLayoutParams. The end margin is always forced, but a
        // non-zero start margin from the layout is kept.
        MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
        lp.setMarginEnd(mMarginWidth);
        if (lp.getMarginStart() ==0) {
            lp.setMarginStart(mMarginWidth);
        }
        // Read on each attach so that onDraw places the line on the correct side after a
        // configuration change.
        mIsRTL = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        mSmartSpaceContainer.setListener(this);
        // Slices listen only in the service type, and onDetachedFromWindow mirrors this check to
        // stop them.
        if (isServiceType()) {
            mSlices.values().forEach(slice -> slice.setListening(true));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isServiceType()) {
            mSlices.values().forEach(slice -> slice.setListening(false));
        }
        mSmartSpaceContainer.setListener(null);
    }

    @Override
    public void initWithFeature() {
        super.initWithFeature();
        // Each slice is given the feature first, then the row is computed once so it reflects the
        // slices' state immediately.
        mSlices.values().forEach(slice -> initSliceWithFeature(slice));
        updateSmartAodView();
    }

    private void initSliceWithFeature(OpSlice slice) {
        slice.initWithFeature(this);
    }

    private void updateLayoutParams(boolean toEllipsize) {
        if (mEllipsize != toEllipsize) {
            mEllipsize = toEllipsize;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSlicePrimary.getLayoutParams();
            // Width 0 with weight 1 limits the primary text to the leftover row space so it can
            // ellipsize. Wrap-content with weight 0 lets it take its natural width.
            if (toEllipsize) {
                lp.width = 0;
                lp.weight = 1;
            } else {
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.weight = 0;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int iconWidth = mSliceIcon.getMeasuredWidth();
        Paint paint = mSlicePrimary.getPaint();
        // The remark is measured with the primary text's paint, so the estimate assumes both use
        // the same text size. The secondary text is not counted.
        final float primaryWidth = paint.measureText(mSlicePrimary.getText().toString());
        final float remarkWidth = paint.measureText(mSliceRemark.getText().toString());
        float totalWidth = 0;

        // the layout is icon + primary + remark, each with its start and end margins
        MarginLayoutParams lp = (MarginLayoutParams) mSliceIcon.getLayoutParams();
        totalWidth += lp.getMarginStart();
        totalWidth += iconWidth;
        totalWidth += lp.getMarginEnd();

        lp = (MarginLayoutParams) mSlicePrimary.getLayoutParams();
        totalWidth += lp.getMarginStart();
        totalWidth += primaryWidth;
        totalWidth += lp.getMarginEnd();

        lp = (MarginLayoutParams) mSliceRemark.getLayoutParams();
        totalWidth += lp.getMarginStart();
        totalWidth += remarkWidth;
        totalWidth += lp.getMarginEnd();

        // Example: icon 4+24+4, primary 0+150+0, remark 4+60+4 gives 250. Against a measured width
        // of 240, the primary text switches to ellipsize mode.
        boolean toEllipsize = totalWidth > getMeasuredWidth();
        updateLayoutParams(toEllipsize);
    }

    private void notifySliceVisibilityChange(boolean show) {
        if (mSliceShow != show) {
            mSliceShow = show;
            if (mListener != null) {
                mListener.onSliceVisibilityChange(show);
            }
        }
    }

    public void setListener(OnSliceVisibilityChangeListener listener) {
        mListener = listener;
        // Reports the current visibility to the new listener, but only if it differs from the last
        // reported value.
        notifySliceVisibilityChange(getVisibility() == View.VISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startX = mIsRTL ? getWidth() - mLineWidth : 0;
        int stopX = startX + mLineWidth;
        canvas.drawRect(startX , mLinePaddingY , stopX , getHeight() - mLinePaddingY , mLinePaint);
    }

    @Override
    public void onContentShown(boolean shown) {
        // Ignores repeated reports of the same state so the views are not recomputed needlessly.
        if (mSmartspaceShow != shown) {
            mSmartspaceShow = shown;
            updateSliceView();
        }
    }

    // get the first slice which is active and enabled
    private OpSlice getActiveSmartAodSlice() {
        for (int key : SLICE_PRIORITY) {
            final OpSlice slice = mSlices.get(key);
            // The null check covers priority keys with no slice in mSlices.
            if (slice != null && slice.isActive() && slice.isEnabled()) {
                return slice;
            }
        }
        return null;
    }

    private void updateTime() {
        for (int key : SLICE_PRIORITY) {
            final OpSlice slice = mSlices.get(key);
            // Every enabled slice gets a time update, whether or not it is currently active.
            if (slice != null && slice.isEnabled()) {
                slice.updateTime();
            }
        }
    }

    @Override
    public void handleMessageFromAODManager(int event, Bundle bundle) {
        switch (event) {
            // Either of these two event codes refreshes the slices' time. All other events are
            // ignored.
            case 1000:
            case 1003:
                updateTime();
                break;
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives inflated children MarginLayoutParams, which onMeasure relies on when it casts the
        // icon, primary and remark params.
        return new ViewGroup.MarginLayoutParams(mContext, attrs);
    }
}
