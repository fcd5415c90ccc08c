/*
 * Renders the current time as one bitmap per character of the formatted string, each looked up as
 * prefix_ plus that character. setNumberImagePrefix sizes one digit image and the colon image.
 * onMeasure turns the string length and mTimeDirection into mCalculateSize, which onDraw then uses
 * either to centre the drawing or, when both specs are EXACTLY, to stretch it. The time comes from
 * the calendar given to setTime, or from the clock when none was given. AOD messages 1000 and 1003
 * post a redraw, plus a relayout when the string length changes.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.egview.R;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.widget.multimage.MultiImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ralneRia.logging.ErrorLog;

/**
 * Class NumberClockView
 */
public class NumberClockView extends MultiImageView {
    // TAG
    private static final String TAG = "NumberClockView";

    /**
     * Full opacity: setBackBitmapAlpha maps its fraction onto 0..255 against this value, and
     * onDraw resets the shared paint to it after drawing the background.
     */
    private static final int MAX_ALPHA = 255;

    private static final String CONNECTOR = "_";

    private static final String SUFFIX_COLON = "colon";

    private static final String COLON = ":";

    /**
     * Layout mode: 1 draws one row with a colon image, 3 places hours and minutes by their
     * OverlayParams, and any other value (2 by default) stacks hours above minutes.
     */
    private int mTimeDirection = 2;

    /**
     * Unscaled size of the colon image; 0x0 until a non-empty prefix is set.
     */
    private Point mColonSize = new Point();

    /**
     * Content size from the last measureSizeWithTime, already multiplied by getZoomX/getZoomY;
     * onDraw relies on it, so it only holds after a measure pass.
     */
    private Point mCalculateSize = new Point();

    private Matrix mDrawMatrix = new Matrix();

    /**
     * Null when no hour params were set or they failed to parse; hour digits then fall back to
     * zoom 1 at the drawing origin.
     */
    private OverlayParams mHourParams = null;

    private OverlayParams mMinuteParams = null;

    private String mPrefixName;

    /**
     * Last formatted time, overwritten by both measure and draw; handleMessageFromAODManager
     * compares its length to decide on a relayout.
     */
    private String mCurrentTime = "";

    private int mBackBitmapAlpha = MAX_ALPHA;

    /**
     * True when both measure specs were EXACTLY; onDraw then draws from the padding corner and
     * stretches the content to the view instead of centring it.
     */
    private boolean mExactlyMode;

    /**
     * Digit origin as last computed by onDraw and returned by getNumberLeft/getNumberTop; 0 before
     * the first draw.
     */
    private int mLeft = 0;

    private int mTop = 0;

    /**
     * Set by setTime; while non-null, the displayed time comes from this calendar instead of the
     * system clock.
     */
    private Calendar mCalendar = null;

    /**
     * Read once when the instance is built, so a later change of the 12/24-hour setting does not
     * reach this view.
     */
    private boolean mIs24HourFormat = DateFormat.is24HourFormat(mContext);

    /**
     * Uses the prefix_0 image as the size of every digit and the prefix_colon image for the colon;
     * an empty prefix zeroes both, so measurement yields no content.
     */
    private void calculateImageSize() {
        if (TextUtils.isEmpty(mPrefixName)) {
            mColonSize.set(0, 0);
            mImageSize.set(0, 0);
        } else {
            Point pointColon = preCalculateImageSize(mPrefixName + CONNECTOR + SUFFIX_COLON);
            mColonSize.set(pointColon.x, pointColon.y);
            Point pointNumber = preCalculateImageSize(mPrefixName + CONNECTOR + 0);
            mImageSize.set(pointNumber.x, pointNumber.y);
        }
    }

    /**
     * Runs before every measure, so sizes still zero from an earlier lookup or a missing prefix
     * are computed again.
     */
    private void checkSizeValidate() {
        if (mColonSize.x == 0 || mColonSize.y == 0 || mImageSize.x == 0 || mImageSize.y == 0) {
            calculateImageSize();
        }
    }

