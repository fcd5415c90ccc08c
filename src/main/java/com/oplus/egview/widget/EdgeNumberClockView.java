/*
 * Draws the current time as digit bitmaps named prefix_<character>, on top of an optional
 * background drawn by MultiImageView. onMeasure sizes the view from the glyph sizes loaded by
 * calculateImageSize and from the length of the time string. onDraw then centres or stretches that
 * area and hands it to onDrawTime, which places each glyph according to mTimeDirection.
 * mCurrentTime is shared by measuring, drawing and the update handlers, which request a new layout
 * only when the string length changes. setDirection, setHourParams and setMinuteParams request no
 * layout or redraw themselves, so they take effect on the next pass.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.oplus.egview.widget.multimage.Background;
import com.oplus.egview.widget.multimage.MultiImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ralneRia.logging.ErrorLog;

public class EdgeNumberClockView extends MultiImageView {
    private static final String COLON = ":";
    private static final String CONNECTOR = "_";
    private static final int MAX_ALPHA = 255;
    private static final String SUFFIX_COLON = "colon";
    private static final String TAG = "EdgeNumberClockView";
    /**
     * Alpha from 0 to 255 applied only while the background is drawn; see setBackBitmapAlpha.
     */
    private int mBackBitmapAlpha;
    /**
     * Size of the time glyph area computed in measureSizeWithTime; onDraw uses it for centring and
     * for the stretch factors.
     */
    private Point mCalculateSize;
    /**
     * Last time string produced by measuring or drawing; the update handlers compare its length
     * with a fresh one to decide whether a relayout is needed.
     */
    private String mCurrentTime;
    private String mEdgePrefixDirection;
    private String mEdgePrefixName;
    /**
     * True only when both measure specs were EXACTLY; onDraw then scales the glyphs to fill the
     * view instead of centring them.
     */
    private boolean mExactlyMode;
    private Matrix mDrawMatrix;
    /**
     * Optional placement for hour digits in direction 3; null means unscaled placement from the
     * left edge.
     */
    private OverlayParams mHourParams;
    /**
     * Read once in the constructor; nothing in this class refreshes it.
     */
    private boolean mIs24HourFormat;
    /**
     * Origin of the glyph area from the last onDraw, returned by getNumberLeft and getNumberTop.
     */
    private int mLeft;
    private OverlayParams mMinuteParams;
    private String mPrefixName;
    /**
     * Layout mode: 1 is a single row with a colon bitmap, 3 places hours and minutes by their
     * overlay parameters, and any other value, including the default 2, stacks hours above
     * minutes.
     */
    private int mTimeDirection;
    private int mTop;
    /**
     * Size of the prefix_colon bitmap; only the direction 1 width uses it.
     */
    private Point mColonSize;
    private boolean supportCustomize;

    public EdgeNumberClockView(Context context) {
        this(context, null);
    }

    public EdgeNumberClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EdgeNumberClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mTimeDirection = 2;
        this.mColonSize = new Point();
        this.mCalculateSize = new Point();
        this.mDrawMatrix = new Matrix();
        this.mHourParams = null;
        this.mMinuteParams = null;
        this.mCurrentTime = "";
        this.mBackBitmapAlpha = 255;
        this.mLeft = 0;
        this.mTop = 0;
        this.supportCustomize = false;
        setupAttributes(attrs);
        this.mIs24HourFormat = DateFormat.is24HourFormat(this.mContext);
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
        // The background alpha is set only for super.onDraw and reset to 255 afterwards, so the
        // digits drawn later with the same paint are opaque.
        if (this.mBackground != null) {
            this.mPaintImage.setAlpha(this.mBackBitmapAlpha);
        }
        super.onDraw(canvas);
        if (this.mBackground != null) {
            this.mPaintImage.setAlpha(255);
        }
        int contentWidth = getMeasuredWidth();
        int contentHeight = getMeasuredHeight();
        // When not exact, the glyph area is centred inside the padding: width 300, padding 10 and
        // 10, calculated width 200 gives left = 10 + (300 - 20 - 200) / 2 = 50.
        int left = getPaddingLeft() + (this.mExactlyMode ? 0 : (contentWidth - getPaddingLeft() - getPaddingRight() - this.mCalculateSize.x) / 2);
        int top = getPaddingTop() + (this.mExactlyMode ? 0 : (contentHeight - getPaddingTop() - getPaddingBottom() - this.mCalculateSize.y) / 2);
        this.mLeft = left;
        this.mTop = top;
        // The save and restore pair keeps the stretch from carrying over into later drawing on
        // this canvas.
        canvas.save();
        if (this.mExactlyMode) {
            // Stretch the computed clock size to the exact measured size
            Point point = this.mCalculateSize;
            int calculatedWidth = point.x;
            // A zero calculated side skips scaling, which would otherwise give an infinite factor;
            // a 400 by 100 view with a 200 by 100 glyph area scales by 2 across and 1 down.
            if (calculatedWidth != 0) {
                int calculatedHeight = point.y;
                if (calculatedHeight != 0) {
                    canvas.scale(contentWidth * 1.0f / calculatedWidth, contentHeight * 1.0f / calculatedHeight);
                }
            }
        }
        onDrawTime(canvas, left, top);
        canvas.restore();
    }

    @Override
    public boolean hasCustomizeChange() {
        return getSupportCustomize();
    }

    public int getNumberLeft() {
        return this.mLeft;
    }

    public int getNumberTop() {
        return this.mTop;
    }

    @Override
    public Rect getCustomizeRect() {
        // Null tells the caller the view is not customizable; otherwise the rectangle is the
        // visible on-screen area from getGlobalVisibleRect.
        if (!getSupportCustomize()) {
            return null;
        }
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        Log.i(TAG, "NumberClockView,getCustomizeRect:" + rect.width() + "--" + rect.height());
        return rect;
    }

    @Override
    public void handleMessageFromAODManager(int messageId, Bundle bundle) {
        LogUtil.normal("Engine", TAG, "handleMessageFromAODManager: id = " + messageId);
        // Only messages 1000 and 1003 refresh the clock.
        if (messageId != 1000 && messageId != 1003) {
            return;
        }
        String timeString = getTimeString(this.mContext, this.mIs24HourFormat);
        // A length change, such as the string going from four to five characters, alters the
        // measured size, so layout is requested; a change of equal length only redraws. post
        // queues both on the view's message queue.
        if (!TextUtils.isEmpty(timeString) && !TextUtils.isEmpty(this.mCurrentTime)
                && timeString.length() != this.mCurrentTime.length()) {
            post(this::requestLayout);
        }
        post(this::invalidate);
    }

    /**
     * Reads the clock afresh and applies the same length check and redraw as the message handler.
     */
    public void onEdgeTimeChanged(Date date) {
        String timeString = getTimeString(this.mContext, this.mIs24HourFormat);
        if (!TextUtils.isEmpty(timeString) && !TextUtils.isEmpty(this.mCurrentTime)
                && timeString.length() != this.mCurrentTime.length()) {
            post(this::requestLayout);
        }
        post(this::invalidate);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Reloads the glyph sizes first if any is still zero, since measureSizeWithTime depends on
        // them.
        checkSizeValidate();
        // Each side is the larger of the background and the glyph area; each call to
        // measureSizeWithTime also rewrites mCalculateSize and mCurrentTime.
        int width = Math.max(getBackgroundSize().x, measureSizeWithTime().x);
        int height = Math.max(getBackgroundSize().y, measureSizeWithTime().y);
        // Only when both dimensions are exact is the drawing stretched, otherwise each non-exact
        // side becomes content plus padding.
        if (widthMode != View.MeasureSpec.EXACTLY || heightMode != View.MeasureSpec.EXACTLY) {
            this.mExactlyMode = false;
            int paddedWidth = getPaddingLeft() + getPaddingRight() + width;
            int paddedHeight = getPaddingTop() + getPaddingBottom() + height;
            // AT_MOST and UNSPECIFIED alike take content plus padding without clamping to the
            // offered size; content 200 wide with padding 10 on each side measures 220.
            if (widthMode != View.MeasureSpec.EXACTLY) {
                widthSize = paddedWidth;
            }
            if (heightMode != View.MeasureSpec.EXACTLY) {
                heightSize = paddedHeight;
            }
        } else {
            this.mExactlyMode = true;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    private void setupAttributes(AttributeSet attrs) {
        TypedArray array = this.mContext.obtainStyledAttributes(attrs, R.styleable.EdgeNumberClockStyle, 0, 0);
        this.mEdgePrefixName = array.getString(R.styleable.EdgeNumberClockStyle_numberImagePrefix);
        this.mEdgePrefixDirection = array.getString(R.styleable.EdgeNumberClockStyle_direction);
        this.supportCustomize = array.getBoolean(R.styleable.EdgeNumberClockStyle_supportCustomize, false);
        String prefixName = this.mEdgePrefixName;
        // Without a prefix attribute the glyph sizes stay zero until setNumberImagePrefix is
        // called.
        if (prefixName != null) {
            setNumberImagePrefix(prefixName);
        }
        array.recycle();
    }

    private void onDrawTime(Canvas canvas, int left, int top) {
        // Reads the clock again rather than reusing the measured string, so the drawn time can
        // differ from the measured one; mCurrentTime is overwritten with it.
        this.mCurrentTime = getDisplayTimeString(this.mContext, this.mIs24HourFormat);
        boolean firstPart = true;
        if (!TextUtils.isEmpty(this.mCurrentTime)) {
            int length = this.mCurrentTime.length();
            // Index of the first minute character in direction 3; it starts at 2 and becomes one
            // past the colon once the colon is seen.
            int colonDot = 2;
            float zoomX = 1.0f;
            float zoomY = 1.0f;
            int imageLeft = left;
            int imageTop = top;
            for (int start = 0; start < length; start++) {
                String s = this.mCurrentTime.substring(start, start + 1);
                String bitmapName = this.mPrefixName + CONNECTOR + s;
                // In direction 3 the hour glyph at index i goes at left + mStart + i * width *
                // zoomX; the colon switches to the minute part and is not drawn. For 12:34 with
                // width 40, hour zoom 1 and start 10, the 2 goes at left + 50, and the 4 goes at
                // left + minute start + 40 * minute zoomX.
                if (this.mTimeDirection == 3) {
                    OverlayParams overlayParams = this.mHourParams;
                    if (overlayParams != null && firstPart) {
                        zoomX = overlayParams.mZoomX;
                        zoomY = overlayParams.mZoomY;
                        imageLeft = (int) (this.mImageSize.x * start * zoomX + (left + overlayParams.mStart));
                        imageTop = top + overlayParams.mTop;
                    } else if (firstPart) {
                        imageLeft = left + this.mImageSize.x * start;
                    }
                    if (s.equals(COLON)) {
                        firstPart = false;
                        colonDot = start + 1;
                    } else {
                        OverlayParams minuteParams = this.mMinuteParams;
                        if (minuteParams != null && !firstPart) {
                            zoomX = minuteParams.mZoomX;
                            zoomY = minuteParams.mZoomY;
                            imageLeft = (int) ((start - colonDot) * this.mImageSize.x * zoomX + (left + minuteParams.mStart));
                            imageTop = top + minuteParams.mTop;
                        }
                        // Passing true scales each bitmap about its own position, so the computed
                        // position is not scaled a second time.
                        drawBitmap(canvas, bitmapName, imageLeft, imageTop, zoomX, zoomY, this.mDrawMatrix, this.mPaintImage, true);
                    }
                } else {
                    // Direction 1 draws the colon in line from prefix_colon; the other directions
                    // treat the colon as a line break and draw no colon glyph.
                    if (this.mTimeDirection == 1) {
                        if (s.equals(COLON)) {
                            bitmapName = this.mPrefixName + CONNECTOR + SUFFIX_COLON;
                        }
                    } else if (s.equals(COLON)) {
                        // Minutes go on the next row
                        imageTop += this.mImageSize.y;
                        imageLeft = left;
                        continue;
                    }
                    Background.Builder builder = this.mBuilder;
                    if (builder != null) {
                        zoomX = builder.mZoomX;
                        zoomY = builder.mZoomY;
                    }
                    // Here x advances by the returned unscaled bitmap width, and with false
                    // drawBitmap scales the position as well.
                    imageLeft += drawBitmap(canvas, bitmapName, imageLeft, imageTop, zoomX, zoomY, this.mDrawMatrix, this.mPaintImage, false);
                }
            }
            return;
        }
        LogUtil.normal("Engine", TAG, "onDraw, time empty");
    }

    private Point measureSizeWithTime() {
        this.mCurrentTime = getTimeString(this.mContext, this.mIs24HourFormat);
        LogUtil.normal("Engine", TAG, "measureSizeWithTime, time:" + this.mCurrentTime);
        if (!TextUtils.isEmpty(this.mCurrentTime)) {
            int direction = this.mTimeDirection;
            // Direction 1 gives every character but one the digit width and one the colon width:
            // 12:34 with digits 40 wide and colon 15 wide gives 4 * 40 + 15 = 175; the height is
            // the taller of digit and colon.
            if (direction == 1) {
                int length = this.mCurrentTime.length();
                Point point = this.mCalculateSize;
                point.x = ((this.mImageSize.x * (length - 1)) + this.mColonSize.x) - 0;
                point.y = Math.max(this.mImageSize.y - 0, this.mColonSize.y - 0);
            } else if (direction == 3) {
                // Direction 3 clears the start and top margins through these setters whenever the
                // layout params support margins.
                if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    setMarginStart(0);
                    setMarginTop(0);
                }
                // Precondition: the string contains a colon, so hhmm has an hour part and a minute
                // part, which are sized separately.
                String[] hhmm = this.mCurrentTime.split(COLON);
                int hourLen = hhmm[0].length();
                int hourDrawLen = this.mImageSize.x * hourLen;
                int hourDrawHigh = this.mImageSize.y;
                OverlayParams hourParams = this.mHourParams;
                if (hourParams != null) {
                    // With hour zoom 1.5 and start 10, two 40-wide digits give (int)(80 * 1.5 +
                    // 10) = 130; the area is the larger of the hour and minute results on each
                    // axis.
                    hourDrawLen = (int) (hourDrawLen * hourParams.mZoomX + hourParams.mStart);
                    hourDrawHigh = (int) (hourDrawHigh * hourParams.mZoomY + hourParams.mTop);
                }
                int minLen = hhmm[1].length();
                int minDrawLen = this.mImageSize.x * minLen;
                int minDrawHigh = this.mImageSize.y;
                OverlayParams minuteParams = this.mMinuteParams;
                if (minuteParams != null) {
                    minDrawLen = (int) (minDrawLen * minuteParams.mZoomX + minuteParams.mStart);
                    minDrawHigh = (int) (minDrawHigh * minuteParams.mZoomY + minuteParams.mTop);
                }
                this.mCalculateSize.x = Math.max(hourDrawLen, minDrawLen) - 0;
                this.mCalculateSize.y = Math.max(hourDrawHigh, minDrawHigh) - 0;
            } else {
                // Other directions reserve two digits per row and two rows, which matches the line
                // break drawn in onDrawTime.
                this.mCalculateSize.x = (this.mImageSize.x * 2) - 0;
                this.mCalculateSize.y = (this.mImageSize.y * 2) - 0;
            }
        } else {
            LogUtil.normal("Engine", TAG, "measureSizeWithTime, time empty");
            // An empty time gives a zero area, which onDraw treats as no stretch.
            this.mCalculateSize.x = 0;
            this.mCalculateSize.y = 0;
        }
        return this.mCalculateSize;
    }

    private void checkSizeValidate() {
        Point point = this.mColonSize;
        // Any zero dimension triggers a reload, so a prefix whose bitmaps give zero size is
        // retried on every measure.
        if (point.x == 0 || point.y == 0 || this.mImageSize.x == 0 || this.mImageSize.y == 0) {
            calculateImageSize();
        }
    }

    @Override
    public void setDirection(int direction) {
        // Requests no layout or redraw; the new mode applies on the next measure and draw.
        this.mTimeDirection = direction;
    }

    private void calculateImageSize() {
        LogUtil.normal("Engine", TAG, "calculateImageSize: mPrefixName = " + this.mPrefixName);
        String timeString = getTimeString(this.mContext, this.mIs24HourFormat);
        if (!TextUtils.isEmpty(timeString) && !TextUtils.isEmpty(this.mCurrentTime)
                && timeString.length() != this.mCurrentTime.length()) {
            post(this::requestLayout);
        }
        post(this::invalidate);
        // An empty prefix zeroes both sizes.
        if (TextUtils.isEmpty(this.mPrefixName)) {
            this.mColonSize.set(0, 0);
            this.mImageSize.set(0, 0);
            return;
        }
        Point colonSize = preCalculateImageSize(this.mPrefixName + CONNECTOR + SUFFIX_COLON);
        this.mColonSize.set(colonSize.x, colonSize.y);
        // Digit 0 is the reference size, and the layout uses it for every digit.
        Point cipherSize = preCalculateImageSize(this.mPrefixName + "_0");
        this.mImageSize.set(cipherSize.x, cipherSize.y);
    }

    public void setBackBitmapAlpha(float value) {
        // Maps 0 to 1 onto 0 to 255 by truncation, so 0.5 gives 127.
        this.mBackBitmapAlpha = (int) (value * 255.0f);
        invalidate();
    }

    // Parsed from "zoomX|zoomY|startDp|topDp"
    private static class OverlayParams {
        /**
         * Regex for a literal |, since String.split takes a regular expression.
         */
        public static final String SPLITE = "\\|";
        public int mStart;
        public int mTop;
        public float mZoomX;
        public float mZoomY;

        private OverlayParams() {
            this.mZoomX = 1.0f;
            this.mZoomY = 1.0f;
            this.mStart = 0;
            this.mTop = 0;
        }

        public static OverlayParams parse(Context context, String hmOverlay) {
            if (TextUtils.isEmpty(hmOverlay)) {
                return null;
            }
            try {
                // Zooms accept decimals, but start and top must be whole dp values: 1.5|1.5|10|4
                // parses and 1.5|1.5|10.5|4 throws. A missing field or a bad number is logged and
                // yields null, which means no overlay.
                String[] params = hmOverlay.split(SPLITE);
                OverlayParams hmOverlayParams = new OverlayParams();
                hmOverlayParams.mZoomX = Float.parseFloat(params[0]);
                hmOverlayParams.mZoomY = Float.parseFloat(params[1]);
                hmOverlayParams.mStart = (int) EgCommonHelper.INSTANCE.dpToPixels(context, Integer.parseInt(params[2]));
                hmOverlayParams.mTop = (int) EgCommonHelper.INSTANCE.dpToPixels(context, Integer.parseInt(params[3]));
                return hmOverlayParams;
            } catch (Exception e) {
                ErrorLog.logError(e, new StringBuilder("OverlayParams parse exception:"), "Engine", EdgeNumberClockView.TAG);
                return null;
            }
        }
    }

    public void setNumberImagePrefix(String numberImagePrefix) {
        LogUtil.internal("Engine", TAG, "setNumberImagePrefix prefixName " + numberImagePrefix);
        this.mPrefixName = numberImagePrefix;
        // Recomputes the glyph sizes at once; layout is requested only if the time length changed
        // since the last measure.
        calculateImageSize();
    }

    public void setHourParams(String overlay) {
        // Null or unparsable input clears the overlay, and no relayout is requested.
        this.mHourParams = OverlayParams.parse(getContext(), overlay);
    }

    public void setMinuteParams(String overlay) {
        this.mMinuteParams = OverlayParams.parse(getContext(), overlay);
    }

    private int drawBitmap(Canvas canvas, String bitName, int xDrawBitmap, int yDrawBitmap, float widthHeightRatio, float heightRatio, Matrix matrix, Paint paint, boolean useHighRefreshRate) {
        Bitmap image = getBitmap(bitName);
        // A null bitmap draws nothing and returns 0, so the caller's x does not advance; otherwise
        // the unscaled bitmap width is returned.
        if (image == null) {
            return 0;
        }
        canvas.save();
        matrix.reset();
        // With true the bitmap is scaled and then moved, so x 100 with zoom 2 draws at 100; with
        // false the move is scaled too, which draws it at 200.
        if (useHighRefreshRate) {
            matrix.postScale(widthHeightRatio, heightRatio);
            matrix.postTranslate(xDrawBitmap, yDrawBitmap);
        } else {
            matrix.postTranslate(xDrawBitmap, yDrawBitmap);
            matrix.postScale(widthHeightRatio, heightRatio);
        }
        canvas.drawBitmap(image, matrix, paint);
        canvas.restore();
        return image.getWidth();
    }

    private String getDisplayTimeString(Context context, boolean is24Hour) {
        Date date = new Date();
        String pattern = context.getResources().getString(is24Hour ? R.string.abbrev_current_24time : R.string.abbrev_current_12time);
        // Locale.ENGLISH keeps ASCII digits, so each character maps onto a bitmap name such as
        // prefix_5.
        String time = new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        LogUtil.normal("Engine", TAG, "getCurTime: time " + time);
        return time;
    }

    private String getTimeString(Context context, boolean is24Hour) {
        Date date = new Date();
        String pattern = context.getResources().getString(is24Hour ? R.string.abbrev_current_24time : R.string.abbrev_current_12time);
        // Same pattern and locale as getDisplayTimeString; this one serves measuring and the
        // length comparisons.
        String time = new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        LogUtil.normal("Engine", TAG, "getCurTime: time " + time);
        return time;
    }
}
