/*
 * Draws a pull-from-the-right edge effect. The host forwards events to handleTouch, and
 * calculateDragOffset damps the leftward drag. applyDragProgress turns that drag into alpha values
 * and control points of a curved black fill, which dispatchDraw paints with an icon and, for
 * Chinese locales, a vertical column of status text. On release past the threshold, animateOffset
 * settles the curve and startLoading plays the looping Lottie icon, with a full reset one second
 * later; otherwise the curve animates back and resetState clears the path fields and parks the
 * icons off-screen. Whether dragging reacts at all, and which icon and text are used, depends on
 * three ColorParser flags re-read on every ACTION_DOWN.
 */
package com.belnevio.engine.lk_view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.belnevio.engine.R;

import java.util.Locale;

import ralneRia.util2.ColorParser;

public class HorizontalSwipeRefreshView extends FrameLayout {
    /**
     * X of the last ACTION_DOWN; drag is measured leftward from here, so moving right yields zero.
     */
    private float touchStartX = 0;

    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Multiplies triggerDistance only; set by setEngineScale, default 1.
     */
    private float engineScale = 1.0f;

    private Paint fillPaint;
    private Path fillPath = new Path();
    private float fillAlphaMin = 0.2f;
    private float fillAlphaMax = 0.35f;

    private Paint textPaint;
    private float textAlphaMin = 0.8f;
    private float textAlphaMax = 1.0f;
    private float textSize = 42;
    private float textOffset = 36;
    private float charGap = 8;
    private String currentText;
    private String fontFamily;
    private String startText;
    private String releaseText;
    private String loadingText;
    private String themeStoreText;
    private LottieAnimationView lottieView;
    private ImageView themeStoreView;
    private int iconSize = 90;
    private float textMargin = 20;
    private float textTopOffset = 11;

    private float iconAlphaMin = 0.8f;  // 动画透明度最小值
    private float iconAlphaMax = 1.0f;  // 动画透明度最大值

    private float triggerDistance = 250; // 触发刷新动画的最小滑动距离
    /**
     * Computed once at field initialisation from the default iconSize, giving 130; it is both the
     * settle target after release and the distance over which the alpha ramps reach their maximum.
     */
    private float refreshDistance = iconSize + 40; // 触发刷新动画后滑动位置距离

    private boolean vibratorEnabled = true;
    private boolean hasVibrated = false;
    private Vibrator vibrator;

    private float touchSlop = 0;
    private float dragResistance = 2.3f;
    private long animDuration = 230;

    private float pathStartX = 0;
    private float pathCtrl1X = 0;
    private float pathCtrl1Y = 0;
    private float pathTipX = 0;
    private float pathTipY = 0;
    private float pathBulgeX = 0;
    private float pathBulgeCtrlY = 0;
    private float pathBulgeY = 0;
    private float pathCtrl2X = 0;
    private float pathCtrl2Y = 0;
    private float pathEndX = 0;
    private float pathEndY = 0;

    private boolean swipeEnabled = true;
    private boolean refreshing = false;
    /**
     * 0 idle, 1 once an accepted ACTION_MOVE has been seen; startLoading briefly sets 2 and
     * returns it to 0. ACTION_UP and ACTION_CANCEL do nothing unless it is 1.
     */
    private int refreshState = 0; //1:滑动中
    /**
     * Field initialisers run after the FrameLayout constructor, so getContext() is already
     * available here; handleTouch refreshes these three flags on every ACTION_DOWN.
     */
    private boolean useThemeStore = ColorParser.isJumpThemeStoreSupported(getContext());
    private boolean themeStoreTouchAllowed = ColorParser.isJumpThemeStoreEnabled(getContext());
    private boolean defaultTouchAllowed = ColorParser.isJumpPictorialEnabled(getContext());


    public HorizontalSwipeRefreshView(Context context) {
        super(context);
        initViews(context);
    }

