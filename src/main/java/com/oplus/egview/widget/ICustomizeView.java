/*
 * Contract for views reporting a customizable screen area and whether customization applies.
 */
package com.oplus.egview.widget;

import android.graphics.Rect;

public interface ICustomizeView {
    Rect getCustomizeRect();

    boolean hasCustomizeChange();
}
