/*
 * Draws a clock reading either as one horizontal line of formatted time or, in vertical mode, as
 * the hour stacked over the minute. updateFormat builds the 12- and 24-hour SimpleDateFormat
 * patterns from resources and separator options. setTime formats either mCalendar or the current
 * moment and hands the result to the inherited setText. onMeasure and onDraw switch on
 * mDefaultTimeType between the two-row path and the superclass. setTextWidget(String) loads a font
 * asset and weight variation into mTextPaint, so every change of mode, weight or seamless support
 * passes through it before drawing.
 */
package com.oplus.egview.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.oplus.egview.R;
import com.oplus.egview.listener.OnTextTimeListener;
import com.oplus.egview.typeface.EgTypefaceLoader;
import com.oplus.egview.typeface.TypeFaceCache;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.ProductFlavorOption;
import com.oplus.egview.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ralneRia.interpolator.EngineInterpolator;
import ralneRia.text.ConcatBuilder;

/**
 * The type Time view.
 */
public class TimeView extends AodTextView implements OnTextTimeListener {
    private static final int CONSTANT_10 = 10;
    private static final int CONSTANT_12 = 12;
    /**
     * Values for mDefaultTimeType; only the vertical value changes measuring and drawing, and any
     * other string takes the single-line path.
     */
    private static final String DEFAULT_TIME_FIRST_RED = "first_red";
    private static final String DEFAULT_TIME_HORIZONTAL = "horizontal";
    private static final String DEFAULT_TIME_VERTICAL = "vertical";

    private static final CharSequence FORMAT_TIME_HOUR_24 = "HH";
    private static final CharSequence FORMAT_TIME_HOUR_12 = "h";
    private static final CharSequence FORMAT_TIME_HOUR_12_2 = "hh";
    private static final CharSequence FORMAT_TIME_MINUTE = "mm";

    private SimpleDateFormat mDateFormat24;
    private SimpleDateFormat mDateFormat12;
    private String mDefaultTimeType = DEFAULT_TIME_HORIZONTAL;
    /**
     * Hour at index 0 and minute at index 1; calcTimeNumber fills them, and only vertical
     * measuring and drawing read them.
     */
    private String[] mTextLines = new String[2];
    private boolean mHourRedOne = false;
    /**
     * 1 selects the unpadded 12-hour hour; updateFormat treats any other value as the zero-padded
     * pattern, while calcTimeNumber pads only for exactly 2.
     */
    private int mHourDigit = 0x00000001;
    private boolean mShowColon = true;
    /**
     * Pixels added after each vertical row; always a whole number because setExtraLineGap
     * truncates.
     */
    private float mExtraLineGap = 0;
    /**
     * Weight variation last applied by setTextWidget(String); drawVerticalTime restores it after
     * briefly switching to mUnderFontVariation.
     */
    private String mCurrentFontVariation = null;
    private String mUnderFontVariation = null;
    /**
     * Reused across weight changes while the font asset stays the same; setDefaultTextType clears
     * it when the layout type changes, so a new builder gets made.
     */
    private Typeface.Builder mTypefaceBuilder;
    /**
     * 是否支持无缝切换
     */
    private boolean mSupportSeamlessAnim = false;
    /**
     * When set, the time comes from this calendar instead of the system clock; null means live
     * time.
     */
    private Calendar mCalendar = null;

    /**
     * Instantiates a new Time view.
     *
     * @param context the context
     */
    public TimeView(Context context) {
        this(context, null);
    }

