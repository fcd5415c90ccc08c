/*
 * A TextView positioned and sized by engine expressions. parseAttributes reads name, x, y, width
 * (w or width), height (h or height), alpha and visibility into ExpressionValues that notify this
 * view, applies optional color and size, and sets up a single-line marquee. onExpressionChange
 * maps each changed expression to a translation, a layout request, an alpha value or a visibility
 * state. onMeasure takes its size from the width and height expressions. Visibility triggers set
 * or toggle the visibility expression, and many of the animation and host callbacks are empty.
 */
package com.belnevio.engine.lk_view;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.expression.ExpressionValue;
import ralneRia.util2.ColorParser;
import ralneRia.element.EngineHost;
import ralneRia.element.TriggerListener;

public class UserDefineTextView extends TextView implements ExpressionValue.ExpressionListener, EngineHost, TriggerListener {
    private ThemeEngine engineUtil;
    private String name;
    private ExpressionValue xValue, yValue, widthValue, heightValue, alphaValue, visibilityValue;

    public UserDefineTextView(ThemeEngine engine) {
        super(engine.context);
        this.engineUtil = engine;
    }

    public boolean parseAttributes(XmlPullParser parser) {
        try {
            // Alpha and visibility are created with this flag false, while position and size get
            // true.
            boolean zoom = false;
            name = parser.getAttributeValue(null, "name");
            String key = "x";
            xValue = new ExpressionValue(engineUtil, key, parser.getAttributeValue(null, key), 0, this, true);
            key = "y";
            yValue = new ExpressionValue(engineUtil, key, parser.getAttributeValue(null, key), 0, this, true);
            key = "w";
            String value = parser.getAttributeValue(null, key);
            // "w" takes precedence; "width" is read only when "w" is absent.
            if (value == null) {
                key = "width";
                value = parser.getAttributeValue(null, key);
            }
            // Listeners are attached only after both values exist: a width change requests a
            // layout, and onMeasure() reads heightValue.
            widthValue = new ExpressionValue(engineUtil, "width", value, 0, null, true);
            key = "h";
            value = parser.getAttributeValue(null, key);
            if (value == null) {
                key = "height";
                value = parser.getAttributeValue(null, key);
            }
            heightValue = new ExpressionValue(engineUtil, "height", value, 0, null, true);
            widthValue.setListener(this);
            heightValue.setListener(this);

            key = "alpha";
            // Defaults are 255 for alpha (fully opaque) and 1 for visibility (visible).
            alphaValue = new ExpressionValue(engineUtil, key, parser.getAttributeValue(null, key), 255, this, zoom);
            key = "visibility";
            visibilityValue = new ExpressionValue(engineUtil, key, parser.getAttributeValue(null, key), 1, this, zoom);

            value = parser.getAttributeValue(null, "color");
            if (value != null) {
                setTextColor(ColorParser.parseColor(value));
            }

            value = parser.getAttributeValue(null, "size");
            if (value != null) {
                // Size is read in dip units; a non-numeric value throws and is handled by the
                // catch below.
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(value));
            }

            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            setSingleLine(true);
            // Android runs a marquee only for single-line text in a focused or selected view,
            // hence the single-line and focus settings.
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 makes the marquee repeat indefinitely.
            setMarqueeRepeatLimit(-1);
            setFocusable(true);
            setFocusableInTouchMode(true);

            return true;
        } catch (Throwable e) {
            //let UserDefineTextView not work, treat parse failed.
            StatisticsUtils.sendParseFailedEvent(engineUtil.getTracker(), "UserDefineText", e);
        }
        return false;
    }

    @Override
    public ThemeEngine getEngineUtil() {
        return engineUtil;
    }

    public String getName() {
        return name;
    }

    @Override
    public float getVisibilityValue() {
        return visibilityValue.getValue();
    }

    @Override
    public void onAnimationTrigge(String trigger) {
    }

    @Override
    public void onClickableTrigge(String trigger) {
    }

    @Override
    public void onExpressionChange(String name, float newValue) {
        // Each branch falls back to the literal name while its field is null. Checks run in order
        // x, y, width, height, alpha, visibility, and the first match wins.
        String curName = xValue != null ? xValue.name : "x";
        if (name.equals(curName)) {
            setTranslationX(newValue);
        } else {
            curName = yValue != null ? yValue.name : "y";
            if (name.equals(curName)) {
                setTranslationY(newValue);
            } else {
                curName = widthValue != null ? widthValue.name : "width";
                if (name.equals(curName)) {
                    // The next layout re-runs onMeasure(), which ignores the specs and takes the
                    // size from the expressions.
                    requestLayout();
                } else {
                    curName = heightValue != null ? heightValue.name : "height";
                    if (name.equals(curName)) {
                        requestLayout();
                    } else {
                        curName = alphaValue != null ? alphaValue.name : "alpha";
                        if (name.equals(curName)) {
                            // Maps the 0 to 255 scale onto View alpha, e.g. 128 / 255 is about
                            // 0.5.
                            float alpha = newValue / 255;
                            setAlpha(alpha);
                        } else {
                            curName = visibilityValue != null ? visibilityValue.name : "visibility";
                            if (name.equals(curName)) {
                                // Only exactly 1 shows the view; any other value, such as 0.5,
                                // hides it with INVISIBLE, which keeps its layout space.
                                if (newValue == 1) {
                                    // VISIBLE is an int constant, so this call reaches
                                    // View.setVisibility(int), not the empty float overload below.
                                    setVisibility(VISIBLE);
                                } else {
                                    setVisibility(INVISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onParentValueChange(String value) {
    }

    @Override
    public void onVisibilityTrigge(String visibility) {
        // Values other than "true", "false" and "toggle" are ignored; a toggle turns any value
        // other than 1 into 1.
        if (visibility.equals("true")) {
            visibilityValue.setValue(1);
        } else if (visibility.equals("false")) {
            visibilityValue.setValue(0);
        } else if (visibility.equals("toggle")) {
            float currentVisibility = visibilityValue.getValue();
            if (currentVisibility == 1) {
                visibilityValue.setValue(0);
            } else {
                visibilityValue.setValue(1);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the casts truncate, e.g. 100.7 becomes 100; this needs
        // parseAttributes to have created both values.
        setMeasuredDimension((int) widthValue.getValue(), (int) heightValue.getValue());
    }

    @Override
    public void pauseAnimation() {
    }

    @Override
    public void setActive(float active) {
    }

    @Override
    public void setAnimationSize(float scaleX, float scaleY) {
    }

    @Override
    public void setExtraAlpha(float alpha) {
    }

    @Override
    public void setExtraRotation(float rotation) {
    }

    @Override
    public void setExtraRotationX(float rotationX) {
    }

    @Override
    public void setExtraRotationY(float rotationY) {
    }

    @Override
    public void setExtraTranslate(float x, float y) {
    }

    @Override
    public void setMoveBy(float dx, float dy) {
    }

    public void setSource(String source) {
    }

    /**
     * This float overload is separate from View.setVisibility(int) and does nothing.
     */
    public void setVisibility(float visibility) {
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void stopAnimation() {
    }
}
