/*
 * A ViewGroup that hosts a theme's elements and connects Android touch, layout and drawing to a
 * ThemeEngine. Sizes and touch positions are divided by the engine scale and written into engine
 * variables. Touch events are then forwarded to the engine's ClickableManager. The gesture
 * detectors are created in a task posted to the engine handler, so they exist only after the
 * constructor returns. A blur overlay in the view's overlay layer shows a screenshot bitmap, and
 * it fades in on a spring when the sys_launcher_state variable becomes "1". An optional
 * HorizontalSwipeRefreshView child sees each touch in onTouchEvent before the dispatcher does.
 */
package com.belnevio.engine.lk_view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import ralneRia.animation.BlurAlphaEndListener;
import ralneRia.animation.BlurAlphaUpdateListener;
import ralneRia.clock.ClickableManager;
import ralneRia.clock.ThemeEngine;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import ralneRia.element.EngineHost;
import ralneRia.element.TouchTarget;
import ralneRia.host.WidgetBitmap;
import ralneRia.provider.Variable;
import ralneRia.provider.VariableChangeListener;
import ralneRia.provider.VariableManager;
import ralneRia.util.TextBuilder;
import ralneRia.widget.ScaleTouchListener;

public class EngineView extends ViewGroup {

    /**
     * The last event that got past the empty-clickable check in onTouchEvent; the reference is
     * stored as is.
     */
    public MotionEvent lastTouchEvent;
    ThemeEngine engineUtil;

    /**
     * Uses a bounce interpolator; computeScroll copies its current position into this view's
     * translation.
     */
    private Scroller scroller;
    /**
     * Null until the task posted by the constructor runs initGestureDetectors, so
     * dispatchGestureEvent checks it before use.
     */
    private GestureDetector gestureDetector;
    /**
     * Pixel distance from the down point that a move must exceed before the moved flag is set.
     */
    private final int touchSlop;
    private final ClickableManager touchDispatcher;
    /**
     * Id of the pointer at index 0 on ACTION_DOWN; dispatchTouchEvent forwards events only while
     * this pointer is still at index 0.
     */
    private int pointerId;
    private HorizontalSwipeRefreshView refreshView = null;

    /**
     * Raw pixel coordinates of the last ACTION_DOWN, not divided by the scale, used only for the
     * slop comparison.
     */
    private float downX = 0, downY = 0;
    private boolean moved = false;
    /**
     * When true, dispatchTouchEvent skips pointer tracking, markPressed and filtering entirely.
     */
    private boolean previewEditMode = false;
    /**
     * Applied to the canvas in draw; null leaves drawing unclipped.
     */
    private Rect clipRect;
    /**
     * ImageView added to the overlay by addBlurOverlay, outside the child list, so onLayout never
     * positions it; clearBlurOverlay resets it to null.
     */
    private View blurView;
    /**
     * Filled by captureScreenshot or loaded from the sys_launcher_blur_image variable, and used as
     * the blur overlay's background.
     */
    private Bitmap screenshotBitmap;
    /**
     * The spring that is currently running, kept so that animateBlur can cancel it before starting
     * another.
     */
    private SpringAnimation blurAnimation;

    public EngineView(ThemeEngine engineUtil) {
        super(engineUtil.context);
        this.engineUtil = engineUtil;
        this.touchDispatcher = engineUtil.clickableManager;
        BounceInterpolator bounceInterpolator = new BounceInterpolator();
        this.scroller = new Scroller(engineUtil.context, bounceInterpolator);
        // Creating the detectors is deferred by posting to the engine handler, so they are built
        // on that handler's thread after construction.
        engineUtil.handler.post(new Runnable() {
            @Override
            public void run() {
                initGestureDetectors(EngineView.this);
            }
        });
        this.touchSlop = ViewConfiguration.get(engineUtil.context).getScaledTouchSlop();
    }

