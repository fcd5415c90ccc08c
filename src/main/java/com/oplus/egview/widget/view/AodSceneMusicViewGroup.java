/*
 * Sizes and places a card-like group from two pieces of state: a direction code and a large-card
 * flag. The setters store that state and request a new layout. onMeasure then rewrites the width
 * spec from it before the base class measures. A one-shot flag makes the next size change center
 * the view with equal side margins. setGroupLayout switches between a tall narrow shape for id 2
 * and a wide short shape for any other id.
 */
package com.oplus.egview.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.aodimpl.utils.CommonUtils;
import com.oplus.egview.R;
import com.oplus.egview.layout.AodGroupLayout;

public class AodSceneMusicViewGroup extends AodGroupLayout {
    /**
     * One-shot request: while true, the next onSizeChanged that sees a positive measured width
     * centers the view and then clears the flag.
     */
    private boolean mAfterSizeChangedCal = false;
    private boolean mCardLargeState = false;
    /**
     * Direction code read by onMeasure: 1 gives an exact capped width, 2 gives an at-most capped
     * width, and any other value keeps the parent's spec.
     */
    private int mDirection = 1;
    private int mWidthScreen = 0;

    public void setAfterSizeChangedCal(boolean state) {
        this.mAfterSizeChangedCal = state;
    }

    /**
     * Needs a new layout because onMeasure reads mDirection.
     */
    public void setCardDirectionState(int state) {
        this.mDirection = state;
        requestLayout();
        invalidate();
    }

    public void setCardLargeState(boolean state) {
        this.mCardLargeState = state;
        requestLayout();
    }

    private void getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        this.mWidthScreen = metrics.widthPixels;
    }

    public void setLayoutTag(String value) {
        setTag(value);
    }

    public void setLayoutBackground(String imageName) {
        setBackgroundResource(CommonUtils.getImageResourceId(this.mContext, imageName));
    }

    public AodSceneMusicViewGroup(Context context) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
        getScreenWidth();
    }

    public AodSceneMusicViewGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getScreenWidth();
    }

    public AodSceneMusicViewGroup(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Screen width minus a 16dp gutter on each side; for example, 1080 px with dp_16 at 48 px
     * gives 1080 - 96 = 984.
     */
    private int getMaxWidth() {
        int dp16 = getContext().getResources().getDimensionPixelSize(R.dimen.dp_16);
        return this.mWidthScreen - (dp16 * 2);
    }

    @SuppressLint({"Range"})
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CommonUtils.adapterScreen(this.mContext);
        // The large-card flag wins over the direction code, and the width only has an upper bound,
        // so children decide the final width up to the gutter limit.
        if (this.mCardLargeState) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMaxWidth(), MeasureSpec.AT_MOST);
        } else if (this.mDirection == 1) {
            // The width is forced to the smaller of dp_232 and the offered size; for example,
            // dp_232 at 696 px with 900 px offered gives EXACTLY 696. An UNSPECIFIED spec of size
            // 0 gives 0.
            int min = Math.min((int) getContext().getResources().getDimension(R.dimen.dp_232), MeasureSpec.getSize(widthMeasureSpec));
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
        } else if (this.mDirection == 2) {
            // Same cap as direction 1, but AT_MOST lets the content make the group narrower.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min((int) getContext().getResources().getDimension(R.dimen.dp_232), MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.mAfterSizeChangedCal && getMeasuredWidth() > 0 && (getParent() instanceof ViewGroup)) {
            int width = getMeasuredWidth();
            // Half the parent's leftover width; for example, a parent of 1080 and a view of 696
            // give (1080 - 696) / 2 = 192. This is negative when the view is wider than its
            // parent.
            int margin = (((ViewGroup) getParent()).getMeasuredWidth() - width) / 2;
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                // Relative and absolute margins are both set, so centering holds whether the start
                // side is left or right.
                layoutParams.setMarginStart(margin);
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                layoutParams.setMarginEnd(margin);
            }
            // Cleared so that later size changes keep whatever margins are in place.
            this.mAfterSizeChangedCal = false;
        }
    }

    @Override // com.oplus.egview.layout.AodGroupLayout
    public void setGroupLayout(int id) {
        super.setGroupLayout(id);
        // The shape is only switched when the child bean has no invoke callback.
        if (this.mChildBean.getInvokeCallback() == null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Without layout params there is nothing to resize, so the base layout change stays as
            // it is.
            if (layoutParams == null) {
                return;
            }
            View childAt = getChildAt(0);
            // The first child gets gravity code 2 for id 2 and 10 otherwise.
            if (childAt instanceof AodGroupLayout) {
                ((AodGroupLayout) childAt).setGravity(id == 2 ? 2 : 10);
            }
            // Id 2 gives a column aod_clock_dp_62 wide and dp_232 tall, with a 12dp right margin
            // and padding of 8dp at the sides and 16dp at top and bottom. Any other id swaps this
            // into a row.
            if (id == 2) {
                layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.aod_clock_dp_62);
                layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.dp_232);
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_12);
                setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.dp_8), getContext().getResources().getDimensionPixelSize(R.dimen.dp_16), getContext().getResources().getDimensionPixelSize(R.dimen.dp_8), getContext().getResources().getDimensionPixelSize(R.dimen.dp_16));
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.aod_clock_dp_62);
                layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_12);
                layoutParams.rightMargin = 0;
                setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.dp_16), getContext().getResources().getDimensionPixelSize(R.dimen.dp_8), getContext().getResources().getDimensionPixelSize(R.dimen.dp_16), getContext().getResources().getDimensionPixelSize(R.dimen.dp_8));
            }
            // Size, margins and padding have all changed, so both a new measure and a redraw are
            // needed.
            requestLayout();
            invalidate();
        }
    }
}
