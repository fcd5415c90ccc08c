/*
 * A custom text view that holds a string along with the paints used to draw it. The main text
 * paint carries the typeface, weight, stroke and shadow; a second paint stays on the default
 * typeface and gives a reference font spacing; a dashed stroke paint draws a background outline.
 * Setters update fields and paints, then either request layout or only redraw. A typeface given by
 * path is applied at once if the loader has it cached; otherwise the path is kept as pending and a
 * listener applies it later, with attach and detach re-requesting or unregistering that listener.
 * Zoom factors go to both text paints.
 */
package com.oplus.egview.attribute;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.oplus.egview.listener.OnTextDrawInterface;
import com.oplus.egview.typeface.EgTypefaceLoader;
import com.oplus.egview.typeface.TypeFaceCache;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.TimeUtils;
import com.oplus.egview.widget.ZoomTextPaint;
import com.oplus.os.OplusBuild;

import java.io.File;

import ralneRia.util.TextBuilder;

public class AttributeTextView extends AttributeView implements OnTextDrawInterface {
    public static final char BREAK_LINE = '\ufeff';
    /**
     * Same value as the initial mLineCount; setSingleLine(false) restores it.
     */
    public static final int DEFALUT_TEXT_LINES = Integer.MAX_VALUE;
    public static final int DEFALUT_TEXT_SIZE_DP = 28;
    public static final String TAG = "AttributeTextView";
    private static final String STYLE_CY = "cy";
    protected float mBgDashWidth;
    protected float mDefaultFontSpace;
    protected float mMinTextSize;
    protected Paint mPaintBg;
    protected ZoomTextPaint mTextPaint;
    protected ZoomTextPaint mTextPaintWithoutTypeFace;
    protected float mTextSize;
    protected float mTextSizeBefore;
    protected int mTextWidget;
    protected String mTypefacePath;
    /**
     * Non-null only while a load is outstanding; it decides which loader callback may apply its
     * typeface.
     */
    private String mPendingTypefacePath;
    protected String mText = "";
    protected int mBackGroundType = -1;
    protected float mLineMult = 1.0f;
    protected float mLetterSpacing = 0.0f;
    protected int mTextColor = -16777216;
    protected int mLineCount = Integer.MAX_VALUE;
    EgTypefaceLoader.LoadListener mTypefaceListener = new EgTypefaceLoader.LoadListener() {
        @Override
        public void callback(String typefacePath, Typeface typeface) {
            // Callbacks for any other path are dropped. For example, setTypefacePath("a") then
            // setTypefacePath("b") with neither cached leaves both listeners registered, but only
            // "b" is applied.
            if (!TextUtils.equals(typefacePath, AttributeTextView.this.mPendingTypefacePath)) {
                return;
            }
            // Clearing first means a repeated callback for the same path fails the check above,
            // and onAttachedToWindow will not request it again.
            AttributeTextView.this.mPendingTypefacePath = null;
            AttributeTextView.this.mTextPaint.setTypeface(typeface);
            AttributeTextView.this.mTypefacePath = typefacePath;
            // Layout is requested because a new typeface can change the measured text size.
            AttributeTextView.this.requestLayout();
        }
    };

    public AttributeTextView(Context context) {
        this(context, null);
    }

    public AttributeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public AttributeTextView(Context context, AttributeSet attributeSet, int styleRes) {
        super(context, attributeSet, styleRes);
        init();
    }

