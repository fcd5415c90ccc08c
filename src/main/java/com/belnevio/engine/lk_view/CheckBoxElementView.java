/*
 * Shows a CheckBox whose checked state lives in a persisted engine variable, with text, size,
 * spacing, color and bold driven by expressions. parseContent gets or creates the variable,
 * restores its saved value and links both directions. The box writes "1" or "0" when toggled, and
 * onVariableChange sets the box from any variable value. Size and letter spacing arrive through
 * onExpressionChange under their attribute names, and other names go to the parent class.
 */
package com.belnevio.engine.lk_view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.color.ColorExpression;
import ralneRia.compat.LockUtil;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.provider.Variable;
import ralneRia.provider.VariableChangeListener;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

public class CheckBoxElementView extends ContainerElementView implements VariableChangeListener {
    
    private final int checkBoxId;
    
    public CheckBoxElementView(ThemeEngine engineUtil) {
        super(engineUtil);
        // Post-increment on the engine's counter gives each box on that engine the counter's
        // current value, then advances it for the next box.
        checkBoxId = engineUtil.checkBoxCounter++;
    }
    
    @Override
    protected View createContentView(Context context) {
        return new CheckBox(context);
    }
    
    @Override
    protected boolean parseContent(XmlPullParser xml, String endTag) throws Throwable {
        final String variableName;
        // An unnamed box uses a name such as "CheckBox_4.checked" and a named one uses
        // "<name>.checked". Two boxes with the same name therefore share one variable.
        if (TextUtils.isEmpty(name)) {
            variableName = PathHelper.join(TextBuilder.start("CheckBox_"), checkBoxId, ".checked");
        } else {
            variableName = PathHelper.join(new StringBuilder(), name, ".checked");
        }
        final Variable variable = mEngineUtil.variableManager.getOrCreate(variableName);
        variable.persist = true;
        // Uses the saved value, or "0" when none exists, so a new box starts unchecked.
        String currentValue = mEngineUtil.variableManager.getPersistedValue(variableName, "0");
        // The listener is registered before the value is set, so the restored value can reach
        // onVariableChange and set the box.
        variable.addListener(this);
        variable.setValueInternal(currentValue, true);
        ((CheckBox)contentView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // CheckBox点击的时候值刷新到变量中
                variable.setValueInternal(isChecked ? "1" : "0", true);
            }
        });
        new StringExpression(mEngineUtil, xml.getAttributeValue(null, "text"),
                new StringExpression.Listener() {
                    @Override
                    public void onStringExpressionChange(String value) {
                        ((CheckBox)contentView).setText(value);
                    }
                });
        // size: 字体大小
        String size = xml.getAttributeValue(null, "size");
        if (size != null) {
            float defaultSize = 14;
            // 14 dp is converted to pixels and then multiplied again by mEngineUtil.density before
            // it is passed to the expression.
            defaultSize = LockUtil.dpToPx(mEngineUtil.context, defaultSize) * mEngineUtil.density;
            new ExpressionValue(mEngineUtil, "size", size, defaultSize, this, true);
        }
        // letterSpacing: 字间距
        String letterSpacing = xml.getAttributeValue(null, "letterSpacing");
        if (letterSpacing != null) {
            new ExpressionValue(mEngineUtil, "letterSpacing", letterSpacing, 0, this,
                    true);
        }
        // 字体颜色
        String color = xml.getAttributeValue(null, "color");
        if (color != null) {
            // The text color falls back to opaque black 0xff000000.
            new ColorExpression(mEngineUtil, color, 0xff000000,
                    new ColorExpression.ColorListener() {
                        @Override
                        public void onColorChanged(int color) {
                            ((CheckBox)contentView).setTextColor(color);
                        }
                    });
        }
        // 字体粗体
        final String bold = xml.getAttributeValue(null, "bold");
        if (!TextUtils.isEmpty(bold)) {
            new StringExpression(mEngineUtil, bold,
                    new StringExpression.Listener() {
                        @Override
                        public void onStringExpressionChange(String value) {
                            // Boolean.parseBoolean accepts only "true" in any letter case, so "1"
                            // or "yes" gives the normal typeface.
                            if (Boolean.parseBoolean(value)) {
                                ((CheckBox)contentView).setTypeface(Typeface.DEFAULT_BOLD);
                            } else {
                                ((CheckBox)contentView).setTypeface(Typeface.DEFAULT);
                            }
                        }
                    });
        }
        return true;
    }
    
    @Override
    public void onExpressionChange(String name, float value) {
        // Size is applied in raw pixels, matching the pixel-based value computed in parseContent.
        if ("size".equals(name)) {
            ((CheckBox)contentView).setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        } else if ("letterSpacing".equals(name)) {
            ((CheckBox)contentView).setLetterSpacing(value);
        } else
            super.onExpressionChange(name, value);
    }
    
    @Override
    public void onVariableChange(String name, String value) {
        // 从变量获取到值的时候刷新到CheckBox中
        boolean checked = false;
        try {
            // Any positive number checks the box. "0.5" checks it, "0" or "-1" clears it, and text
            // such as "abc" logs a warning and clears it.
            checked = Float.parseFloat(value) > 0;
        } catch (Exception e) {
            mEngineUtil.logWarn("CheckBox", TextBuilder.start("onVariableChange parseFloat error! value=", value, " e=")
                    .append(e.getMessage()).toString());
        }
        ((CheckBox)contentView).setChecked(checked);
    }
}
