/*
 * A TextView that switches between a filled look and a stroke-with-shadow look every time its text
 * is set. The stroke width, stroke color, shadow radius and shadow offsets come from resource
 * references in XML. enableShadow picks the look, which takes effect at the next setText call. The
 * original fill colors are saved when switching to stroke and restored when switching back.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oplus.egview.R;

// Implement a custom TextView to setup a stroke for the text,
// and enable a shadow under the text
public class OpKeyguardStrokeTextView extends TextView {
    private Context mContext;
    private int mStrokeColor;
    private float mStrokeWidth;
    private float mShadowRadius;
    /**
     * Protected so that subclasses can skip their own styling while stroke mode is on.
     */
    protected boolean mEnableShadow;
    private float mShadowDx;
    private float mShadowDy;
    private ColorStateList mFillTextColors;

    public OpKeyguardStrokeTextView(Context context) {
        this(context, null);
    }

    public OpKeyguardStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupAttribute(attrs);
    }

    private void setupAttribute(AttributeSet attrs) {
        TypedArray styledAttributes =
                mContext.obtainStyledAttributes(attrs, R.styleable.OpShadowTextView, 0, 0);
        // Each attribute must reference a resource; -1 means the attribute is absent and leaves
        // the field at 0. An exception ends reading early, leaving the remaining fields at 0, and
        // the array is still recycled.
        try {
            int opStrokeWidth = styledAttributes.getResourceId(R.styleable.OpShadowTextView_opStrokeWidth, -1);
            if (opStrokeWidth != -1) {
                mStrokeWidth = mContext.getResources().getDimension(opStrokeWidth);
            }
            int opStrokeColor = styledAttributes.getResourceId(R.styleable.OpShadowTextView_opStrokeColor, -1);
            if (opStrokeColor != -1) {
                mStrokeColor = mContext.getColor(opStrokeColor);
            }
            int opShadowRadius = styledAttributes.getResourceId(R.styleable.OpShadowTextView_opShadowRadius, -1);
            if (opShadowRadius != -1) {
                // The radius and offsets are read as float resources, while the width is a
                // dimension converted to pixels.
                mShadowRadius = mContext.getResources().getFloat(opShadowRadius);
            }
            int opShadowDx = styledAttributes.getResourceId(R.styleable.OpShadowTextView_opShadowDx, -1);
            if (opShadowDx != -1) {
                mShadowDx = mContext.getResources().getFloat(opShadowDx);
            }
            int opShadowDy = styledAttributes.getResourceId(R.styleable.OpShadowTextView_opShadowDy, -1);
            if (opShadowDy != -1) {
                mShadowDy = mContext.getResources().getFloat(opShadowDy);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            styledAttributes.recycle();
        }
    }

    public void enableShadow(boolean enable) {
        mEnableShadow = enable;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        final Paint paint = getPaint();
        // Stroke mode needs both the flag and a positive width, so a view without opStrokeWidth
        // always draws filled.
        if (mEnableShadow && mStrokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            // Saved only once, so a second stroke-mode call cannot overwrite the saved fill colors
            // with the stroke color.
            if (mFillTextColors == null) {
                mFillTextColors = getTextColors();
            }
            setTextColor(mStrokeColor);
            setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mStrokeColor);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.clearShadowLayer();
            // Restores the saved colors and then clears them, so later filled calls keep any color
            // set since.
            if (mFillTextColors != null) {
                setTextColor(mFillTextColors);
                mFillTextColors = null;
            }
        }
        // Text is always stored as spannable, so spans built by subclasses survive.
        super.setText(text, BufferType.SPANNABLE);
    }

}
