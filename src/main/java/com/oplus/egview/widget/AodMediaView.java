/*
 * Renders one line on the always-on display: an icon bitmap followed by the current media's artist
 * and title. The icon and text can take a linear gradient, and the content turns a quarter turn
 * when the direction is 2. Media data comes from the object returned by getInvokeCallback, through
 * reflection: it is either pulled into a cache by getMediaMetadata or pushed to mMediaObserver
 * while the view is attached. A push with a new description stores the metadata and requests
 * layout. onMeasure then builds mRealText, ellipsizing it if too long, and onDraw paints it.
 * Visibility goes through callBackMediaPlaying, and a delayed handler message hides the view if
 * metadata stays empty for three seconds.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.oplus.aodimpl.utils.AodSettingsValueProxy;
import com.oplus.egview.attribute.AttributeView;
import com.oplus.egview.typeface.EgTypefaceLoader;
import com.oplus.egview.typeface.TypeFaceCache;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.ReflectionUtils;
import com.oplus.uxenginelib.IMediaObserver;

import java.lang.ref.WeakReference;

/**
 * Aod media view, shows an icon followed by the current media artist and title.
 */
public class AodMediaView extends AttributeView {

    private static final String TAG = "AodMediaView";
    private static final int MSG_UPDATE_LAYOUT = 0;
    /**
     * Start margin before the icon, in dp; initDraw converts it to pixels.
     */
    private static final int DP_3 = 3;
    /**
     * Text size in dp; init converts it to pixels.
     */
    private static final int DP_14 = 14;
    private Paint mDrawIconPaint;
    private ZoomTextPaint mDrawTextPaint;
    /**
     * Pixel gap before the icon, scaled again by zoomXInt each time it is measured or drawn.
     */
    private int mChargeIconMarginStart;
    private int mPaintColor;
    private Bitmap mBitmapIcon;
    private RectF mRectFGradient;
    private RectF mRectFDst;
    private Xfermode mXfermode;
    /**
     * Text that onDraw paints: getMediaInfo() as is, or its ellipsized form when onMeasure finds
     * it too long.
     */
    private String mRealText;
    private MediaVisibleListener mMediaVisibleListener;
    /**
     * Font weight written to the 'wght' variation axis of the text paint.
     */
    private int mTextWidget;

    /**
     * Stops mMediaObserver from being registered twice, and stops a removal when nothing was
     * added.
     */
    private boolean mHasAddMetadataCallBack;

    private AodMediaUpdateHandler mUpdateHandler;

    /**
     * String form of the last accepted metadata description. It is set to empty when incoming
     * metadata lacks artist or title, and the handler checks it before hiding.
     */
    private String mMediaDes;
    private float mTextSize;
    /**
     * Cached metadata. getMediaMetadata asks the host only while this is null, and
     * onMetadataOrStateChanged replaces it with each accepted push.
     */
    private MediaMetadata mMediaMetadata;

    /**
     * Observer handed to the host in addMetadataCallBack; every push goes on to
     * onMetadataOrStateChanged.
     */
    private IMediaObserver mMediaObserver = new IMediaObserver() {
        @Override
        public void onDataChange(MediaMetadata metaData, int playbackState) {
            LogUtil.normal("Engine", TAG, "onDataChange:" + metaData);
            onMetadataOrStateChanged(metaData, playbackState);
        }
    };

    public AodMediaView(Context context) {
        this(context, null);
    }