    /**
     * On every scale step it calls dispatchTouchUp(null) on the clickable manager and reports the
     * step as handled.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            engineUtil.clickableManager.dispatchTouchUp(null);
            return true;
        }
    }

    /**
     * Passes the event to the gesture detector, if it has been created, and then to the scale
     * detector; it returns true in every case.
     */
    public static boolean dispatchGestureEvent(EngineView engineView, ScaleGestureDetector scaleGestureDetector, View v, MotionEvent event) {
        GestureDetector detector = engineView.gestureDetector;
        if (detector != null) {
            detector.onTouchEvent(event);
        }
        scaleGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The scale detector is wrapped in a ScaleTouchListener and registered with the touch
     * dispatcher, so scaling joins the dispatcher's listener chain instead of this view's own
     * touch path.
     */
    static void initGestureDetectors(EngineView engineView) {
        Objects.requireNonNull(engineView);
        engineView.gestureDetector = new GestureDetector(engineView.getContext(), new EngineGestureListener(engineView));
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(engineView.getContext(), engineView.new ScaleListener());
        engineView.touchDispatcher.addTouchListener(new ScaleTouchListener(engineView, scaleGestureDetector));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setTranslationY((float) scroller.getCurrY());
            setTranslationX((float) scroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (previewEditMode) {
            return super.dispatchTouchEvent(motionEvent);
        }
        // markPressed runs on ACTION_UP before the pointer filter below, so it sees every up
        // event, including those that are later dropped.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            pointerId = motionEvent.getPointerId(0);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            touchDispatcher.markPressed(motionEvent);
        }
        // Only the pointer that started the gesture is dispatched; its pointer-up ends the gesture.
        if (motionEvent.findPointerIndex(pointerId) != 0) {
            return true;
        }
        // getAction() includes the pointer-index bits, so this equality holds only when the
        // pointer lifting is at index 0, which the check above guarantees is the tracked one;
        // children then receive an ordinary up.
        if (motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP) {
            motionEvent.setAction(MotionEvent.ACTION_UP);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping before super.draw limits the background and every child, and it also limits
        // captureScreenshot, which calls draw.
        if (clipRect != null) {
            canvas.clipRect(clipRect);
        }
        super.draw(canvas);
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public ArrayList<TouchTarget> getCurClickable() {
        return this.touchDispatcher.getActiveList();
    }

    public Bitmap getScreenshotBitmap() {
        return screenshotBitmap;
    }

    /**
     * ElementView and TextView hosts become direct children. A GroupElement is flattened
     * recursively, so its leaves are added directly to this view. Any other host type is ignored.
     */
    public void addElement(EngineHost host) {
        if ((host instanceof ElementView) || (host instanceof TextView)) {
            addViewOnUiThread((View) host);
        } else if (host instanceof GroupElement) {
            for (EngineHost addElement : ((GroupElement) host).getChild()) {
                addElement(addElement);
            }
        }
    }

    public void addTouchListener(View.OnTouchListener touchListener) {
        this.touchDispatcher.addTouchListener(touchListener);
    }

    /**
     * Unlike addViewOnUiThread, this adds the view at once on the caller's thread.
     */
    public void setRefreshView(HorizontalSwipeRefreshView host) {
        refreshView = host;
        addView(host);
    }

    /**
     * Off the engine's main thread, the add is posted to the handler, so the view appears only
     * after the caller returns.
     */
    public void addViewOnUiThread(final View v) {
        if (Thread.currentThread() == this.engineUtil.mainThread) {
            addView(v);
            return;
        }
        Runnable addTask = new Runnable() {
            @Override
            public void run() {
                addView(v);
            }
        };
        this.engineUtil.handler.post(addTask);
    }

    /**
     * An index of -1 means the refresh view has been removed elsewhere, so the reference is
     * dropped and hasRefreshView turns false. Otherwise the view is moved to the last index so
     * that it draws above every other child.
     */
    public void adjustRefreshViewZOrder() {
        if (refreshView != null) {
            int index = indexOfChild(refreshView);
            if (index == -1) {
                refreshView = null;
            } else if (index != getChildCount() - 1) {
                bringChildToFront(refreshView);
            }
        }
    }

    /**
     * 当前页面是否包含下拉刷新View。
     */
    public boolean hasRefreshView() {
        return refreshView != null;
    }

    /**
     * Returns without touching the overlay when blurView is null. Any running spring is
     * cancelled first so two animations never both write alpha. Hiding clears the background at
     * once, with no fade.
     */
    static void animateBlur(EngineView engineView, boolean show) {
        if (engineView.blurAnimation != null) {
            engineView.blurAnimation.cancel();
            engineView.blurAnimation = null;
        }
        if (engineView.blurView == null) {
            return;
        }
        if (show) {
            if (engineView.screenshotBitmap != null) {
                engineView.blurView.setBackground(new BitmapDrawable(engineView.getResources(), engineView.screenshotBitmap));
            }
            // The holder starts at 1, but setStartValue(0) overrides that, so the spring runs from
            // 0 toward its final position of 100.
            FloatValueHolder valueHolder = new FloatValueHolder(1.0f);
            SpringAnimation springAnimation = new SpringAnimation(valueHolder).setSpring(new SpringForce(100.0f));
            SpringForce spring = springAnimation.getSpring();
            // A damping ratio below 1 lets the value swing slightly past 100 before it settles.
            spring.setDampingRatio(0.95f);
            spring.setStiffness(109.66f);
            springAnimation.setStartValue(0.0f);
            springAnimation.addUpdateListener(new BlurAlphaUpdateListener(engineView));
            springAnimation.addEndListener(new BlurAlphaEndListener(engineView));
            springAnimation.start();
            engineView.blurAnimation = springAnimation;
            return;
        }
        engineView.blurView.setBackground(null);
    }

    /**
     * Divides the spring value by 100, so the range 0–100 maps to an alpha of 0–1; for example, a
     * value of 50 gives an alpha of 0.5.
     */
    public static void applyBlurAlpha(EngineView engineView, DynamicAnimation animation, float value, float velocity) {
        if (engineView.blurView != null) {
            engineView.blurView.setAlpha(value / 100.0f);
        }
    }

    /**
     * Ignores the canceled flag and the final value and always restores full opacity.
     */
    public static void resetBlurAlpha(EngineView engineView, DynamicAnimation animation, boolean canceled, float value, float velocity) {
        if (engineView.blurView != null) {
            engineView.blurView.setAlpha(1.0F);
        }
    }

    /**
     * Only the first call, while blurView is null, builds the overlay. It is sized exactly to the
     * engine's screen dimensions, laid out at the origin, and given a blur render effect. That
     * call also loads the screenshot from the path in sys_launcher_blur_image. Every call, the
     * first included, applies the current state and registers a new listener on
     * sys_launcher_state.
     */
    public void addBlurOverlay() {
        if (blurView == null) {
            int screenHeight = engineUtil.screenHeight;
            int screenWidth = engineUtil.screenWidth;
            // A failure here is only logged, and the method goes on to load the bitmap and
            // register the listener.
            try {
                if (blurView == null) {
                    blurView = new ImageView(getContext());
                }
                blurView.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY));
                blurView.layout(0, 0, screenWidth, screenHeight);
                getOverlay().add(blurView);
                blurView.setRenderEffect(RenderEffect.createBlurEffect(80.0f, 80.0f, Shader.TileMode.CLAMP));
            } catch (Exception e) {
                engineUtil.logError("EngineView", TextBuilder.start("addBlurOverlay e:").append(e.getMessage()).toString());
            }
            blurView = blurView;
            Variable blurImageVariable = engineUtil.variableManager.getOrCreate("sys_launcher_blur_image");
            String value = blurImageVariable.getValue();
            WidgetBitmap widgetBitmap = engineUtil.loadBitmap(value, this, 3);
            // A null result from loadBitmap leaves any earlier screenshotBitmap in place.
            if (widgetBitmap != null) {
                screenshotBitmap = widgetBitmap.getBitmap();
            }
        }
        Variable stateVariable = engineUtil.variableManager.getOrCreate("sys_launcher_state");
        // When the state is already "1", the background is set at once with no fade.
        if ("1".equals(stateVariable.getValue()) && screenshotBitmap != null) {
            blurView.setBackground(new BitmapDrawable(getResources(), screenshotBitmap));
        }
        stateVariable.addListener(new VariableChangeListener() {
            @Override
            public void onVariableChange(String varName, String newValue) {
                // A bitmap that failed to load before is retried on each state change, before
                // animateBlur decides whether to show or hide.
                if (screenshotBitmap == null) {
                    Variable blurImageVariable = engineUtil.variableManager.getOrCreate("sys_launcher_blur_image");
                    WidgetBitmap widgetBitmap = engineUtil.loadBitmap(blurImageVariable.getValue(), EngineView.this, 3);
                    if (widgetBitmap != null) {
                        screenshotBitmap = widgetBitmap.getBitmap();
                    }
                }
                EngineView.animateBlur(EngineView.this, "1".equals(newValue));
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        engineUtil.refreshConfiguration();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            engineUtil.setSystemValue("touch_x", "" + x / engineUtil.scale);
            engineUtil.setSystemValue("touch_y", "" + y / engineUtil.scale);
            // The touch-begin values are only tracked when the theme declares one of them.
            boolean tracksTouchBegin = (engineUtil.variableManager.findVariable("touch_begin_x") == null && engineUtil.variableManager.findVariable("touch_begin_y") == null && engineUtil.variableManager.findVariable("touch_begin_time") == null) ? false : true;
            if (tracksTouchBegin) {
                engineUtil.setSystemValue("touch_begin_x", "" + x / engineUtil.scale);
                engineUtil.setSystemValue("touch_begin_y", "" + y / engineUtil.scale);
                engineUtil.setSystemValue("touch_begin_time", TextBuilder.start("").append(System.currentTimeMillis()).toString());
            }
        }
        touchDispatcher.onDown(motionEvent, engineUtil.scale);
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            childAt.layout(0, 0, childAt.getMeasuredWidth(), childAt.getMeasuredHeight());
        }
        if (engineUtil.isLayoutSuspended()) {
            return;
        }
        engineUtil.viewWidth = right - left;
        engineUtil.viewHeight = bottom - top;
        // Published in scaled units; for example, a view 1080 px wide at a scale of 2 gives
        // view_width "540.0".
        float scaledWidth = engineUtil.viewWidth / engineUtil.scale;
        float scaledHeight = engineUtil.viewHeight / engineUtil.scale;
        engineUtil.logDebug("EngineView", "onLayout viewWidth=" + scaledWidth + " viewHeight=" + scaledHeight);
        engineUtil.variableManager.setValue("view_width", "" + scaledWidth);
        engineUtil.variableManager.setValue("view_height", "" + scaledHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        VariableManager variableManager = engineUtil.variableManager;
        float screenWidth = getMeasuredWidth() / engineUtil.scale;
        float screenHeight = getMeasuredHeight() / engineUtil.scale;

        engineUtil.logDebug("EngineView", TextBuilder.start("onMeasure width=").append(getMeasuredWidth()).append(" height=").append(getMeasuredHeight()).append(" screenWidth=").append(screenWidth).append(" screenHeight=").append(screenHeight).append(" scale=").append(engineUtil.scale).toString());
        variableManager.setValue("screen_width", "" + screenWidth);
        variableManager.setValue("screen_height", "" + screenHeight);
        engineUtil.updateScreenSize(getMeasuredWidth(), getMeasuredHeight());
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Returning false when nothing is clickable means that, on ACTION_DOWN, Android sends this
        // view no more events of that gesture.
        if (touchDispatcher.getActiveList().isEmpty() && engineUtil.clickableManager.getActiveList().isEmpty()) {
            return false;
        }
        if (refreshView != null) {
            refreshView.handleTouch(motionEvent);
        }
        lastTouchEvent = motionEvent;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Sets moved once the pointer moves more than touchSlop pixels from the down point
                // on either axis; the flag is reset only on the next ACTION_DOWN.
                if ((!moved && Math.abs(x - downX) > ((float) touchSlop)) || Math.abs(y - downY) > ((float) touchSlop)) {
                    moved = true;
                }
                engineUtil.setSystemValue("touch_x", TextBuilder.start("").append(x / engineUtil.scale).toString());
                engineUtil.setSystemValue("touch_y", TextBuilder.start("").append(y / engineUtil.scale).toString());
                // Pressure is published only when the engine has pressure enabled, and this holds
                // for every action below.
                if (engineUtil.pressureEnabled) {
                    engineUtil.setSystemValue("touch_pressure", TextBuilder.start("").append(motionEvent.getPressure()).toString());
                }
                break;
            case MotionEvent.ACTION_UP: {
                float touchX = x / engineUtil.scale;
                float touchY = y / engineUtil.scale;
                engineUtil.setSystemValue("touch_x", "" + touchX);
                engineUtil.setSystemValue("touch_y", "" + touchY);
                if (engineUtil.pressureEnabled) {
                    engineUtil.setSystemValue("touch_pressure", TextBuilder.start("").append(motionEvent.getPressure()).toString());
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Resets the movement tracking and stores the down point in raw pixels for the
                // slop test on later moves.
                moved = false;
                downX = x;
                downY = y;
                float touchX = x / engineUtil.scale;
                float touchY = y / engineUtil.scale;
                engineUtil.setSystemValue("touch_x", "" + touchX);
                engineUtil.setSystemValue("touch_y", "" + touchY);
                if (engineUtil.pressureEnabled) {
                    engineUtil.setSystemValue("touch_pressure", TextBuilder.start("").append(motionEvent.getPressure()).toString());
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                engineUtil.setSystemValue("touch_x", TextBuilder.start("").append(x / engineUtil.scale).toString());
                engineUtil.setSystemValue("touch_y", TextBuilder.start("").append(y / engineUtil.scale).toString());
                if (engineUtil.pressureEnabled) {
                    engineUtil.setSystemValue("touch_pressure", TextBuilder.start("").append(motionEvent.getPressure()).toString());
                }
                break;
        }
        // Variables are updated before dispatch, so click handlers read this event's coordinates.
        touchDispatcher.handleTouchEvent(motionEvent);
        return true;
    }

    /**
     * Turns blur on for the whole view when the variable is "1" and off otherwise. The listener
     * reads the variable again instead of using newValue.
     */
    public void bindBlurVariable(String name) {
        final Variable variable = engineUtil.variableManager.getOrCreate(name);
        if ("1".equals(variable.getValue())) {
            setRenderEffect(RenderEffect.createBlurEffect(80, 80, Shader.TileMode.CLAMP));
        } else {
            setRenderEffect(null);
        }
        variable.addListener(new VariableChangeListener() {
            @Override
            public void onVariableChange(String varName, String newValue) {
                if ("1".equals(variable.getValue())) {
                    setRenderEffect(RenderEffect.createBlurEffect(80.0f, 80.0f, Shader.TileMode.CLAMP));
                } else {
                    setRenderEffect(null);
                }
            }
        });
    }

    /**
     * Clears the whole overlay, including anything else that was added to it. screenshotBitmap is
     * kept, so a later addBlurOverlay builds a new overlay that can reuse it.
     */
    public void clearBlurOverlay() {
        if (blurView != null) {
            engineUtil.logDebug("EngineView", "onDestroy getOverlay().clear");
            getOverlay().clear();
            blurView = null;
        }
    }

    /**
     * Works like addViewOnUiThread: off the main thread, the removal is posted and takes place
     * later.
     */
    public void removeViewOnUiThread(final View view) {
        if (Thread.currentThread() == engineUtil.mainThread) {
            removeView(view);
        } else {
            engineUtil.handler.post(new Runnable() {
                @Override
                public void run() {
                    removeView(view);
                }
            });
        }
    }

    public void setClipRect(Rect rect) {
        // Invalidating makes the new clip, or its removal when rect is null, take effect on the
        // next draw.
        clipRect = rect;
        invalidate();
    }

    public void setPreviewEditMode(boolean editMode) {
        previewEditMode = editMode;
    }

    public void setRefreshViewVibratorEnabled(boolean enabled) {
        if (refreshView != null) {
            refreshView.setVibratorEnabled(enabled);
        }
    }

    /**
     * 设置下拉刷新View是否可见。
     */
    public void setRefreshViewVisibility(boolean visible) {
        if (refreshView != null) {
            if (visible) {
                refreshView.setVisibility(VISIBLE);
            } else {
                refreshView.setVisibility(GONE);
            }
        }
    }

    /**
     * Because the PreviewInputElementView test comes first, such views are treated as leaves even
     * if they are groups, and their children are not visited.
     */
    private void setChildrenIgnoreDraw(ViewGroup group, boolean ignore) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PreviewInputElementView) {
                ((PreviewInputElementView) child).setIgnoreDraw(ignore);
            } else if (child instanceof ViewGroup) {
                setChildrenIgnoreDraw((ViewGroup) child, ignore);
            }
        }
    }

    /**
     * Draws this view into an ARGB_8888 bitmap of the engine's screen size, filled with white
     * first when there is no background. Preview input views are told to skip drawing for the
     * capture and are then restored. When either dimension is 0 or less, or drawing throws, the
     * previous screenshot is kept.
     */
    public void captureScreenshot() {
        int screenHeight = engineUtil.screenHeight;
        int screenWidth = engineUtil.screenWidth;
        Bitmap bitmap = null;
        if (!(screenHeight <= 0 || screenWidth <= 0)) {
            long currentTimeMillis = System.currentTimeMillis();
            try {
                Bitmap canvasBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(canvasBitmap);
                if (getBackground() == null) {
                    canvas.drawColor(-1);
                }
                setChildrenIgnoreDraw(this, true);
                draw(canvas);
                setChildrenIgnoreDraw(this, false);
                engineUtil.logDebug("EngineView", "EngineView to Bitmap use time:" + (System.currentTimeMillis() - currentTimeMillis));
                bitmap = canvasBitmap;
            } catch (Exception e) {
                engineUtil.logError("EngineView", TextBuilder.start("EngineView to Bitmap width:", screenWidth, " height:", screenHeight, " e:").append(e.getMessage()).toString());
            }
        }
        if (bitmap != null) {
            screenshotBitmap = bitmap;
        }
    }
}
