/*
 * An AodTextView subclass that adds only a context constructor.
 */
package com.oplus.egview.widget;

import android.content.Context;

public class StepsView extends AodTextView {
    public StepsView(Context context) {
        super(context);
    }
}
