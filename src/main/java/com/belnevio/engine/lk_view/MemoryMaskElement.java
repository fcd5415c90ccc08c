/*
 * Covers the whole view with a filled background and a centered bold label that shows the
 * theme-store preview memory size against a 10240 KB threshold. The size comes from a variable
 * expression, and each change rewrites the label and shows the mask only above the threshold.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;

public class MemoryMaskElement extends ElementView {
    private ExpressionValue memorySize;
    private TextView memoryText;

    public MemoryMaskElement(ThemeEngine engine) {
        super(engine);
        // Width and height follow the view size variables, so the mask spans the whole view.
        this.width = new ExpressionValue(this.mEngineUtil, "width", "#view_width", 0.0f, null, true);
        this.height = new ExpressionValue(this.mEngineUtil, "height", "#view_height", 0.0f, null, true);
        setBackgroundColor(-2130771968);
        this.memorySize = new ExpressionValue(this.mEngineUtil, "memorySize", "#themestore_preview_memory_size", 0.0f, null, false);
        // setListener only registers, so the label below is filled once from the current value.
        this.memorySize.setListener(this);
        this.memoryText = new TextView(this.mEngineUtil.appContext);
        this.memoryText.setText("内存超标：" + ((int) this.memorySize.getValue()) + "KB\n内存阈值：" + 10240 + "KB");
        this.memoryText.setTypeface(Typeface.DEFAULT_BOLD);
        this.memoryText.setTextColor(-16777216);
        this.memoryText.setTextSize(28.0f);
        this.memoryText.setGravity(Gravity.CENTER);
        addView(this.memoryText);
    }

    @Override
    public void onExpressionChange(String name, float value) {
        super.onExpressionChange(name, value);
        // Other names only reach super; for memorySize, 12000 shows the mask while exactly 10240
        // hides it.
        if (name.equals("memorySize")) {
            TextView textView = this.memoryText;
            if (textView != null) {
                textView.setText("内存超标：" + ((int) this.memorySize.getValue()) + "KB\n内存阈值：" + 10240 + "KB");
            }
            // The mask is only shown while memory use exceeds the 10240 KB threshold
            if (this.memorySize.getValue() > 10240.0f) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
