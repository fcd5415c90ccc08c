package com.oplus.egview.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.oplus.egview.attribute.AttributeView;

/**
 * aod scene music text view.
 * Adds an optional fixed alpha for the gradient colors of {@link AodTextView}.
 */
public class AodSceneMusicTextView extends AodTextView {
    /**
     * add alpha of gradient colors(0.55).
     */
    public static final float FIX_ALPHA = 0.55f;

    /**
     * When true, getDrawGradientColors returns the colors with FIX_ALPHA applied.
     */
    public boolean mIsFillAlpha = false;

    public AodSceneMusicTextView(Context context) {
        super(context);
    }

    public AodSceneMusicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AodSceneMusicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor sets direction 1. The shorter ones call super directly and keep
        // the inherited value.
        mDriection = 1;
    }

    @Override
    public int[] getDrawGradientColors() {
        // Without fill alpha the stored array itself is returned, not a copy.
        return mIsFillAlpha ? AttributeView.convertColors(mGradientColors, FIX_ALPHA) : mGradientColors;
    }

    /**
     * Set fill alpha for colors.
     *
     * @param isFillAlpha set true if need set alpha for colors
     */
    public void setFillAlpha(boolean isFillAlpha) {
        // No redraw is requested here; the change shows when the colors are next read.
        mIsFillAlpha = isFillAlpha;
    }
}
