/*
 * Runs a lock-screen slider from its XML element to the end of a drag. parseElement reads the
 * handle's start box, its layouts and the EndPoint targets, then parks the handle at the start in
 * state 0. Touch events then flow through onTouchDown, onTouchMove and onTouchUp. DragController
 * moves the handle and shifts its layouts, findTarget checks which target the handle's centre is
 * over, and Target switches its own look and runs its triggers. Every drag ends with a slide back
 * to the start, and MoveListener then returns the slider and its target to rest.
 */
package ralneRia.layout;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.element.EngineHost;
import ralneRia.element.TouchTarget;
import ralneRia.element.TriggerListener;
import ralneRia.expression.ExpressionValue;
import ralneRia.trigger.TriggerAction;

/**
 * A slider (the Slider tag): a handle that rests at StartPoint (x, y, w, h) and is dragged onto
 * one of its EndPoint targets (x, y, w, h). StartPoint holds the handle's layouts (Normal,
 * Pressed), which follow the finger; an EndPoint holds its layouts (Normal, Reached), its Trigger
 * children and an optional Intent (action, package, class). Releasing the handle on a target runs
 * that target's triggers; the handle then slides back to its start. "touchable" turns touch off
 * when it is exactly 0.
 *
 * States: 0 resting, 1 dragged, 2 on a target (reached), 4 done (the target has fired). The state
 * is published to the variable "name.state".
 */
public class TouchBase implements TouchTarget, TriggerListener {
    protected final ThemeEngine engine;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected String name;
    protected ExpressionValue touchEnabled;
    protected ExpressionValue originX;
    protected ExpressionValue originY;
    protected ExpressionValue width;
    protected ExpressionValue height;
    /**
     * One of 0, 1, 2 or 4 as set by setState; onTouchMove and isTouched only treat 1 and 2 as an
     * active drag.
     */
    protected int state;
    /**
     * The last target reached during this drag; it stays set after the handle leaves it and is
     * cleared only by MoveListener when the slide back ends.
     */
    protected Target target;
    protected final ArrayList<Target> targets = new ArrayList<>();
    protected final DragController dragController = new DragController();
    protected final MoveListener moveListener = new MoveListener();
    protected LayoutParser normalState;
    protected LayoutParser pressedState;
    /**
     * Set only by the trigger callbacks; isDisable combines it with the "touchable" expression.
     */
    protected boolean disabled;

    public TouchBase(ThemeEngine engine) {
        this.engine = engine;
    }

    public String getName() {
        return name;
    }

    /**
     * Any failure while parsing, including runtime errors, is sent to the tracker under the
     * element's end tag, and the slider counts as not parsed.
     */
    public boolean parseElementSafely(XmlPullParser parser, String endTag) {
        try {
            return parseElement(parser, endTag);
        } catch (Throwable t) {
            StatisticsUtils.sendParseFailedEvent(engine.getTracker(), endTag, t);
            return false;
        }
    }

    protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable {
        name = parser.getAttributeValue(null, "name");
        // The default 1 keeps touch on when the attribute is absent.
        touchEnabled = new ExpressionValue(engine, null, parser.getAttributeValue(null, "touchable"), 1f, null, false);
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                if ("StartPoint".equalsIgnoreCase(parser.getName())) {
                    // All four start values are created together here, so a non-null originX also
                    // means width and height exist, which isTouched relies on.
                    originX = new ExpressionValue(engine, null, parser.getAttributeValue(null, "x"), 0f, null, true);
                    originY = new ExpressionValue(engine, null, parser.getAttributeValue(null, "y"), 0f, null, true);
                    width = new ExpressionValue(engine, null, parser.getAttributeValue(null, "w"), 0f, null, true);
                    height = new ExpressionValue(engine, null, parser.getAttributeValue(null, "h"), 0f, null, true);
                    parseStartPoint(parser);
                } else if ("EndPoint".equalsIgnoreCase(parser.getName())) {
                    Target endPoint = new Target();
                    if (endPoint.parse(parser)) {
                        targets.add(endPoint);
                    }
                }
            } else if (type == XmlPullParser.END_TAG && endTag.equalsIgnoreCase(parser.getName())) {
                // A slider with no StartPoint or with no valid target is rejected; a target with
                // zero width or height was already dropped by Target.parse.
                if (originX == null || targets.isEmpty()) {
                    return false;
                }
                // The negative x takes the instant path of moveTo, which places the handle on the
                // start point with no animation and no listener call.
                dragController.moveTo(-1f, 0f, this, null);
                setState(0);
                return true;
            }
        }
        // The document ended before the end tag, so the element is incomplete.
        return false;
    }

    private void parseStartPoint(XmlPullParser parser) throws Throwable {
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                if ("Normal".equalsIgnoreCase(parser.getName())) {
                    // Each layout is read up to its own end tag; a layout that fails to parse
                    // leaves the field null, and show skips null layouts.
                    normalState = parseLayout(parser, "Normal");
                } else if ("Pressed".equalsIgnoreCase(parser.getName())) {
                    pressedState = parseLayout(parser, "Pressed");
                }
            } else if (type == XmlPullParser.END_TAG && "StartPoint".equalsIgnoreCase(parser.getName())) {
                return;
            }
        }
    }

    private LayoutParser parseLayout(XmlPullParser parser, String tag) {
        LayoutParser layout = new LayoutParser(engine);
        return layout.parseUntilTag(parser, tag) ? layout : null;
    }

    private static void show(LayoutParser layout, boolean visible) {
        if (layout == null) {
            return;
        }
        if (visible) {
            layout.start();
            layout.updateVisibility(1);
        } else {
            layout.endAnimations(true);
            layout.updateVisibility(0);
        }
    }

    /**
     * The handle's look follows the state: pressed while dragged or on a target, normal otherwise
     * (the normal look stays when there is no pressed one).
     */
    protected void setState(int newState) {
        state = newState;
        // State 4 counts as not pressed, so a fired slider shows the normal look while it slides
        // back.
        boolean pressed = newState == 1 || newState == 2;
        show(pressedState, pressed);
        show(normalState, !pressed || pressedState == null);
        if (!TextUtils.isEmpty(name)) {
            // Publishes the state under the slider's name; an unnamed slider publishes nothing.
            engine.variableManager.setValue(name + ".state", String.valueOf(newState));
        }
    }

    /**
     * The target under the handle's centre, or null.
     */
    private Target findTarget() {
        // Tests the handle's centre rather than the finger. For example, a handle at (100, 200)
        // with w 80 and h 60 has its centre at (140, 230). The first target in parse order whose
        // bounds contain that point wins when targets overlap.
        float cx = dragController.getX() + (width != null ? width.getValue() / 2f : 0f);
        float cy = dragController.getY() + (height != null ? height.getValue() / 2f : 0f);
        for (Target t : targets) {
            if (t.bounds.contains(cx, cy)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public boolean isDisable() {
        return disabled || touchEnabled == null || touchEnabled.getValue() == 0f;
    }

    @Override
    public boolean isTouched(float x, float y) {
        if (isDisable() || originX == null) {
            return false;
        }
        // While a drag is active, every touch belongs to the slider wherever it lands, so a fast
        // finger cannot lose the handle.
        if (state == 1 || state == 2) {
            return true;
        }
        float left = dragController.getX();
        float top = dragController.getY();
        // Hit box of the handle where it is now, not where it started; its edges count as inside.
        return x >= left && x <= left + width.getValue() && y >= top && y <= top + height.getValue();
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleDown() {
    }

    @Override
    public void onTouchDown(float x, float y) {
        if (touchEnabled.getValue() == 0f) {
            return;
        }
        // Records the finger and the handle position first, so that every later move is measured
        // from this press.
        dragController.press(x, y);
        setState(1);
    }

    @Override
    public void onTouchMove(float x, float y) {
        if (state != 1 && state != 2) {
            return;
        }
        dragController.drag(x, y);
        Target reached = findTarget();
        if (reached != null) {
            // Moving straight from one target onto another returns the old one to its normal look
            // before the new one shows its reached look.
            if (target != reached && target != null) {
                target.setState(0);
            }
            target = reached;
            target.setState(2);
            setState(2);
        } else {
            // Only a target still in its reached state is reset; target itself stays set until the
            // slide back ends.
            if (target != null && target.state == 2) {
                target.setState(0);
            }
            setState(1);
        }
    }

    /**
     * On a target the target's triggers run; the handle then slides back to its start.
     */
    @Override
    public void onTouchUp(float x, float y) {
        if (touchEnabled.getValue() == 0f) {
            return;
        }
        // Releasing anywhere other than on a target fires nothing, but the handle slides back
        // either way.
        if (state == 2 && target != null) {
            target.setState(4);
            target.fire();
        }
        dragController.moveTo(originX.getValue(), originY.getValue(), this, moveListener);
    }

    @Override
    public void onTouchCancel(float x, float y) {
        // A cancelled gesture never fires; it resets the target and slides back, and MoveListener
        // sets the slider to 0 at the end.
        if (target != null) {
            target.setState(0);
        }
        dragController.moveTo(originX.getValue(), originY.getValue(), this, moveListener);
    }

    @Override
    public void onAnimationTrigge(String action) {
    }

    @Override
    public void onClickableTrigge(String action) {
        // Clickable triggers act just like visibility triggers here; both switch touch on or off
        // and never hide the slider.
        onVisibilityTrigge(action);
    }

    /**
     * "true" enables touch, "false" disables it, "toggle" flips it; other values change nothing.
     */
    @Override
    public void onVisibilityTrigge(String action) {
        if ("true".equals(action)) {
            disabled = false;
        } else if ("false".equals(action)) {
            disabled = true;
        } else if ("toggle".equals(action)) {
            disabled = !disabled;
        }
    }

    /**
     * A short buzz through the system vibrator, as touch feedback.
     */
    protected void vibrate(long millis) {
        android.os.Vibrator vibrator = engine.getContext() == null ? null
                : (android.os.Vibrator) engine.getContext().getSystemService(android.content.Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(android.os.VibrationEffect.createOneShot(millis, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /**
     * Moves the handle's layouts by its offset from the start point.
     */
    private void applyOffset(float dx, float dy) {
        // Both layouts get the same offset, so swapping between the normal and pressed looks
        // mid-drag keeps the handle in place.
        for (LayoutParser layout : new LayoutParser[] {normalState, pressedState}) {
            if (layout != null) {
                for (EngineHost view : layout.animatedViews) {
                    // The offset is relative to the start point, not an absolute position, so (0,
                    // 0) means the handle is at rest.
                    view.setMoveBy(dx, dy);
                }
            }
        }
    }

    /**
     * The handle position (its top-left, in the theme's scaled pixels) and where the finger went
     * down.
     */
    protected class DragController {
        private float x;
        private float y;
        private float startX;
        private float startY;
        private float downX;
        private float downY;
        private ValueAnimator animator;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        void press(float touchX, float touchY) {
            // Cancelling a slide that is still running also runs its end listener, so MoveListener
            // resets the slider before onTouchDown sets state 1. The new drag starts from wherever
            // the handle stopped.
            if (animator != null) {
                animator.cancel();
            }
            downX = touchX;
            downY = touchY;
            // Anchors the drag at the handle's current spot, which is not always the start point.
            startX = x;
            startY = y;
        }

        void drag(float touchX, float touchY) {
            set(startX + touchX - downX, startY + touchY - downY);
        }

        /**
         * Every position change goes through here, so the layouts never lag behind x and y.
         */
        private void set(float newX, float newY) {
            x = newX;
            y = newY;
            // Example: with originX 100, startX 100 and downX 130, a finger at 170 gives x 140,
            // and the layouts move by 40.
            applyOffset(x - originX.getValue(), y - originY.getValue());
        }

        /**
         * Slides the handle to (toX, toY) in 200 ms, then tells the listener. A negative toX puts
         * it back on the start point at once.
         */
        public void moveTo(float toX, float toY, TouchBase owner, MoveListener listener) {
            if (animator != null) {
                animator.cancel();
            }
            if (toX < 0) {
                set(owner.originX.getValue(), owner.originY.getValue());
                if (listener != null) {
                    listener.onMoveEnd();
                }
                return;
            }
            // The starting point is captured once, so the animation stays a straight line even
            // though x and y change on each frame.
            final float fromX = x;
            final float fromY = y;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                float p = (float) a.getAnimatedValue();
                set(fromX + (toX - fromX) * p, fromY + (toY - fromY) * p);
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator a) {
                    if (listener != null) {
                        listener.onMoveEnd();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Back at the start: the slider rests again and its target shows its normal look.
     */
    protected class MoveListener {
        public void onMoveEnd() {
            // A fired target keeps state 4 and so keeps its normal look; any other target returns
            // to 0.
            if (target != null && target.state != 4) {
                target.setState(0);
            }
            // Clearing the target here, and not on release, lets onTouchUp and onTouchCancel still
            // reach it during the slide back.
            target = null;
            setState(0);
        }
    }

    /**
     * An EndPoint: its bounds, its triggers, the intent to start on unlock, and its layouts.
     */
    protected class Target {
        public final RectF bounds = new RectF();
        /**
         * The first trigger that parsed successfully; fire runs every trigger in triggers, not
         * only this one.
         */
        public TriggerAction trigger;
        public Intent intent;
        private final ArrayList<TriggerAction> triggers = new ArrayList<>();
        private LayoutParser normalLayout;
        private LayoutParser reachedLayout;
        int state;

        boolean parse(XmlPullParser parser) throws Throwable {
            // Each bound is read once here, so the target's box is fixed when parsing ends.
            float x = new ExpressionValue(engine, null, parser.getAttributeValue(null, "x"), 0f, null, true).getValue();
            float y = new ExpressionValue(engine, null, parser.getAttributeValue(null, "y"), 0f, null, true).getValue();
            float w = new ExpressionValue(engine, null, parser.getAttributeValue(null, "w"), 0f, null, true).getValue();
            float h = new ExpressionValue(engine, null, parser.getAttributeValue(null, "h"), 0f, null, true).getValue();
            bounds.set(x, y, x + w, y + h);
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Trigger".equalsIgnoreCase(tag)) {
                        TriggerAction action = new TriggerAction(engine);
                        if (action.parseTrigger(parser, "Trigger")) {
                            triggers.add(action);
                            if (trigger == null) {
                                trigger = action;
                            }
                        }
                    } else if ("Intent".equalsIgnoreCase(tag)) {
                        // A null action attribute gives an intent with no action.
                        intent = new Intent(parser.getAttributeValue(null, "action"));
                        String pkg = parser.getAttributeValue(null, "package");
                        String cls = parser.getAttributeValue(null, "class");
                        // A class name is set only when both package and class are present; a
                        // package alone only limits the intent to that package.
                        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
                            intent.setClassName(pkg, cls);
                        } else if (!TextUtils.isEmpty(pkg)) {
                            intent.setPackage(pkg);
                        }
                        // Android requires this flag to start an activity from a context that is
                        // not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else if ("Normal".equalsIgnoreCase(tag)) {
                        normalLayout = parseLayout(parser, "Normal");
                    } else if ("Reached".equalsIgnoreCase(tag)) {
                        reachedLayout = parseLayout(parser, "Reached");
                    }
                } else if (type == XmlPullParser.END_TAG && "EndPoint".equalsIgnoreCase(parser.getName())) {
                    // Inside Target this calls Target.setState, not the slider's, so the target
                    // starts out showing its normal look.
                    setState(0);
                    // A target with zero or negative width or height is dropped, because its box
                    // could never contain the handle's centre.
                    return bounds.width() > 0 && bounds.height() > 0;
                }
            }
            return false;
        }

        /**
         * 2 shows the reached look; any other state the normal one.
         */
        public void setState(int newState) {
            state = newState;
            show(reachedLayout, newState == 2);
            show(normalLayout, newState != 2 || reachedLayout == null);
        }

        /**
         * Runs every trigger of the target, in parse order.
         */
        void fire() {
            for (TriggerAction action : triggers) {
                // Each trigger runs at once on the calling thread, before the handle starts
                // sliding back.
                action.trigger();
            }
        }
    }
}
