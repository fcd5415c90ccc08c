/*
 * Draws a crop overlay on top of an image preview: a black mask covering the whole view with a
 * rounded rectangle cut out of it, an optional blurred band along the crop edge, and a dashed
 * outline shown while the user adjusts the crop. Callers set the crop size, top margin, round
 * radius and blur radius through setters. Sizes arrive in dp and are converted to pixels, and the
 * radius is rescaled once from the original bitmap width to the crop width. Touch and seek-bar
 * callbacks update shared touch flags, which decide when the dash is shown or faded out and when
 * the mask returns to full opacity. The alpha fields are animated by ObjectAnimator through the
 * getM/setM property methods, whose setters request redraws.
 */
package com.oplus.egview.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.oplus.egview.R;
import com.oplus.egview.util.EgCommonHelper;

public class AodCropView extends View {
    private static final int ALPHA_MAX = 255;
    /**
     * Mask alpha while a touch is down, so more of the image shows through than at ALPHA_MAX; the
     * mask fades back up to 255 after release.
     */
    private static final int ALPHA_MIN = 173;
    private static final long ANIM_HIDE_DURATION_MS = 250;
    /**
     * Same value as the literal 224 used as the dash outline's full alpha in showDashBorder,
     * hideDashBorder and the constructor.
     */
    private static final int DASH_ALPHA_MAX = 224;
    private static final long DASH_HIDE_DELAY_MS = 800;
    private static final int DASH_STATE_CHANGED_REASON_BLUR_TOUCH = 2;
    private static final int DASH_STATE_CHANGED_REASON_OTHER = 3;
    private static final int DASH_STATE_CHANGED_REASON_ROUND_TOUCH = 1;
    private static final int DASH_STATE_CHANGED_REASON_TOUCH = 0;
    private static final long MASK_ALPHA_IN_DELAY_MS = 800;
    private static final String TAG = "AodCropView";
    private ObjectAnimator mAnimatorBlur;
    private ObjectAnimator mAnimatorDashOut;
    private ObjectAnimator mAnimatorMaskIn;
    private Rect mBitmapDst;
    private int mBlurRadius = 0;
    private float mBlurAlpha;
    private Canvas mCropCanvas;
    protected int mCropHeight;
    protected int mCropWidth;
    protected Context mContext;
    private float mDashAlpha;
    private Paint mDashPaint;
    /**
     * Records which input last changed the dash state; only the blur-touch value (2) changes
     * drawing, by adding the inner outline in getDashBorder.
     */
    private int mDashStateChangedReason = DASH_STATE_CHANGED_REASON_OTHER;
    /**
     * Set once the radius has been rescaled to the crop width, so later setCropWidth or
     * setOriginalBitmapWidth calls do not scale it again.
     */
    private boolean mHasApdaterRoundRadius = false;
    private boolean mIsBlurBarTouchDown = false;
    private boolean mIsRoundBarTouchDown = false;
    private boolean mIsShowingDash = false;
    private boolean mIsTouchDown = false;
    /**
     * True while the mask is dimmed to ALPHA_MIN; a second touch down then jumps straight to
     * ALPHA_MIN instead of animating from 255.
     */
    private boolean mIsHalfAlpha;
    private float mMaskAlpha;
    private Paint mPaint;
    private Paint mPaintGradient;
    /**
     * Stays 0 until setOriginalBitmapWidth is called; while it is 0 no radius scaling happens.
     */
    private int mOriginalBitmapWidth = 0;
    private Xfermode mXfermode;
    protected int mVerticalPadding;
    private float mRoundRadiusScale = 1.0f;
    private int mRoundRadius = 0;
    private boolean isAllowOperation = true;

    /**
     * Kept as fields so removeCallbacks can cancel exactly the instance that was posted.
     */
    private Runnable mHideDashRunnable = () -> hideDashBorder();
    private Runnable mMaskAlphaInRunnable = () -> maskAlphaIn();
    // Shows the dash border once a seek bar has been held down for a moment
    private Runnable mSeekBarTouchDownRunnable = () -> showDashBorder();

    public AodCropView(Context context) {
        this(context, null);
    }

