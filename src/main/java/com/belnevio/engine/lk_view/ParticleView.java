/*
 * Turns touches into an animated dot trail. Each touch down or move adds config.count particles at
 * the touch point, in view-local coordinates, and schedules an animation-frame loop. Each frame
 * hands the list and this view to ParticleSimulator, redraws, and reposts itself while any
 * particle remains. onDraw fills each particle's bounds as an oval in the configured color. Tag
 * attributes are read once in parseElement, and the three expressions are kept on public fields
 * next to config.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.element.TouchTarget;
import ralneRia.expression.ExpressionValue;

/**
 * The ParticleView tag: a touch leaves a trail of glowing dots that fly off along curved paths
 * and shrink away (ParticleSimulator moves them). Attributes: spread (path length scale, at least
 * 16, default 64), count (dots per touch event, default 4), size (dot size, default 12), color,
 * and the expressions spreadDivisor (default 4), timeStep (default 1) and shrinkStep (default
 * 0.5).
 */
public class ParticleView extends ElementView implements TouchTarget {
    /** Emission settings read from the tag. */
    public static class ParticleConfig {
        /**
         * parseElement raises any value under 16 to 16, so spread="8" ends up as 16.
         */
        public int spread = 64;
        /**
         * A zero or negative count adds no particle, but emit still starts the frame loop.
         */
        public int count = 4;
        /**
         * emit multiplies this by the engine scale, so 12 at scale 2 gives dots 24 pixels across.
         */
        public int size = 12;
        public int color = Color.WHITE;
    }

    public final ParticleConfig config = new ParticleConfig();
    public ExpressionValue spreadDivisor;
    public ExpressionValue timeStep;
    public ExpressionValue shrinkStep;
    private final ParticleSimulator mSimulator = new ParticleSimulator();
    /**
     * Live particles shared by emit, the frame loop and onDraw; the loop stops once this list is
     * empty.
     */
    private final List<Particle> mParticles = new ArrayList<>();
    /**
     * Each pass lets the simulator update the list, requests a redraw, and reposts itself only
     * while particles remain, so nothing runs once the trail is gone.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mSimulator.updateParticles(mParticles, ParticleView.this);
            invalidate();
            if (!mParticles.isEmpty()) {
                postOnAnimation(this);
            }
        }
    };

    public ParticleView(ThemeEngine engine) {
        super(engine);
        // Clears the will-not-draw flag so Android calls onDraw for this view.
        setWillNotDraw(false);
    }

    /**
     * Reads the tag and adds the view to the root; the parser puts it first in the touch list.
     */
    public boolean parseView(XmlPullParser parser, String endTag) {
        // When parsing fails the view is never added to the root.
        if (!parseElementSafely(parser, endTag)) {
            return false;
        }
        mEngineUtil.rootView.addElement(this);
        return true;
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable {
        parseBaseElement(parser);
        config.spread = Math.max(16, com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(parser, "spread", config.spread));
        config.count = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(parser, "count", config.count);
        config.size = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(parser, "size", config.size);
        // When the attribute is absent the color stays white.
        String color = parser.getAttributeValue(null, "color");
        if (color != null) {
            config.color = Color.parseColor(color);
        }
        spreadDivisor = new ExpressionValue(mEngineUtil, "spreadDivisor", parser.getAttributeValue(null, "spreadDivisor"), 4f, null, false);
        timeStep = new ExpressionValue(mEngineUtil, "timeStep", parser.getAttributeValue(null, "timeStep"), 1f, null, false);
        shrinkStep = new ExpressionValue(mEngineUtil, "shrinkStep", parser.getAttributeValue(null, "shrinkStep"), 0.5f, null, false);
        // The result of parsing the animation children up to endTag becomes the result of the
        // whole parse.
        return parseAnimation(parser, endTag);
    }

    private void emit(float x, float y) {
        float size = config.size * mEngineUtil.scale;
        for (int i = 0; i < config.count; i++) {
            Particle particle = new Particle();
            particle.bounds = new Rect();
            // A touch at (300, 500) on a view placed at (100, 200) gives an origin of (200, 300).
            particle.originX = x - getXValue();
            particle.originY = y - getYValue();
            particle.sizeA = size;
            particle.sizeB = size;
            mParticles.add(particle);
        }
        // Removing first keeps a single pending frame, so a burst of move events does not start
        // parallel loops that would step the particles several times per frame.
        removeCallbacks(mFrame);
        postOnAnimation(mFrame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint comes from the simulator and is recolored on every draw; the ovals use
        // whatever bounds the simulator last wrote into each particle.
        Paint paint = mSimulator.getPaint();
        paint.setColor(config.color);
        for (Particle particle : mParticles) {
            canvas.drawOval(particle.bounds.left, particle.bounds.top, particle.bounds.right, particle.bounds.bottom, paint);
        }
    }

    @Override
    public boolean isDisable() {
        // Hidden or gone views count as disabled.
        return getVisibility() != VISIBLE;
    }

    @Override
    public boolean isTouched(float x, float y) {
        // The test is inclusive, so a touch exactly on the right or bottom edge still hits.
        return x >= getXValue() && x <= getXValue() + getWidthValue()
                && y >= getYValue() && y <= getYValue() + getHeightValue();
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleDown() {
    }

    @Override
    public void onTouchCancel(float x, float y) {
    }

    @Override
    public void onTouchDown(float x, float y) {
        // Both down and move emit, so a drag leaves a continuous trail; up and cancel add nothing.
        emit(x, y);
    }

    @Override
    public void onTouchMove(float x, float y) {
        emit(x, y);
    }

    @Override
    public void onTouchUp(float x, float y) {
    }
}
