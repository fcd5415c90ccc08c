/*
 * Hosts a StereoFlipView that fills this element and configures it from five expression-backed
 * attributes, pushing later expression changes straight to it. parseElement reads those
 * attributes, collects up to ten StereoGroup children, and on the matching end tag with at least
 * two groups registers this view at the front of the engine's clickable list and posts the groups
 * to the flip view on the engine handler. Touch delivery to children is gated by mTouched:
 * onTouchDown arms it, and dispatchTouchEvent drops events until then and disarms it when the
 * gesture ends.
 */
package com.belnevio.engine.lk_view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.TouchTarget;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;

@SuppressLint("ViewConstructor")
@Keep
public class StereoView extends ElementView implements TouchTarget {
    public static final String TAG = "StereoView";

    /**
     * These attribute names also serve as expression names, which is how onExpressionChange tells
     * the updates apart.
     */
    private static final String ATTR_CAN_3D = "can3D";
    private static final String ATTR_ANGLE = "sAngle";
    private static final String ATTR_RESISTANCE = "resistance";
    private static final String ATTR_FIXED = "fixed";
    private static final String ATTR_IS_VERTICAL = "isVertical";

    private final StereoFlipView mFlipView;

    /**
     * Built in parseElement with this view and the attribute name, so updates come back through
     * onExpressionChange keyed by that name.
     */
    private ExpressionValue mCan3D;
    private ExpressionValue mAngle;
    private ExpressionValue mResistance;
    private ExpressionValue mFixed;
    private ExpressionValue mIsVertical;

    /**
     * Set only by onTouchDown and cleared on ACTION_UP or ACTION_CANCEL; while false, no touch
     * event reaches the flip view.
     */
    private boolean mTouched = false;

    public StereoView(@NonNull ThemeEngine engineUtil) {
        super(engineUtil);
        mFlipView = new StereoFlipView(engineUtil.appContext);
        addView(mFlipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFlipView.setIsThemeCard(engineUtil.isThemeCard());
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable {
        mEngineUtil.logDebug(TAG, "parseElement endTag: " + endTag);
        parseBaseElement(parser);

        // Defaults when an attribute is absent: 3D on, angle 90, resistance 1.8, fixed on,
        // vertical on; the three flags count as true only for values above 0, so 0 or negatives
        // turn them off.
        mCan3D = new ExpressionValue(mEngineUtil, ATTR_CAN_3D, parser.getAttributeValue(null, ATTR_CAN_3D), 1.0f, this, false);
        mAngle = new ExpressionValue(mEngineUtil, ATTR_ANGLE, parser.getAttributeValue(null, ATTR_ANGLE), 90.0f, this, false);
        mResistance = new ExpressionValue(mEngineUtil, ATTR_RESISTANCE, parser.getAttributeValue(null, ATTR_RESISTANCE), 1.8f, this, false);
        mFixed = new ExpressionValue(mEngineUtil, ATTR_FIXED, parser.getAttributeValue(null, ATTR_FIXED), 1.0f, this, false);
        mIsVertical = new ExpressionValue(mEngineUtil, ATTR_IS_VERTICAL, parser.getAttributeValue(null, ATTR_IS_VERTICAL), 1.0f, this, false);

        mFlipView.setCan3D(mCan3D.getValue() > 0);
        mFlipView.setAngle(mAngle.getValue());
        mFlipView.setResistance(mResistance.getValue());
        mFlipView.setFixed(mFixed.getValue() > 0);
        mFlipView.setIsVertical(mIsVertical.getValue() > 0);

        final ArrayList<View> views = new ArrayList<>();

        // Starts after this element's own start tag and walks every following event until the
        // matching end tag.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    final String name = parser.getName();
                    if ("StereoGroup".equals(name)) {
                        // At most ten groups are kept; a later StereoGroup is only logged, and
                        // because its subtree is not consumed, its inner tags pass through this
                        // loop as unknown tags.
                        if (views.size() < 10) {
                            StereoGroup stereoGroup = parseStereoGroup(parser);
                            if (stereoGroup != null) {
                                views.add(stereoGroup);
                            }
                        } else {
                            mEngineUtil.logDebug(TAG, "parseElement size > 10, skip to parse StereoGroup");
                        }
                    } else {
                        mEngineUtil.logDebug(TAG, "parseElement skip to parse tag:" + name);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // End tags of other elements are ignored; with a null endTag nothing matches,
                    // so the loop reaches END_DOCUMENT and returns false.
                    if (endTag == null || !endTag.equalsIgnoreCase(parser.getName())) {
                        break;
                    } else if (views.size() >= 2) {
                        onParseEnd(views);
                        return true;
                    } else {
                        mEngineUtil.logDebug(TAG, "parseElement size < 3, failed to parse StereoView");
                        views.clear();
                        return false;
                    }
            }
            eventType = parser.next();
        }
        return false;
    }

    /**
     * Index 0 puts this view ahead of clickables registered earlier; setItems is posted, so the
     * flip view receives the groups later on the handler rather than during parsing.
     */
    private void onParseEnd(final List<View> views) {
        mEngineUtil.logDebug(TAG, "onParseEnd");
        mEngineUtil.clickableManager.clickableList.add(0, this);
        mEngineUtil.handler.post(new Runnable() {
            @Override
            public void run() {
                mFlipView.setItems(views);
            }
        });
    }

    /**
     * Returns null on failure, and the caller drops nulls, so failed groups do not count toward
     * the two-group minimum.
     */
    private StereoGroup parseStereoGroup(XmlPullParser parser) {
        StereoGroup group = new StereoGroup(mEngineUtil, false);
        if (group.parseElement(parser, "StereoGroup")) {
            return group;
        } else {
            mEngineUtil.logError(TAG, "parseStereoGroup parseElement failed!");
            return null;
        }
    }

    /**
     * Base handling runs first; names other than these five change nothing on the flip view.
     */
    @Override
    public void onExpressionChange(String name, float value) {
        super.onExpressionChange(name, value);
        if (ATTR_ANGLE.equals(name)) {
            mFlipView.setAngle(value);
        } else if (ATTR_RESISTANCE.equals(name)) {
            mFlipView.setResistance(value);
        } else if (ATTR_CAN_3D.equals(name)) {
            mFlipView.setCan3D(value > 0);
        } else if (ATTR_FIXED.equals(name)) {
            mFlipView.setFixed(value > 0);
        } else if (ATTR_IS_VERTICAL.equals(name)) {
            mFlipView.setIsVertical(value > 0);
        }
    }

    /**
     * Returns false until onTouchDown has armed mTouched; up and cancel disarm it but are still
     * passed on, so children see the gesture end and the next gesture needs a fresh onTouchDown.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mTouched) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mTouched = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isBlockTouch() {
        return true;
    }

    /**
     * Disabled whenever the visibility value is zero or below.
     */
    @Override
    public boolean isDisable() {
        return getVisibilityValue() <= 0;
    }

    /**
     * Bounds are strict, so a point exactly on an edge, such as x equal to getX(), is not a hit.
     */
    @Override
    public boolean isTouched(float x, float y) {
        return x > getX() && x < getX() + getWidth() &&
                y > getY() && y < getY() + getHeight();
    }

    @Override
    public boolean handleDoubleClickEvent() {
        return false;
    }

    @Override
    public void onDoubleDown() {

    }

    /**
     * Only arms dispatch; the flip view gets the raw events itself, which is why the other touch
     * callbacks here do nothing.
     */
    @Override
    public void onTouchDown(float x, float y) {
        mTouched = true;
    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public void onTouchCancel(float x, float y) {

    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    @Override
    public void onClick() {

    }
}