    // Builds the "cy" typeface from the bundled asset with a CJK fallback and caches it in the loader.
    private Typeface getRedTypeface() {
        Typeface typeface = EgTypefaceLoader.getInstance().getTypeface(STYLE_CY);
        // Only a successful build is stored in the loader, so later calls reuse it.
        if (typeface == null) {
            try {
                Font assetFont = new Font.Builder(getContext().getAssets(), "red_font_text_45lt.ttf").build();
                // The system collection face, chosen by TTC index, becomes a custom fallback for
                // characters the asset font lacks, ahead of the sans-serif system fallback.
                Font cjkFont = new Font.Builder(new File("/system/fonts/NotoSansCJK-Regular.ttc")).setTtcIndex(2).build();
                FontFamily cjkFamily = new FontFamily.Builder(cjkFont).build();
                typeface = new Typeface.CustomFallbackBuilder(new FontFamily.Builder(assetFont).build()).addCustomFallback(cjkFamily).setSystemFallback("sans-serif").build();
                EgTypefaceLoader.getInstance().addCustomTypeface(STYLE_CY, typeface);
            } catch (Exception e) {
                Log.e(TAG, TextBuilder.begin("getRedTypeface Ex ").append(e.getMessage()).toString());
                // A failure is not cached, so the next call tries to build again.
                return Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    private void init() {
        // The view starts out filling the parent's width and wrapping its content height.
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.mBgDashWidth = EgCommonHelper.INSTANCE.dpToPixels(this.mContext, 1.0f);
        // Holds the unconverted dp value, matching the 28 dp that initPaint converts into
        // mTextSize.
        this.mTextSizeBefore = 28.0f;
        this.mPaintBg = new Paint();
        this.mPaintBg.setAntiAlias(true);
        this.mPaintBg.setStyle(Paint.Style.STROKE);
        this.mPaintBg.setStrokeWidth(this.mBgDashWidth);
        this.mPaintBg.setColor(Color.parseColor("#B2FFFFFF"));
        this.mPaintBg.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f}, 0.0f));
        // initPaint also overwrites mTextSize, but both calls write the same converted value.
        this.mTextPaint = initPaint();
        // Elegant text height is turned off only when TimeUtils reports elegant text and the OS
        // version is at least 34.
        if (TimeUtils.isElegantText(this.mContext) && OplusBuild.getOplusOSVERSION() >= 34) {
            this.mTextPaint.setElegantTextHeight(false);
        }
        this.mTextPaintWithoutTypeFace = initPaint();
        // This reference spacing is measured again whenever text size, letter spacing or stroke
        // style change.
        this.mDefaultFontSpace = this.mTextPaintWithoutTypeFace.getFontSpacing();
        this.mLinearGradientStart = -1;
        this.mLinearGradientEnd = -1;
        // Alignment uses the direction and alignment fields held by the superclass at this point.
        setPaintAlignment();
    }

    private ZoomTextPaint initPaint() {
        ZoomTextPaint zoomTextPaint = new ZoomTextPaint();
        zoomTextPaint.setAntiAlias(true);
        zoomTextPaint.setDither(true);
        zoomTextPaint.setStyle(Paint.Style.FILL);
        this.mTextSize = EgCommonHelper.INSTANCE.dpToPixels(this.mContext, 28.0f);
        zoomTextPaint.setTextSize(this.mTextSize);
        zoomTextPaint.setColor(this.mTextColor);
        zoomTextPaint.setTypeface(EgTypefaceLoader.getDefaultTypeface());
        zoomTextPaint.setLetterSpacing(this.mLetterSpacing);
        return zoomTextPaint;
    }

