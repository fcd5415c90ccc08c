/*
 * Constrains its children to a column-grid width computed from the window's visible frame. The
 * constructor reads the grid resource, mode, flag and enable switch from XML attributes and saves
 * this layout's own start and end padding. onMeasure then either forces this layout's width to the
 * computed grid width (mode 1) or centres the children by giving each equal side padding (other
 * modes). It falls back to the saved padding when the grid cannot apply, and
 * setPercentIndentEnabled toggles the whole behaviour and requests a new layout.
 */
package com.garberex.appcompat.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.support.appcompat.R;

import ralneRia.util4.ContextUtils;

public class PercentWidthFrameLayout extends FrameLayout {

    /**
     * Resource id of an integer resource that holds the column count, not the count itself; 0
     * means no grid.
     */
    public int gridNumber;
    private boolean percentIndentEnabled;
    public int percentMode;
    private int specialFlag;
    private int paddingStart;
    private int paddingEnd;


    public PercentWidthFrameLayout(@NonNull Context context) {
        this(context, null);
    }


    public PercentWidthFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentWidthFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.percentIndentEnabled = true;
        this.percentMode = 0;
        if (getContext() != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PercentWidthFrameLayout);
            this.gridNumber = a.getResourceId(R.styleable.PercentWidthFrameLayout_gridNumber, 0);
            this.specialFlag = a.getInteger(R.styleable.PercentWidthFrameLayout_specialFlag, 0);
            this.percentIndentEnabled = a.getBoolean(R.styleable.PercentWidthFrameLayout_percentIndentEnabled, true);
            this.percentMode = a.getInt(R.styleable.PercentWidthFrameLayout_percentMode, 0);
            // Captured once here, so later fallbacks restore children to the padding this layout
            // was inflated with.
            this.paddingStart = this.getPaddingStart();
            this.paddingEnd = this.getPaddingEnd();
            a.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.percentIndentEnabled) {
            Rect windowFrame = new Rect();
            this.getWindowVisibleDisplayFrame(windowFrame);
            int desiredColumns;
            if (this.gridNumber > 0) {
                desiredColumns = this.getResources().getInteger(this.gridNumber);
            } else {
                desiredColumns = 0;
            }

            // Fallback when no column count is set, the visible frame is empty, or the parent
            // offers more width than the visible frame; only mode 0 then resets the children, and
            // mode 1 leaves the measure spec untouched.
            if (desiredColumns <= 0 || windowFrame.width() <= 0 || View.MeasureSpec.getSize(widthMeasureSpec) > windowFrame.width()) {
                if (this.percentMode == 0) {
                    for (int i = 0; i < this.getChildCount(); i++) {
                        this.getChildAt(i).setPadding(this.paddingStart, this.getPaddingTop(), this.paddingEnd, this.getPaddingBottom());
                    }
                }
            } else {
                int go;
                if (this.percentMode == 1) {
                    go = (int) ContextUtils.computeGridItemWidth(windowFrame.width(), desiredColumns, ContextUtils.getGridColumnCount(this.getContext()), this.specialFlag, this.getContext());
                    // 1073741824 is MeasureSpec.EXACTLY, so mode 1 pins this layout to exactly the
                    // computed grid width.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(go, 1073741824);
                } else {
                    // Splits the unused window width evenly: a 1080 px frame with an 880 px grid
                    // width gives 100 px of padding on each side of every child.
                    go = (windowFrame.width() - (int) ContextUtils.computeGridItemWidth(windowFrame.width(), desiredColumns, ContextUtils.getGridColumnCount(this.getContext()), this.specialFlag, this.getContext())) / 2;

                    for (int i = 0; i < this.getChildCount(); i++) {
                        this.getChildAt(i).setPadding(go, this.getPaddingTop(), go, this.getPaddingBottom());
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setPercentIndentEnabled(boolean percentIndentEnabled) {
        this.percentIndentEnabled = percentIndentEnabled;
        requestLayout();
    }

}
