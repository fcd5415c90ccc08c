/*
 * Draws hours and minutes as a row of digit images. parseElement derives eleven bitmap names from
 * the src attribute, base_0 to base_9 plus base_dot as the separator. A format expression of "hh"
 * hides the minutes and "mm" hides the hours. The space expression sets the gap between images.
 * Times come from the engine variables hour12, hour24 and minute, fall back to the system clock,
 * and are zero-padded to two digits. updateSize recomputes the element size when those variables
 * or the spacing change, and draw lays the images out left to right at y 0 using the same width
 * arithmetic.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.Time;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.clock.TimeInfoUpdater;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.provider.VariableChangeListener;

/**
 * 自定义时间控件
 */

public class TimeView extends ElementView implements VariableChangeListener {
    /**
     * Supplies the 12/24-hour choice; the constructor starts its ticking.
     */
    private final TimeInfoUpdater settings;
    private StringExpression timeFormat;
    private Paint paint = null;
    private boolean hideHour;
    private boolean hideMinute;
    private float spacing;
    /**
     * Slots 0 to 9 hold digit images and slot 10 holds the separator.
     */
    private WidgetBitmap[] digitImages;
    private String imageBase;
    private String imageExt;

    public TimeView(ThemeEngine engine) {
        super(engine);
        settings = engine.getTimeInfoUpdater();
        settings.startTicking();
        digitImages = new WidgetBitmap[11];
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void updateSize() {
        int width = 0;
        int height = 0;
        String hour = getHourText();
        // A digit character maps to its slot, e.g. '7' - '0' gives 7.
        WidgetBitmap bitmapDrawable = digitImages[hour.charAt(0) - '0'];
        if (!hideHour) {
            width += bitmapDrawable.getWidth();
            if (bitmapDrawable.getHeight() > height) {
                height = bitmapDrawable.getHeight();
            }
            bitmapDrawable = digitImages[hour.charAt(1) - '0'];
            width += bitmapDrawable.getWidth();
            if (height < bitmapDrawable.getHeight()) {
                height = bitmapDrawable.getHeight();
            }
        }
        // The separator counts only when both groups are shown.
        if (!hideHour && !hideMinute) {
            width += digitImages[10].getWidth();
        }

        String minutes = getMinuteText();
        if (!hideMinute) {
            bitmapDrawable = digitImages[minutes.charAt(0) - '0'];
            width += bitmapDrawable.getWidth();
            if (height < bitmapDrawable.getHeight()) {
                height = bitmapDrawable.getHeight();
            }
            bitmapDrawable = digitImages[minutes.charAt(1) - '0'];
            width += bitmapDrawable.getWidth();
            if (height < bitmapDrawable.getHeight()) {
                height = bitmapDrawable.getHeight();
            }
        }

        // Two visible groups mean five images with four gaps; one group means two digits with one
        // gap. For example, 20 px digits, an 8 px dot and spacing 2 give 4*20 + 8 + 4*2 = 96.
        if (hideHour || hideMinute) {
            // The compound assignment to the int width drops any fraction of spacing.
            width += spacing;
        } else {
            width += 4 * spacing;
        }

        setSize(width, height);
    }

    private String getHourText() {
        String timeText = null;
        if (settings.is12Hour()) {
            timeText = mEngineUtil.variableManager.getStringValue("hour12");
        } else {
            timeText = mEngineUtil.variableManager.getStringValue("hour24");
        }
        if (TextUtils.isEmpty(timeText)) {
            Time time = new Time();
            time.setToNow();
            if (settings.is12Hour()) {
                int hour = time.hour;
                // Clock fallback in 12-hour mode: hour 0 or 12 gives "12", and hour 15 gives "3",
                // which is padded to "03" below.
                if (hour % 12 == 0) {
                    timeText = "12";
                } else {
                    timeText = String.valueOf(hour % 12);
                }
            } else {
                timeText = String.valueOf(time.hour);
            }
        }
        // Padding guarantees that charAt(1) exists for callers.
        if (timeText.length() == 1) {
            timeText = "0" + timeText;
        }
        return timeText;
    }

    private String getMinuteText() {
        String minutes = mEngineUtil.variableManager.getStringValue("minute");
        if (TextUtils.isEmpty(minutes)) {
            Time time = new Time();
            time.setToNow();
            minutes = String.valueOf(time.minute);
        }
        // For example, minute 5 becomes "05".
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        return minutes;
    }

    @Override
    public void draw(Canvas canvas) {
        WidgetBitmap bitmap;
        Bitmap bi;
        try {
            if (!needDraw()) {
                return;
            }

            int x = 0;
            // When clipped, the offset is applied here instead of through translation;
            // setTranslationX forces translation to 0 in that case.
            if (hasClip()) {
                x = (int) getXValue();
            }
            String drawHoursText = getHourText();

            boolean drawHour = false;
            boolean drawMinute = false;
            // Format parsing sets at most one hide flag, so at least one group is always drawn.
            if (hideHour) {
                drawMinute = true;
            } else if (hideMinute) {
                drawHour = true;
            } else {
                drawMinute = true;
                drawHour = true;
            }
            int index;
            int tempX;
            if (drawHour) {
                index = drawHoursText.charAt(0) - '0';
                bitmap = digitImages[index];
                bi = bitmap.getBitmap();
                // A missing bitmap is skipped, but x still advances by its width, so the layout
                // still matches updateSize.
                if (bi != null) {
                    canvas.drawBitmap(bi, x, 0, paint);
                }

                // Each image starts after the previous image's width plus spacing, truncated to an
                // int.
                tempX = (int) (x + bitmap.getWidth() + spacing);
                index = drawHoursText.charAt(1) - '0';
                bitmap = digitImages[index];
                bi = bitmap.getBitmap();
                if (bi != null) {
                    canvas.drawBitmap(bi, tempX, 0, paint);
                }

                x = (int) (tempX + bitmap.getWidth() + spacing);
            }

            if (drawMinute && drawHour) {
                bitmap = digitImages[10];
                bi = bitmap.getBitmap();
                if (bi != null) {
                    canvas.drawBitmap(bi, x, 0, paint);
                }
                x = (int) (x + bitmap.getWidth() + spacing);
            }


            if (drawMinute) {
                drawHoursText = getMinuteText();
                index = drawHoursText.charAt(0) - '0';
                bitmap = digitImages[index];
                bi = bitmap.getBitmap();
                if (bi != null) {
                    canvas.drawBitmap(bi, x, 0, paint);
                }
                tempX = (int) (x + bitmap.getWidth() + spacing);
                index = drawHoursText.charAt(1) - '0';
                bitmap = digitImages[index];
                bi = bitmap.getBitmap();
                if (bi != null) {
                    canvas.drawBitmap(bi, tempX, 0, paint);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExpressionChange(String expName, float newValue) {
        super.onExpressionChange(expName, newValue);
        // "space" is the name given to the spacing ExpressionValue in parseElement.
        if ("space".equals(expName)) {
            this.spacing = newValue;
            updateSize();
        }
    }

    @Override
    protected void onExpressionChangeHeight(float newValue) {
        super.onExpressionChangeHeight(newValue);
        // A pivot not driven by an expression is kept at 0 whenever the size changes.
        if (pivotY != null && pivotY.expression == null) {
            pivotY.setValue(0);
        }
    }

    @Override
    protected void onExpressionChangeWidth(float newValue) {
        super.onExpressionChangeWidth(newValue);
        if (pivotX != null && pivotX.expression == null) {
            pivotX.setValue(0);
        }
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Creates the paint lazily if it is absent, then clamps alpha into 0 to 255; returning
        // true means this view applies alpha itself through the paint.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        paint.setAlpha(alpha);
        return true;
    }

    @Override
    public void onVariableChange(String name, String newValue) {
        // Any listened variable may change the digits, and digit images can differ in width, so
        // the size is recomputed.
        updateSize();
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable {
        parseBaseElement(parser);

        String resName = parser.getAttributeValue(null, "src");
        // src needs a '.', e.g. "time.png" gives base "time" and extension ".png", which yields
        // "time_0.png" to "time_9.png" and "time_dot.png".
        int dotPos = resName.lastIndexOf('.');
        imageBase = resName.substring(0, dotPos);
        imageExt = resName.substring(dotPos);

        boolean loadNow = getForceLoad();
        for (int i = 0; i < 10; i++) {
            digitImages[i] = mEngineUtil.loadBitmap(imageBase + "_" + i
                    + imageExt, this, loadNow);
        }

        digitImages[10] = mEngineUtil.loadBitmap(imageBase + "_dot" + imageExt, this, loadNow);

        resName = parser.getAttributeValue(null, "formatExp");
        if (!TextUtils.isEmpty(resName)) {
            timeFormat = new StringExpression(mEngineUtil, resName, null);
            // The format is evaluated once here and compared case-insensitively; later changes to
            // it have no effect.
            if ("hh".equalsIgnoreCase(timeFormat.getValue())) {
                hideMinute = true;
            } else if ("mm".equalsIgnoreCase(timeFormat.getValue())) {
                hideHour = true;
            }
        }

        resName = parser.getAttributeValue(null, "space");
        // Passing this as listener routes later spacing changes to onExpressionChange.
        spacing = new ExpressionValue(mEngineUtil, "space", resName, 0, this, true).getValue();

        // Must follow image loading and spacing, because updateSize reads both.
        updateSize();

        mEngineUtil.addVariableListener("hour24", this);
        mEngineUtil.addVariableListener("minute", this);
        mEngineUtil.addVariableListener("hour12", this);
        // Registering time_format covers switches between 12-hour and 24-hour mode, which change
        // which hour variable is read.
        mEngineUtil.addVariableListener("time_format", this);

        return parseAnimation(parser, endTag);
    }

    @Override
    public void setTranslationX(float translationX) {
        // Clipped views take their offset in draw, so translation is forced to 0 to avoid applying
        // it twice.
        if (hasClip()) {
            super.setTranslationX(0);
        } else {
            super.setTranslationX(translationX);
        }
    }
}