    public AodMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Order matters: initDraw reads mTextSize from init, and setTextWidget needs the text paint
     * that initDraw creates. The weight starts at 400.
     */
    public AodMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initDraw();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setTextWidget(400);
    }

    /**
     * Holds the view weakly so a pending delayed message does not keep it reachable. Its one
     * message hides the view only if the description is still empty when it fires.
     */
    private static class AodMediaUpdateHandler extends Handler {
        private WeakReference<AodMediaView> mWeakReference;

        AodMediaUpdateHandler(AodMediaView mediaView) {
            mWeakReference = new WeakReference<>(mediaView);
        }

        @Override
        public void handleMessage(Message msg) {
            AodMediaView mediaView = mWeakReference.get();
            if (mediaView == null) {
                return;
            }
            if (TextUtils.isEmpty(mediaView.getMediaDes())) {
                mediaView.callBackMediaPlaying(false);
            }
        }
    }

    /**
     * init setting values.
     */
    public void init() {
        mTextSize = EgCommonHelper.INSTANCE.dpToPixels(mContext, DP_14);
        // Direction 1 is the unrotated layout; onDraw rotates only for 2.
        mDriection = 1;
        mUpdateHandler = new AodMediaUpdateHandler(this);
    }

    /**
     * init draw info.
     */
    public void initDraw() {
        mPaintColor = Color.WHITE;
        mChargeIconMarginStart = (int) EgCommonHelper.INSTANCE.
                dpToPixels(mContext, DP_3);
        // -1 marks an unset gradient end. onDraw and getPaintGradient skip the gradient unless
        // both ends and mGradientColors are set.
        mLinearGradientStart = -1;
        mLinearGradientEnd = -1;

        mDrawIconPaint = new Paint();
        mDrawIconPaint.setAntiAlias(true);
        mDrawIconPaint.setColor(mPaintColor);

        mDrawTextPaint = new ZoomTextPaint();
        mDrawTextPaint.setAntiAlias(true);
        mDrawTextPaint.setColor(mPaintColor);
        mDrawTextPaint.setTextAlign(Paint.Align.LEFT);
        mDrawTextPaint.setTextSize(mTextSize);
        mDrawTextPaint.setTypeface(EgTypefaceLoader.getDefaultTypeface());
        // DST_IN keeps the gradient already drawn only where the icon drawn over it has alpha, so
        // the icon's shape is filled with the gradient.
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    public void initWithFeature() {
        super.initWithFeature();
        // The initial state must be hidden.
        callBackMediaPlaying(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isSupportDisplay()) {
            addMetadataCallBack();
        }
        // Shown only if display is supported, the host reports a media session notification, and
        // the cached metadata has both artist and title.
        callBackMediaPlaying(shouldShowMedia());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Does nothing when no observer was registered or the host is gone.
        removeMetadataCallback();
    }

    /**
     * Draws the icon and then the media text from left to right; direction 2 rotates the canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Full length across which icon and text are centered; after the quarter turn that is the
        // view's width.
        int halfHeight = getMeasuredHeight();
        if (mDriection == 2) {
            // Rotates 90 degrees clockwise about the origin, then shifts by the width so the
            // content lands back inside the view's bounds.
            canvas.rotate(90);
            canvas.translate(0, -getMeasuredWidth());
            halfHeight = getMeasuredWidth();
        }

        float startWidth = 0;
        int left = zoomXInt(mChargeIconMarginStart);
        startWidth += left;
        if (mBitmapIcon == null) {
            // Decoded on the first draw and reused by every later frame.
            mBitmapIcon = BitmapFactory.decodeResource(getResources(), mIconRes);
        }

        int dstWidth = zoomXInt(mBitmapIcon.getWidth());
        int dstHeight = zoomYInt(mBitmapIcon.getHeight());
        // Centers the icon: for a height of 60 and a scaled icon height of 24, top is 18.
        int top = (halfHeight - dstHeight) / 2;

        if (mLinearGradientStart != -1 && mLinearGradientEnd != -1 && mGradientColors != null) {
            // A new bitmap the size of the scaled icon is built on every frame that has a
            // gradient.
            Bitmap bitmap = createGradientBitmap(dstWidth, dstHeight, startWidth);
            if (bitmap != null) {
                if (mRectFGradient == null) {
                    mRectFGradient = new RectF();
                }
                mRectFGradient.left = startWidth;
                mRectFGradient.top = top;
                mRectFGradient.right = startWidth + dstWidth;
                mRectFGradient.bottom = top + dstHeight;
                canvas.drawBitmap(bitmap, null, mRectFGradient, mDrawIconPaint);
                // Set after the gradient is drawn so that only the following icon draw uses
                // DST_IN.
                mDrawIconPaint.setXfermode(mXfermode);
            }
        }

        if (mRectFDst == null) {
            mRectFDst = new RectF();
        }
        mRectFDst.left = startWidth;
        mRectFDst.top = top;
        mRectFDst.right = startWidth + dstWidth;
        mRectFDst.bottom = top + dstHeight;
        // draw icon
        canvas.drawBitmap(mBitmapIcon, null, mRectFDst, mDrawIconPaint);
        // Reset so the next frame's gradient bitmap draws normally, and frames without a gradient
        // draw the icon plainly.
        mDrawIconPaint.setXfermode(null);

        // Text starts right after the icon, at the margin plus the scaled icon width.
        startWidth += dstWidth;

        // set gradient text color
        float[] gradient = getPaintGradient(startWidth);
        if (gradient != null) {
            Shader shader = new LinearGradient(gradient[0], gradient[1], gradient[2], gradient[3],
                    mGradientColors, null, Shader.TileMode.CLAMP);
            mDrawTextPaint.setShader(shader);
        }
        Paint.FontMetrics fontMetrics = mDrawTextPaint.getFontMetrics();
        // Centers the text box: its height is ceil(bottom - top), and subtracting the negative top
        // turns the box top into a baseline. With height 60, top -20 and bottom 5, metricsHeight
        // is 25, the offset is 17 and the baseline is 37.
        int metricsHeight = (int) (Math.ceil(fontMetrics.bottom - fontMetrics.top));
        int offsetFlag = (halfHeight - metricsHeight) / 2;
        float textY = offsetFlag - fontMetrics.top;

        // mRealText is assigned in both branches of onMeasure.
        canvas.drawText(mRealText, startWidth, textY, mDrawTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecModule = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecModule = MeasureSpec.getMode(heightMeasureSpec);
        // With both sizes fixed, the text is used unclipped. For any direction other than 1, width
        // and height are swapped so the rotated drawing fits.
        if (widthSpecModule == MeasureSpec.EXACTLY && heightSpecModule == MeasureSpec.EXACTLY) {
            boolean isVertical = mDriection == 1;
            mRealText = getMediaInfo();
            setMeasuredDimension(isVertical ? widthSize : heightSize,
                    isVertical ? heightSize : widthSize);
        } else {
            boolean isVertical = mDriection == 1;
            // measured size of the content
            float startWidth = 0;
            float startHeight = 0;
            // Measurement uses the icon drawable's intrinsic size, while onDraw uses the decoded
            // bitmap's size.
            Drawable drawable = getResources().getDrawable(mIconRes, mContext.getTheme());
            int intrinsicWidth = 0;
            int intrinsicHeight = 0;
            if (drawable != null) {
                intrinsicWidth = zoomXInt(drawable.getIntrinsicWidth());
                intrinsicHeight = zoomYInt(drawable.getIntrinsicHeight());
            }

            // icon start margin
            int left = zoomXInt(mChargeIconMarginStart);
            // measure icon; when rotated, the icon width runs along the height
            if (isVertical) {
                startWidth += left;
                startWidth += intrinsicWidth;
                startHeight = Math.max(startHeight, intrinsicHeight);
            } else {
                startHeight += left;
                startHeight += intrinsicWidth;
                startWidth = Math.max(startWidth, intrinsicHeight);
            }
            // measure text
            String text = getMediaInfo();
            boolean needClipped = false;
            Paint.FontMetrics fontMetrics = mDrawTextPaint.getFontMetrics();
            int metricsHeight = (int) (Math.ceil(fontMetrics.bottom - fontMetrics.top));
            // Text length adds to the long axis; the short axis takes the larger of icon height
            // and text height.
            if (isVertical) {
                startWidth += mDrawTextPaint.measureText(text);
                startHeight = Math.max(startHeight, metricsHeight);
            } else {
                startWidth = Math.max(startWidth, metricsHeight);
                startHeight += mDrawTextPaint.measureText(text);
            }
            // add padding
            startWidth += zoomXInt(mPaddingLeft + mPaddingRight);
            startHeight += zoomYInt(mPaddingTop + mPaddingBottom);
            if (isVertical) {
                // The limit is mMaxWidth, unless it is -1 or exceeds the spec size, in which case
                // widthSize is used. Subtracting margin and icon on both sides reduces the test to
                // startWidth > maxWidth. For example, widthSize 300, margin 9, icon 48, text 280
                // and no padding give 337 > 300, so the text is clipped to 300 - 9 - 48 = 243
                // pixels.
                int maxWidth = mMaxWidth == -1 || mMaxWidth > widthSize ? widthSize : mMaxWidth;
                int maxTextWidth = maxWidth - left - intrinsicWidth;
                needClipped = startWidth - left - intrinsicWidth > maxTextWidth;
            } else {
                // Same test along the height for the rotated layout, where margin, icon and text
                // all run vertically.
                int maxHeight = mMaxHeight == -1 || mMaxHeight > heightSize ? heightSize : mMaxHeight;
                int maxTextHeight = maxHeight - left - intrinsicWidth;
                needClipped = startHeight - left - intrinsicWidth > maxTextHeight;
            }
            if (needClipped) {
                int clipWidth;
                if (isVertical) {
                    clipWidth = mMaxWidth == -1 || mMaxWidth > widthSize ? widthSize : mMaxWidth;
                    clipWidth = clipWidth - left - intrinsicWidth;
                } else {
                    clipWidth = mMaxHeight == -1 || mMaxHeight > heightSize ? heightSize : mMaxHeight;
                    clipWidth = clipWidth - left - intrinsicWidth;
                }
                // The clipped text replaces the measured text length, so the long axis is
                // recomputed from it.
                mRealText = getHorizontalEllipsisText(text, clipWidth);
                if (isVertical) {
                    startWidth = left + intrinsicWidth + mDrawTextPaint.measureText(mRealText) +
                            zoomXInt(mPaddingLeft + mPaddingRight);
                } else {
                    startHeight = left + intrinsicWidth + mDrawTextPaint.measureText(mRealText) +
                            zoomYInt(mPaddingTop + mPaddingBottom);
                }
            } else {
                mRealText = text;
            }
            // Axes with an EXACTLY spec keep the spec size; the others take the content size,
            // truncated to an int.
            setMeasuredDimension(widthSpecModule == MeasureSpec.EXACTLY ? widthSize : (int) startWidth,
                    heightSpecModule == MeasureSpec.EXACTLY ? heightSize : (int) startHeight);
        }
    }

    private String getMediaInfo() {
        String mediaInfo = "";
        // Fills the cache from the host if it is empty. Returns "" when no metadata is known,
        // otherwise artist, two spaces, title, e.g. "A  B".
        getMediaMetadata();
        if (mMediaMetadata != null) {
            mediaInfo = mMediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST) +
                    "  " + mMediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        }
        return mediaInfo;
    }

    /**
     * Walks prefixes from one character shorter than the text down to empty, and returns the first
     * whose width plus the "..." width is strictly below allowWidth. With 10-pixel characters, a
     * 12-pixel ellipsis and allowWidth 40, "abcdef" gives totals of 62, 52, 42 and 32, so the
     * result is "ab...".
     */
    private String getHorizontalEllipsisText(String originalText, int allowWidth) {
        String ellipsisText = "...";
        float ellipsisWidth = mDrawTextPaint.measureText(ellipsisText);
        char[] originalChars = originalText.toCharArray();
        for (int i = originalChars.length - 1; i >= 0; --i) {
            String clipChars = originalText.substring(0, i);
            float textWidth = mDrawTextPaint.measureText(clipChars);
            float totalWidth = textWidth + ellipsisWidth;
            if (totalWidth < allowWidth) {
                return clipChars + ellipsisText;
            }
        }
        // Reached for non-empty text only when even the bare ellipsis is at least allowWidth,
        // which yields "". For empty text, "..." is returned if it fits.
        return ellipsisWidth < allowWidth ? ellipsisText : "";
    }

    /**
     * create gradient bitmap which drawable.
     *
     * @param width  dst width.
     * @param height dst height.
     * @param offset dst left.
     * @return BitMap
     */
    public Bitmap createGradientBitmap(int width, int height, float offset) {
        // createBitmap throws for a zero or negative size, so the scaled icon must be at least one
        // pixel each way.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        getGradientDrawable((int) offset, 0).draw(canvas);
        return bitmap;
    }

    /**
     * Register the media observer if not yet registered.
     */
    public void addMetadataCallBack() {
        // Needs the host object; without one, neither registration nor the flag changes.
        if (mHasAddMetadataCallBack || getInvokeCallback() == null) {
            return;
        }
        mHasAddMetadataCallBack = true;
        ReflectionUtils.methodInvoke(getInvokeCallback(), "addMediaListener",
                new Class[]{Object.class}, mMediaObserver);
    }

    /**
     * Unregister the media observer if registered.
     */
    public void removeMetadataCallback() {
        if (!mHasAddMetadataCallBack || getInvokeCallback() == null) {
            return;
        }
        mHasAddMetadataCallBack = false;
        // The removal call passes no argument. The flag is cleared first so a later attach
        // registers again.
        ReflectionUtils.methodInvoke(getInvokeCallback(), "removeMediaListener");
    }


    private void getMediaMetadata() {
        // A result that is not MediaMetadata, including null, leaves the cache empty, so the next
        // call asks the host again.
        if (mMediaMetadata == null && getInvokeCallback() != null) {
            Object metaData = ReflectionUtils.methodInvoke(getInvokeCallback(), "invokeNotifyHelperMethod",
                    new Class[]{String.class, Object[].class}, "getMediaMetadata", null);
            if (metaData instanceof MediaMetadata) {
                mMediaMetadata = (MediaMetadata) metaData;
            }
        }

    }

    /**
     * Returns {x0, y0, x1, y1} for the text shader, or null when no gradient is set. Both ends are
     * placed against the measured width, and the x values are shifted left by deltaX, the text's
     * start.
     */
    private float[] getPaintGradient(float deltaX) {
        if (mLinearGradientStart == -1 || mLinearGradientEnd == -1 || mGradientColors == null) {
            return null;
        }
        boolean vertical = mDriection == 2;
        float[] startPosition = getGradientPosition(vertical, mLinearGradientStart, getMeasuredWidth());
        float[] endPosition = getGradientPosition(vertical, mLinearGradientEnd, getMeasuredWidth());

        return new float[]{startPosition[0] - deltaX, startPosition[1], endPosition[0] - deltaX, endPosition[1]};
    }

    /**
     * set MediaVisibleListener.
     *
     * @param listener MediaVisibleListener
     */
    public void setMediaVisibleListener(MediaVisibleListener listener) {
        this.mMediaVisibleListener = listener;
    }

    public interface MediaVisibleListener {
        /**
         * Media Visible changed.
         *
         * @param visible visible.
         */
        void onMediaVisibleChanged(boolean visible);
    }

    @Override
    public void setDirection(int direction, boolean hasWeather, boolean enableOrientation) {
        // The same direction is ignored. Layout params are updated only when enableOrientation is
        // true; otherwise only the stored direction changes, which the next measure and draw use.
        if (direction == mDriection) {
            return;
        }
        mDriection = direction;
        if (enableOrientation) {
            updateLayoutParams();
        }
    }

    private void onMetadataOrStateChanged(MediaMetadata metadata, int playbackState) {
        // Any pending hide is cancelled first, so valid metadata arriving within three seconds of
        // empty metadata keeps the view shown.
        mUpdateHandler.removeMessages(MSG_UPDATE_LAYOUT);
        if (isMediaMsgNull(metadata)) {
            mMediaDes = "";
            // Hides only after 3000 ms, and only if mMediaDes is still empty by then.
            mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_LAYOUT, 3000);
            return;
        }

        getMediaMetadata();
        // Duplicates are detected by the String form of the description, so a playback-state
        // change with the same description is dropped here.
        String metaDes = String.valueOf(metadata.getDescription());
        LogUtil.normal("Engine", TAG, "onPrimaryMetadataOrStateChanged: getMediaMetadata.");
        if (TextUtils.equals(mMediaDes, metaDes)) {
            LogUtil.normal("Engine", TAG, "onPrimaryMetadataOrStateChanged: media des is same to return. ");
            return;
        }
        // Shows the view, stores the new description and metadata, then requests layout so
        // onMeasure rebuilds mRealText.
        callBackMediaPlaying(true);
        mMediaDes = metaDes;
        mMediaMetadata = metadata;
        updateMedia();
    }

    private boolean isMediaMsgNull(MediaMetadata metadata) {
        if (metadata == null) {
            LogUtil.normal("Engine", TAG, "metadata is null");
            return true;
        }
        String mediaAuthor = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        String mediaTitle = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        // Metadata counts as empty if either artist or title is null or empty.
        if (TextUtils.isEmpty(mediaAuthor) || TextUtils.isEmpty(mediaTitle)) {
            LogUtil.normal("Engine", TAG, "mediaAuthor is null or mediaTitle is null");
            return true;
        }
        return false;
    }

    private boolean isSupportDisplay() {
        // Requires enough RAM, the service type and the switch all at once.
        return !isRamLess() && isServiceType() && isSwitchOn();
    }


    private void updateMedia() {
        requestLayout();
    }

    private boolean shouldShowMedia() {
        if (getInvokeCallback() == null) {
            return false;
        }
        boolean hasMedia = false;
        Object hasMediaObj = ReflectionUtils.methodInvoke(getInvokeCallback(), "invokeNotifyHelperMethod",
                new Class[]{String.class, Object[].class}, "hasMediaSessionNotification", null);
        if (hasMediaObj instanceof Boolean) {
            hasMedia = (boolean) hasMediaObj;
        }
        return isSupportDisplay() && hasMedia && !isMediaMsgNull(mMediaMetadata);
    }

    private void callBackMediaPlaying(boolean playing) {
        if (isServiceType()) {
            // Visible only when playing and the music scene switch reads 0; the listener still
            // receives the plain playing flag either way.
            setVisibility(playing && AodSettingsValueProxy.getAodSceneMusicSwitchEnable(mContext) == 0 ?
                    View.VISIBLE : View.GONE);
            if (mMediaVisibleListener != null) {
                mMediaVisibleListener.onMediaVisibleChanged(playing);
            } else {
                Log.i(TAG, "callBackMediaPlaying: mMediaVisibleListener is null");
            }
            postInvalidate();
        } else {
            // Views of another type always stay gone and never notify the listener.
            setVisibility(View.GONE);
        }
    }

    public String getMediaDes() {
        return mMediaDes;
    }

    @Override
    public void setZoomX(float zoomX) {
        super.setZoomX(zoomX);
        if (mDrawTextPaint != null) {
            // Guards against calls made before initDraw creates the text paint.
            mDrawTextPaint.setZoom(zoomX);
        }
    }

    @Override
    public void setZoomY(float zoomY) {
        super.setZoomY(zoomY);
        if (mDrawTextPaint != null) {
            // Guards against calls made before initDraw creates the text paint.
            mDrawTextPaint.setZoom(zoomY);
        }
    }

    public void setTextWidget(int textWidget) {
        mTextWidget = textWidget;
        // Applies the weight as a font variation string, e.g. "'wght' 400", then requests layout
        // because text widths change.
        TypeFaceCache.INSTANCE.changePaintFontVariationSettings(mDrawTextPaint,
                EgTypefaceLoader.getDefaultTypefaceName(mDrawTextPaint.getTypeface()),
                "'wght' " + mTextWidget);
        requestLayout();
    }
}