    private void setPaintAlignment() {
        // Only direction 1 honours mAlignment. Direction 1 with alignment 3 gives RIGHT, with 1
        // gives LEFT, and with 2 gives CENTER; any other direction gives LEFT.
        if (this.mDriection != 1) {
            this.mTextPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        int alignment = this.mAlignment;
        if (alignment != 1) {
            if (alignment != 3) {
                this.mTextPaint.setTextAlign(Paint.Align.CENTER);
            } else {
                this.mTextPaint.setTextAlign(Paint.Align.RIGHT);
            }
        } else {
            this.mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void setPaintZoom(float zoom) {
        // Both paints get the same factor so that measuring and drawing agree; a paint that is
        // still null is skipped.
        if (this.mTextPaint != null) {
            this.mTextPaint.setZoom(zoom);
        }
        if (this.mTextPaintWithoutTypeFace != null) {
            this.mTextPaintWithoutTypeFace.setZoom(zoom);
        }
    }

    @Override
    public float getLetterSpacing() {
        return this.mLetterSpacing;
    }

    @Override
    public float getLineSpacing() {
        return this.mLineMult;
    }

    @Override
    public String getText() {
        // Never returns null.
        return this.mText == null ? "" : this.mText;
    }

    public ZoomTextPaint getTextPaint() {
        return this.mTextPaint;
    }

    protected String getTextPaintTypeFaceName() {
        // Uses the loaded path when one is set, otherwise the loader's name for the paint's
        // current default typeface. setTextWidget uses this as the key for variation settings.
        return TextUtils.isEmpty(this.mTypefacePath) ? EgTypefaceLoader.getDefaultTypefaceName(this.mTextPaint.getTypeface()) : this.mTypefacePath;
    }

    public float getTextSize() {
        return this.mTextSize;
    }

    @Override
    public float getTextSizeBefore() {
        return this.mTextSizeBefore;
    }

    @Override
    public int getTextWidget() {
        return this.mTextWidget;
    }

    @Override
    public String getTypefacePath() {
        return this.mTypefacePath;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A load still pending, including one whose listener detach removed, is requested again,
        // which re-registers the listener or applies a now-cached typeface.
        if (this.mPendingTypefacePath != null) {
            setTypefacePath(this.mPendingTypefacePath);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is looked up by the current mTypefacePath and by any pending path.
        EgTypefaceLoader.getInstance().removeListener(this.mTypefacePath, this.mTypefaceListener);
        if (this.mPendingTypefacePath != null) {
            EgTypefaceLoader.getInstance().removeListener(this.mPendingTypefacePath, this.mTypefaceListener);
        }
    }

    @Override
    public void setAlignment(int alignment, boolean needInvalidate) {
        this.mAlignment = alignment;
        setPaintAlignment();
        // The flag requests a relayout, not just a redraw.
        if (needInvalidate) {
            requestLayout();
        }
    }

    public void setBackgroundType(int type) {
        this.mBackGroundType = type;
        invalidate();
    }

    @Override
    public void setDirection(int direction, boolean needInvalidate, boolean needUpdateViewBean) {
        // Passing the current direction does nothing, so layout params and alignment are left as
        // they are.
        if (direction == this.mDriection) {
            return;
        }
        this.mDriection = direction;
        if (needUpdateViewBean) {
            updateLayoutParams();
        }
        setPaintAlignment();
        if (needInvalidate) {
            requestLayout();
        }
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.mLetterSpacing = letterSpacing;
        this.mTextPaint.setLetterSpacing(letterSpacing);
        // Both paints get the spacing so that the reference font spacing reflects it.
        this.mTextPaintWithoutTypeFace.setLetterSpacing(this.mLetterSpacing);
        this.mDefaultFontSpace = this.mTextPaintWithoutTypeFace.getFontSpacing();
        requestLayout();
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        this.mLineMult = lineSpacing;
        requestLayout();
    }

    @Override
    public void setMaxHeight(int height) {
        // Any negative value is stored as -1; zero and positive dp values are converted to pixels.
        this.mMaxHeight = height < 0 ? -1 : (int) EgCommonHelper.INSTANCE.dpToPixels(this.mContext, height);
        invalidate();
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Non-positive counts are clamped, so setMaxLines(0) stores 1. Only a redraw follows, not
        // a relayout.
        if (maxLines <= 0) {
            maxLines = 1;
        }
        this.mLineCount = maxLines;
        invalidate();
    }

    @Override
    public void setMaxWidth(int width) {
        this.mMaxWidth = width < 0 ? -1 : (int) EgCommonHelper.INSTANCE.dpToPixels(this.mContext, width);
        invalidate();
    }

    @Override
    public void setMinTextSize(float minTextSize) {
        // Stored in pixels; nothing is redrawn here.
        this.mMinTextSize = EgCommonHelper.INSTANCE.dpToPixels(this.mContext, minTextSize);
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        this.mTextPaint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        setMaxLines(singleLine ? 1 : Integer.MAX_VALUE);
    }

    @Override
    public void setText(String text) {
        setText(text, true);
    }

    @Override
    public void setTextColor(int color) {
        this.mTextColor = color;
        this.mTextPaint.setColor(this.mTextColor);
        invalidate();
    }

    @Override
    public void setTextShadowLayer(String shadowLayer) {
        try {
            // Expects "radius|dx|dy|color". For example, "4|1|1|#000000" gives radius 4 and offset
            // (1,1). A missing field or a bad number throws, is only logged, and leaves the shadow
            // unchanged.
            String[] split = shadowLayer.split("\\|");
            setShadowLayer(Float.parseFloat(split[0]), Float.parseFloat(split[1]), Float.parseFloat(split[2]), Color.parseColor(split[3]));
        } catch (Exception e) {
            Log.e(TAG, "setTextShadowLayer error", e);
        }
    }

    @Override
    public void setTextSize(float textSize) {
        setTextSize(textSize, true);
    }

    @Override
    public void setTextStroke(boolean textStroke) {
        // The style goes to both paints, so the reference spacing tracks stroke mode, but
        // setTextStrokeWidth changes the width on the main paint only.
        this.mTextPaint.setStyle(textStroke ? Paint.Style.STROKE : Paint.Style.FILL);
        this.mTextPaintWithoutTypeFace.setStyle(textStroke ? Paint.Style.STROKE : Paint.Style.FILL);
        this.mDefaultFontSpace = this.mTextPaintWithoutTypeFace.getFontSpacing();
        invalidate();
    }

    @Override
    public void setTextStrokeWidth(float textStrokeWidth) {
        // Widths of zero or less are ignored, so this never turns stroke off; setTextStroke(false)
        // does that.
        if (textStrokeWidth > 0.0f) {
            this.mTextPaint.setStrokeWidth(textStrokeWidth);
            setTextStroke(true);
        }
    }

    @Override
    public void setTextWidget(int textWidget) {
        this.mTextWidget = textWidget;
        String textPaintTypeFaceName = getTextPaintTypeFaceName();
        TypeFaceCache typeFaceCache = TypeFaceCache.INSTANCE;
        ZoomTextPaint zoomTextPaint = this.mTextPaint;
        // The weight becomes a variation string keyed by typeface name. For example, textWidget
        // 500 gives "'wght' 500".
        typeFaceCache.changePaintFontVariationSettings(zoomTextPaint, textPaintTypeFaceName, "'wght' " + textWidget);
        requestLayout();
    }

    @Override
    public void setTypeface(int style) {
        // Styles outside 0..3, the range Typeface.defaultFromStyle covers, fall back to 0.
        // mTypefacePath is left unchanged, so getTextPaintTypeFaceName may still report a path.
        if (style < 0 || style > 3) {
            style = 0;
        }
        this.mTextPaint.setTypeface(Typeface.defaultFromStyle(style));
        invalidate();
    }

    public void setTypefaceAsset(String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return;
        }
        Typeface typeface;
        // "cy" selects the typeface built with fallbacks; any other value is read as an asset
        // path. Neither is recorded in mTypefacePath.
        if (STYLE_CY.equals(assetPath)) {
            typeface = getRedTypeface();
        } else {
            typeface = Typeface.createFromAsset(this.mContext.getAssets(), assetPath);
        }
        TextPaint textPaint = this.mTextPaint;
        if (textPaint == null || typeface == null) {
            return;
        }
        textPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    public void setTypefacePath(String typefacePath) {
        try {
            if (TextUtils.isEmpty(typefacePath)) {
                return;
            }
            // The empty-path and pending branches return before requestLayout; for a pending path,
            // the listener requests layout once the typeface arrives.
            Typeface typeface = EgTypefaceLoader.getInstance().getTypeface(typefacePath);
            if (typeface == null) {
                this.mPendingTypefacePath = typefacePath;
                EgTypefaceLoader.getInstance().addListener(typefacePath, this.mTypefaceListener);
                return;
            }
            // A cache hit unregisters any outstanding load, so that load can no longer replace
            // this typeface.
            if (this.mPendingTypefacePath != null) {
                EgTypefaceLoader.getInstance().removeListener(this.mPendingTypefacePath, this.mTypefaceListener);
                this.mPendingTypefacePath = null;
            }
            this.mTypefacePath = typefacePath;
            this.mTextPaint.setTypeface(typeface);
        } catch (Exception e) {
            Log.d(TAG, TextBuilder.begin("setTypefacePath setTypefacePath exception.").append(e.toString()).toString());
        }
        requestLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setZoomX(float zoomX) {
        super.setZoomX(zoomX);
        setPaintZoom(zoomX);
    }

    @Override
    public void setZoomY(float zoomY) {
        super.setZoomY(zoomY);
        setPaintZoom(zoomY);
    }

    /**
     * Null typefaces are ignored; this neither redraws nor records a path.
     */
    protected void setTypeface(Typeface typeface) {
        TextPaint textPaint = this.mTextPaint;
        if (textPaint == null || typeface == null) {
            return;
        }
        textPaint.setTypeface(typeface);
    }

    public void setText(String text, boolean needRequestLayout) {
        // Null is stored as an empty string. A redraw always follows, and a relayout only when
        // asked.
        this.mText = text == null ? "" : text;
        if (needRequestLayout) {
            requestLayout();
        }
        invalidate();
    }

    @Override
    public void setTextSize(float textSize, boolean needUpdateViewBean) {
        // Keeps the dp value for getTextSizeBefore while mTextSize holds pixels; the flag only
        // controls whether layout is requested.
        this.mTextSizeBefore = textSize;
        this.mTextSize = EgCommonHelper.INSTANCE.dpToPixels(this.mContext, this.mTextSizeBefore);
        this.mTextPaint.setTextSize(this.mTextSize);
        this.mTextPaintWithoutTypeFace.setTextSize(this.mTextSize);
        this.mDefaultFontSpace = this.mTextPaintWithoutTypeFace.getFontSpacing();
        if (needUpdateViewBean) {
            requestLayout();
        }
    }
}
