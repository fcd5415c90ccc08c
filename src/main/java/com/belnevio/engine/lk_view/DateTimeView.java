/*
 * Renders one line of formatted date or time text with its own Paint and resizes itself to fit
 * that text. parseElement sets up the paint, an optional time value expression and the format
 * expression, then calls updateText once. It also registers for clock variables such as minute and
 * hour, plus second when the format contains "ss". Each change of those variables reruns
 * updateText, which expands the "NNNN" placeholder, formats the time, measures the text and
 * publishes its size. Size, bold and shadow callbacks arrive through onExpressionChange, and every
 * shadow change goes through applyShadow so the view alpha is respected.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.LunarCalendar;
import ralneRia.clock.ThemeEngine;
import ralneRia.clock.TimeInfoUpdater;
import ralneRia.color.ColorExpression;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.provider.VariableChangeListener;
import ralneRia.util2.FontLoader;

public class DateTimeView extends ElementView implements VariableChangeListener {

    private ExpressionValue valueExpr;
    private Paint.FontMetrics fontMetrics;

    private String text;
    private Paint paint;
    private StringExpression dateFormat;

    private float shadowRadius = 0;
    private float shadowDx = 0;
    private float shadowDy = 0;
    private int shadowColor = 0xFF000000;

    /**
     * Obtained from the engine and started in the constructor, before any attributes are parsed.
     */
    private final TimeInfoUpdater clock;

    public DateTimeView(ThemeEngine engineUtil) {
        super(engineUtil);

        clock = engineUtil.getTimeInfoUpdater();
        clock.startTicking();
        clock.start();

        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private void updateText() {
        clock.refreshTimeFormat();
        String format = dateFormat.getValue();
        // The "NNNN" token is replaced by a lunar date built from today's solar date, followed by
        // the engine's holiday text when there is any. Time months count from 0, hence the plus
        // one.
        if(format.contains("NNNN")) {
            Time time = new Time();
            time.setToNow();
            LunarCalendar.SolarDate nl = new LunarCalendar.SolarDate();
            LunarCalendar.LunarDate ld = new LunarCalendar.LunarDate();
            nl.year = time.year;
            nl.month = time.month + 1;
            nl.day = time.monthDay;
            LunarCalendar.solarToLunar(nl, ld);

            String lunarDate;
            if (TextUtils.isEmpty(ld.monthName)) {
                lunarDate = "";
            } else {
                lunarDate = ((ld.monthName + "月" + ld.dayName)).trim();
            }

            String holiday = mEngineUtil.getHolidayText();
            if (!TextUtils.isEmpty(holiday)) {
                lunarDate += " " + holiday;
            }
            format = format.replace("NNNN", lunarDate);
        }

        // With a value expression the shown instant comes from that expression; otherwise it comes
        // from the current clock.
        if (valueExpr != null) {
            try {
                valueExpr.onVariableChange(null, null);
                long time = (long)valueExpr.getValue();
                if (valueExpr.expression != null) {
                    // When the expression uses time_sys or time, its value is treated as an offset
                    // from the start of the current hour. For example, at 7,250,000 ms the base is
                    // 7,200,000, and a value of 30,000 gives 7,230,000.
                    if (valueExpr.variableNames != null && (valueExpr.variableNames.contains("time_sys") || valueExpr.variableNames.contains("time"))) {
                        time = (long)(System.currentTimeMillis() / 3600000L * 3600000L + valueExpr.getValue());
                    }
                }

                Date date = new Date();
                date.setTime(time);
                text = (String) DateFormat.format(format, date);
            } catch (Throwable e) {
                // keep the previous text on evaluation errors
                if (text == null) {
                    text = "";
                }
            }
        } else {
            text = (String) DateFormat.format(format, Calendar.getInstance().getTime());
        }
        // fontMetrics is reread only when the engine flags a font refresh, so parseElement must
        // set it before the first call.
        if (mEngineUtil.needsFontRefresh()) {
            fontMetrics = paint.getFontMetrics();
        }

        // The view's size is the measured text width by the font's top-to-bottom span. The
        // published text_width and text_height are those sizes divided by the engine scale.
        int textWidth = (int) paint.measureText(text);
        setSize(textWidth, (int)(fontMetrics.bottom - fontMetrics.top));
        if (name != null) {
            mEngineUtil.setVariable(name + ".text_width", "" + width.getValue() / mEngineUtil.scale);
            mEngineUtil.setVariable(name + ".text_height", "" + height.getValue() / mEngineUtil.scale);
        }
    }

    /**
     * Scales the shadow color's alpha by the view alpha: a view alpha of 128 on an opaque shadow
     * gives round(128/255 × 255) = 128. A zero radius or a fully transparent view removes any
     * existing shadow layer instead.
     */
    private void applyShadow() {
        float radius = shadowRadius;
        int color = shadowColor;
        int viewAlpha = getViewAlpha();
        if (viewAlpha == 0 || radius == 0) {
            if (paint.getShadowLayerRadius() > 0) {
                paint.clearShadowLayer();
                postInvalidate();
            }
            return;
        } else if (viewAlpha < 255) {
            float alphaFraction = viewAlpha / 255.0f;
            color = Color.argb(Math.round(alphaFraction * Color.alpha(shadowColor)), Color.red(shadowColor),
                    Color.green(shadowColor), Color.blue(shadowColor));
        }

        paint.setShadowLayer(radius, shadowDx, shadowDy, color);
        postInvalidate();
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        if (text != null) {
            // With a leading below 20, the baseline sits at -top so the glyph tops touch the
            // view's top edge; a larger leading moves the text up by twice the leading.
            if (fontMetrics.leading < 20) {
                canvas.drawText(text, 0, -fontMetrics.top, paint);
            } else {
                canvas.drawText(text, 0, -fontMetrics.top - fontMetrics.leading * 2, paint);
            }
        }
    }

    @Override
    public void onExpressionChange(String attr, float value) {
        if ("shadowRadius".equals(attr)) {
            shadowRadius = value;
            applyShadow();
        } else if ("shadowDx".equals(attr)) {
            shadowDx = value;
            applyShadow();
        } else if ("shadowDy".equals(attr)) {
            shadowDy = value;
            applyShadow();
        } else if ("bold".equals(attr)) {
            paint.setFakeBoldText(value > 0);
            postInvalidate();
        } else if (attr != null && attr.equals("size")) {
            paint.setTextSize(value);
            if (dateFormat != null) {
                updateText();
            }
        } else if (attr != null) {
            super.onExpressionChange(attr, value);
        }
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Alpha is clamped to 0..255 and applied to the paint directly; returning true tells the
        // framework that the view applies alpha itself.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }

        paint.setAlpha(alpha);
        applyShadow();

        return true;
    }

    @Override
    public void onVariableChange(String name, String value) {
        updateText();
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String atts) throws Throwable {
        parseBaseElement(parser);
        String attr = parser.getAttributeValue(null, "color");
        if (!TextUtils.isEmpty(attr)) {
            new ColorExpression(mEngineUtil, attr, paint.getColor(), new ColorExpression.ColorListener() {
                @Override
                public void onColorChanged(int color) {
                    paint.setColor(color);
                    postInvalidate();
                }
            });
        }

        attr = parser.getAttributeValue(null, "bold");
        if (!TextUtils.isEmpty(attr)) {
            new ExpressionValue(mEngineUtil, "bold", attr, 0, this, false );
        }

        attr = parser.getAttributeValue(null, "shadowRadius");
        if (!TextUtils.isEmpty(attr)) {
            new ExpressionValue(mEngineUtil, "shadowRadius", attr, 0, this, true);
            // The offsets are read only when a shadow radius is given, and their expressions are
            // created even when their attributes are absent.
            new ExpressionValue(mEngineUtil, "shadowDx", parser.getAttributeValue(null, "shadowDx"), 0, this, true);
            new ExpressionValue(mEngineUtil, "shadowDy", parser.getAttributeValue(null, "shadowDy"), 0, this, true);
            attr = parser.getAttributeValue(null, "shadowColor");
            if (!TextUtils.isEmpty(attr)) {
                new ColorExpression(mEngineUtil, attr, 0xFF000000, new ColorExpression.ColorListener() {
                    @Override
                    public void onColorChanged(int color) {
                        shadowColor = color;
                        applyShadow();
                    }
                });
            }
        }

        attr = parser.getAttributeValue(null, "size");
        if (!TextUtils.isEmpty(attr)) {
            new ExpressionValue(mEngineUtil, "size", attr, 0, this, true);
        }

        attr = parser.getAttributeValue(null, "typeface");
        if (!TextUtils.isEmpty(attr)) {
            Typeface typeface = FontLoader.getTypeface(mEngineUtil, attr);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        }

        attr = parser.getAttributeValue(null, "value");
        if (!TextUtils.isEmpty(attr)) {
            // Created without a listener, so this expression does not redraw by itself; updateText
            // reads it on each clock variable change.
            valueExpr = new ExpressionValue(mEngineUtil, "value", attr, 0, null, false);
        }

        // Read after the typeface is applied and before the first updateText, which needs it.
        fontMetrics = paint.getFontMetrics();

        attr = parser.getAttributeValue(null, "format");
        // "format" takes priority; "formatExp" is used only when "format" is missing or empty.
        if (TextUtils.isEmpty(attr)) {
            String formatExp = parser.getAttributeValue(null, "formatExp");
            if (!TextUtils.isEmpty(formatExp))
                attr = formatExp;
        }
        dateFormat = new StringExpression(mEngineUtil, attr, null);
        updateText();

        mEngineUtil.addVariableListener("year", this);
        mEngineUtil.addVariableListener("month", this);
        mEngineUtil.addVariableListener("date", this);
        mEngineUtil.addVariableListener("hour24", this);
        mEngineUtil.addVariableListener("hour12", this);
        mEngineUtil.addVariableListener("minute", this);

        mEngineUtil.addVariableListener("time_format", this);
        mEngineUtil.addVariableListener("feast", this);
        mEngineUtil.addVariableListener("lunar_solar_term", this);

        // Only formats containing "ss" listen to the second variable.
        if (attr != null && attr.contains("ss")) {
            mEngineUtil.addVariableListener("second", this);
        }

        return parseAnimation(parser, atts);
    }
}
