/*
 * A stroke text view for the clock time that, when stroke mode is off, tints the digit 1 in the
 * first two positions with a special color, taken from a resource or set later through
 * setmSpecialTextColor.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oplus.egview.R;

public class OpKeyguardOplusTextView extends OpKeyguardStrokeTextView {
    private int mSpecialTextColor;

    public OpKeyguardOplusTextView(Context context) {
        this(context, null);
    }

    public OpKeyguardOplusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpecialTextColor = context.getResources().getColor(R.color.op_control_accent_color_red_light);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        // Null text and stroke-mode text pass through unchanged; the parent class then stores the
        // result as spannable, which keeps any spans.
        CharSequence charSequence = mEnableShadow || text == null ? text : getTextWithOplusColor(text);
        super.setText(charSequence, type);
    }

    // Colors each "1" among the first two characters with the special color
    private SpannableString getTextWithOplusColor(CharSequence text) {
        String str = text.toString();
        SpannableString oplusSpanText = new SpannableString(str);
        // For example, "10.15" colors only index 0, because the next 1 is at index 3, and "21.05"
        // colors only index 1; the loop stops at the first 1 found at index 2 or later.
        int pos = str.indexOf("1");
        while (pos >= 0 && pos < 2 && (str.charAt(pos) != ':' && str.charAt(pos) != '꞉'
                || str.charAt(pos) != '.' && str.charAt(pos) != '.')) {
            ForegroundColorSpan oplusColor = new ForegroundColorSpan(mSpecialTextColor);
            oplusSpanText.setSpan(oplusColor, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = str.indexOf("1", pos + 1);
        }
        return oplusSpanText;
    }

    public void setmSpecialTextColor(int specialTextColor) {
        mSpecialTextColor = specialTextColor;
    }
}