    /**
     * Runs only once both widths and a positive radius are known, and only when the widths differ.
     * Example: original 1080, crop 540, radius 40 gives scale 0.5; outside parent type 3 the
     * stored radius becomes 20, while for parent type 3 it stays 40 and getRoundRadius applies the
     * scale when read.
     */
    private void calculateRoundRadiusScale() {
        int originalWidth = this.mOriginalBitmapWidth;
        if (originalWidth != 0) {
            int cropWidth = this.mCropWidth;
            if (!(cropWidth == 0 || cropWidth == originalWidth || this.mRoundRadius <= 0 || this.mHasApdaterRoundRadius)) {
                this.mRoundRadiusScale = ((float) cropWidth) / ((float) originalWidth);
                if (3 != EgCommonHelper.INSTANCE.getParentType(this.mContext)) {
                    this.mRoundRadius = (int) (((float) this.mRoundRadius) * this.mRoundRadiusScale);
                }
                // Set even for parent type 3, where the stored radius itself is left unchanged.
                this.mHasApdaterRoundRadius = true;
            }
        }
    }

    /**
     * Cancels both a pending delayed hide and a fade-out already in progress, so a following show
     * or hide starts from a known state.
     */
    private void clearHideDashRunnable() {
        removeCallbacks(this.mHideDashRunnable);
        if (this.mAnimatorDashOut != null && this.mAnimatorDashOut.isRunning()) {
            this.mAnimatorDashOut.cancel();
        }
    }

