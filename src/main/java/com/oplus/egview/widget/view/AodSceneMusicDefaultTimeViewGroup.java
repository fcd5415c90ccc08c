/*
 * A layout group that adds two things to its AodGroupLayout base: the context-only constructor
 * turns on clipping of children and padding, and setLayoutTag stores a string as the view tag.
 */
package com.oplus.egview.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.oplus.egview.layout.AodGroupLayout;

public class AodSceneMusicDefaultTimeViewGroup extends AodGroupLayout {
    private int mWidthScreen = 0;

    public void setLayoutTag(String value) {
        setTag(value);
    }

    public AodSceneMusicDefaultTimeViewGroup(Context context) {
        super(context);
        setClipChildren(true);
        setClipToPadding(true);
    }

    public AodSceneMusicDefaultTimeViewGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AodSceneMusicDefaultTimeViewGroup(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
