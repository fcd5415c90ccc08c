/*
 * Runs a draggable entrance button: an icon with a label, plus a square CircleView as wide as the
 * container that the button places under the icon's center and scales as a finger drags away.
 * Touches pass from dispatchTouchEvent, which drops them while the button is hidden or disabled,
 * to onTouchEvent and then to the down, move and up handlers. The move handler damps the drag
 * distance, sizes the circle and sets jumping once the drag passes nearThreshold. On release,
 * endMove either blows up the circle and fades the button or shrinks the circle back, and a jump
 * posts resetAfterShrink after jumpDelayTime. The flags touching, moving, expanding, animPlaying
 * and textAnimating are shared by the touch handlers, the animation listeners and the Runnables
 * posted on mEngineUtil.handler.
 */
package com.belnevio.engine.entrance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnevio.engine.R;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.PhoneProperty;
import ralneRia.compat.StatisticsUtils;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;
import ralneRia.math.FloatMath;
import ralneRia.util2.WebpManager;

/**
 * An entrance button made of an icon, an optional text label, and a separate CircleView added to
 * the container. Dragging away from the icon grows the circle. Releasing after dragging past
 * nearThreshold either plays an expand animation or shrinks, then schedules the jump.
 */
public class CircleEntranceButton extends EntranceButton {
    protected static final int defaultBgColor = BG_COLOR_DEFAULT;
    private static final String TAG = "CircleEntranceButton";
    /**
     * How long the label stays up before hideTextRunnable hides it, in milliseconds.
     */
    private static final long TEXT_SHOW_DELAY = 1500L;
    private static final long ANIM_DURATION = 450L;
    /**
     * Duration used to drop the label out of the way quickly when a drag, click or reset starts.
     */
    private static final long FAST_ANIM_DURATION = 50L;
    /**
     * Platform touch slop in pixels; onTouchMove treats a touch as a tap until the finger leaves
     * this distance from the down point on either axis.
     */
    private final int touchSlop;
    /**
     * A sibling view added to the container in attachTo, not a child of this button, so its
     * visibility and translation are mirrored onto it by hand.
     */
    protected final CircleView circleView;
    protected final TextView textView;
    protected final RoundImageView iconView;
    protected int iconWidth;
    protected int iconHeight;

