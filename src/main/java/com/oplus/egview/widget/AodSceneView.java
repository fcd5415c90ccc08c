/*
 * Draws an always-on-display card and cross-fades it to new content: a 90% opaque black rounded
 * rectangle with a faint outline, a corner-rounded picture at the start side, and a title with an
 * optional message below it. setMessage fills the current slot when no title is shown yet and
 * otherwise the next slot. startAnimator then runs a hide animator and a delayed show animator
 * together; their frames fade and scale the current and next content, and onDraw paints both
 * layers. When the set starts, the incoming width is computed and the view grows at once if
 * needed; when it ends, the two slots swap and every alpha, color and scale resets. onMeasure
 * sizes the card from a dimension or, in the large state, from a width that updateWidth
 * interpolates, and mDriection decides whether the card lies along the view's width or, rotated,
 * along its height.
 */
package com.oplus.egview.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import com.oplus.aodimpl.utils.CommonUtils;
import com.oplus.egview.R;
import com.oplus.egview.typeface.EgTypefaceLoader;
import com.oplus.egview.typeface.TypeFaceCache;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;

import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class AodSceneView extends AodTextView {
    private static final int DEFAULT_STROKE_COLOR = Color.argb(0.3f, 1.0f, 1.0f, 1.0f);
    private static final int DEFAULT_TITLE_COLOR = Color.argb(1.0f, 1.0f, 1.0f, 1.0f);
    private static final int DEFAULT_MESSAGE_COLOR = Color.argb(1.0f, 1.0f, 1.0f, 1.0f);
    private static final float DEFAULT_STROKE_COLOR_ALPHA = 0.3f;
    private static final float DEFAULT_TITLE_COLOR_ALPHA = 1.0f;
    private static final float DEFAULT_MESSAGE_COLOR_ALPHA = 1.0f;
    /**
     * SCALE_MIN_PERCENTAGE plus SCALE_OFFSET_PERCENTAGE is 1.0, so the show scale runs from 0.85
     * up to full size and the hide scale from full size down to 0.85.
     */
    private static final float SCALE_MIN_PERCENTAGE = 0.85f;
    private static final float SCALE_OFFSET_PERCENTAGE = 0.15f;
    private static final int DEFAULT_ALPHA = 255;
    /**
     * Both animators last 500 ms and the show one starts 133 ms later, so the whole set spans 633
     * ms.
     */
    private static final Long HIDE_ALPHA_ANIMATOR_DURATION = 500L;
    private static final Long SHOW_ALPHA_ANIMATOR_DURATION = HIDE_ALPHA_ANIMATOR_DURATION;
    private static final Long SHOW_ALPHA_ANIMATOR_DELAY = 133L;
    private static final PathInterpolator ANIMATOR_INTERPOLATOR = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    private static final String TAG = "AodSceneView";

    private static final float ONE_HALF = 0.5f;
    private static final int ROTATE_DEGREE = 90;
    private static final int TITLE_TEXT_WIDGET_OFFSET = 100;
    private static final int DEFAULT_IMAGE_CORNER_SCALE = 8;

    /**
     * Drawn outside the scaled layers in onDraw, so the background never fades or shrinks during a
     * transition.
     */
    private final int mBgColor = Color.argb(0.9f, 0.0f, 0.0f, 0.0f);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Alpha carriers for the current and next pictures; animator frames change their alpha, and
     * both are reset to 255 at each end of the set.
     */
    private final Paint mPreBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNextBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The hide animator drives the current content from 1 to 0 and the show animator drives the
     * next content from 0 to 1; mAnimatorSet runs them in parallel.
     */
    private final ValueAnimator mHideAlphaAnimator = ValueAnimator.ofFloat(1f, 0f);
    private final ValueAnimator mShowAlphaRAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final AnimatorSet mAnimatorSet = new AnimatorSet();
    /**
     * Fixed card thickness; onMeasure copies it to mDrawHeight and initLayoutParams uses it as the
     * layout height.
     */
    private final int mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.aod_clock_dp_62);
    private final int mBitmapWidth = mContext.getResources().getDimensionPixelSize(R.dimen.aod_scene_view_bitmap_size);
    private final int mBitmapMarginTop = mContext.getResources()
            .getDimensionPixelSize(R.dimen.aod_scene_view_bitmap_margin_top);
    private final int mMarginTop = mContext.getResources().getDimensionPixelSize(R.dimen.aod_scene_view_margin_top);
    private final int mPaddingStart = mContext.getResources().getDimensionPixelSize(R.dimen.aod_scene_view_padding);
    private final int mPaddingEnd = mContext.getResources().getDimensionPixelSize(R.dimen.aod_scene_view_padding_end);
    private final int mStrokeWidth = mContext.getResources().getDimensionPixelSize(R.dimen.aod_scene_view_stork_width);
    /**
     * Inset by half the stroke so a stroke centered on the rectangle edge stays fully inside the
     * card; a 2 px stroke gives a 1 px inset.
     */
    private final float mStrokeWidthHalf = mStrokeWidth / 2.0f;
    private final int mTextMarginStart = mContext.getResources()
            .getDimensionPixelSize(R.dimen.aod_scene_view_text_margin_start);
    private final int mMessageMarginBottom = mContext.getResources()
            .getDimensionPixelSize(R.dimen.aod_scene_view_message_margin_bottom);
    private final int mBitmapCorner = mContext.getResources()
            .getDimensionPixelSize(R.dimen.aod_scene_view_bitmap_corner);
    /**
     * Rectangles for the current (hide) and next (show) layers; setAnimatorRect fills both pairs
     * identically on every draw, so the layers differ only in scale, pivot and colors.
     */
    private final Rect mHideBitmapDst = new Rect();
    private final Rect mShowBitmapDst = new Rect();
    private final RectF mBgRectF = new RectF();
    private final RectF mShowStrokeRectF = new RectF();
    private final RectF mHideStrokeRectF = new RectF();
    private final int mRound = mContext.getResources().getDimensionPixelSize(R.dimen.aod_scene_view_round_size);
    private boolean mIsRTL;
    /**
     * Pre colors belong to the content being hidden and Next colors to the content being shown;
     * animator frames rewrite their alpha, and onDraw loads them into the shared paints before
     * each stroke or text.
     */
    private int mPreStrokeColor = DEFAULT_STROKE_COLOR;
    private int mPreTitleColor = DEFAULT_TITLE_COLOR;
    private int mPreMessageColor = DEFAULT_MESSAGE_COLOR;
    private int mNextStrokeColor = DEFAULT_STROKE_COLOR;
    private int mNextTitleColor = DEFAULT_TITLE_COLOR;
    private int mNextMessageColor = DEFAULT_MESSAGE_COLOR;
    /**
     * mBitmap, mTitle and mMessage form the shown slot; the mNext fields hold the incoming slot
     * until onAnimationEnd swaps the two.
     */
    private Bitmap mBitmap = null;
    private String mTitle = null;
    private String mMessage = null;
    private Bitmap mNextBitmap = null;
    private String mNextTitle = null;
    private String mNextMessage = null;
    /**
     * Created in initPaint, or in setTextWidget if still null there; the measuring and drawing
     * methods use them without null checks.
     */
    private ZoomTextPaint mTitlePaint = null;
    private ZoomTextPaint mMessagePaint = null;

    // 动画类属性
    private float mHideAnimatorScale = 1.0f;
    /**
     * mHideAnimatorScale shrinks the current layer around the card center, and mShowAnimatorScale
     * grows the next layer from the top edge; outside a transition they rest at 1.0 and 0.0.
     */
    private float mShowAnimatorScale = 0.0f;
    /**
     * Card size in unrotated drawing coordinates, set by onMeasure; mDrawWidth is the long side
     * whether the view is laid out wide or tall.
     */
    private int mDrawWidth = 0;
    private int mDrawHeight = 0;
    /**
     * Widths derived from text: mCurrentWidth for the shown content and mNextWidth, computed in
     * onAnimationStart, for the incoming content.
     */
    private int mCurrentWidth = 0;
    private int mNextWidth = 0;
    /**
     * Offsets from the gap between mNextWidth and mCurrentWidth, chosen by gravity in
     * onAnimationStart; mNextLeft is also added to both horizontal margins when the width changes.
     */
    private float mNextLeft = 0f;
    private float mNextRight = 0f;
    /**
     * Cached font metrics (title descent, message bottom) that setAnimatorRect uses to place the
     * baselines.
     */
    private float mTitleDecent = 0f;
    private float mTitleBaseline = 0f;
    private float mMessageBottom = 0f;
    private float mMessageBaseline = 0f;
    /**
     * Extra width over mOriginWidth while the large state is on, set by updateWidth.
     */
    private int mAnimatorOffsetWidth = 0;
    /**
     * The default of 2 matches neither 1 nor 3 in onAnimationStart, so unless mAlignment matches
     * one of them, the centered split is used.
     */
    private int mLayoutGravity = 2;

    // 标识首页卡片大卡片状态
    private boolean mCardLargeState = false;
    // 卡片原始宽度
    private int mOriginWidth = 0;

    public AodSceneView(Context context) {
        this(context, null);
    }

    public AodSceneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The field initializers above read mContext, so they rely on the superclass constructor
     * having set it; init then runs with every field in place.
     */
    public AodSceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Static forwarders used by the update listeners in initAnimator; each frame reaches
     * updateShowFrame or updateHideFrame on the given view.
     */
    private static void applyShowAnimatorFrame(AodSceneView view, ValueAnimator animation) {
        view.updateShowFrame(animation);
    }

    private static void applyHideAnimatorFrame(AodSceneView view, ValueAnimator animation) {
        view.updateHideFrame(animation);
    }
    
    /**
     * Called only from initPaint, after both paints have their final text sizes.
     */
    private void getTextBaseline() {
        Paint.FontMetrics titleFontMetrics = mTitlePaint.getFontMetrics();
        mTitleDecent = titleFontMetrics.descent;
        Paint.FontMetrics messageFontMetrics = mMessagePaint.getFontMetrics();
        mMessageBottom = messageFontMetrics.bottom;
    }

    /**
     * Null or empty text measures as 0 instead of being passed to measureText, so a missing title
     * or message does not widen the card.
     */
    private float getTextWidth(String message, Paint paint) {
        return TextUtils.isEmpty(message) ? 0f : paint.measureText(message);
    }

    /**
     * Returns the baseline that centers the title's top-to-bottom box: half the height plus half
     * the box minus the bottom. With height 62, top −30 and bottom 8, the box is 38 tall and the
     * baseline is 31 + 19 − 8 = 42, so the box spans 12 to 50.
     */
    private float getTitleCenterPosition() {
        Paint.FontMetrics fontMetricsInt = mTitlePaint.getFontMetrics();
        return mDrawHeight / 2.0f + (fontMetricsInt.bottom - fontMetricsInt.top) / 2.0f - fontMetricsInt.bottom;
    }
    
    /**
     * Shared base for the title and message paints. It also sets the inherited mTextSize to 28 dp,
     * and initPaint then overrides each paint's size with its own dimension.
     */
    private ZoomTextPaint initTextPaint() {
        ZoomTextPaint textPaint = new ZoomTextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        mTextSize = EgCommonHelper.INSTANCE.dpToPixels(mContext, 28f);
        textPaint.setTextSize(mTextSize);
        textPaint.setColor(mTextColor);
        Typeface textTypeface = EgTypefaceLoader.getDefaultTypeface();
        textPaint.setTypeface(textTypeface);
        textPaint.setLetterSpacing(mLetterSpacing);
        return textPaint;
    }
    
    /**
     * Frame for the fading current content. At animated value 0.4, the picture alpha is (int)(0.4
     * × 255) = 102, the stroke alpha is 0.12 and the scale is 1 − 0.6 × 0.15 = 0.91.
     */
    private void updateHideFrame(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        mPreBitmapPaint.setAlpha((int) (alpha * DEFAULT_ALPHA));
        mPreStrokeColor = Color.argb(alpha * DEFAULT_STROKE_COLOR_ALPHA, 1.0f, 1.0f, 1.0f);
        mPreTitleColor = Color.argb(alpha * DEFAULT_TITLE_COLOR_ALPHA, 1.0f, 1.0f, 1.0f);
        mPreMessageColor = Color.argb(alpha * DEFAULT_TITLE_COLOR_ALPHA, 1.0f, 1.0f, 1.0f);
        mHideAnimatorScale = 1.0f - (1.0f - alpha) * SCALE_OFFSET_PERCENTAGE;
        invalidate();
    }

    /**
     * Mirror of updateHideFrame for the incoming content: at value 0.4 the picture alpha is 102
     * and the scale is 0.85 + 0.4 × 0.15 = 0.91, reaching 1.0 at the end.
     */
    private void updateShowFrame(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        mNextBitmapPaint.setAlpha((int) (alpha * DEFAULT_ALPHA));
        mNextStrokeColor = Color.argb(alpha * DEFAULT_STROKE_COLOR_ALPHA, 1.0f, 1.0f, 1.0f);
        mNextTitleColor = Color.argb(alpha * DEFAULT_TITLE_COLOR_ALPHA, 1.0f, 1.0f, 1.0f);
        mNextMessageColor = Color.argb(alpha * DEFAULT_TITLE_COLOR_ALPHA, 1.0f, 1.0f, 1.0f);
        mShowAnimatorScale = SCALE_MIN_PERCENTAGE + alpha * SCALE_OFFSET_PERCENTAGE;
        invalidate();
    }

    /**
     * Returns the text unchanged when it fits, otherwise the longest prefix that fits together
     * with "...". With 10 px per character, 12 px for "...", text "abcdef" and width 45: 60 > 45,
     * so width drops to 33; prefixes of one to three characters fit but "abcd" at 40 does not, so
     * endIndex is 3 and the result is "abc...", 42 px wide.
     */
    private String modifyEllipsisText(String text, Paint paint, float width) {
        float ellipsis = paint.measureText("...");
        if (width < paint.measureText(text)) {
            // Reserves the ellipsis space before the search; if not even one character then fits,
            // endIndex stays 0 and only "..." is returned.
            width -= ellipsis;
            int endIndex;
            // The loop stops before the first prefix wider than the space left after the ellipsis,
            // and never keeps the last character.
            for (endIndex = 0; endIndex < text.length() - 1; endIndex++) {
                if (width < paint.measureText(text.substring(0, endIndex + 1))) {
                    break;
                }
            }
            text = text.substring(0, endIndex);
            text += "...";
        }
        return text;
    }

    /**
     * Recomputed at the start of each onDraw that has a title, so a relayout or a message change
     * is reflected without separate bookkeeping.
     */
    private void setAnimatorRect() {
        mBgRectF.set(0, 0, mDrawWidth, mDrawHeight);

        mHideStrokeRectF.set(mStrokeWidthHalf, mStrokeWidthHalf,
                mDrawWidth - mStrokeWidthHalf, mDrawHeight - mStrokeWidthHalf);
        mHideBitmapDst.set(mPaddingStart, mBitmapMarginTop,
                mPaddingStart + mBitmapWidth, mBitmapMarginTop + mBitmapWidth);

        mShowStrokeRectF.set(mStrokeWidthHalf, mStrokeWidthHalf,
                mDrawWidth - mStrokeWidthHalf, mDrawHeight - mStrokeWidthHalf);
        mShowBitmapDst.set(mPaddingStart, mBitmapMarginTop,
                mPaddingStart + mBitmapWidth, mBitmapMarginTop + mBitmapWidth);
        // With a message, the title baseline sits one descent above the middle, keeping the title
        // in the upper half; without one, the title is centered vertically.
        mTitleBaseline = TextUtils.isEmpty(mMessage)
                ? getTitleCenterPosition() : mDrawHeight / 2.0f - mTitleDecent;
        // Measured up from the bottom edge by the margin and the font's bottom extent, so
        // descenders stay above the margin.
        mMessageBaseline = mDrawHeight - mMessageMarginBottom - mMessageBottom;
    }

    /**
     * Recycles both pictures and clears all text; with mTitle null, onDraw paints nothing and the
     * next setMessage fills the current slot. A picture that was already recycled stays
     * referenced, but the draw checks skip it.
     */
    public void clearData() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
            mNextBitmap.recycle();
            mNextBitmap = null;
        }
        mTitle = null;
        mMessage = null;
        mNextTitle = null;
        mNextMessage = null;
    }

    /**
     * Builds a new ARGB_8888 copy whose corner radii are one eighth of each side, so an 80×64
     * picture gets 10×8 px radii. The rounded rectangle is drawn first as a mask, then SRC_IN
     * keeps the picture's pixels only where the mask is opaque. onDraw calls this on every draw of
     * each picture.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        float roundPx = bitmap.getWidth() / (float) DEFAULT_IMAGE_CORNER_SCALE;
        float roundPy = bitmap.getHeight() / (float) DEFAULT_IMAGE_CORNER_SCALE;
        // Starts fully transparent, so everything outside the rounded mask stays empty after
        // SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPy, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * initPaint must run before anything measures text, because it creates the title and message
     * paints and the metrics getTextBaseline caches. mBitmap starts as a default picture decoded
     * at ARGB_4444, which setMessage or setCurrentMessage may replace.
     */
    public void init(Context context) {
        mIsRTL = CommonUtils.isRtl(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aod_scene_car, options);
        initLayoutParams();
        initPaint();
        initAnimator();
        // mOriginWidth starts at the dp_232 dimension; in the normal state onMeasure overwrites it
        // with the clamped width, and the large state builds on it.
        mOriginWidth = (int)getContext().getResources().getDimension(R.dimen.dp_232);
    }

    /**
     * The set's listener prepares the incoming width before frames run and swaps the slots at the
     * end; the update listeners only change alphas, colors and scales and invalidate.
     */
    public void initAnimator() {
        mHideAlphaAnimator.setDuration(HIDE_ALPHA_ANIMATOR_DURATION);
        mHideAlphaAnimator.setInterpolator(ANIMATOR_INTERPOLATOR);
        mShowAlphaRAnimator.setDuration(SHOW_ALPHA_ANIMATOR_DURATION);
        mShowAlphaRAnimator.setStartDelay(SHOW_ALPHA_ANIMATOR_DELAY);
        mShowAlphaRAnimator.setInterpolator(ANIMATOR_INTERPOLATOR);
        mHideAlphaAnimator.addUpdateListener((animation) -> AodSceneView.applyHideAnimatorFrame(this, animation));
        mShowAlphaRAnimator.addUpdateListener((animation) -> AodSceneView.applyShowAnimatorFrame(this, animation));
        // Both animators start together, but the show one waits 133 ms, so during that gap only
        // the current content is fading.
        mAnimatorSet.playTogether(mHideAlphaAnimator, mShowAlphaRAnimator);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            // Resets every alpha, color and scale, so a restarted set begins from fully shown
            // current content and an invisible next layer. It then computes mNextWidth from the
            // incoming text.
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                mHideAnimatorScale = 1.0f;
                mShowAnimatorScale = 0.0f;
                mPreBitmapPaint.setAlpha(DEFAULT_ALPHA);
                mPreStrokeColor = DEFAULT_STROKE_COLOR;
                mPreTitleColor = DEFAULT_TITLE_COLOR;
                mPreMessageColor = DEFAULT_MESSAGE_COLOR;
                mNextBitmapPaint.setAlpha(DEFAULT_ALPHA);
                mNextStrokeColor = DEFAULT_STROKE_COLOR;
                mNextTitleColor = DEFAULT_TITLE_COLOR;
                mNextMessageColor = DEFAULT_MESSAGE_COLOR;
                float nextTitleWidth = getTextWidth(mNextTitle,  mTitlePaint);
                float nextMessageWidth = getTextWidth(mNextMessage,  mMessagePaint);
                mNextWidth = (int) (mTextMarginStart + Math.max(nextTitleWidth, nextMessageWidth) + mPaddingEnd);

                // In direction 1, gravity 1 puts the whole width difference into mNextRight,
                // gravity 3 puts it into mNextLeft, and any other value splits it. For example,
                // current 200 and next 150 give 50 / 2 + 0.5 = 25.5, cast to 25 for both. Other
                // directions always use the gravity-1 split.
                if (mDriection == 1) {
                    if (isCurrentLayoutGravity(1)) {
                        mNextLeft = 0;
                        mNextRight = (int) (mCurrentWidth - mNextWidth);
                    } else if(isCurrentLayoutGravity(3)) {
                        mNextLeft = (int) (mCurrentWidth - mNextWidth);
                        mNextRight = 0;
                    } else {
                        mNextLeft = (int) ((mCurrentWidth - mNextWidth) / 2f + ONE_HALF);
                        mNextRight = mNextLeft;
                    }
                } else {
                    mNextLeft = 0;
                    mNextRight = (int) (mCurrentWidth - mNextWidth);
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                // Only growth is applied now, so the wider incoming text has room while it fades
                // in; shrinking waits for onAnimationEnd. Because mCurrentWidth then equals
                // mNextWidth, the end handler does not shift the margins a second time.
                if (mNextWidth > mCurrentWidth) {
                    // Margins move only when the left margin is already non-zero. Centered,
                    // current 150 and next 200 give mNextLeft = (int)(−25 + 0.5) = −24, so both
                    // margins shrink by 24.
                    if (layoutParams.leftMargin != 0) {
                        layoutParams.leftMargin += mNextLeft;
                        layoutParams.rightMargin += mNextLeft;
                    }
                    mCurrentWidth = mNextWidth;
                    requestLayout();
                    invalidate();
                }
            }

            // Makes the incoming content current and keeps the old content in the next slot
            // instead of recycling it; clearData later recycles both pictures.
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                Bitmap tempBitmap = mBitmap;
                String tempTitle = mTitle;
                String tempMessage = mMessage;
                mBitmap = mNextBitmap;
                mTitle = mNextTitle;
                mMessage = mNextMessage;
                mNextBitmap = tempBitmap;
                mNextTitle = tempTitle;
                mNextMessage = tempMessage;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                // Covers shrinking and any other width change not already applied in
                // onAnimationStart, shifting the margins by the same mNextLeft rule.
                if (mNextWidth != mCurrentWidth) {
                    if (layoutParams.leftMargin != 0) {
                        layoutParams.leftMargin += mNextLeft;
                        layoutParams.rightMargin += mNextLeft;
                    }
                    mCurrentWidth = mNextWidth;
                }
                // Back to the resting state: next layer invisible at scale 0, current layer at
                // full alpha and scale, default colors.
                mNextLeft = 0;
                mNextRight = 0;
                mHideAnimatorScale = 1.0f;
                mShowAnimatorScale = 0.0f;
                mPreBitmapPaint.setAlpha(DEFAULT_ALPHA);
                mPreStrokeColor = DEFAULT_STROKE_COLOR;
                mPreTitleColor = DEFAULT_TITLE_COLOR;
                mPreMessageColor = DEFAULT_MESSAGE_COLOR;
                mNextBitmapPaint.setAlpha(DEFAULT_ALPHA);
                mNextStrokeColor = DEFAULT_STROKE_COLOR;
                mNextTitleColor = DEFAULT_TITLE_COLOR;
                mNextMessageColor = DEFAULT_MESSAGE_COLOR;
                requestLayout();
                invalidate();
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
    }

    /**
     * The width is WRAP_CONTENT and is decided in onMeasure; the height is the fixed card height.
     */
    public void initLayoutParams() {
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mHeight);
        layoutParams.topMargin = mMarginTop;
        setLayoutParams(layoutParams);
    }

    /**
     * Title and message each get a base paint from initTextPaint and then their own size; both
     * align left because onDraw computes every x position itself, including for RTL.
     */
    public void initPaint() {
        mBgPaint.setColor(mBgColor);
        mBgStrokePaint.setColor(mPreStrokeColor);
        mBgStrokePaint.setStyle(Paint.Style.STROKE);
        mBgStrokePaint.setStrokeWidth(mStrokeWidth);

        mTitlePaint = initTextPaint();
        mTitlePaint.setColor(mPreTitleColor);
        mTitlePaint.setTextSize(mContext.getResources()
                .getDimensionPixelSize(R.dimen.aod_scene_view_title_text_size));
        mTitlePaint.setTextAlign(Paint.Align.LEFT);

        mMessagePaint = initTextPaint();
        mMessagePaint.setColor(mPreMessageColor);
        mMessagePaint.setTextSize(mContext.getResources()
                .getDimensionPixelSize(R.dimen.aod_scene_view_message_text_size));
        mMessagePaint.setTextAlign(Paint.Align.LEFT);

        getTextBaseline();
    }

    /**
     * True when either mAlignment or mLayoutGravity equals gravity. When the two disagree,
     * onAnimationStart takes the first value it tests, and it tests 1 before 3.
     */
    public boolean isCurrentLayoutGravity(int gravity) {
        return mAlignment == gravity || mLayoutGravity == gravity;
    }

    /**
     * Paints nothing while there is no current title. Otherwise it draws the unscaled background,
     * then the current content in a layer scaled around the card center, then, while the show
     * animator runs, the next content in a second layer scaled from the top edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(mTitle)) {
            return;
        }
        setAnimatorRect();
        // For direction 2, the canvas turns 90° clockwise and shifts by the view width, so a point
        // (x, y) of the mDrawWidth × mDrawHeight layout lands at (width − y, x) and the card runs
        // down the tall view.
        if (mDriection == 2) {
            canvas.rotate(ROTATE_DEGREE);
            canvas.translate(0, -getWidth());
        }
        canvas.drawRoundRect(mBgRectF, mRound, mRound, mBgPaint);
        // A separate full-alpha layer makes the scale below and the later restore apply to this
        // group only, leaving the background fill untouched.
        canvas.saveLayerAlpha(mBgRectF, DEFAULT_ALPHA);
        canvas.scale(mHideAnimatorScale, mHideAnimatorScale, mDrawWidth / 2, mDrawHeight / 2);
        mBgStrokePaint.setColor(mPreStrokeColor);
        canvas.drawRoundRect(mHideStrokeRectF, mRound, mRound, mBgStrokePaint);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            Rect imageRect = mHideBitmapDst;
            // In RTL the picture is mirrored across the measured width: a measured width of 232
            // and a destination from 20 to 60 give 172 to 212.
            if (mIsRTL) {
                imageRect = new Rect(getMeasuredWidth() - mHideBitmapDst.right, mHideBitmapDst.top,
                        getMeasuredWidth() - mHideBitmapDst.left, mHideBitmapDst.bottom);
            }
            canvas.drawBitmap(getRoundedCornerBitmap(mBitmap), null, imageRect, mPreBitmapPaint);
        }
        // Text runs along the long side, which is the measured height when the card is rotated.
        int drawWidth = mDriection == 2 ? getMeasuredHeight() : getMeasuredWidth();
        if (!TextUtils.isEmpty(mTitle)) {
            mTitlePaint.setColor(mPreTitleColor);
            float textLeft = mTextMarginStart;
            // The available text width is the long side minus both paddings and the start margin;
            // anything wider is cut by modifyEllipsisText.
            String title = modifyEllipsisText(mTitle, mTitlePaint, drawWidth - mPaddingStart - mPaddingEnd - textLeft);
            // Text is right-aligned for RTL only in direction 1; in the rotated direction it keeps
            // its left start.
            if (mIsRTL && mDriection == 1) {
                textLeft  = drawWidth - textLeft - mTitlePaint.measureText(title);
            }
            canvas.drawText(title, textLeft, mTitleBaseline, mTitlePaint);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            mMessagePaint.setColor(mPreMessageColor);
            float textLeft = mTextMarginStart;
            String message = modifyEllipsisText(mMessage, mMessagePaint, drawWidth - mPaddingStart - mPaddingEnd - textLeft);
            if (mIsRTL && mDriection == 1) {
                textLeft  = drawWidth - textLeft - mMessagePaint.measureText(message);
            }
            canvas.drawText(message, textLeft, mMessageBaseline, mMessagePaint);
        }
        canvas.restore();

        // 两个动画同时执行过程
        if (mShowAlphaRAnimator.isRunning()) {
            // Same rectangles as the current layer, but scaled from the top center, so the
            // incoming content grows downward from the top edge as its scale rises from 0.85 to
            // 1.0.
            canvas.saveLayerAlpha(mBgRectF, DEFAULT_ALPHA);
            canvas.scale(mShowAnimatorScale, mShowAnimatorScale, mDrawWidth / 2, 0);
            mBgStrokePaint.setColor(mNextStrokeColor);
            canvas.drawRoundRect(mShowStrokeRectF, mRound, mRound, mBgStrokePaint);

            if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                Rect nextImageRect = mShowBitmapDst;
                if (mIsRTL) {
                    nextImageRect = new Rect(getMeasuredWidth() - mShowBitmapDst.right,
                            mShowBitmapDst.top, getMeasuredWidth() - mShowBitmapDst.left, mShowBitmapDst.bottom);
                }
                canvas.drawBitmap(getRoundedCornerBitmap(mNextBitmap), null,
                        nextImageRect, mNextBitmapPaint);
            }
            if (!TextUtils.isEmpty(mNextTitle)) {
                mTitlePaint.setColor(mNextTitleColor);
                float textLeft = mTextMarginStart;
                String title = modifyEllipsisText(mNextTitle, mTitlePaint, drawWidth - mPaddingStart - mPaddingEnd - textLeft);
                if (mIsRTL && mDriection == 1) {
                    textLeft  = drawWidth - textLeft - mTitlePaint.measureText(title);
                }
                canvas.drawText(title, textLeft, mTitleBaseline, mTitlePaint);
            }
            if (!TextUtils.isEmpty(mNextMessage)) {
                mMessagePaint.setColor(mNextMessageColor);
                float textLeft = mTextMarginStart;
                String message = modifyEllipsisText(mNextMessage, mMessagePaint, drawWidth - mPaddingStart - mPaddingEnd - textLeft);
                if (mIsRTL && mDriection == 1) {
                    textLeft  = drawWidth - textLeft - mMessagePaint.measureText(message);
                }
                canvas.drawText(message, textLeft, mMessageBaseline, mMessagePaint);
            }
            canvas.restore();
        }
    }

    /**
     * The height is always mHeight. In the normal state the width is the dp_232 dimension clamped
     * to the spec size and saved as mOriginWidth; in the large state it is mOriginWidth plus
     * mAnimatorOffsetWidth. For any direction other than 1, the clamp reads the height spec and
     * the two measured dimensions are swapped.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CommonUtils.adapterScreen(mContext);
        mDrawHeight = mHeight;
        // 是否大卡片状态
        int drawWidth;
        if (mCardLargeState) {
            drawWidth = mOriginWidth + mAnimatorOffsetWidth;
        } else {
            drawWidth = (int) getContext().getResources().getDimension(R.dimen.dp_232);
            drawWidth = Math.min(drawWidth, View.MeasureSpec.getSize(mDriection != 1 ? heightMeasureSpec : widthMeasureSpec));
            mOriginWidth = drawWidth;
        }
        mDrawWidth = drawWidth;
        if (mDriection == 1) {
            setMeasuredDimension(drawWidth, mDrawHeight);
        } else {
            setMeasuredDimension(mDrawHeight, drawWidth);
        }
    }

    @Override
    public void setAlignment(int alignment, boolean hardSet) {
        super.setAlignment(alignment, hardSet);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    /**
     * A direction change swaps both the measured dimensions and the canvas rotation, so layout and
     * redraw are both requested.
     */
    public void setCardDirectionState(int direction) {
        mDriection = direction;
        requestLayout();
        invalidate();
    }

    // 状态切换
    public void setCardLargeState(boolean largeState) {
        // Only layout is requested, because onMeasure chooses between the large and normal widths.
        mCardLargeState = largeState;
        requestLayout();
    }

    // 直接设置数据
    public void setCurrentMessage(Bitmap bitmap, String title, String message) {
        // Replaces the current content without animation. Both slots get the same text, so a later
        // startAnimator without new data cross-fades identical text; the picture changes only for
        // a non-recycled bitmap, and mNextBitmap is untouched.
        LogUtil.normal("Engine", TAG, "setCurrentMessage");
        if (bitmap != null && !bitmap.isRecycled()) {
            mBitmap = bitmap;
        }
        float titleWidth = 0f;
        if (!TextUtils.isEmpty(title)) {
            titleWidth = mTitlePaint.measureText(title);
        }
        float messageWidth = 0f;
        if (!TextUtils.isEmpty(message)) {
            messageWidth = mMessagePaint.measureText(message);
        }
        // Start margin plus the wider text width, truncated to int, plus end padding; for example
        // 16 + max(120, 90) + 12 = 148.
        mCurrentWidth = mTextMarginStart  + Math.max((int) titleWidth, (int) messageWidth) + mPaddingEnd;
        mTitle = title;
        mMessage = message;
        mNextTitle = title;
        mNextMessage = message;
        requestLayout();
        invalidate();
    }

    @Override
    public void setDirection(int direction, boolean hardSet, boolean rtl) {
        super.setDirection(direction, hardSet, rtl);
    }

    public void setLayoutGravity(int gravity) {
        mLayoutGravity = gravity;
    }

    /**
     * Fills the current slot while no title is shown, updating mCurrentWidth; otherwise it stores
     * the data in the next slot and leaves the display unchanged until startAnimator runs. A null
     * or recycled bitmap is ignored, so the slot keeps its previous picture.
     */
    public void setMessage(Bitmap bitmap, String title, String message) {
        LogUtil.normal("Engine", "SceneDev", "setMessage");
        float titleWidth = 0f;
        if (!TextUtils.isEmpty(title)) {
            titleWidth = mTitlePaint.measureText(title);
        }
        float messageWidth = 0f;
        if (!TextUtils.isEmpty(message)) {
            messageWidth = mMessagePaint.measureText(message);
        }
        if (TextUtils.isEmpty(mTitle)) {
            mCurrentWidth = mTextMarginStart  + Math.max((int) titleWidth, (int) messageWidth) + mPaddingEnd;
            if (bitmap != null && !bitmap.isRecycled()) {
                mBitmap = bitmap;
            }
            mTitle = title;
            mMessage = message;
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                mNextBitmap = bitmap;
            }
            mNextTitle = title;
            mNextMessage = message;
        }

        requestLayout();
        invalidate();
    }

    /**
     * Applies variable-font weight settings derived from render: render + TITLE_TEXT_WIDGET_OFFSET
     * for the inherited mTextPaint and the title paint, and render for the message paint. It then
     * recomputes mCurrentWidth, using the title text size and the padding dimension in place of
     * mTextMarginStart and mPaddingEnd.
     */
    @Override
    public void setTextWidget(int render) {
        // If the paints do not exist yet, they are created here and keep the 28 dp size from
        // initTextPaint.
        if (mTitlePaint == null) {
            mTitlePaint = initTextPaint();
            mMessagePaint = initTextPaint();
        }
        String titleWghtString =  TextBuilder.create("'wght' ")
                .append(render + TITLE_TEXT_WIDGET_OFFSET).toString();
        String messageWghtString =  ConcatBuilder.concat("'wght' ", render);

        TypeFaceCache.INSTANCE.changePaintFontVariationSettings(mTextPaint, getTextPaintTypeFaceName(), titleWghtString);
        TypeFaceCache.INSTANCE.changePaintFontVariationSettings(mTitlePaint, getTextPaintTypeFaceName(), titleWghtString);
        TypeFaceCache.INSTANCE.changePaintFontVariationSettings(mMessagePaint, getTextPaintTypeFaceName(), messageWghtString);

        float titleWidth = getTextWidth(mTitle, mTitlePaint);
        float messageWidth = getTextWidth(mMessage, mMessagePaint);
        float textMaxSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.aod_scene_view_title_text_size);
        mCurrentWidth = (int) (textMaxSize  +
                Math.max(titleWidth, messageWidth)
                + mContext.getResources().getDimensionPixelSize(R.dimen.aod_scene_view_padding));
        requestLayout();
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Expects the next slot to have been filled by setMessage; otherwise onAnimationEnd swaps in
     * whatever the slot holds, such as the copies left by setCurrentMessage or the content shown
     * before the previous transition.
     */
    public void startAnimator() {
        mAnimatorSet.start();
    }

    /**
     * Rate 1 adds no width and rate 0 adds enough to reach the capsule expand width. With
     * mOriginWidth 232 and expand width 300, rate 0.5 adds (int)(0.5 × 68) = 34, and the
     * large-state width becomes 266. Only measurement in the large state uses this offset.
     */
    public void updateWidth(float rate) {
        mAnimatorOffsetWidth =
                (int)((1 - rate) * (
                        mContext.getResources().getDimensionPixelSize(R.dimen.aod_scene_capsule_expand_width) - mOriginWidth));
        requestLayout();
        invalidate();
    }
}
