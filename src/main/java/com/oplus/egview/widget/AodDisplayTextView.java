/*
 * Shows a line of text read from the secure setting aod_display_text each time the view is
 * attached, and hides the view with GONE when the setting is empty or absent. On one product
 * flavour, feature initialisation also switches the text paint to a regular font.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.oplus.egview.R;
import com.oplus.egview.util.ProductFlavorOption;


public class AodDisplayTextView extends AodTextView {
    private static final String KEY_DISPLAY_TEXT = "aod_display_text";

    public AodDisplayTextView(Context context) {
        super(context);
    }

    /**
     * TextUtils.isEmpty covers both a missing setting (null) and an empty one, and the old text is
     * cleared as well.
     */
    private void loadDisplayText() {
        String string = Settings.Secure.getString(this.mContext.getContentResolver(), KEY_DISPLAY_TEXT);
        if (TextUtils.isEmpty(string)) {
            setText("");
            setVisibility(View.GONE);
            return;
        }
        setText(string);
        setVisibility(View.VISIBLE);
    }

    @Override // com.oplus.egview.widget.AodTextView
    public void initWithFeature() {
        super.initWithFeature();
        if (ProductFlavorOption.isOnePlusDeviceExp()) {
            this.mTextPaint.setTypeface(this.mContext.getResources().getFont(R.font.oplus_font_regular_text));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadDisplayText();
    }
}