    //calc hours and minutes
    private void calcTimeNumber(boolean is24Hours) {
        // A fresh instance is filled from mCalendar or the clock, so the stored calendar is only
        // read. Example: 21:05 gives minute "05" and hour "21" in 24-hour mode, "09" with
        // mHourDigit 2, and "9" otherwise.
        Calendar calendar = Calendar.getInstance();
        if (mCalendar != null) {
            calendar.setTimeInMillis(mCalendar.getTimeInMillis());
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        CharSequence minute = DateFormat.format(FORMAT_TIME_MINUTE, calendar);
        mTextLines[1] = String.valueOf(minute);

        if (is24Hours) {
            CharSequence hour24 = DateFormat.format(FORMAT_TIME_HOUR_24, calendar);
            mTextLines[0] = String.valueOf(hour24);
        } else {
            CharSequence hour12 = mHourDigit == 2 ? DateFormat.format(FORMAT_TIME_HOUR_12_2, calendar) : DateFormat.format(FORMAT_TIME_HOUR_12, calendar);
            mTextLines[0] = String.valueOf(hour12);
        }
    }

    /**
     * Draws mText glyph by glyph on the first baseline, starting at the left padding, with the
     * gradient shader cleared; each '1' gets a fixed accent color and other glyphs are white. At
     * the first separator (':', U+A789 or '.', as updateFormat may produce) the rest of the string
     * is drawn white in one call, so only the part before it can be tinted. Example: "10:21" tints
     * the first '1' only.
     */
    private void drawRedTime(Canvas canvas) {
        mTextPaint.setShader(null);
        float startY = -mTextPaint.getFontMetrics().top;
        float startX = mPaddingLeft;
        int length = mText.length();
        for (int i = 0; i < length; i++) {
            String word = mText.substring(i, i + 1);
            if ("1".equals(word)) {
                mTextPaint.setColor(Color.parseColor("#C41442"));
                canvas.drawText(word, startX, startY, mTextPaint);
                startX += mTextPaint.measureText(word);
            } else if (":".equals(word) || "\ua789".equals(word) || ".".equals(word)) {
                // 后面字母的都是默认的白色显示
                mTextPaint.setColor(Color.WHITE);
                canvas.drawText(mText.substring(i), startX, startY, mTextPaint);
                return;
            } else {
                mTextPaint.setColor(Color.WHITE);
                canvas.drawText(word, startX, startY, mTextPaint);
                startX += mTextPaint.measureText(word);
            }
        }
    }

    /**
     * Draws mTextLines as left-aligned rows in a column as wide as the widest row, centered inside
     * the padding. A linear gradient is built from the measured width when gradient colors and
     * both directions are set and the gradient is not radial.
     */
    private void drawVerticalTime(Canvas canvas) {
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        int width = getMeasuredWidth();
        if (!mIsRadialGradient && mLinearGradientStart != -1 && mLinearGradientEnd != -1 && mGradientColors != null) {
            float[] startPosition = getGradientPosition(false, mLinearGradientStart, width);
            float[] endPosition = getGradientPosition(false, mLinearGradientEnd, width);
            LinearGradient shader = new LinearGradient(startPosition[0],
                    startPosition[1], endPosition[0], endPosition[1], mGradientColors, null, Shader.TileMode.CLAMP);
            mTextPaint.setShader(shader);
        }
        float itemTextWidth = 0;
        for (String item : mTextLines) {
            itemTextWidth = Math.max(itemTextWidth, mTextPaint.measureText(item));
        }
        // startX is the column's center, and subtracting half the width later gives the left edge.
        // Example: width 300, padding 20 on each side and widest row 100 give startX 80 + 20 + 50
        // = 150 and left edge 100.
        float startX = (width - mPaddingLeft - mPaddingRight - itemTextWidth) / 2
                + mPaddingLeft + itemTextWidth / 2;
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float startY = -fontMetrics.top;
        // Saved because the minute row may switch to mUnderFontVariation, which overwrites
        // mCurrentFontVariation; it is restored after the loop.
        String fontVariation = mCurrentFontVariation;
        int index = 0;
        for (String item : mTextLines) {
            // With mHourRedOne the hour row is drawn per character with a paint copy, so the
            // shared paint keeps its shader; '1' gets the accent color and other digits get
            // mTextColor.
            if (mHourRedOne && index == 0) {
                float x = startX - itemTextWidth / 2;
                int length = item.length();
                Paint paint = new Paint(mTextPaint);
                paint.setShader(null);
                for (int i = 0; i < length; i++) {
                    String word = item.substring(i, i + 1);
                    if ("1".equals(word)) {
                        paint.setColor(Color.parseColor("#C41442"));
                        canvas.drawText(word, x, startY, paint);
                        x += mTextPaint.measureText(word);
                    } else {
                        paint.setColor(mTextColor);
                        canvas.drawText(word, x, startY, paint);
                        x += mTextPaint.measureText(word);
                    }
                }
            } else {
                // With an under-weight set, the hour row is forced white and the minute row gets
                // that weight plus the aod_white_alpha_percent_85 color.
                if (mTextLines.length > 1 && !TextUtils.isEmpty(mUnderFontVariation)) {
                    if (index == 0) {
                        mTextPaint.setColor(Color.WHITE);
                    } else {
                        setTextWidget(mUnderFontVariation);
                        mTextPaint.setColor(getResources().getColor(R.color.aod_white_alpha_percent_85));
                    }
                }
                canvas.drawText(item, startX - itemTextWidth / 2, startY, mTextPaint);
            }
            // Row advance is the full top-to-bottom box for languages flagged by isZGLanguage,
            // otherwise the paint's font spacing, plus any extra gap.
            if (EgCommonHelper.INSTANCE.isZGLanguage()) {
                startY += fontMetrics.bottom - fontMetrics.top;
            } else {
                startY += mTextPaint.getFontSpacing();
            }
            if (mExtraLineGap != 0) {
                startY = startY + mExtraLineGap;
            }
            index++;
        }
        if (!TextUtils.equals(fontVariation, mCurrentFontVariation)) {
            setTextWidget(fontVariation);
        }
    }

    /**
     * Writes the animated ARGB value into the hour gradient slot; the next vertical draw rebuilds
     * the gradient from mGradientColors.
     */
    private void colorAnimator1Update(ValueAnimator valueAnimator) {
        mGradientColors[0] = (int) valueAnimator.getAnimatedValue();
        invalidate();
    }

    private void colorAnimator2Update(ValueAnimator valueAnimator) {
        mGradientColors[1] = (int) valueAnimator.getAnimatedValue();
        invalidate();
    }

    /**
     * Formats mCalendar's instant when set, else now, with the pattern from updateFormat, which
     * the constructor has already run.
     */
    private String getCurTime(boolean is24) {
        Date curDate = new Date();
        if (mCalendar != null) {
            curDate = new Date(mCalendar.getTimeInMillis());
        }
        SimpleDateFormat mFormat = is24 ? mDateFormat24 : mDateFormat12;
        return mFormat.format(curDate);
    }

    /**
     * Recomputes the hour and minute strings first so the size matches the next draw. With font
     * spacing S, top T (negative) and bottom B, height is S - T + B, or 2(B - T) for isZGLanguage;
     * the extra gap is added once, for the space between the two rows, then vertical padding.
     */
    private float[] measureVerticalTime() {
        calcTimeNumber(DateFormat.is24HourFormat(mContext));
        float textWidth = Math.max(mTextPaint.measureText(mTextLines[0]), mTextPaint.measureText(mTextLines[1]));
        float measureWidth = textWidth + (mPaddingLeft + mPaddingRight);

        float measureHeight = 0;
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        if (EgCommonHelper.INSTANCE.isZGLanguage()) {
            measureHeight += (fontMetrics.bottom - fontMetrics.top) * 2.0F;
        } else {
            measureHeight += mTextPaint.getFontSpacing() - fontMetrics.top + fontMetrics.bottom;
        }
        if (mExtraLineGap != 0) {
            measureHeight += mExtraLineGap;
        }

        measureHeight += (mPaddingTop + mPaddingBottom);
        return new float[]{measureWidth, measureHeight};
    }

    /**
     * Deletes only the first ':'; a pattern without one comes back unchanged.
     */
    private String removeColon(String timeStr) {
        StringBuilder newStr = new StringBuilder(timeStr);
        int index = timeStr.indexOf(":");
        if (index != -1) {
            newStr.deleteCharAt(index);
        }

        return newStr.toString();
    }

    /**
     * Reapplies the paint's current variation settings, so the font asset for the current mode is
     * loaded.
     */
    @SuppressLint("NewApi")
    private void setTextWidget() {
        setTextWidget(mTextPaint.getFontVariationSettings());
    }

    /**
     * An empty formatted result leaves the previous text in place.
     */
    private void setTime() {
        String curTime = getCurTime(DateFormat.is24HourFormat(mContext));
        if (TextUtils.isEmpty(curTime)) {
            return;
        }
        setText(curTime);
        LogUtil.normal("Engine", "AodTextView", "setTime success: time is " + curTime);
    }

    /**
     * Rebuilds both formats from string resources. Hiding the colon deletes it. Otherwise ':'
     * becomes '.' when TimeUtils.isTimeDotReveal holds, or U+A789 on the device flavor that
     * ProductFlavorOption reports. These are the separators drawRedTime stops at.
     */
    private void updateFormat() {
        String formatString24h = mContext.getResources().getString(R.string.abbrev_current_24time);
        String formatString12h = mContext.getResources().getString(mHourDigit == 1 ? R.string.abbrev_current_12time : R.string.abbrev_current_12time_2);

        if (!mShowColon) {
            formatString24h = removeColon(formatString24h);
            formatString12h = removeColon(formatString12h);
        } else {
            if(TimeUtils.isTimeDotReveal(mContext)){
                formatString24h = formatString24h.replace(':', '.');
                formatString12h = formatString12h.replace(':', '.');
            }else if (ProductFlavorOption.isOnePlusDevice()) {
                formatString24h = formatString24h.replace(':', '\ua789');
                formatString12h = formatString12h.replace(':', '\ua789');
            }
        }

        mDateFormat24 = new SimpleDateFormat(formatString24h, Locale.getDefault(Locale.Category.FORMAT));
        mDateFormat12 = new SimpleDateFormat(formatString12h, Locale.getDefault(Locale.Category.FORMAT));
    }

    /**
     * Gets color animator 1.
     *
     * @param toHourColor the to hour color
     * @return the color animator 1
     */
    public ValueAnimator getColorAnimator1(int toHourColor) {
        // Returns an unstarted 483 ms ARGB tween from the current hour gradient color to the
        // target; mGradientColors must hold at least two colors.
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(mGradientColors[0], toHourColor);
        animator.setDuration(483);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setInterpolator(new EngineInterpolator(1));
        animator.addUpdateListener(this::colorAnimator1Update);
        return animator;
    }

    /**
     * Gets color animator 2.
     *
     * @param toMuniteColor the to munite color
     * @return the color animator 2
     */
    public ValueAnimator getColorAnimator2(int toMuniteColor) {
        // Same tween as getColorAnimator1, but for the minute slot at index 1.
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(mGradientColors[1], toMuniteColor);
        animator.setDuration(483);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setInterpolator(new EngineInterpolator(1));
        animator.addUpdateListener(this::colorAnimator2Update);
        return animator;
    }

    @Override
    protected float[] getGradientPosition(boolean isPortrait, int direction, float dimension) {
        // On the flavor checked here, direction 5 maps to the top-left corner and 7 to the
        // bottom-left; all other cases use the superclass mapping.
        if (ProductFlavorOption.isOnePlusDeviceExp()) {
            switch (direction) {
                case 5:
                    return new float[]{0, 0};
                case 7:
                    return new float[]{0, getMeasuredHeight()};
                default:
            }
        }
        return super.getGradientPosition(isPortrait, direction, dimension);
    }

    @Override
    public void handleMessageFromAODManager(int what, Bundle bundle) {
        // Only message codes 1000 and 1003 refresh the displayed time; all others are ignored.
        switch (what) {
            case 1000:
            case 1003:
                setTime();
                break;

            default:
                break;
        }
    }

    @Override
    public void initWithFeature() {
        super.initWithFeature();
        // Rebuilds the formats after the superclass feature setup, so they reflect the current
        // options.
        updateFormat();
    }

    @SuppressLint("NewApi")
    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Formats must exist before any setTime call, and the font for the default horizontal mode
        // is loaded here.
        updateFormat();
        setTextWidget();
        setTag("timeView");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes the text on attach so the view does not show a stale reading.
        setTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertical mode always takes the two-row path, even with mHourRedOne; otherwise red-one
        // drawing replaces the inherited single-line draw.
        if (mDefaultTimeType.equals(DEFAULT_TIME_VERTICAL)) {
            drawVerticalTime(canvas);
        } else {
            if (mHourRedOne) {
                drawRedTime(canvas);
            } else {
                super.onDraw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For any non-EXACTLY spec, vertical mode sizes to the two-row text plus padding, rounded
        // up; horizontal mode defers to the superclass.
        if (mDefaultTimeType.equals(DEFAULT_TIME_VERTICAL)) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            float[] size = measureVerticalTime();
            if (widthMode != MeasureSpec.EXACTLY) {
                widthMode = (int) Math.ceil(size[0]);
                widthSize = widthMode;
            }

            if (heightMode != MeasureSpec.EXACTLY) {
                heightMode = (int) Math.ceil(size[1]);
                heightSize = heightMode;
            }
            setMeasuredDimension(widthSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setDefaultTextType(String timeText) {
        // A real change of type drops the cached builder; the current weight is then reapplied,
        // which loads the asset for the new mode.
        if (!TextUtils.isEmpty(timeText) && !TextUtils.isEmpty(mDefaultTimeType) && !mDefaultTimeType.equals(timeText)) {
            mTypefaceBuilder = null;
        }
        mDefaultTimeType = timeText;
        setTextWidget(mCurrentFontVariation);
        invalidate();
    }

    /**
     * Sets extra line gap.
     *
     * @param gap the gap
     */
    public void setExtraLineGap(String gap) {
        // gap is a decimal dp string; parseFloat throws on non-numeric input, and the pixel value
        // is truncated to a whole number.
        float mVerticalStaggeredDis = Float.parseFloat(gap);
        mExtraLineGap = (int) EgCommonHelper.INSTANCE.dpToPixels(mContext, mVerticalStaggeredDis);
        invalidate();
    }

    /**
     * Sets hour digit.
     *
     * @param digit the digit
     */
    public void setHourDigit(int digit) {
        // The digit count picks the 12-hour pattern, so the formats are rebuilt before the text is
        // reset.
        mHourDigit = digit;
        updateFormat();
        setTime();
    }

    /**
     * Sets hour red one.
     *
     * @param enable the enable
     */
    public void setHourRedOne(boolean enable) {
        mHourRedOne = enable;
        setTime();
    }


    /**
     * Sets show colon.
     *
     * @param enable the enable
     */
    public void setShowColon(boolean enable) {
        // The separator lives in the format pattern, so the formats are rebuilt before the text is
        // reset.
        mShowColon = enable;
        updateFormat();
        setTime();
    }

    /**
     * Sets support seamless anim.
     *
     * @param supportSeamlessAnim the support seamless anim
     */
    public void setSupportSeamlessAnim(boolean supportSeamlessAnim) {
        // Read only by setTextWidget(String), so it takes effect on the next weight or mode
        // change.
        mSupportSeamlessAnim = supportSeamlessAnim;
    }

    /**
     * Sets the weight variation used for the lines after the first one in vertical mode.
     *
     * @param textWidget the textWidget
     */
    public void setUnderTextWidget(int textWidget) {
        // Only stored here; drawVerticalTime applies it to the minute row.
        mUnderFontVariation = ConcatBuilder.concat("'wght' ", textWidget);
    }

    @Override
    public void setTextWidget(int textWidget) {
        // Turns the numeric weight into a 'wght' variation string and applies it through the
        // string overload.
        setTextWidget(ConcatBuilder.concat("'wght' ", textWidget));
    }

    @SuppressLint("NewApi")
    private void setTextWidget(String fontVariation) {
        // Languages without variable-font support get the default typeface, with the variation
        // passed to the cache helper and no asset path recorded.
        if (!EgTypefaceLoader.isCurrentLanguageSupportVariationFont()) {
            mTextPaint.setTypeface(Typeface.DEFAULT);
            mTypefacePath = null;
            TypeFaceCache.INSTANCE.changePaintFontVariationSettings(mTextPaint,
                    EgTypefaceLoader.getDefaultTypefaceName(Typeface.DEFAULT), fontVariation);
            return;
        }

        // With seamless animation both modes share the bold asset; otherwise vertical and
        // horizontal each use their own clock asset.
        String fontPath = "oplussans3_no_designer_bold.ttf";
        if (!TextUtils.isEmpty(mDefaultTimeType) && mDefaultTimeType.equals(DEFAULT_TIME_VERTICAL)) {
            if (!mSupportSeamlessAnim) {
                fontPath = "OPlusSans2.0_ClockGX.ttf";
            }
        } else {
            if (!mSupportSeamlessAnim) {
                fontPath = "OPlusSans2.0_ClockPGX.ttf";
            }
        }

        // Without a variation, each asset path's typeface is loaded once and shared through
        // EgTypefaceLoader.
        if (TextUtils.isEmpty(fontVariation)) {
            Typeface mTypeface = EgTypefaceLoader.getInstance().getTypeface(fontPath);
            if (mTypeface == null) {
                mTypeface = Typeface.createFromAsset(mContext.getAssets(), fontPath);
                EgTypefaceLoader.getInstance().addCustomTypeface(fontPath, mTypeface);
            }
            mTypefacePath = fontPath;
            mTextPaint.setTypeface(mTypeface);
        } else {
            // The builder is recreated only when it is missing or the asset path changed;
            // otherwise only its variation is updated. requestLayout follows because a new weight
            // changes the text width.
            if (mTypefaceBuilder == null || !fontPath.equals(mTypefacePath)) {
                mTypefaceBuilder = new Typeface.Builder(mContext.getAssets(), fontPath);
            }
            mTypefacePath = fontPath;
            mTypefaceBuilder.setFontVariationSettings(fontVariation);
            mCurrentFontVariation = fontVariation;
            TypeFaceCache.INSTANCE.setPaintFontVariationSettings(mTextPaint, fontPath, mTypefaceBuilder, mCurrentFontVariation);
            requestLayout();
        }
    }

    /**
     * Pins the shown time to this calendar and refreshes; null returns to the live clock. The
     * reference is kept, so later changes to it show on the next refresh.
     */
    public void setTime(Calendar calendar) {
        mCalendar = calendar;
        setTime();
    }
}
