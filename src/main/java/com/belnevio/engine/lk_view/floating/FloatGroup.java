/*
 * Makes a group element draggable and, on release, animates it so its centre settles against the
 * float areas declared as child tags. Touch-down records the finger and the element origin and
 * posts a delayed "down" trigger; each move shifts x and y by the finger delta. Up or cancel runs
 * snapToArea: findArea works out a corrected position, the name.isAbsorb variable is published,
 * and a ValueAnimator drives PositionUpdater. The snapAnimator field is cancelled before a new
 * snap or a new drag starts, so at most one animation it holds moves the element.
 */
package com.belnevio.engine.lk_view.floating;

import android.animation.ValueAnimator;
import android.graphics.PointF;

import com.belnevio.engine.lk_command.Trigger;
import com.belnevio.engine.lk_view.GroupElement;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.TouchTarget;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.trigger.TriggerAction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class FloatGroup extends GroupElement implements TouchTarget, FloatArea.AreaListener {
    /**
     * Created lazily while parsing, so null means no valid Trigger child was parsed.
     */
    private List<TriggerAction> triggers;
    /**
     * Also created lazily; findArea treats null and empty alike and returns no area.
     */
    private List<FloatArea> floatAreas;
    private ValueAnimator snapAnimator;
    /**
     * Raw blockTouch expression; it stays null when the attribute is absent.
     */
    private String blockTouch;
    private float touchX, touchY;
    private float startX, startY;
    /**
     * Posted 100 ms after touch-down; click, up and cancel remove it, so "down" fires only for a
     * press held longer than that.
     */
    private final Runnable downRunnable = new Runnable() {
        @Override
        public void run() {
            dispatchTrigger("down");
        }
    };
    /**
     * Lets scheduleSnap defer a snap to the handler rather than running it inside the caller.
     */
    private final Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            snapToArea();
        }
    };

    public FloatGroup(ThemeEngine engineUtil) {
        super(engineUtil);
        // Inserted at index 0, ahead of elements that are already in the clickable list.
        mEngineUtil.clickableManager.clickableList.add(0, this);
    }

    private void snapToArea() {
        PointF position = new PointF(getX(), getY());
        // findArea moves position in place, so after this call position holds the target and
        // getX/getY still hold the current spot.
        FloatArea area = findArea(position, null);
        mEngineUtil.log("FloatGroup", "checkFloatArea centerX=" + (getX() + getWidth() / 2.0f) + " centerY=" + (getY() + getHeight() / 2.0f) + " isAbsorb=" + (area != null && area.getType() == 1));
        // Only a type-1 area sets isAbsorb to "1"; no area or a type-0 area sets "0".
        if (area != null && area.getType() == 1) {
            mEngineUtil.variableManager.setValue(name + ".isAbsorb", "1");
        } else {
            mEngineUtil.variableManager.setValue(name + ".isAbsorb", "0");
        }
        float startX = getX();
        float startY = getY();
        float offsetX = position.x - startX;
        float offsetY = position.y - startY;
        // With no offset it returns before any "start" trigger, and a running snapAnimator is left
        // alone.
        if (offsetX == 0 && offsetY == 0) {
            // 位置无需调整
            return;
        }

        if (snapAnimator != null) {
            // Cancelling makes the previous area listener fire "cancel" and "end" before the new
            // snap begins.
            snapAnimator.cancel();
            snapAnimator = null;
        }
        if (area != null) {
            area.trigger("start");
        }
        snapAnimator = ValueAnimator.ofFloat(0, 1);
        // Without a matching area the element still animates, using a 500 ms default.
        long duration = area != null ? area.getDuration() : 500;
        snapAnimator.setDuration(duration);
        snapAnimator.addUpdateListener(new PositionUpdater(this, startX, offsetX, startY, offsetY));
        snapAnimator.setInterpolator(new FastOutSlowInInterpolator());
        snapAnimator.addListener(new AreaAnimEndListener(this, area));
        snapAnimator.start();
    }

    /**
     * 检查浮动区域
     */
    private FloatArea findArea(PointF pt, FloatArea exclude) {
        if (floatAreas == null || floatAreas.isEmpty()) {
            return null;
        }
        // Hit-testing uses the element's centre at pt, not its top-left corner.
        float centerX = pt.x + getWidth() / 2.0f;
        float centerY = pt.y + getHeight() / 2.0f;
        for (FloatArea area : floatAreas) {
            if (area != exclude && area.contains(centerX, centerY)) {
                // Screen size is scaled to the same units as the area bounds before gaps are
                // measured.
                float screenRight = mEngineUtil.screenWidth * mEngineUtil.scale;
                float screenBottom = mEngineUtil.screenHeight * mEngineUtil.scale;
                int type = area.getType();
                // Type 0 pushes the element out of the area; aligns 0, 1 and 2 are replaced by the
                // side with the widest gap to the screen edge. Example: left gap 50, top 200,
                // right 30, bottom 10 gives idx 1, so align 5 (above). Ties keep the earlier side
                // because the test is strict.
                if (type == 0) {
                    int align = area.getAlign();
                    if (align == 0 || align == 2 || align == 1) {
                        // 选择离屏幕边缘空间最大的一侧
                        float[] k = new float[4];
                        k[0] = area.getLeft();
                        k[1] = area.getTop();
                        k[2] = screenRight - area.getRight();
                        k[3] = screenBottom - area.getBottom();
                        float max = k[0];
                        int idx = 0;
                        for (int i = 1; i < 4; i++) {
                            if (k[i] > max) {
                                max = k[i];
                                idx = i;
                            }
                        }
                        if (idx == 0) {
                            align = 3;
                        } else if (idx == 1) {
                            align = 5;
                        } else if (idx == 2) {
                            align = 4;
                        } else {
                            align = 6;
                        }
                    }
                    alignToEdge(pt, area, align);
                    // If the shifted centre lands in another area, that area's result wins; only
                    // the area just used is excluded from the recursive search.
                    FloatArea found = findArea(pt, area);
                    return found != null ? found : area;
                } else if (type == 1) {
                    // Type 1 absorbs the element and keeps its own align. An area of any other
                    // type is skipped, and the loop goes on to the next area.
                    alignToEdge(pt, area, area.getAlign());
                    return area;
                }
            }
        }
        return null;
    }

    /**
     * 进行位置偏移，对齐到边缘
     */
    private void alignToEdge(PointF pt, FloatArea area, int align) {
        // Every branch adds area.getOffsetX() to x and area.getOffsetY() to y. The ±1 puts the
        // centre one unit past the value. Example for the default branch: left=100, right=300 gives
        // mx=200. With centerX=150, x moves by 50 plus the offset.
        float centerX = pt.x + getWidth() / 2.0f;
        float centerY = pt.y + getHeight() / 2.0f;
        // 3 to 6 put the centre past the left, right, top or bottom edge; 7 to 10 use corners; 1
        // and 2 centre on one axis; any other code centres on both.
        if (align == 3) {
            pt.x += area.getLeft() - 1 - centerX + area.getOffsetX();
            pt.y += area.getOffsetY();
        } else if (align == 4) {
            pt.x += area.getRight() + 1 - centerX + area.getOffsetX();
            pt.y += area.getOffsetY();
        } else if (align == 5) {
            pt.x += area.getOffsetX();
            pt.y += area.getTop() - 1 - centerY + area.getOffsetY();
        } else if (align == 6) {
            pt.x += area.getOffsetX();
            pt.y += area.getBottom() + 1 - centerY + area.getOffsetY();
        } else if (align == 7) {
            pt.x += area.getLeft() - 1 - centerX + area.getOffsetX();
            pt.y += area.getTop() - 1 - centerY + area.getOffsetY();
        } else if (align == 8) {
            pt.x += area.getRight() + 1 - centerX + area.getOffsetX();
            pt.y += area.getTop() - 1 - centerY + area.getOffsetY();
        } else if (align == 9) {
            pt.x += area.getLeft() - 1 - centerX + area.getOffsetX();
            pt.y += area.getBottom() + 1 - centerY + area.getOffsetY();
        } else if (align == 10) {
            pt.x += area.getRight() + 1 - centerX + area.getOffsetX();
            pt.y += area.getBottom() + 1 - centerY + area.getOffsetY();
        } else if (align == 1) {
            float mx = (area.getLeft() + area.getRight()) / 2.0f;
            pt.x += mx - centerX + area.getOffsetX();
            pt.y += area.getOffsetY();
        } else if (align == 2) {
            float my = (area.getTop() + area.getBottom()) / 2.0f;
            pt.x += area.getOffsetX();
            pt.y += my - centerY + area.getOffsetY();
        } else {
            float mx = (area.getLeft() + area.getRight()) / 2.0f;
            float my = (area.getTop() + area.getBottom()) / 2.0f;
            pt.x += mx - centerX + area.getOffsetX();
            pt.y += my - centerY + area.getOffsetY();
        }
    }

    /**
     * Each trigger whose action matches runs, in the order it was parsed.
     */
    private void dispatchTrigger(String action) {
        if (triggers == null) {
            return;
        }
        mEngineUtil.log("FloatGroup", "onTrigger action=" + action);
        for (TriggerAction trigger : triggers) {
            if (trigger.matches(action, false)) {
                trigger.trigger();
            }
        }
    }

    public void scheduleSnap(FloatArea sourceArea) {
        // Removing the pending runnable first means repeated calls before the handler runs produce
        // one snap.
        mEngineUtil.handler.removeCallbacks(snapRunnable);
        mEngineUtil.handler.post(snapRunnable);
    }

    /**
     * Goes through the x and y values, the same path onTouchMove uses.
     */
    public void setPosition(float x, float y) {
        this.x.setValue(x);
        this.y.setValue(y);
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public boolean isBlockTouch() {
        // Without the attribute touches are blocked; otherwise a positive evaluated value
        // (defaulting to 1.0) blocks them.
        if (blockTouch == null) {
            return true;
        }
        double value = ExpressionValue.evaluate(mEngineUtil.variableManager, blockTouch, 1.0);
        return value > 0;
    }

    @Override
    public boolean isTouched(float x, float y) {
        // Strict comparisons, so a point exactly on the border does not count as a hit.
        return x > getX() && x < getX() + getWidth() && y > getY() && y < getY() + getHeight();
    }

    @Override
    public void onClick() {
        // A click cancels the delayed "down" so only "click" fires.
        mEngineUtil.handler.removeCallbacks(downRunnable);
        dispatchTrigger("click");
    }

    @Override
    public void onDoubleDown() {
        mEngineUtil.log("FloatGroup", "onDoubleDown");
    }

    @Override
    public void onTouchCancel(float x, float y) {
        // Gives interception back to parent views before snapping, mirroring onTouchUp.
        mEngineUtil.rootView.requestDisallowInterceptTouchEvent(false);
        mEngineUtil.handler.removeCallbacks(downRunnable);
        snapToArea();
        dispatchTrigger("cancel");
    }

    @Override
    public void onTouchDown(float x, float y) {
        // Drops a pending snap and stops a running one, so the drag starts from where the element
        // is now.
        mEngineUtil.handler.removeCallbacks(snapRunnable);
        // Keeps parent views from taking the gesture while the element is dragged.
        mEngineUtil.rootView.requestDisallowInterceptTouchEvent(true);
        if (snapAnimator != null) {
            snapAnimator.cancel();
            snapAnimator = null;
        }
        this.touchX = x;
        this.touchY = y;
        startX = getX();
        startY = getY();
        mEngineUtil.handler.postDelayed(downRunnable, 100);
    }

    @Override
    public void onTouchMove(float x, float y) {
        // Offset from the recorded origin, not accumulated: start 100, down at 40, finger at 70
        // gives x 130.
        float newX = startX + x - touchX;
        float newY = startY + y - touchY;
        this.x.setValue(newX);
        this.y.setValue(newY);
    }

    @Override
    public void onTouchUp(float x, float y) {
        mEngineUtil.rootView.requestDisallowInterceptTouchEvent(false);
        // Removed before dispatch, so a short tap never fires "down".
        mEngineUtil.handler.removeCallbacks(downRunnable);
        snapToArea();
        dispatchTrigger("up");
    }

    @Override
    protected void parseChild(XmlPullParser parser, String name) {
        if ("Trigger".equals(name)) {
            Trigger trigger = new TriggerAction(mEngineUtil);
            // A child whose parse fails is dropped and not stored.
            if (trigger.parseTrigger(parser, name)) {
                if (triggers == null) {
                    triggers = new ArrayList<>();
                }
                triggers.add((TriggerAction) trigger);
            }
        } else if ("FloatArea".equals(name)) {
            FloatArea area = new FloatArea(mEngineUtil);
            if (area.parseElement(parser, name)) {
                // The group listens to each area it keeps.
                area.setListener(this);
                if (floatAreas == null) {
                    floatAreas = new ArrayList<>();
                }
                floatAreas.add(area);
            }
        } else {
            super.parseChild(parser, name);
        }
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String name) throws Throwable {
        // Read before the superclass parses the rest of the element.
        this.blockTouch = parser.getAttributeValue(null, "blockTouch");

        return super.parseElement(parser, name);
    }
}
