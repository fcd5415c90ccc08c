/*
 * Shows text formatted from the current date with a resource pattern, picking the OnePlus variant
 * of the pattern when ProductFlavorOption reports a OnePlus device. The text is set in the
 * constructor and afterwards refreshed only on message 1004.
 */
package com.oplus.egview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.oplus.egview.R;
import com.oplus.egview.util.ProductFlavorOption;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DavView extends AodTextView {
    public DavView(Context context) {
        this(context, null);
    }

    public DavView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor, which also sets the initial
        // text.
        this(context, attrs, -1);
    }

    public DavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDate();
    }

    @Override
    public void handleMessageFromAODManager(int messageId, Bundle bundle) {
        if (messageId == 1004) {
            setDate();
        }
    }

    @SuppressLint({"NewApi"})
    private String getDate(Context context) {
        // Formats with the default FORMAT locale, so any names in the output follow the device's
        // format locale.
        return new SimpleDateFormat(ProductFlavorOption.isOnePlusDevice() ? context.getResources().getString(R.string.abbrev_week_oneplus) : context.getResources().getString(R.string.abbrev_week), Locale.getDefault(Locale.Category.FORMAT)).format(new Date());
    }

    private void setDate() {
        String text = getDate(this.mContext);
        // Empty output leaves the earlier text in place.
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
    }
}
