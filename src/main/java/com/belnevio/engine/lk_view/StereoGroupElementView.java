/*
 * Presents the StereoGroup view to the element engine as a group element. Most transform getters
 * read live values from that view rather than from parsed expressions. Position comes from the XML
 * x and y attributes only when enableAttr is set; otherwise it follows the view. Size falls back
 * to the parent's measured size before the group is measured. parseBaseElement reads only x and y
 * from XML and gives every other base property a fixed default.
 */
package com.belnevio.engine.lk_view;

import android.view.View;

import androidx.annotation.Keep;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;

@Keep
class StereoGroupElementView extends GroupElement {
    private final StereoGroup mGroup;
    private final boolean mEnableAttr;
    StereoGroupElementView(final ThemeEngine engine, final StereoGroup group, boolean enableAttr) {
        super(engine);
        this.mGroup = group;
        this.mEnableAttr = enableAttr;
    }

    @Override
    public float getAlpha() {
        // View alpha runs from 0 to 1, while this element's alpha defaults to 255, so a view alpha
        // of 0.5 reads as 127.5.
        return mGroup.getAlpha() * 255.0f;
    }

    @Override
    public boolean getClip() {
        return super.getClip();
    }

    @Override
    public float getHeight() {
        // Before measurement the height is 0; if the group has a parent, the parent's measured
        // height is used instead. A detached group returns its own value, possibly 0.
        final int height = mGroup.getMeasuredHeight();
        if (mGroup.getParent() != null && height <= 0) {
            return ((View) mGroup.getParent()).getMeasuredHeight();
        }
        return height;
    }

    @Override
    public boolean getLayered() {
        return super.getLayered();
    }

    @Override
    public float getPivotX() {
        return mGroup.getPivotX();
    }

    @Override
    public float getPivotY() {
        return mGroup.getPivotY();
    }

    @Override
    public float getRotation() {
        return mGroup.getRotation();
    }

    @Override
    public float getRotationX() {
        return mGroup.getRotationX();
    }

    @Override
    public float getRotationY() {
        return mGroup.getRotationY();
    }

    @Override
    public float getScale() {
        return super.getScale();
    }

    @Override
    public float getScaleX() {
        return mGroup.getScaleX();
    }

    @Override
    public float getScaleY() {
        return mGroup.getScaleY();
    }

    @Override
    public float getThisX() {
        return this.getX();
    }

    @Override
    public float getThisY() {
        return this.getY();
    }

    @Override
    public float getVisibility() {
        // Reports full visibility regardless of the parsed visibility value.
        return 1.0f;
    }

    @Override
    public float getVisibilityValue() {
        return this.getVisibility();
    }

    @Override
    public float getWidth() {
        // Same fallback as getHeight: an unmeasured group with a parent reports the parent's
        // measured width.
        final int width = mGroup.getMeasuredWidth();
        if (mGroup.getParent() != null && width <= 0) {
            return ((View) mGroup.getParent()).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public float getX() {
        // With enableAttr it returns the base class value built from the parsed x; otherwise it
        // uses the view's x, which is its left plus translation.
        if (mEnableAttr) {
            return super.getX();
        }
        return mGroup.getX();
    }

    @Override
    public float getY() {
        if (mEnableAttr) {
            return super.getY();
        }
        return mGroup.getY();
    }

    @Override
    protected void parseBaseElement(final XmlPullParser parser) {
        // Clears the name. x and y come from the XML attributes with a default of 0 when
        // enableAttr is set, and are constant 0 otherwise. Width and height start at 0, but
        // getWidth and getHeight read the view instead.
        this.name = null;
        if (mEnableAttr) {
            this.x = new ExpressionValue(this.mEngineUtil, "x", parser.getAttributeValue(null, "x"), 0.0f, null, true);
            this.y = new ExpressionValue(this.mEngineUtil, "y", parser.getAttributeValue(null, "y"), 0.0f, null, true);
        } else {
            this.x = new ExpressionValue(this.mEngineUtil, "x", 0.0f);
            this.y = new ExpressionValue(this.mEngineUtil, "y", 0.0f);
        }

        this.width = new ExpressionValue(this.mEngineUtil, "width", 0.0f);
        this.height = new ExpressionValue(this.mEngineUtil, "height", 0.0f);
        this.alpha = new ExpressionValue(this.mEngineUtil, "alpha", 255.0f);
        this.scale = new ExpressionValue(this.mEngineUtil, "scale", 1.0f);
        this.scaleX = new ExpressionValue(this.mEngineUtil, "scaleX", 1.0f);
        this.scaleY = new ExpressionValue(this.mEngineUtil, "scaleY", 1.0f);
        this.rotation = new ExpressionValue(this.mEngineUtil, "rotation", 0.0f);
        this.rotationX = new ExpressionValue(this.mEngineUtil, "rotationX", 0.0f);
        this.rotationY = new ExpressionValue(this.mEngineUtil, "rotationY", 0.0f);
        this.pivotX = new ExpressionValue(this.mEngineUtil, "pivotX", 0.0f);
        this.pivotY = new ExpressionValue(this.mEngineUtil, "pivotY", 0.0f);
        this.mActive = 1.0f;
        this.visibility = new ExpressionValue(this.mEngineUtil, "visibility", 1.0f);
        this.layered = new ExpressionValue(this.mEngineUtil, "layered", 0.0f);
        this.clip = new ExpressionValue(this.mEngineUtil, "clip", 0.0f);
    }

    @Override
    protected boolean parseElement(final XmlPullParser parser, final String version) throws Throwable {
        return super.parseElement(parser, version);
    }

}
