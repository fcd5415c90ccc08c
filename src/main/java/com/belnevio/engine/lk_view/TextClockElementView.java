/*
 * Shows a TextClock as the content view and configures it from XML attributes. The 12- and 24-hour
 * formats, colour and bold flag go through string and colour expressions whose listeners write to
 * the TextClock on each evaluation, while size is an ExpressionValue delivered to
 * onExpressionChange. Alignment comes from the align and alignV values held by the parent class.
 */
package com.belnevio.engine.lk_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextClock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.StringExpression;
import ralneRia.expression.ExpressionValue;
import ralneRia.compat.LockUtil;
import ralneRia.color.ColorExpression;

public class TextClockElementView extends ContainerElementView {

    public TextClockElementView(ThemeEngine engineUtil) {
        super(engineUtil);
    }

    @Override
    protected View createContentView(Context context) {
        // Every cast in this class assumes the content view is a TextClock, so this must keep
        // returning one.
        return new TextClock(context);
    }

    @Override
    protected boolean parseContent(XmlPullParser parser, final String endTag) throws Throwable {
        // A missing or empty attribute, or an expression that evaluates to empty, sets a null
        // format, which makes TextClock use its default pattern.
        final String format12H = parser.getAttributeValue(null, "format12Hour");
        if (!TextUtils.isEmpty(format12H)) {
            new StringExpression(mEngineUtil, format12H, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String cv) {
                    ((TextClock) contentView).setFormat12Hour(TextUtils.isEmpty(cv) ? null : cv);
                }
            });
        } else {
            ((TextClock) contentView).setFormat12Hour(null);
        }

        final String format24H = parser.getAttributeValue(null, "format24Hour");
        if (!TextUtils.isEmpty(format24H)) {
            new StringExpression(mEngineUtil, format24H, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String cv) {
                    ((TextClock) contentView).setFormat24Hour(TextUtils.isEmpty(cv) ? null : cv);
                }
            });
        } else {
            ((TextClock) contentView).setFormat24Hour(null);
        }

        // Black is passed as the default colour for when the attribute is absent.
        new ColorExpression(mEngineUtil, parser.getAttributeValue(null, "color"), Color.BLACK, new ColorExpression.ColorListener() {
            @Override
            public void onColorChange(int color) {
                ((TextClock) contentView).setTextColor(color);
            }
        });

        // 14 dp converted to pixels, then multiplied by the engine scale; at density 2 and scale
        // 1.5 that is 28 × 1.5 = 42 px.
        float defaultSize = LockUtil.dpToPx(mEngineUtil.context, 14.0f) * mEngineUtil.scale;
        new ExpressionValue(mEngineUtil, "size", parser.getAttributeValue(null, "size"), defaultSize, this, true);
        // Only a value Boolean.parseBoolean accepts, "true" in any case, gives bold; any other
        // result selects the default typeface, and a missing attribute leaves the typeface
        // untouched.
        String bold = parser.getAttributeValue(null, "bold");
        if (!TextUtils.isEmpty(bold)) {
            new StringExpression(mEngineUtil, bold, new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String cv) {
                    if (Boolean.parseBoolean(cv)) {
                        ((TextClock) contentView).setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        ((TextClock) contentView).setTypeface(Typeface.DEFAULT);
                    }
                }
            });
        }

        // Unrecognised or absent alignment values leave their component at 0.
        int gravityV = 0;
        if ("center".equals(alignV)) {
            gravityV = Gravity.CENTER_VERTICAL;
        } else if ("top".equals(alignV)) {
            gravityV = Gravity.TOP;
        } else if ("bottom".equals(alignV)) {
            gravityV = Gravity.BOTTOM;
        }

        int gravityH = 0;
        if ("center".equals(align)) {
            gravityH = Gravity.CENTER_HORIZONTAL;
        } else if ("left".equals(align)) {
            gravityH = Gravity.LEFT;
        } else if ("right".equals(align)) {
            gravityH = Gravity.RIGHT;
        }
        // Gravity is set only when some component was recognised; align="left" with no alignV, for
        // example, applies Gravity.LEFT alone.
        if (gravityV != 0 || gravityH != 0) {
            ((TextClock) contentView).setGravity(gravityV | gravityH);
        }
        return true;
    }

    @Override
    public void onExpressionChange(String name, float value) {
        // Size is applied in pixels because the value is already scaled, and it is not passed on
        // to the parent; every other name is.
        if ("size".equals(name)) {
            ((TextClock) contentView).setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        } else {
            super.onExpressionChange(name, value);
        }
    }
}
