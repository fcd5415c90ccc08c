/*
 * A translucent red overlay whose width and height follow the view_width and view_height
 * expressions. It lists the frame-rate statistics it receives, one line per record, and hides
 * itself when the list is empty.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.compat.Controller;

public class FpsMaskElement extends ElementView {

    private TextView label;

    public FpsMaskElement(ThemeEngine engineUtil) {
        super(engineUtil);
        // Binding the size to these expressions lets the mask resize as the engine updates the
        // view dimensions.
        this.width = new ExpressionValue(mEngineUtil, "width", "#view_width", 0.0f, null, true);
        this.height = new ExpressionValue(mEngineUtil, "height", "#view_height", 0.0f, null, true);
        setBackgroundColor(0x80FF0000);
        label = new TextView(mEngineUtil.appContext);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(0xff000000);
        label.setTextSize(20.0f);
        label.setGravity(Gravity.CENTER);
        addView(label);
    }

    public void updateMaskText(List<Controller.FpsStatistics> list) {
        if (list.isEmpty()) {
            // An empty list hides the mask. Any other list shows it.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        StringBuilder results = new StringBuilder();
        for (Controller.FpsStatistics record : list) {
            // Each record adds one line with its scene name and its average, minimum and maximum
            // fps, ended by a full-width semicolon and a newline.
            results.append(record.getSceneName() + "场景帧率不达标：" + record.getAverageFps() + ", 最小值：" + record.getMinFps() + ", 最大值：" + record.getMaxFps());
            results.append("；\n");
        }
        label.setText(results.toString());
    }
}