    /**
     * Fills the whole view with black at mMaskAlpha; onDraw then cuts the crop hole out of this
     * fill.
     */
    private void drawBackground(Canvas canvas, int width, int height) {
        int rgb = Color.rgb(0, 0, 0);
        this.mPaint.setColor(rgb);
        this.mPaint.setAlpha((int) this.mMaskAlpha);
        canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, this.mPaint);
    }

    /**
     * Centres the crop horizontally inside the padded width and places it mVerticalPadding below
     * the top padding. Example: width 1080, no padding, crop 800x400, vertical padding 100 gives
     * the rect (140, 100, 940, 500).
     */
    private RectF getCropRect(int width) {
        float paddingLeft = (float) getPaddingLeft();
        float left = (((width - getPaddingLeft()) - getPaddingRight()) - this.mCropWidth) / 2.0f + paddingLeft;
        float paddingTop = (float) (getPaddingTop() + this.mVerticalPadding);
        return new RectF(left, paddingTop, ((float) this.mCropWidth) + left, ((float) this.mCropHeight) + paddingTop);
    }

    /**
     * Draws the dash outline into a new bitmap the size of the view, or returns null when no dash
     * should show.
     */
    private Bitmap getDashBorder(int width, int height, RectF rectF) {
        Log.i(TAG, "getDashBorder, mRoundBarTouched:" + this.mIsRoundBarTouchDown + ",mBlurBarTouched:" + this.mIsBlurBarTouchDown + ",mIsShowingDash:" + this.mIsShowingDash);
        // Outside parent type 3, or while operation is disallowed, the dash flag is forced off, so
        // no outline is ever drawn.
        if (3 != EgCommonHelper.INSTANCE.getParentType(this.mContext) || !this.isAllowOperation) {
            this.mIsShowingDash = false;
        }
        if (!this.mIsShowingDash) {
            return null;
        }
        this.mDashPaint.setAlpha((int) this.mDashAlpha);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (this.mCropCanvas == null) {
            this.mCropCanvas = new Canvas();
        }
        this.mCropCanvas.setBitmap(bitmap);
        Canvas canvas = this.mCropCanvas;
        int roundRadius = this.mRoundRadius;
        canvas.drawRoundRect(rectF, (float) roundRadius, (float) roundRadius, this.mDashPaint);
        int blurRadius = this.mBlurRadius;
        // The inset is half the blur stroke width that onDraw uses (blurRadius * 3), so this
        // second outline marks the inner edge of the blurred band. Example: blur radius 10, crop
        // width 800 and radius 40 give inset 15, inner width 770, scale 0.9625 and corner radius
        // 38.5.
        if (blurRadius > 0 && (this.mIsBlurBarTouchDown || this.mDashStateChangedReason == 2)) {
            float inset = ((float) (blurRadius * 3)) / 2.0f;
            float left = rectF.left + inset;
            float top = rectF.top + inset;
            float right = rectF.right - inset;
            float bottom = rectF.bottom - inset;
            float scale = (right - left) / ((float) this.mCropWidth);
            float radius = this.mRoundRadius;
            this.mCropCanvas.drawRoundRect(new RectF(left, top, right, bottom), scale * radius, scale * radius, this.mDashPaint);
        }
        return bitmap;
    }

    @SuppressLint({"NewApi"})
    private void maskAlphaIn() {
        // Does nothing while a fade-in is already running; otherwise starts the blur fade too and
        // raises the mask from ALPHA_MIN to 255 over 250 ms.
        if (this.mAnimatorMaskIn == null || !this.mAnimatorMaskIn.isRunning()) {
            if (this.mBlurRadius > 0) {
                startCropBlurAnimator();
            }
            // The property name is resolved to setMMaskAlpha and getMMaskAlpha by reflection, so
            // renaming those methods stops the animation.
            this.mAnimatorMaskIn = ObjectAnimator.ofFloat(this, "mMaskAlpha", (float) ALPHA_MIN, 255.0f);
            this.mAnimatorMaskIn.addListener(new Animator.AnimatorListener() {
                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationCancel(Animator animator) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animator) {
                    // A cancelled ObjectAnimator still calls onAnimationEnd, so a touch during the
                    // fade-in also lands here and sees mIsHalfAlpha false, which makes
                    // onTouchDownOrUp animate the mask down again.
                    AodCropView.this.mIsHalfAlpha = false;
                    AodCropView.this.mBlurAlpha = 255.0f;
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationRepeat(Animator animator) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationStart(Animator animator) {
                }
            });
            this.mAnimatorMaskIn.setDuration(250L);
            this.mAnimatorMaskIn.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.3f, 1.0f));
            this.mAnimatorMaskIn.start();
        }
    }

    /**
     * Replaces any pending or running fade-in; a delay of 0 or less starts it at once.
     */
    private void maskAlphaInDelayed(long delay) {
        removeCallbacks(this.mMaskAlphaInRunnable);
        if (this.mAnimatorMaskIn != null && this.mAnimatorMaskIn.isRunning()) {
            this.mAnimatorMaskIn.cancel();
        }
        if (delay > 0) {
            postDelayed(this.mMaskAlphaInRunnable, delay);
        } else {
            maskAlphaIn();
        }
    }

    @SuppressLint({"NewApi"})
    private void startCropBlurAnimator() {
        // Fades the blurred band in from 0 to 255 over 250 ms, the same timing and curve as the
        // mask fade-in.
        if (this.mBlurRadius != 0) {
            if (this.mAnimatorBlur == null || !this.mAnimatorBlur.isRunning()) {
                this.mAnimatorBlur = ObjectAnimator.ofFloat(this, "mBlurAlpha", 0.0f, 255.0f);
                this.mAnimatorBlur.setDuration(250L);
                this.mAnimatorBlur.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.3f, 1.0f));
                this.mAnimatorBlur.start();
            }
        }
    }

    /**
     * Stops every pending runnable and running animator; only animators that were still running
     * are set to null.
     */
    public void clear() {
        removeCallbacks(this.mMaskAlphaInRunnable);
        removeCallbacks(this.mHideDashRunnable);
        removeCallbacks(this.mSeekBarTouchDownRunnable);
        if (this.mAnimatorBlur != null && this.mAnimatorBlur.isRunning()) {
            this.mAnimatorBlur.cancel();
            this.mAnimatorBlur = null;
        }
        if (this.mAnimatorMaskIn != null && this.mAnimatorMaskIn.isRunning()) {
            this.mAnimatorMaskIn.cancel();
            this.mAnimatorMaskIn = null;
        }
        if (this.mAnimatorDashOut != null && this.mAnimatorDashOut.isRunning()) {
            this.mAnimatorDashOut.cancel();
            this.mAnimatorDashOut = null;
        }
    }

    public int getBlurRadius() {
        return this.mBlurRadius;
    }

    public float getMBlurAlpha() {
        return this.mBlurAlpha;
    }

    public float getMDashAlpha() {
        return this.mDashAlpha;
    }

    public float getMMaskAlpha() {
        return this.mMaskAlpha;
    }

    /**
     * For parent type 3 reports the stored radius multiplied by mRoundRadiusScale; otherwise the
     * stored radius is already scaled and is reported as is. The scale is 1 until
     * calculateRoundRadiusScale has applied.
     */
    public int getRoundRadius() {
        if (3 != EgCommonHelper.INSTANCE.getParentType(this.mContext)) {
            return this.mRoundRadius;
        }
        return (int) (((float) this.mRoundRadius) * this.mRoundRadiusScale);
    }

    @SuppressLint({"NewApi"})
    public void hideDashBorder() {
        // Fades the dash alpha from 224 to 0 over 250 ms. The outline is dropped only if no touch
        // remains when the fade ends, which also happens on cancel.
        this.mAnimatorDashOut = ObjectAnimator.ofFloat(this, "mDashAlpha", 224.0f, 0.0f);
        this.mAnimatorDashOut.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                boolean isTouching;
                if (AodCropView.this.mIsTouchDown || AodCropView.this.mIsRoundBarTouchDown || AodCropView.this.mIsBlurBarTouchDown) {
                    isTouching = true;
                } else {
                    isTouching = false;
                }
                if (!isTouching) {
                    AodCropView.this.mIsShowingDash = false;
                    AodCropView.this.invalidate();
                }
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animator) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animator) {
            }
        });
        this.mAnimatorDashOut.setDuration(250L);
        this.mAnimatorDashOut.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.3f, 1.0f));
        this.mAnimatorDashOut.start();
    }

    /**
     * Replaces any pending hide or running fade-out; a delay of 0 or less fades out at once.
     */
    public void hideDashBorderDelayed(long delay) {
        clearHideDashRunnable();
        if (delay > 0) {
            postDelayed(this.mHideDashRunnable, delay);
        } else {
            hideDashBorder();
        }
    }

    /**
     * Resetting the reason to 3 drops the inner blur outline unless the blur bar is still held;
     * the fade-out still takes 250 ms.
     */
    public void hideDashBorderImmediately() {
        this.mDashStateChangedReason = 3;
        clearHideDashRunnable();
        hideDashBorder();
    }

    /**
     * True when either radius is non-zero, that is, the crop differs from a plain rectangle with
     * no blur.
     */
    public boolean isChanged() {
        return this.mBlurRadius != 0 || this.mRoundRadius != 0;
    }

    public boolean isShowingDashBorder() {
        return this.mIsShowingDash;
    }

    public void onBlurBarTouchChanged(boolean isTouched) {
        this.mIsBlurBarTouchDown = isTouched;
        this.mDashStateChangedReason = 2;
        updateDashBorderByOperation();
    }

    /**
     * The order matters: mask and hole inside a layer, then the blur band, then the dash outline
     * on top of both.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The separate layer lets DST_OUT erase only the mask and not what lies beneath the view.
        int saveCount = canvas.saveLayer(0.0f, 0.0f, (float) measuredWidth, (float) measuredHeight, null, Canvas.ALL_SAVE_FLAG);
        drawBackground(canvas, measuredWidth, measuredHeight);
        RectF cropRect = getCropRect(measuredWidth);
        if (this.mBitmapDst == null) {
            this.mBitmapDst = new Rect(0, 0, measuredWidth, measuredHeight);
        }
        // DST_OUT removes mask pixels under the rounded rect in proportion to the paint's alpha,
        // which drawBackground left at mMaskAlpha.
        this.mPaint.setXfermode(this.mXfermode);
        int roundRadius = this.mRoundRadius;
        canvas.drawRoundRect(cropRect, (float) roundRadius, (float) roundRadius, this.mPaint);
        this.mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
        // The blur band is hidden while the image itself is touched, unless the blur bar is also
        // held.
        if (!this.mIsTouchDown || this.mIsBlurBarTouchDown) {
            int blurRadius = this.mBlurRadius;
            if (blurRadius > 0) {
                // Example: blur radius 10 gives a 30 px stroke centred on the crop edge, softened
                // by a 10 px blur.
                this.mPaintGradient.setStrokeWidth((float) (blurRadius * 3));
                this.mPaintGradient.setMaskFilter(new BlurMaskFilter(this.mBlurRadius, BlurMaskFilter.Blur.NORMAL));
            } else {
                // Width 0 is Android's hairline stroke, so a thin edge is still drawn at
                // mBlurAlpha.
                this.mPaintGradient.setStrokeWidth(0.0f);
            }
            // The paint colour is 0, so setting its alpha makes it black at mBlurAlpha.
            this.mPaintGradient.setAlpha((int) this.mBlurAlpha);
            int gradientRadius = this.mRoundRadius;
            canvas.drawRoundRect(cropRect, (float) gradientRadius, (float) gradientRadius, this.mPaintGradient);
        }
        Bitmap dashBorder = getDashBorder(measuredWidth, measuredHeight, cropRect);
        if (dashBorder != null) {
            canvas.drawBitmap(dashBorder, (Rect) null, this.mBitmapDst, this.mDashPaint);
        }
    }

    public void onRoundBarTouchChanged(boolean isTouched) {
        this.mIsRoundBarTouchDown = isTouched;
        this.mDashStateChangedReason = 1;
        updateDashBorderByOperation();
    }

    /**
     * Repeated calls with the same state are ignored. Touch down hides the blur and dims the mask,
     * animating over 300 ms only the first time; touch up fades the mask back after 800 ms.
     */
    public void onTouchDownOrUp(boolean isTouchDown) {
        if (isTouchDown != this.mIsTouchDown) {
            this.mIsTouchDown = isTouchDown;
            removeCallbacks(this.mMaskAlphaInRunnable);
            if (this.mAnimatorBlur != null && this.mAnimatorBlur.isRunning()) {
                this.mAnimatorBlur.cancel();
            }
            if (this.mAnimatorMaskIn != null && this.mAnimatorMaskIn.isRunning()) {
                this.mAnimatorMaskIn.cancel();
            }
            if (isTouchDown) {
                this.mBlurAlpha = 0.0f;
                if (!this.mIsHalfAlpha) {
                    this.mIsHalfAlpha = true;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "mMaskAlpha", 255.0f, (float) ALPHA_MIN);
                    animator.setDuration(300L);
                    animator.start();
                } else {
                    setMMaskAlpha((float) ALPHA_MIN);
                }
            } else {
                maskAlphaInDelayed(MASK_ALPHA_IN_DELAY_MS);
            }
            this.mDashStateChangedReason = 0;
            updateDashBorderByOperation();
        }
    }

    public void setAllowOperation(boolean allowOperation) {
        this.isAllowOperation = allowOperation;
    }

    /**
     * Only stores the flag and redraws; it does not change the view's own alpha.
     */
    public void setAlpha(boolean isHalfAlpha) {
        this.mIsHalfAlpha = isHalfAlpha;
        invalidate();
    }

    /**
     * Shows the dash at once and, with nothing held, schedules its hide after 800 ms; the pending
     * seek-bar show is dropped because the dash is already visible.
     */
    public void setBlurCropRadius(int radius) {
        this.mBlurRadius = radius;
        showDashBorder();
        removeCallbacks(this.mSeekBarTouchDownRunnable);
        if (!this.mIsTouchDown && !this.mIsRoundBarTouchDown && !this.mIsBlurBarTouchDown) {
            hideDashBorderDelayed(800);
        }
    }

    public void setCropHeight(int height) {
        this.mCropHeight = (int) EgCommonHelper.INSTANCE.dpToPixels(this.mContext, height);
    }

    public void setCropTopMargin(int topMargin) {
        this.mVerticalPadding = (int) EgCommonHelper.INSTANCE.dpToPixels(this.mContext, topMargin);
    }

    /**
     * The argument is a crop width in dp, converted to pixels before the radius scale is checked.
     */
    public void setCropWidth(int allScreenWidth) {
        this.mCropWidth = (int) EgCommonHelper.INSTANCE.dpToPixels(this.mContext, allScreenWidth);
        calculateRoundRadiusScale();
    }

    /**
     * Called by the blur animator on each frame; postInvalidate queues a redraw.
     */
    public void setMBlurAlpha(float blurAlpha) {
        this.mBlurAlpha = blurAlpha;
        postInvalidate();
    }

    public void setMDashAlpha(float dashAlpha) {
        this.mDashAlpha = dashAlpha;
        invalidate();
    }

    public void setMMaskAlpha(float maskAlpha) {
        this.mMaskAlpha = maskAlpha;
        postInvalidate();
    }

    public void setOriginalBitmapWidth(int width) {
        this.mOriginalBitmapWidth = width;
        calculateRoundRadiusScale();
    }

    /**
     * Follows the same dash show-then-hide steps as setBlurCropRadius, after trying to rescale the
     * new radius.
     */
    public void setRoundCropRadius(int radius) {
        this.mRoundRadius = radius;
        calculateRoundRadiusScale();
        showDashBorder();
        removeCallbacks(this.mSeekBarTouchDownRunnable);
        if (!this.mIsTouchDown && !this.mIsRoundBarTouchDown && !this.mIsBlurBarTouchDown) {
            hideDashBorderDelayed(800);
        }
    }

    public void showDashBorder() {
        clearHideDashRunnable();
        // Set after the cancel above, because a cancelled fade-out still runs onAnimationEnd and
        // may clear this flag when nothing is touched.
        this.mIsShowingDash = true;
        setMDashAlpha(224.0f);
    }

    /**
     * A duration of 0 or less keeps the dash visible until another call hides it.
     */
    public void showDashBorderWithHold(long duration) {
        this.mDashStateChangedReason = 3;
        showDashBorder();
        if (duration > 0) {
            postDelayed(this.mHideDashRunnable, duration);
        }
    }

    /**
     * Removes the dash and brings the mask, and the blur band when there is one, to full opacity
     * without animation.
     */
    public void showFinalPreview() {
        this.mIsShowingDash = false;
        setMMaskAlpha(255.0f);
        if (this.mBlurRadius > 0) {
            setMBlurAlpha(255.0f);
        }
        invalidate();
    }

    /**
     * Three cases: a held seek bar shows the dash after 200 ms through mSeekBarTouchDownRunnable,
     * a touch on the image alone shows it at once, and no touch cancels that pending show and
     * hides the dash after 800 ms.
     */
    public void updateDashBorderByOperation() {
        boolean isTouching;
        Log.d(TAG, "updateDashBorderByOperation mIsTouchDown =" + this.mIsTouchDown + ",mIsRoundBarTouchDown:" + this.mIsRoundBarTouchDown + ",mIsBlurBarTouchDown:" + this.mIsBlurBarTouchDown);
        if (this.mIsTouchDown || this.mIsRoundBarTouchDown || this.mIsBlurBarTouchDown) {
            isTouching = true;
        } else {
            isTouching = false;
        }
        if (isTouching) {
            boolean isBlurBarTouchDown = this.mIsBlurBarTouchDown;
            if (isBlurBarTouchDown || this.mIsRoundBarTouchDown) {
                clearHideDashRunnable();
                postDelayed(this.mSeekBarTouchDownRunnable, 200);
                return;
            } else {
                showDashBorder();
                return;
            }
        } else {
            removeCallbacks(this.mSeekBarTouchDownRunnable);
            hideDashBorderDelayed(800);
        }
    }

    public AodCropView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AodCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.mPaint = new Paint();
        this.mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        this.mPaintGradient = new Paint();
        this.mDashPaint = new Paint();
        this.mBlurAlpha = 255.0f;
        this.mDashAlpha = 224.0f;
        this.mMaskAlpha = 255.0f;
        this.mPaint.setAntiAlias(true);
        this.mDashPaint.setAntiAlias(true);
        this.mDashPaint.setStyle(Paint.Style.STROKE);
        this.mDashPaint.setStrokeWidth(2.0f);
        float dpToPixels = EgCommonHelper.INSTANCE.dpToPixels(this.mContext, 2.0f);
        // Dashes and gaps are each 2 dp long, while the stroke is 2 px wide.
        this.mDashPaint.setPathEffect(new DashPathEffect(new float[]{dpToPixels, dpToPixels}, 0.0f));
        this.mDashPaint.setColor(context.getColor(R.color.aod_image_text_dash_color));
        this.mPaintGradient.setAntiAlias(true);
        this.mPaintGradient.setStyle(Paint.Style.STROKE);
        // Colour 0 is transparent black; onDraw's setAlpha turns it into visible black.
        this.mPaintGradient.setColor(0);
    }
}
