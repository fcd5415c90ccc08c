/*
 * Draws the current month and day as white text over the image clock painted by the superclass.
 * The constructor fixes the paint, a 35 dp left margin and a vertical text offset from the font
 * metrics. Each onDraw formats the date again from the default locale, so the text follows date
 * and locale changes on the next redraw.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;

import com.oplus.egview.typeface.EgTypefaceLoader;
import com.oplus.egview.util.EgCommonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class ImageClockWithDateView
 */
public class ImageClockWithDateView extends ImageClockView {

    private Paint mDrawTextPaint = new Paint();

    private float mLeftMargin;

    private float mTextHeightDelta;

    /**
     * 带有文本的表盘
     *
     * @param context context
     *                <p>
     */
    public ImageClockWithDateView(Context context) {
        super(context, null);
        mDrawTextPaint.setAntiAlias(true);
        mDrawTextPaint.setColor(Color.WHITE);
        mDrawTextPaint.setTextAlign(Paint.Align.LEFT);
        mDrawTextPaint.setTextSize(EgCommonHelper.INSTANCE.dpToPixels(context, 13));
        mDrawTextPaint.setTypeface(EgTypefaceLoader.getDefaultTypeface());
        mLeftMargin = EgCommonHelper.INSTANCE.dpToPixels(context, 35);
        Paint.FontMetrics fontMetrics = mDrawTextPaint.getFontMetrics();
        int metricsHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        // Offset that centres the glyph box on the line passed to drawText: half the ceiled box
        // height minus the descent. For example, top -12 and bottom 3 give height 15, (int) 7.5 =
        // 7, and 7 - 3 = 4 px below the centre line.
        mTextHeightDelta = (int) (metricsHeight / 2d) - fontMetrics.bottom;
    }

    private String getDateText() {
        String patternLocal;
        boolean isLanguageZh;
        Locale locale = Locale.getDefault();
        String language = locale.toString();
        // Locale.toString() yields language_country, so a bare "zh" with no country does not match
        // these prefixes and gets the abbreviated-month pattern.
        if (language.startsWith("zh_") || language.startsWith("ko_") || language.startsWith("ja_")) {
            isLanguageZh = true;
        } else {
            isLanguageZh = false;
        }

        if (isLanguageZh) {
            patternLocal = DateFormat.getBestDateTimePattern(locale, "MMMMd");
        } else {
            patternLocal = DateFormat.getBestDateTimePattern(locale, "MMM d");
        }
        SimpleDateFormat dataFormat = new SimpleDateFormat(patternLocal.toString(), locale);
        Date now = new Date();
        return dataFormat.format(now).toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        canvas.drawText(getDateText(), mLeftMargin, h / 2 + mTextHeightDelta, mDrawTextPaint);
    }
}