    /**
     * Draws the named bitmap through the reused matrix and returns its unscaled width so the
     * caller can advance the pen, or 0 when the bitmap is missing, which leaves the pen in place.
     */
    private int drawBitmap(Canvas canvas, String suffixName, int left, int top, float zoomX,
            float zoomY, Matrix matrix, Paint paint, boolean isOverlay) {
        final Bitmap bitmap = getBitmap(suffixName);
        if (bitmap != null) {
            canvas.save();
            matrix.reset();
            // Overlay scales before translating, so left/top are plain pixel offsets: left 100
            // with zoom 0.5 lands at x 100. The other branch translates first, so the offset is
            // scaled too: left 100 with zoom 0.5 lands at x 50.
            if (isOverlay) {
                matrix.postScale(zoomX, zoomY);
                matrix.postTranslate(left, top);
            } else {
                matrix.postTranslate(left, top);
                matrix.postScale(zoomX, zoomY);
            }
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
            return bitmap.getWidth();
        } else {
            return 0;
        }
    }

    /**
     * Formats the calendar time, or now, with the 12- or 24-hour pattern from resources;
     * Locale.ENGLISH keeps the digits ASCII, so each character maps to an image name.
     */
    private String getDisplayTimeString(final Context context, final boolean is24Hour) {
        final Date date = new Date();
        Date curDate = date;
        if (mCalendar != null) {
            curDate = new Date(mCalendar.getTimeInMillis());
        }
        String timeFormat = context.getResources()
                .getString(is24Hour ? R.string.abbrev_current_24time : R.string.abbrev_current_12time);
        SimpleDateFormat formatter = new SimpleDateFormat(timeFormat, Locale.ENGLISH);
        String time = formatter.format(curDate);
        LogUtil.normal("Engine", TAG, "getCurTime: time " + time);
        return time;
    }

    /**
     * Same formatting as getDisplayTimeString; measurement and the AOD handler use this one,
     * drawing uses the other.
     */
    private String getTimeString(final Context context, final boolean is24Hour) {
        final Date date = new Date();
        Date curDate = date;
        if (mCalendar != null) {
            curDate = new Date(mCalendar.getTimeInMillis());
        }
        String timeFormat = context.getResources().getString(is24Hour
                ? R.string.abbrev_current_24time : R.string.abbrev_current_12time);
        SimpleDateFormat formatter = new SimpleDateFormat(timeFormat, Locale.ENGLISH);
        String time = formatter.format(curDate);
        LogUtil.normal("Engine", TAG, "getCurTime: time " + time);
        return time;
    }

    private Point measureSizeWithTime() {
        mCurrentTime = getTimeString(mContext, mIs24HourFormat);
        LogUtil.normal("Engine", TAG, "measureSizeWithTime, time:" + mCurrentTime);
        if (!TextUtils.isEmpty(mCurrentTime)) {
            if (mTimeDirection == 1) {
                int numberLen = mCurrentTime.length();
                // One row: every character but one takes a digit width and the colon adds its own
                // width, so "12:34" gives 4 digit widths plus 1 colon width.
                mCalculateSize.x = (numberLen - 1) * mImageSize.x + mColonSize.x;
                mCalculateSize.y = Math.max(mImageSize.y, mColonSize.y);
            } else if (mTimeDirection == 3) {
                // Overlay offsets count from the view origin; start and top margins are cleared to
                // 0 when the layout params carry margins.
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    setMarginStart(0);
                    setMarginTop(0);
                }
                // Needs a colon in the formatted string; without one, times[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] times = mCurrentTime.split(COLON);
                int hourLength = times[0].length();
                int hourWidthActual = hourLength * mImageSize.x;
                int hourHeightActual = mImageSize.y;
                if (mHourParams != null) {
                    // The hour group extends to its start offset plus its scaled width: start 20
                    // and two digits of 40 px at zoom 0.5 give 20 + 80 * 0.5 = 60.
                    hourWidthActual = (int) (mHourParams.mStart + hourWidthActual * mHourParams.mZoomX);
                    hourHeightActual = (int) (mHourParams.mTop + hourHeightActual * mHourParams.mZoomY);
                }

                int minuteLength = times[1].length();
                int minuteWidthActual = minuteLength * mImageSize.x;
                int minuteHeightActual = mImageSize.y;
                if (mMinuteParams != null) {
                    minuteWidthActual = (int) (mMinuteParams.mStart + minuteWidthActual * mMinuteParams.mZoomX);
                    minuteHeightActual = (int) (mMinuteParams.mTop + minuteHeightActual * mMinuteParams.mZoomY);
                }

                // The box must hold whichever of the hour and minute overlays reaches further
                // right and further down.
                mCalculateSize.x = Math.max(hourWidthActual, minuteWidthActual);
                mCalculateSize.y = Math.max(hourHeightActual, minuteHeightActual);
            } else {
                // Stacked mode sizes for two digits per line and two lines.
                mCalculateSize.x = mImageSize.x * 2;
                mCalculateSize.y = mImageSize.y * 2;
            }
        } else {
            LogUtil.normal("Engine", TAG, "measureSizeWithTime, time empty");
            mCalculateSize.x = 0;
            mCalculateSize.y = 0;
        }