    protected int iconPadding;
    /**
     * Set by setIconScale while expanding when the drag lies beyond nearThreshold; endMove reads
     * it to choose between a jump and a plain shrink, and touch down and resetState clear it.
     */
    protected boolean jumping = false;
    /**
     * True once the finger has left touchSlop; onTouchUp uses it to tell a click from a drag.
     */
    protected boolean moving = false;
    /**
     * Serves as both the length of the jump animations in endMove and the delay before
     * resetAfterShrink runs.
     */
    protected long jumpDelayTime = 350L;
    /**
     * The value "shrink" makes a jump shrink the circle back before the delayed command; any other
     * value plays the expand animation.
     */
    protected String jumpAction = "expand";
    private int circleSize;
    /**
     * Label text; while it is empty, animateText does nothing, so the label never shows.
     */
    private String text = "";
    /**
     * True while one of the button's own scale or alpha animations runs; showText and
     * hideTextRunnable hold off while it is set.
     */
    boolean animPlaying = false;
    private float centerX;
    private float centerY;
    /**
     * Set on touch down to one third and four thirds of mContainerWidth; the icon grows between
     * the two.
     */
    private float nearThreshold;
    private float farThreshold;
    private WebpManager imageLoader;
    /**
     * Distance of the previous move event from the icon center, used to tell whether the finger is
     * moving outward.
     */
    private float lastDistance;
    private boolean touching = false;
    /**
     * While this is set, setIconScale still updates jumping but leaves the icon scale untouched.
     */
    private boolean textAnimating = false;
    /**
     * Cleared by hideAndDisable and by setIsVisible(false); while it is false, touches are
     * refused, isAvailable reports false and startShowAnim does nothing.
     */
    private boolean shown = true;
    /**
     * Container height captured on touch down; circle scales are a length divided by it, and it
     * also sets how strongly the drag is damped.
     */
    private float scaleBase;
    private float expandStartRadius;
    private float expandEndRadius;
    /**
     * Posted by animateText when the label is shown; if an icon animation is still playing when it
     * fires, the label is left up.
     */
    private final Runnable hideTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (!animPlaying && isTextShowing()) {
                animateText(false, ANIM_DURATION);
            }
        }
    };
    /**
     * Icon scale above 1 carried into the current gesture; setIconScale adds it to every scale it
     * computes, so the icon does not snap back to 1.
     */
    private float scaleOffset;
    /**
     * True from the moment the damped drag first reaches expandStartRadius until the finger comes
     * back near the icon or a new touch starts.
     */
    private boolean expanding = false;
    /**
     * Drag distance at which the label finished hiding mid-drag; setIconScale subtracts it so the
     * icon's growth restarts from that point.
     */
    private float savedDistance = 0;
    /**
     * "showCircle" and "showText" select the click behaviour in onButtonClick; any other value
     * makes a click do nothing.
     */
    private String clickAction = "showCircle";
    private float downRawX;
    private float downRawY;
    /**
     * Posted 980 ms after a click animation, and reposted to run at once by resetState; when the
     * engine is paused or a new touch is down it skips the shrink and only clears animPlaying.
     */
    private final Runnable shrinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mEngineUtil.isResume() || touching) {
                animPlaying = false;
            } else {
                mEngineUtil.entranceManager.hideOthersExcept(CircleEntranceButton.this);
                circleView.shrinkWithAnim(ANIM_DURATION - 100, true);
                restoreScale();
            }
        }
    };
    /**
     * True while the built-in drawable is shown; onResume reapplies the drawable in that case.
     */
    private boolean defaultIcon = true;
    /**
     * Cleared during the show and hide animations and while the button is invisible;
     * dispatchTouchEvent refuses touches while it is false.
     */
    private boolean clickable = true;
    /**
     * Circle scale at touch down; it is above zero when a click animation left the circle visible,
     * and the move handler then resizes that circle from its current size rather than from
     * nothing.
     */
    private float circleStartScale;
    private int largeTextSize = 14;
    private int smallTextSize = 12;

    public CircleEntranceButton(ThemeEngine themeEngine) {
        super(themeEngine);
        Context appContext = themeEngine.appContext;
        touchSlop = ViewConfiguration.get(appContext).getScaledTouchSlop();
        circleView = new CircleView(appContext);
        textView = mContentView.findViewById(R.id.tv_info);
        iconView = mContentView.findViewById(R.id.iv_icon);
        // Provisional value only; attachTo replaces it with mContainerWidth, and the expand radii in
        // onTouchDown divide by it.
        circleSize = themeEngine.screenHeight;

        // The icon starts square at the resource size; setIconWidth and setIconHeight can change
        // each side separately.
        iconWidth = iconHeight = mEngineUtil.appContext.getResources().getDimensionPixelSize(R.dimen.entrance_icon_size);
        mPadding = mEngineUtil.appContext.getResources().getDimensionPixelSize(R.dimen.entrance_icon_padding);
        // When the PhoneProperty check is true, the larger background and label size are used.
        if (PhoneProperty.isColorOs14OrAbove()) {
            setBgColor(BG_COLOR_LARGE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
        } else {
            setBgColor(BG_COLOR_SMALL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize);
        }

        initDefaults();

        // Applies the resource padding and the default drawable, with no image loader yet.
        resetIconView();
    }

    /**
     * Shows or hides the label with a combined bounds, transform and fade transition over this
     * button. When the text is empty or the label is already in the requested state, nothing
     * happens and textAnimating is cleared, so setIconScale is not left frozen.
     */
    private void animateText(final boolean show, long duration) {
        mEngineUtil.log(TAG, "startTextAnim text=" + text + " isTextShowing=" + isTextShowing() + " isAnim=" + animPlaying);
        if (TextUtils.isEmpty(text) || show == isTextShowing()) {
            textAnimating = false;
            return;
        }

        // A pending auto-hide from an earlier show must not fire in the middle of this change.
        mEngineUtil.handler.removeCallbacks(hideTextRunnable);

        textAnimating = true;

        ChangeBounds bounds = new ChangeBounds();
        ChangeTransform transform = new ChangeTransform();
        Fade fade = new Fade();

        TransitionSet transition = new TransitionSet()
                .setDuration(duration).addTransition(bounds)
                .addTransition(transform)
                .addTransition(fade)
                .addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        super.onTransitionStart(transition);
                        textAnimating = true;
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                        onTextTransitionFinished(CircleEntranceButton.this, show);
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        onTextTransitionFinished(CircleEntranceButton.this, show);
                    }
                }).setInterpolator(new FastOutSlowInInterpolator());

        // The transition captures the current layout here and animates to the state produced by
        // the visibility change below, so these two steps must stay in this order.
        TransitionManager.beginDelayedTransition(this, transition);

        if (show) {
            textView.setVisibility(VISIBLE);
            // Schedules the auto-hide TEXT_SHOW_DELAY after the show starts.
            mEngineUtil.handler.postDelayed(hideTextRunnable, TEXT_SHOW_DELAY);
        } else {
            textView.setVisibility(GONE);
        }
    }

    /**
     * Maps the damped drag onto the circle while the drag is near the icon. fraction runs from 0
     * at expandStartRadius / 1.25 to 1 at expandEndRadius; with the radii 200 and 240 from
     * onTouchDown, a drag of 200 gives (200 - 160) / (240 - 160) = 0.5. maxScale shrinks the
     * result while the drag is inside a radius, and circleStartScale is added so that a circle
     * already visible grows from its current size.
     */
    private void updateCircleScale(float scale, float maxScale) {
        float fraction = (scale - expandStartRadius / 1.25f) / (expandEndRadius - expandStartRadius / 1.25f);
        float radius = FloatMath.interpolate(expandEndRadius, expandStartRadius, fraction, expandStartRadius);
        // A fresh circle fades in from 0.8 to 1 over this range, reaching 0.9 at a fraction of
        // 0.5; a circle left over from a click stays fully opaque.
        float alpha = circleStartScale <= 0 ? fraction * 0.19999999f + 0.8f : 1;
        circleView.setCircleScale((radius * 2f / scaleBase * maxScale) + circleStartScale, alpha);
    }

    @Override
    public int getContentLayout() {
        return R.layout.layout_entrance_button;
    }

    /**
     * Runs jumpDelayTime after scheduleJump posts it. runIntentCommand is called even after
     * release; only the shrink and onMoveHook need mParentLayout. With jumpAction "shrink", the
     * circle and the icon return to rest here.
     */
    public static void resetAfterShrink(CircleEntranceButton view) {
        view.runIntentCommand();
        if (view.mParentLayout != null) {
            if ("shrink".equals(view.jumpAction)) {
                view.circleView.shrinkWithAnim(ANIM_DURATION - 100, true);
                view.restoreScale();
            }
            view.onMoveHook();
        }
    }

    /**
     * Called when a label transition ends or is cancelled. When a hide finishes during a drag, the
     * current drag distance and icon scale are saved into savedDistance and scaleOffset, so
     * setIconScale resumes from the icon's current size instead of jumping to the size for the
     * full distance.
     */
    static void onTextTransitionFinished(CircleEntranceButton view, boolean show) {
        view.mEngineUtil.log(TAG, "onTransitionFinished mIsTouching=" + view.touching + " mIsMoving=" + view.moving + " mIsAnimPlaying=" + view.animPlaying);
        if (show || !view.touching || !view.moving) {
            view.textAnimating = show;
            return;
        }
        view.savedDistance = view.lastDistance;
        view.scaleOffset = view.getScaleX() - 1;
        view.textAnimating = false;
    }

    /**
     * Detaches the animated loader from iconView and destroys it; a later .webp image creates a
     * new loader.
     */
    private void releaseImageLoader() {
        if (imageLoader != null) {
            imageLoader.clear(iconView);
            imageLoader.destroy();
            imageLoader = null;
        }
    }

    /**
     * Icon scale grows from 1 at nearThreshold to 1.4 at farThreshold. With mContainerWidth 1080
     * (360..1440), an offset distance of 900 gives 1 + 540 / 1080 × 0.4 = 1.2.
     */
    private void setIconScale(float distance) {
        if (!expanding) {
            return;
        }

        // jumping is updated before the textAnimating check, so a release during a label
        // transition still sees the right state.
        jumping = distance > nearThreshold;

        if (textAnimating) {
            return;
        }

        // savedDistance is 0 unless the label finished hiding mid-drag, in which case growth
        // restarts at 1 from that point.
        distance -= savedDistance;

        float scale;
        if (distance > farThreshold) {
            scale = 1.4f;
        } else if (distance > nearThreshold) {
            scale = ((distance - nearThreshold) / (farThreshold - nearThreshold)) * 0.39999998f + 1;
        } else {
            scale = 1;
        }
        scale += scaleOffset;

        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Returns to the built-in icon by dropping any loader and applying padding. The padding comes
     * from the resource, not from the iconPadding field that bitmap images use.
     */
    private void resetIconView() {
        releaseImageLoader();
        defaultIcon = true;
        int iconPadding = mEngineUtil.appContext.getResources().getDimensionPixelSize(R.dimen.entrance_icon_padding);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        setDefaultIcon();
    }

    /**
     * attachTo places the circle vertically through this method; by default it lines up the
     * circle's center with the icon's center.
     */
    protected void layoutCircleY() {
        updateTranslationY();
    }

    /**
     * Called once per drag, when the circle first reaches expandStartRadius; it hides the other
     * entrance buttons through entranceManager.
     */
    protected void startMove() {
        mEngineUtil.log(TAG, "onStartMove");
        mEngineUtil.entranceManager.hideOthers(this);
    }

    /**
     * Handled like a release after a drag: endMove still runs, so a cancelled drag past
     * nearThreshold still jumps.
     */
    protected void onTouchCancel(MotionEvent event) {
        touching = false;
        endMove();
    }

    protected void onTouchDown(MotionEvent event) {
        // A pending shrink from a click animation is dropped, so the circle that the click left
        // can be grabbed.
        mEngineUtil.handler.removeCallbacks(shrinkRunnable);
        downRawX = event.getRawX();
        downRawY = event.getRawY();

        // The icon may still be scaled from an earlier animation; its excess over 1 is carried as
        // scaleOffset.
        scaleOffset = getScaleX() - 1;
        circleStartScale = circleView.getScaleX();
        moving = false;
        circleView.cancelAnim();
        expanding = false;
        touching = true;
        jumping = false;
        savedDistance = lastDistance = 0;
        // With mContainerWidth 1080, the thresholds are 360 and 1440.
        nearThreshold = 0.33333334f * mContainerWidth;
        farThreshold = mContainerWidth * 1.3333334f;

        // Icon center, from the button position, its padding and half the icon size; onTouchMove
        // measures raw pointer coordinates against it.
        centerX = mButtonX + mPadding + iconWidth / 2f;
        centerY = mButtonY + mPadding + iconHeight / 2f;

        scaleBase = mContainerHeight;
        // Drag radii at which the circle starts and finishes expanding
        expandStartRadius = iconWidth * 1.25f * mContainerHeight / circleSize / 2;
        // With iconWidth 144, mContainerHeight 2400 and circleSize 1080, the start radius is 200 and
        // the end radius is 240.
        expandEndRadius = iconWidth * 1.5f * mContainerHeight / circleSize / 2;
    }

    /**
     * Drives the drag. It waits for touch slop, then compares the damped distance from the icon
     * center with the expand radii. Moving outward grows the circle, first through
     * updateCircleScale and then linearly. Moving back near the icon collapses the circle and ends
     * the move. The icon scale follows the undamped distance through setIconScale.
     */
    protected void onTouchMove(MotionEvent event) {
        if (!moving) {
            // Both axes must stay under touchSlop for the touch to still count as a tap.
            if (Math.abs(event.getRawX() - downRawX) < touchSlop
                    && Math.abs(event.getRawY() - downRawY) < touchSlop) {
                return;
            }

            moving = true;
            // The label is dropped quickly so it does not sit over the drag.
            if (isTextShowing()) {
                animateText(false, FAST_ANIM_DURATION);
            }
        }

        float dx = Math.abs(event.getRawX() - centerX);
        float dy = Math.abs(event.getRawY() - centerY);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);

        // increased compares with the previous event only, so jitter can switch between the
        // growing and shrinking branches below.
        boolean increased = distance > lastDistance;
        lastDistance = distance;
        // Damp the drag once it reaches beyond the icon width
        float delta = distance / (1 + Math.max(distance - iconWidth, 0) / scaleBase);
        if (increased) {
            // Growing but still inside the start radius: only a circle that was already visible at
            // touch down is resized; otherwise the circle is not expanding yet.
            if (delta < expandStartRadius) {
                if (circleStartScale > 0) {
                    updateCircleScale(delta, delta / expandStartRadius);
                } else {
                    expanding = false;
                }
            } else {
                // Past the start radius the circle scales linearly; a delta of 896 with scaleBase
                // 2400 adds about 0.75 to circleStartScale.
                float scale = circleStartScale + (delta * 2f / scaleBase);
                circleView.setScaleX(scale);
                circleView.setScaleY(scale);
                // On the first crossing of the start radius, the icon's own animation is stopped,
                // the other buttons are hidden and the circle fades in over 100 ms.
                if (!expanding) {
                    animate().cancel();
                    animPlaying = false;
                    startMove();
                    expanding = true;
                    circleView.cancelAnim();
                    circleView.animate().alpha(1).setDuration(100)
                            .setInterpolator(new FastOutSlowInInterpolator()).setListener(null).start();
                } else if (scale > iconWidth / mContainerWidth) {
                    circleView.cancelAnim();
                    circleView.setAlpha(1);
                }
            }
        } else if (delta <= expandEndRadius) {
            if (circleStartScale > 0) {
                updateCircleScale(delta, delta / expandEndRadius);
            } else {
                // Between expandStartRadius / 1.25 and the end radius, the circle follows
                // updateCircleScale at full size.
                if (delta > expandStartRadius / 1.25f) {
                    updateCircleScale(delta, 1);
                } else if (expanding && circleStartScale <= 0) {
                    expanding = false;
                    animate().cancel();
                    animPlaying = false;
                    endMove();
                    circleView.cancelAnim();
                    circleView.shrinkWithAnim(ANIM_DURATION - 200, true);
                    scaleOffset = 0;
                    restoreScale();
                }
            }
        } else {
            // Moving inward but still beyond the end radius: the circle follows the damped
            // distance at full opacity.
            float scale = circleStartScale + (delta * 2f / scaleBase);
            circleView.setCircleScale(scale, 1);
        }

        setIconScale(distance);
    }

    /**
     * A touch that never left touchSlop is a click; otherwise the drag ends through endMove.
     */
    protected void onTouchUp(MotionEvent event) {
        touching = false;
        if (!moving) {
            onButtonClick();
        } else {
            endMove();
        }
    }

    /**
     * Puts the button back to rest on pause, on resume and when it is made visible. A pending
     * shrinkRunnable is run at once instead of being discarded, and the circle is then left to it;
     * otherwise the circle is zeroed and made visible so a later drag can show it.
     */
    public void resetState() {
        boolean circleShrinking = mEngineUtil.handler.hasCallbacks(shrinkRunnable);

        animate().cancel();
        animPlaying = false;
        // Invisible buttons are kept at scale and alpha 0 and refuse touches, matching the end
        // state of startHideAnim.
        if (getVisibility() == View.VISIBLE) {
            setScaleX(1);
            setScaleY(1);
            setAlpha(1);
            clickable = true;
        } else {
            setScaleX(0);
            setScaleY(0);
            setAlpha(0);
            clickable = false;
        }
        if (circleShrinking) {
            jumping = false;
            mEngineUtil.handler.removeCallbacks(shrinkRunnable);
            mEngineUtil.handler.post(shrinkRunnable);
        } else if (jumping) {
            jumping = false;
            mEngineUtil.entranceManager.hideOthersExcept(this);
        }
        if (isTextShowing()) {
            animateText(false, FAST_ANIM_DURATION);
        }

        if (!circleShrinking) {
            circleView.cancelAnim();
            circleView.setCircleScale(0, 0);
            circleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Posts resetAfterShrink jumpDelayTime after the release, when the expand animation in endMove
     * ends; nothing is posted once release has cleared mParentLayout.
     */
    protected void scheduleJump() {
        if (mParentLayout == null) {
            return;
        }
        mEngineUtil.handler.postDelayed(() -> resetAfterShrink(this), jumpDelayTime);
    }

    /**
     * resetIconView and onResume apply this drawable.
     */
    protected void setDefaultIcon() {
        iconView.setImageResource(R.drawable.ic_theme_store_new);
    }

    /**
     * Shows the label unless it is already up, an icon animation is running or a finger is down;
     * the label then hides itself after TEXT_SHOW_DELAY.
     */
    public void showText() {
        if (isTextShowing()) {
            return;
        }
        if (animPlaying || touching) {
            return;
        }
        animateText(true, ANIM_DURATION);
    }

    /**
     * Animates the icon back to scale and alpha 1 over ANIM_DURATION, keeping animPlaying set
     * until the animation ends; returns at once when the icon is already at rest.
     */
    protected void restoreScale() {
        if (getScaleX() == 1 && getScaleY() == 1 && getAlpha() == 1) {
            return;
        }
        animate().cancel();
        animPlaying = true;
        animate()
                .scaleX(1).scaleY(1).alpha(1)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animPlaying = false;
                    }
                }).start();
    }

    /**
     * Tap feedback: over 180 ms the circle grows to 0.4 and the icon pops to 1.1, and 980 ms later
     * shrinkRunnable returns both to rest. animPlaying stays set until shrinkRunnable or
     * restoreScale clears it, unless a finger is down when the pop ends.
     */
    protected void playClickAnimation() {
        if (isTextShowing()) {
            animateText(false, FAST_ANIM_DURATION);
        }

        mEngineUtil.handler.removeCallbacks(shrinkRunnable);
        circleView.animate()
                .scaleX(0.4f).scaleY(0.4f).alpha(1)
                .setDuration(180).setInterpolator(new DecelerateInterpolator())
                .setListener(null).start();

        animate().cancel();
        animPlaying = true;
        mEngineUtil.handler.postDelayed(shrinkRunnable, 980);
        animate()
                .scaleX(1.1f).scaleY(1.1f).alpha(1)
                .setDuration(180).setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (touching) {
                            animPlaying = false;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // If the pop is cancelled, for example by a drag reaching the circle or by
                        // a show or hide animation, the later shrink is dropped.
                        mEngineUtil.handler.removeCallbacks(shrinkRunnable);
                    }
                })
                .start();
    }

    /**
     * Ends a drag without the expand animation. With hideCircle true the circle fades out while it
     * shrinks; with false its alpha holds until the shrink ends. A circle left over from a click
     * shrinks 100 ms faster.
     */
    public void finishMove(boolean hideCircle) {
        if (getScaleX() != 1 || getScaleY() != 1) {
            restoreScale();
        }

        if (circleStartScale > 0) {
            circleView.shrinkWithAnim(ANIM_DURATION - 100, hideCircle);
        } else {
            circleView.shrinkWithAnim(ANIM_DURATION, hideCircle);
        }
        mEngineUtil.entranceManager.hideOthersExcept(this);
    }

    /**
     * CircleView sits centered in the container, so this offset moves its center onto the icon's
     * center. With mButtonX 100, mPadding 20, iconWidth 144 and a container 1080 wide, the offset
     * is 100 + 20 + 72 - 540 = -348.
     */
    protected void updateTranslationX() {
        float translationX = mButtonX + mPadding + iconWidth / 2f - mContainerWidth / 2;
        circleView.setTranslationX(translationX);
    }

    /**
     * Applies the same rule on the vertical axis, using mContainerHeight.
     */
    protected void updateTranslationY() {
        float translationY = mButtonY + mPadding + iconHeight / 2f - mContainerHeight / 2;
        circleView.setTranslationY(translationY);
    }

    /**
     * Adds the circle to the container first, as a square as wide as the container, hidden at
     * scale 0. It then applies the icon size to the icon's layout params. After super.attachTo, it
     * places the circle under the icon and registers listeners for the raw screen width and height
     * variables, with indexes 0 and 1.
     */
    @Override
    public void attachTo(FrameLayout container) {
        circleSize = (int) mContainerWidth;
        container.addView(circleView, new FrameLayout.LayoutParams(circleSize, circleSize,
                Gravity.CENTER));
        circleView.setCircleScale(0, 0);
        int iconWidth = this.iconWidth;
        int iconHeight = this.iconHeight;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        lp.width = iconWidth;
        lp.height = iconHeight;
        iconView.setLayoutParams(lp);

        super.attachTo(container);

        updateTranslationX();
        layoutCircleY();
        // These pass the current position to the base class and place the circle again through the
        // overrides below.
        setButtonX(mButtonX);
        setButtonY(mButtonY);

        final String rawScreenHeight = "raw_screen_height";
        final String rawScreenWidth = "raw_screen_width";
        mEngineUtil.variableManager.addListener(rawScreenWidth, new EntranceVariableListener(this, 0));
        mEngineUtil.variableManager.addListener(rawScreenHeight, new EntranceVariableListener(this, 1));
    }

    /**
     * Reports shown, not the view's visibility.
     */
    @Override
    public boolean isAvailable() {
        return shown;
    }

    /**
     * Clearing mParentLayout stops scheduleJump from posting and makes a resetAfterShrink that is
     * already posted skip its shrink and onMoveHook.
     */
    @Override
    public void release() {
        mParentLayout = null;
        animate().cancel();
        animPlaying = false;
        releaseImageLoader();
    }

    /**
     * Pauses any animated icon and settles the button through resetState.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (imageLoader != null) {
            imageLoader.pause();
        }
        resetState();
    }

    /**
     * Returning false while the button is not clickable, invisible or disabled lets the touch
     * reach the views below. On down the parent is asked not to intercept, so a scrolling parent
     * does not take over the drag; the request is lifted on up and cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!clickable || getVisibility() != VISIBLE || !shown) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Reapplies the default icon, resumes an animated icon when the button is visible, and resets
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (defaultIcon) {
            setDefaultIcon();
        }
        if (getVisibility() == VISIBLE && imageLoader != null) {
            imageLoader.startPlay(false);
        }
        resetState();
    }

    /**
     * Scales and fades the button to 0 while refusing touches. When the animation ends, the button
     * becomes GONE, which hides the circle too, and onPause runs; a cancelled hide makes the
     * button clickable again.
     */
    @Override
    public void startHideAnim() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        mEngineUtil.log(TAG, "startHideAnim");
        textView.setVisibility(GONE);
        textAnimating = false;
        animate().cancel();
        animPlaying = true;
        clickable = false;
        animate()
                .setDuration(ANIM_DURATION)
                .scaleX(0).scaleY(0).alpha(0)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mEngineUtil.log(TAG, "startHideAnim onAnimationEnd");
                        setVisibility(GONE);
                        animate().setListener(null);
                        animPlaying = false;
                        clickable = false;
                        onPause();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        clickable = true;
                    }
                })
                .start();
    }

    public String getText() {
        return text;
    }

    /**
     * Does nothing while the button is disabled. Otherwise it makes the button and the circle
     * visible, restarts an animated icon and grows the button to 1, accepting touches only once
     * the animation ends or is cancelled.
     */
    @Override
    public void startShowAnim() {
        if (!shown) {
            return;
        }

        mEngineUtil.log(TAG, "startShowAnim");
        textView.setVisibility(GONE);
        textAnimating = false;
        animate().cancel();
        setVisibility(VISIBLE);
        if (imageLoader != null) {
            imageLoader.startPlay(false);
        }
        animPlaying = true;
        clickable = false;
        animate()
                .scaleX(1).scaleY(1).alpha(1)
                .setDuration(ANIM_DURATION)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mEngineUtil.log(TAG, "startShowAnim onAnimationEnd");
                        animPlaying = false;
                        clickable = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        clickable = true;
                    }
                }).start();
    }

    /**
     * Events other than down are consumed but ignored unless a gesture began with a down here;
     * always returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN && !touching) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel(event);
                break;
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        return true;
    }

    /**
     * shown is cleared first, so isAvailable turns false and startShowAnim refuses until
     * showAndEnable or setIsVisible(true) runs.
     */
    public void hideAndDisable() {
        shown = false;
        startHideAnim();
    }

    /**
     * Padding moves the icon center, so both circle offsets are recomputed.
     */
    @Override
    public void setButtonPadding(int buttonPadding) {
        super.setButtonPadding(buttonPadding);
        updateTranslationX();
        updateTranslationY();
    }

    @Override
    public void setButtonX(float buttonX) {
        super.setButtonX(buttonX);
        updateTranslationX();
    }

    @Override
    public void setButtonY(float buttonY) {
        super.setButtonY(buttonY);
        updateTranslationY();
    }

    public void setCircleBgColor(int color) {
        circleView.setBgColor(color);
    }

    public void setClickAction(String action) {
        clickAction = action;
    }

    public void setClip(boolean clip) {
        iconView.setClip(clip);
        iconView.postInvalidate();
    }

    /**
     * Also moves the circle, because its vertical offset uses half the icon height.
     */
    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        lp.height = iconHeight;
        iconView.setLayoutParams(lp);
        updateTranslationY();
    }

    /**
     * Stored so that setImage can reapply it to bitmap icons.
     */
    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }

    public void setIconTintColor(int iconTintColor) {
        iconView.setImageTintList(ColorStateList.valueOf(iconTintColor));
    }

    /**
     * Also moves the circle, because its horizontal offset uses half the icon width.
     */
    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        lp.width = iconWidth;
        iconView.setLayoutParams(lp);
        updateTranslationX();
    }

    /**
     * ".webp" paths are loaded through AnimatedImageLoader relative to mEngineUtil.resourceDir. Other
     * paths use mEngineUtil.loadBitmap. An empty path, a failed load or a null bitmap falls back to the
     * default icon.
     */
    public void setImage(String currentImagePath) {
        if (!TextUtils.isEmpty(currentImagePath)) {
            if (currentImagePath.endsWith(".webp")) {
                try {
                    // Set before loading, so onResume does not put the default drawable over the
                    // animated image.
                    defaultIcon = false;
                    String path = mEngineUtil.resourceDir + currentImagePath;
                    // One loader is reused across .webp images.
                    if (imageLoader == null) {
                        imageLoader = new WebpManager(mEngineUtil);
                    }
                    imageLoader.load(path, iconView, new CircleButtonLoadListener(this));
                } catch (Exception e) {
                    StatisticsUtils.sendJavaExceptionEvent(mEngineUtil.getTracker(),
                            "load webp failed!", e, null);
                    ErrorLog.logError(e, TextBuilder.start("setImage load webp failed! src=", currentImagePath, " e="),
                            "Engine", TAG);
                    resetIconView();
                }
                return;
            }
            // A still image replaces any animated one, so the loader is freed first.
            releaseImageLoader();

            WidgetBitmap bitmap = mEngineUtil.loadBitmap(currentImagePath, iconView, 3);

            if (bitmap != null) {
                Bitmap b = bitmap.getBitmap();
                if (b != null) {
                    defaultIcon = false;

                    // Applies the iconPadding field, which can differ from the resource padding
                    // used for the default icon.
                    setIconPadding(iconPadding);

                    iconView.setImageBitmap(b);
                    return;
                }
            }
        }

        resetIconView();
    }

    /**
     * Unlike the show and hide animations, this switches visibility at once. Showing resets state
     * and runs onResume only if the engine is resumed; hiding hides the circle and the label and
     * pauses the button.
     */
    public void setIsVisible(boolean visible) {
        shown = visible;
        if (visible) {
            setVisibility(VISIBLE);
            resetState();
            if (mEngineUtil.isResume()) {
                onResume();
            }
        } else {
            circleView.setVisibility(GONE);
            textView.setVisibility(GONE);
            textAnimating = false;
            setVisibility(GONE);
            onPause();
        }
    }

    public void setJumpAnim(String jumpAction) {
        this.jumpAction = jumpAction;
    }

    public void setJumpDelayTime(long jumpDelayTime) {
        this.jumpDelayTime = jumpDelayTime;
    }

    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * CircleView is not a child of this button, so it is given the same visibility here.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        circleView.setVisibility(visibility);
    }

    public void showAndEnable() {
        if (!shown) {
            shown = true;
        }
        startShowAnim();
    }

    /**
     * Sets the default label from resources and the default link, with free unlock off.
     */
    protected final void initDefaults() {
        setFreeUnlock(false);
        String defText = mEngineUtil.context.getResources().getString(R.string.entrance_button_default_info_text);
        setText(defText);
        setUri("oaps://theme/home");
    }

    /**
     * Reads the label's visibility, which animateText changes when a transition starts, so a label
     * that is still fading out already counts as hidden.
     */
    public boolean isTextShowing() {
        return textView.getVisibility() == View.VISIBLE;
    }

    protected void onButtonClick() {
        mEngineUtil.log(TAG, "onButtonClick");
        if ("showCircle".equals(clickAction)) {
            // Other entrance buttons are hidden before the click animation plays.
            mEngineUtil.entranceManager.hideOthers(this);
            playClickAnimation();
        } else if ("showText".equals(clickAction)) {
            showText();
        }
    }

    /**
     * Ends a drag. When jumping and jumpAction is not "shrink", the circle grows to cover the
     * container and fades out while the button fades to 0, both over jumpDelayTime. Otherwise
     * finishMove shrinks the circle, fading it only when not jumping. Any jump then posts
     * resetAfterShrink.
     */
    protected void endMove() {
        moving = false;
        boolean jump = jumping && !"shrink".equals(jumpAction);
        mEngineUtil.log(TAG, "onEndMove mIsJump=" + jumping + " jumpAction=" + jumpAction + " showExpandAnim=" + jump);
        if (jump) {
            // The expand animation starts from an alpha of no less than 0.8.
            if (circleView.getAlpha() < 0.8f) {
                circleView.setAlpha(0.8f);
            }
            final CircleView circleView = this.circleView;
            // This scale makes the circle, which is as wide as the container, twice the container
            // height across; for a 1080 by 2400 container it is 2400 * 2 / 1080, about 4.44.
            float scale = mContainerHeight * 2 / mContainerWidth;
            long duration = jumpDelayTime;
            circleView.animate().scaleX(scale).scaleY(scale).alpha(0f)
                    .setDuration(duration)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new CircleViewFadeListener(circleView)).start();

            animate().cancel();
            animPlaying = true;
            animate().alpha(0)
                    .setDuration(jumpDelayTime)
                    .setListener(new CircleButtonAnimationListener(this)).start();
        } else {
            finishMove(!jumping);
        }
        if (jumping) {
            scheduleJump();
        }
    }

    /**
     * Empty hook that resetAfterShrink calls while the button is still attached.
     */
    protected void onMoveHook() {
    }
}