    public HorizontalSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HorizontalSwipeRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    /**
     * Static entry point used by the delayed reset posted in startLoading.
     */
    public static void resetView(HorizontalSwipeRefreshView view) {
        view.resetState();
    }

    /**
     * Both touch callbacks decline all events, so input reaches this view only through
     * handleTouch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Expects a full gesture starting with ACTION_DOWN, since touchStartX, the vibration flag and
     * the gating flags are set only there.
     */
    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getX();
                stopLoadingAnimation();
                hasVibrated = false;
                useThemeStore = ColorParser.isJumpThemeStoreSupported(getContext());
                themeStoreTouchAllowed = ColorParser.isJumpThemeStoreEnabled(getContext());
                defaultTouchAllowed = ColorParser.isJumpPictorialEnabled(getContext());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Blocks the gesture when the flag for the current mode (theme store or default)
                // is off; refreshState then never becomes 1, so the later UP or CANCEL also
                // returns early.
                if (useThemeStore && !themeStoreTouchAllowed || !useThemeStore && !defaultTouchAllowed) {
                    return;
                }
                float touchX = event.getX();
                refreshState = 1;
                float moveX = calculateDragOffset(touchX, touchStartX);
                float moveDistance = Math.max(0f, moveX);
                // The threshold goes through the same damping as the finger, so both are compared
                // on the damped scale. Example with viewWidth 1080 and zero slop: cap 270, raw 250
                // gives 270 - 145800 / (2.3 * 250 + 540) ≈ 139.2.
                float triggerThreshold = calculateDragOffset(0f, triggerDistance * engineScale);
                if (moveDistance >= triggerThreshold) {
                    // hasVibrated limits the pulse to one per gesture; it is cleared on the next
                    // ACTION_DOWN.
                    if (vibratorEnabled && !hasVibrated && vibrator.hasVibrator()) {
                        VibrationEffect effect = VibrationEffect.createOneShot(40, 20);
                        vibrator.vibrate(effect);
                        hasVibrated = true;
                    }
                    // In theme store mode the same text shows in every phase; otherwise it
                    // switches between start, release and loading texts.
                    currentText = useThemeStore ? themeStoreText : releaseText;

                    if (moveDistance >= getMaxMoveDistance()) {
                        moveDistance = getMaxMoveDistance();
                    }
                } else {
                    currentText = useThemeStore ? themeStoreText : startText;
                }
                applyDragProgress(moveDistance);
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (useThemeStore && !themeStoreTouchAllowed || !useThemeStore && !defaultTouchAllowed) {
                    return;
                }
                if (refreshState != 1) return;
                float touchX = event.getX();
                float moveX = calculateDragOffset(touchX, touchStartX);
                float triggerThreshold = calculateDragOffset(0f, triggerDistance * engineScale);
                // Past the threshold the curve settles at refreshDistance, or stays put if already
                // shorter, and loading starts; e.g. 139 animates to 130. A positive drag below the
                // threshold springs back to zero, and a zero drag changes nothing.
                if (moveX >= triggerThreshold) {
                    currentText = useThemeStore ? themeStoreText : loadingText;
                    animateOffset(moveX, Math.min(moveX, refreshDistance), true);
                }  else if (moveX > 0) {
                    animateOffset(moveX, 0, false);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (useThemeStore && !themeStoreTouchAllowed || !useThemeStore && !defaultTouchAllowed) {
                    return;
                }
                if (refreshState != 1) return;
                float touchX = event.getX();
                float moveX = calculateDragOffset(touchX, touchStartX);
                // Cancel always springs back and never starts loading.
                animateOffset(moveX, 0, false);
            }
        }
    }

    /**
     * Zero or negative progress changes nothing, so the last drawn curve stays until resetState
     * clears it.
     */
    private void applyDragProgress(float progress) {
        if (progress > 0) {
            // The three alpha ramps run linearly from their minimum at 0 to their maximum at
            // refreshDistance. Example: progress 65 of 130 gives fill (0.2*130 + 0.15*65)/130 =
            // 0.275, so alpha 70.
            fillPaint.setAlpha((int) (255 * interpolate(progress, refreshDistance, fillAlphaMin, fillAlphaMax)));

            int iconAlpha = (int) (255 * interpolate(progress, refreshDistance, iconAlphaMin, iconAlphaMax));
            lottieView.setImageAlpha(iconAlpha);
            themeStoreView.setImageAlpha(iconAlpha);

            int textAlpha = (int) (255 * interpolate(progress, refreshDistance, textAlphaMin, textAlphaMax));
            textPaint.setAlpha(textAlpha);

            float px = viewWidth;
            float maxProgress = -3.05f;
            pathStartX = px;
            pathCtrl1X = px;
            // Only X coordinates depend on progress; the Y values come from onSizeChanged. With
            // viewWidth 1080 and progress 124 the tip sits at 1080 - 124*3.05/4 ≈ 985.4, and the
            // bulge control point is offset 124 to its left.
            pathTipX = px + progress * maxProgress / 4;
            pathBulgeX = -progress;
            pathCtrl2X = px;
            pathEndX = px;

            // dispatchDraw reads these fields on the next frame.
            invalidate();
        }
    }

    /**
     * Clamps progress to [0, maxDist] and maps it linearly onto [min, max]; maxDist must be
     * non-zero.
     */
    private float interpolate(float progress, float maxDist, float min, float max) {
        if (progress < 0) progress = 0;
        progress = Math.min(progress, maxDist);
        return (min * maxDist + (max - min) * progress) / maxDist;
    }

    /**
     * Quarter of the width: the asymptote of calculateDragOffset and the cap applied to
     * moveDistance in ACTION_MOVE.
     */
    private float getMaxMoveDistance() {
        return viewWidth / 4f;
    }

    /**
     * Turns a raw leftward distance d (minus touch slop, floored at 0) into M - 2M²/(r*d + 2M),
     * with M the quarter width and r dragResistance. It is 0 at d = 0, rises with slope r/2 at
     * first and never reaches M. Example: M 270, r 2.3, d 200 gives 270 - 145800/1000 = 124.2.
     */
    private float calculateDragOffset(float currentX, float startX) {
        float deltaX = startX - currentX;
        if (deltaX > 0) deltaX -= touchSlop;
        if (deltaX < 0) deltaX = 0;
        // Negative resistance is clamped to zero in the field itself; with zero the result stays 0
        // for any distance.
        if (dragResistance < 0) dragResistance = 0;
        float maxDist = getMaxMoveDistance();
        return maxDist - (2 * getMaxMoveDistance() * getMaxMoveDistance()) / (dragResistance * deltaX + 2 * getMaxMoveDistance());
    }

    private void initViews(Context context) {
        if (context != null) {
            fontFamily = context.getResources().getString(R.string.swipe_refresh_view_text_font);
            startText = context.getResources().getString(R.string.swipe_refresh_view_start_text);
            releaseText = context.getResources().getString(R.string.swipe_refresh_view_release_text);
            loadingText = context.getResources().getString(R.string.swipe_refresh_view_loading_text);
            themeStoreText = context.getResources().getString(R.string.swipe_refresh_view_theme_store_text);
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setAlpha((int) (255 * fillAlphaMin));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(4);
        textPaint.setStrokeCap(Paint.Cap.BUTT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAlpha((int) (255 * textAlphaMin));
        // fontFamily comes from a string resource and is passed as a family name to
        // Typeface.create.
        Typeface typeface = Typeface.create(fontFamily, Typeface.NORMAL);
        textPaint.setTypeface(typeface);

        // Both icons are added at iconSize square; placeIcon later positions only the one selected
        // by useThemeStore.
        lottieView = new LottieAnimationView(context);
        lottieView.setAnimation(R.raw.swipe_loading);
        lottieView.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize));
        lottieView.setAlpha(iconAlphaMin);
        this.addView(lottieView);

        themeStoreView = new ImageView(context);
        themeStoreView.setImageResource(R.drawable.theme_store_swipe_loading);
        themeStoreView.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize));
        themeStoreView.setAlpha(iconAlphaMin);
        this.addView(themeStoreView);
        resetIconPositions();
    }

    /**
     * Moves both icons fully outside the top-left corner so neither shows while idle.
     */
    private void resetIconPositions() {
        themeStoreView.setX(-iconSize);
        themeStoreView.setY(-iconSize);
        lottieView.setX(-iconSize);
        lottieView.setY(-iconSize);
    }

    /**
     * Zeroing the X fields makes dispatchDraw skip the curve, since it needs pathTipX > 0; the Y
     * fields are kept for the next drag.
     */
    private void resetState() {
        refreshState = 0;
        pathStartX = pathCtrl1X = pathTipX = pathBulgeX = pathCtrl2X = pathEndX = 0;
        stopLoadingAnimation();
        resetIconPositions();
        if (lottieView.getProgress() != 0) {
            lottieView.setProgress(0);
        }
        invalidate();
    }

    private void animateOffset(float from, float to, boolean isRefreshing) {
        // Only animates toward a smaller, non-negative offset. Otherwise the view resets at once
        // and loading never starts.
        if (to > from || to < 0) {
            resetState();
            return;
        }

        // Interpolates the offset over 230 ms with an ease curve; the end listener then either
        // starts loading or resets.
        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(animDuration);
        animator.addUpdateListener(animation -> {
            float value = animation.getAnimatedValue() instanceof Float ? (Float) animation.getAnimatedValue() : 0;
            // Frames at or below the target are not redrawn, so the curve stops just short of
            // 'to'; when returning to 0, the last frame above zero stays drawn until resetState
            // runs.
            if (value > to) applyDragProgress(value);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isRefreshing) {
                    // Android's Animator calls onAnimationEnd after onAnimationCancel too, so a
                    // cancelled refresh animation resets first and then still reaches this branch.
                    startLoading(HorizontalSwipeRefreshView.this);
                } else {
                    resetState();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetState();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.setInterpolator(new PathInterpolator(0.75f, 0.0f, 0.2f, 1.0f));
        animator.start();
    }

    /**
     * Only a running animation is cancelled and rewound; a stopped one keeps its progress, which
     * resetState rewinds separately.
     */
    private void stopLoadingAnimation() {
        if (lottieView.isAnimating()) {
            lottieView.cancelAnimation();
            lottieView.setProgress(0);
        }
    }

    /**
     * Plays the Lottie icon looping indefinitely and schedules resetView 1000 ms later, which
     * stops it and clears the curve. refreshState ends at 0, so a later UP without a new move is
     * ignored.
     */
    static void startLoading(HorizontalSwipeRefreshView view) {
        view.refreshState = 2;
        view.stopLoadingAnimation();
        if (!view.refreshing) view.refreshing = true;
        view.lottieView.playAnimation();
        view.lottieView.setRepeatCount(ValueAnimator.INFINITE);
        view.refreshState = 0;
        view.postDelayed(() -> resetView(view), 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The curve's Y coordinates are fixed fractions of the height. Example h 800: first control
     * 131.5, tip 250, bulge control 150 and bulge end 300 (both relative to the tip, so 400 and
     * 550 absolute), second control 668.5, end 800.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        pathCtrl1Y = 1.315f * h / 8f;

        pathTipY = 2.5f * h / 8f;

        pathBulgeCtrlY = 1.5f * h / 8f;
        pathBulgeY = 3f * h / 8f;

        pathCtrl2Y = 6.685f * h / 8f;

        pathEndY = h;
    }

    /**
     * Paints the curve and text before the children so the icon lands on top of the fill; the
     * curve is skipped while the path fields are zero, before any drag or after a reset.
     */
    protected void dispatchDraw(Canvas canvas) {
        if (!swipeEnabled) {
            super.dispatchDraw(canvas);
            return;
        }

        if (pathTipX > 0 && Math.abs(pathBulgeX) > 0) {
            fillPath.reset();
            // The path runs from the right edge at the top, bends left to the tip, bulges further
            // left by the drag amount and back, then returns to the right edge at the bottom; the
            // fill closes it along the edge.
            fillPath.moveTo(pathStartX, 0);
            fillPath.quadTo(pathCtrl1X, pathCtrl1Y, pathTipX, pathTipY);
            fillPath.rQuadTo(pathBulgeX, pathBulgeCtrlY, 0f, pathBulgeY);
            fillPath.quadTo(pathCtrl2X, pathCtrl2Y, pathEndX, pathEndY);
            canvas.drawPath(fillPath, fillPaint);

            // Layout example with width 1080, tip 985.4 and bulge -124: bulge centre ≈ 677.1, text
            // start ≈ 923.4, available space ≈ 156.6. That is at least 2*20 + 90, so the icon is
            // centred in it with padding 33.3, giving iconX ≈ 956.7.
            float bulgeCenterX = (pathTipX + pathBulgeX) * 0.5f + 0.25f * pathTipX;
            float textStartX = 0.25f * pathTipX + bulgeCenterX;
            float availableSpace = viewWidth - textStartX;
            boolean vertical = Locale.getDefault().getLanguage().equals("zh");

            if (vertical) {
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float textHeight = fontMetrics.descent - fontMetrics.ascent;
                float iconRightPadding;
                // When space is short the icon sits textMargin right of textStartX instead of
                // being centred; the padding can go negative, pushing it past the right edge.
                if (availableSpace < textMargin * 2 + iconSize) {
                    iconRightPadding = availableSpace - textMargin - iconSize;
                } else {
                    iconRightPadding = (availableSpace - iconSize) / 2;
                }
                float iconX = viewWidth - iconRightPadding - iconSize - 0f;
                // Centres the block of icon, every character row, the gaps between rows and
                // textOffset vertically, then shifts it down by textTopOffset. currentText must be
                // set, which ACTION_MOVE does before any curve is drawn.
                float iconY = (viewHeight - iconSize - currentText.length() * textHeight - (currentText.length() - 1) * charGap - textOffset) / 2 + textTopOffset;
                placeIcon(iconX, iconY);

                float textX = iconX + (float) iconSize / 2;
                float baseline = Math.abs(textPaint.descent() + textPaint.ascent()) / 2 + iconY + iconSize;
                for (int i = 0; i < currentText.length(); i++) {
                    // Each character gets its own baseline, textHeight + charGap below the
                    // previous one; the i = 0 case equals the general formula.
                    float textBaseline = (i == 0) ? (baseline + textOffset) : (charGap * i + (textHeight * i + baseline) + textOffset);
                    canvas.drawText(currentText, i, i + 1, textX, textBaseline, textPaint);
                }
            } else {
                float iconRightPadding;
                if (availableSpace < textMargin * 2 + iconSize) {
                    iconRightPadding = availableSpace - textMargin - iconSize;
                } else {
                    iconRightPadding = (availableSpace - iconSize) / 2;
                }
                float iconX = viewWidth - iconRightPadding - iconSize;
                // Outside Chinese locales no text is drawn, and the icon is only centred
                // vertically.
                float iconY = (viewHeight - iconSize) / 2f;
                placeIcon(iconX, iconY);
            }
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Moves only the icon of the current mode.
     */
    private void placeIcon(float x, float y) {
        if (useThemeStore) {
            themeStoreView.setX(x);
            themeStoreView.setY(y);
        } else {
            lottieView.setX(x);
            lottieView.setY(y);
        }
    }

    public void setEngineScale(float scale) {
        this.engineScale = scale;
    }

    public void setVibratorEnabled(boolean enabled) {
        vibratorEnabled = enabled;
    }

    /**
     * Only INVISIBLE resets; GONE and VISIBLE leave the state as it is.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.INVISIBLE) {
            stopLoadingAnimation();
            resetState();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

}