        // The superclass zoom applies to every mode and to the empty case.
        mCalculateSize.x = (int) (mCalculateSize.x * getZoomX());
        mCalculateSize.y = (int) (mCalculateSize.y * getZoomY());
        return mCalculateSize;
    }

    private void onDrawTime(Canvas canvas, int x, int y) {
        mCurrentTime = getDisplayTimeString(mContext, mIs24HourFormat);
        if (!TextUtils.isEmpty(mCurrentTime)) {
            int len = mCurrentTime.length();
            int left = x;
            int top = y;
            float zoomX = 1.0f;
            float zoomY = 1.0f;
            // Minute index base before any colon is seen; set to the index after the colon once
            // one is found, so minute digits count from 0.
            final int colonStartIndex = 2;
            boolean isHours = true;
            int colonPosition = colonStartIndex;
            int i = 0;
            while (i < len) {
                String number = mCurrentTime.substring(i, i + 1);
                final String suffixName = mPrefixName + CONNECTOR + number;
                if (mTimeDirection == 3) {
                    if (mHourParams != null && isHours) {
                        // Hour digit i sits i scaled digit widths after the hour start: start 20,
                        // width 40, zoom 0.5 and i 1 give x + 40.
                        left = (int) (x + mHourParams.mStart + mImageSize.x * i * mHourParams.mZoomX);
                        zoomX = mHourParams.mZoomX;
                        top = (int) (y + mHourParams.mTop);
                        zoomY = mHourParams.mZoomY;
                    } else if (isHours) {
                        left = x + mImageSize.x * i;
                        zoomX = 1.0f;
                        top = y;
                        zoomY = 1.0f;
                    }

                    // In overlay mode the colon is never drawn; it only switches to minutes and
                    // records where they begin.
                    if (number.equals(COLON)) {
                        isHours = false;
                        colonPosition = i + 1;
                        i++;
                        continue;
                    }

                    if (mMinuteParams != null && !isHours) {
                        // Minute digits are indexed from the colon: in "12:34", '3' at i 3 with
                        // colonPosition 3 gets offset 0.
                        left = (int) (x + mMinuteParams.mStart + mImageSize.x * (i - colonPosition)
                                * mMinuteParams.mZoomX);
                        zoomX = mMinuteParams.mZoomX;
                        top = (int) (y + mMinuteParams.mTop);
                        zoomY = mMinuteParams.mZoomY;
                    } else if (!isHours) {
                        left = x + mImageSize.x * (i - colonPosition);
                        zoomX = 1.0f;
                        top = y;
                        zoomY = 1.0f;
                    }

                    drawBitmap(canvas, suffixName, left, top, zoomX, zoomY, mDrawMatrix, mPaintImage, true);
                } else {
                    String suffix = suffixName;
                    if (mTimeDirection == 1) {
                        // Row mode draws the colon with the prefix_colon image rather than a name
                        // built from ':'.
                        if (number.equals(COLON)) {
                            suffix = mPrefixName + CONNECTOR + SUFFIX_COLON;
                        }
                    } else if (number.equals(COLON)) {
                        top += mImageSize.y;
                        left = x;
                        i++;
                        continue;
                    }
                    // When mBuilder is present, its zoom replaces the default 1 in row and stacked
                    // modes.
                    if (mBuilder != null) {
                        zoomX = mBuilder.mZoomX;
                        zoomY = mBuilder.mZoomY;
                    }
                    // The pen advances by the unscaled width because the non-overlay matrix scales
                    // the translation as well, so spacing scales with the digits.
                    left += drawBitmap(canvas, suffix, left, top, zoomX, zoomY, mDrawMatrix, mPaintImage, false);
                }
                i++;
            }
        } else {
            LogUtil.normal("Engine", TAG, "onDraw, time empty");
        }
    }

    @Override
    public Rect getCustomizeRect() {
        // the view's visible bounds on screen
        if (!getSupportCustomize()) {
            return null;
        }
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        Log.i(TAG, "NumberClockView,getCustomizeRect:" + rect.width() + "--" + rect.height());
        return rect;
    }

    /**
     * Get the number view's left.
     *
     * @return int
     */
    public int getNumberLeft() {
        return mLeft;
    }

    /**
     * Get the number view's Top.
     *
     * @return int
     */
    public int getNumberTop() {
        return mTop;
    }

    @Override
    public void handleMessageFromAODManager(int message, android.os.Bundle bundle) {
        switch (message) {
            case 1000:
            case 1003:
                final String timeString = getTimeString(mContext, mIs24HourFormat);
                // A length change, for example from 4 to 5 characters, alters the measured width,
                // so a relayout is posted before the redraw. An equal length only redraws, and
                // nothing is compared until a measure or draw has set mCurrentTime.
                if (!TextUtils.isEmpty(timeString) && !TextUtils.isEmpty(mCurrentTime)
                    && timeString.length() != mCurrentTime.length()) {
                    post(this::requestLayout);
                }

                post(this::invalidate);
                break;
            default:
                break;
        }
    }

    /**
     * hasCustomizeChange
     *
     * @return boolean
     */
    @Override
    public boolean hasCustomizeChange() {
        return getSupportCustomize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background alpha is set on the shared paint only around super.onDraw and then restored,
        // so the digits drawn afterwards stay fully opaque.
        if (mBackground != null) {
            mPaintImage.setAlpha(mBackBitmapAlpha);
        }
        super.onDraw(canvas);
        if (mBackground != null) {
            mPaintImage.setAlpha(MAX_ALPHA);
        }

        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        // Without exact mode the content box is centred: view width 300 and content 200 give left
        // = padding + 50.
        int left = getPaddingLeft() + (mExactlyMode ? 0 : (parentWidth - mCalculateSize.x) / 2);
        int top = getPaddingTop() + (mExactlyMode ? 0 : (parentHeight - mCalculateSize.y) / 2);

        // Stored in unscaled canvas units, before the scale applied below.
        mLeft = left;
        mTop = top;

        canvas.save();
        // Exact mode stretches the content to the view: a 300x100 view with 150x100 content scales
        // x by 2 and y by 1. The zero checks avoid division by zero.
        if (mExactlyMode && mCalculateSize.x != 0 && mCalculateSize.y != 0) {
            canvas.scale(parentWidth * 1.0f/mCalculateSize.x, parentHeight * 1.0f/mCalculateSize.y);
        }

        onDrawTime(canvas, left, top);
        canvas.restore();
    }

    /**
     * onMeasure
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;
        // Sizes must exist before measureSizeWithTime multiplies them by the character counts.
        checkSizeValidate();
        // Content size is the larger of the background and the time layout; measureSizeWithTime
        // runs once per dimension, formatting the time each time.
        int maxWidth = Math.max(getBackgroundSize().x, measureSizeWithTime().x);
        int maxHeight = Math.max(getBackgroundSize().y, measureSizeWithTime().y);

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            width = parentWidth;
            height = parentHeight;
            mExactlyMode = true;
        } else {
            mExactlyMode = false;
            // With only one dimension EXACTLY, the other wraps content plus padding, and the
            // content is centred rather than stretched.
            width = (widthMode == MeasureSpec.EXACTLY) ? parentWidth : (getPaddingLeft() + getPaddingRight() + maxWidth);
            height = (heightMode == MeasureSpec.EXACTLY) ? parentHeight : (getPaddingBottom() + getPaddingTop() + maxHeight);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * setBackBitmapAlpha
     *
     * @param alpha
     */
    public void setBackBitmapAlpha(final float alpha) {
        // alpha is a fraction of full opacity: 0.5 gives (int) 127.5 = 127.
        mBackBitmapAlpha = (int) (alpha * MAX_ALPHA);
        invalidate();
    }

    /**
     * setDirection
     *
     * @param direction
     */
    @Override
    public void setDirection(int direction) {
        // Only stores the mode; no relayout or redraw is requested, so it takes effect on the next
        // measure and draw.
        mTimeDirection = direction;
    }

    /**
     * setHourParams
     *
     * @param params
     */
    public void setHourParams(String params) {
        // A null, empty or malformed string leaves the hour params null.
        mHourParams = OverlayParams.parse(getContext(), params);
    }

    /**
     * setMinuteParams
     *
     * @param params
     */
    public void setMinuteParams(String params) {
        mMinuteParams = OverlayParams.parse(getContext(), params);
    }

    /**
     * setNumberImagePrefix
     *
     * @param prefix
     */
    public void setNumberImagePrefix(String prefix) {
        // Image sizes are recomputed at once, but no relayout or redraw is requested here.
        mPrefixName = prefix;
        calculateImageSize();
    }

    /**
     * set now time.
     *
     * @param calendar
     */
    public void setTime(Calendar calendar) {
        // The calendar reference itself is kept, so later changes to it show on the next measure
        // or draw; relayout and redraw are posted to the view's queue.
        mCalendar = calendar;
        post(this::requestLayout);
        post(this::invalidate);
    }

    /**
     * Parsed from "zoomX|zoomY|start|top": two floats, then two integer dp offsets converted to
     * pixels, for example "0.5|0.5|20|10".
     */
    private static class OverlayParams {
        public static final String SPLITE = "\\|";

        public float mZoomX = 1.0f;
        public float mZoomY = 1.0f;
        public int mStart = 0;
        public int mTop = 0;

        public static OverlayParams parse(final Context context, final String paramString) {
            OverlayParams overlayParams = null;
            if (!TextUtils.isEmpty(paramString)) {
                try {
                    String[] params = paramString.split(SPLITE);
                    overlayParams = new OverlayParams();
                    overlayParams.mZoomX = Float.parseFloat(params[0]);
                    overlayParams.mZoomY = Float.parseFloat(params[1]);
                    overlayParams.mStart = (int) EgCommonHelper.INSTANCE.dpToPixels(context,
                            Integer.parseInt(params[2]));
                    overlayParams.mTop = (int) EgCommonHelper.INSTANCE.dpToPixels(context,
                            Integer.parseInt(params[3]));
                } catch (Exception e) {
                    // A missing field or a number format error discards the whole object, and
                    // parse returns null.
                    ErrorLog.logError(e, new StringBuilder("OverlayParams parse exception:"), "Engine", TAG);
                    overlayParams = null;
                }
            }
            return overlayParams;
        }
    }

    /**
     * Initializes a newly created {@code View} object.
     * <p>
     * {@see View#View(Context, AttributeSet, int)}
     *
     * @param context the global context
     */
    public NumberClockView(Context context) {
        this(context, null);
    }

    /**
     * Initializes a newly created {@code View}
     * object with the specified attributes.
     * <p>
     * {@see View#View(Context, AttributeSet, int)}
     *
     * @param context the global context
     * @param attrs   the attribute set
     */
    public NumberClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initializes a newly created {@code View}
     * object with the specified attributes and default style of the
     * style resource.
     * <p>
     * {@see View#View(Context, AttributeSet, int)}
     *
     * @param context  the global context
     * @param attrs    the attribute set
     * @param defInt0n the default style resource
     */
    public NumberClockView(Context context, AttributeSet attrs, int defInt0n) {
        super(context, attrs, defInt0n);
    }
}
