/*
 * Draws a bitmap through Canvas.drawBitmapMesh on a grid of vertices and deforms the vertices that
 * lie near one chosen center vertex. parseElement reads the mesh size, image and center from XML,
 * builds the grid with rebuildMesh, then hands each child tag to a mapper looked up by lowercase
 * name. The static parse methods take the view and a parser positioned on a tag, fill the shared
 * timing and distance-limit fields, and append ValueAnimators to the shared animators list. Touch
 * drags, accelerometer shakes, a per-frame sine wave in draw and the apply methods write
 * displayPoints from the unchanged basePoints and then invalidate. The mesh must exist before any
 * of these run, because they index the arrays and the center vertex that parsing sets up.
 */
package com.belnevio.engine.lk_view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.animation2.BlendInterpolator;
import ralneRia.animation2.ElasticInterpolator;
import ralneRia.host.WidgetBitmap;
import ralneRia.element.Animatable;
import ralneRia.element.Mapper;
import ralneRia.element.TouchTarget;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.FeatureSwitch;
import ralneRia.compat.MultipleExecutor;
import ralneRia.expression.ExpressionValue;

/**
 * The TouchTarget hooks report the element as always enabled and always hit, and its callbacks do
 * nothing; gestures are handled by the TouchListener registered in the constructor. The view also
 * receives accelerometer events while the sensor attribute is positive.
 */
public class MeshImageView extends ElementView implements TouchTarget, SensorEventListener {
    /**
     * Set by parseWave; makes draw recompute the sine offsets and request another frame every time
     * it draws.
     */
    private boolean hasWaveAnimation = false;
    /**
     * Top-left corner of the element, copied from x and y in rebuildMesh; the touch listener tests
     * hits against this corner plus widthPx and heightPx using strict inequalities, so points on
     * the edges count as outside.
     */
    private float originX;
    private float originY;
    /**
     * Reference point of the current gesture; each move adds the distance from here to the drag
     * totals, and the point moves on only when the move is inside the image.
     */
    private float touchDownX;
    private float touchDownY;
    private ExpressionValue meshRows;
    private ExpressionValue meshColumns;
    private ExpressionValue sensorAttr;
    private ExpressionValue centerPointAttr;
    private ExpressionValue valueRepeat;
    private ExpressionValue valueDelay;
    private ExpressionValue valueDuration;
    private SensorManager sensorManager;
    private String imageSrc;
    private WidgetBitmap image;
    /**
     * Interleaved x,y pairs passed to drawBitmapMesh; zero-based vertex n sits at 2n and 2n+1. The
     * deform methods and the wave in draw rewrite it.
     */
    private float[] displayPoints;
    /**
     * Undeformed grid positions in the same layout; only rebuildMesh writes them, so every
     * deformation is computed from them rather than piling up on the last frame.
     */
    private float[] basePoints;
    /**
     * Per-coordinate offsets used by applyScale; rebuildMesh reallocates them, so they start at
     * zero.
     */
    private float[] weights;
    /**
     * One-based number of the deformation center: its coordinates are read at 2*centerIndex-2 and
     * 2*centerIndex-1. A 2x2 mesh gives 5, the middle of its nine vertices.
     */
    private int centerIndex;
    private int pointCount;
    private float widthPx;
    private float heightPx;
    private ExpressionValue amplitudeAttr;
    private ExpressionValue wobbleFactor;
    /**
     * Per-axis limits on how far a vertex may lie from the center and still move; a vertex beyond
     * either limit is reset to its base position. The animation parsers default them to
     * Float.MAX_VALUE, so every vertex moves unless a limit is set.
     */
    private ExpressionValue noMoveDistanceX;
    private ExpressionValue noMoveDistanceY;
    /**
     * Caps the accumulated drag per axis in applyDragOffset; once the drag total passes the cap,
     * that axis is no longer written and keeps its last displayed value.
     */
    private ExpressionValue maxDistanceX;
    private ExpressionValue maxDistanceY;
    /**
     * Running sum of pointer movement from touch moves; applyDragOffset adds it to every in-range
     * vertex.
     */
    float dragDeltaX = 0;
    float dragDeltaY = 0;
    /**
     * Shared by parseFactorAnimation, parseMotionAnimation and parseOffsetAnimation; each call
     * replaces them, but an animator reads them only while it is being built, so earlier animators
     * keep their own timing.
     */
    private ExpressionValue animDuration;
    private ExpressionValue animRepeat;
    private ExpressionValue animDelay;
    private boolean hasFactorAnimation = false;
    private ExpressionValue animFactor;
    /**
     * Keyframes shared by those three parse methods; a tag without a values attribute reuses
     * whatever an earlier tag left here.
     */
    private float[] animValues;
    /**
     * Displacement of the center vertex at the end of a gesture, or the absolute accelerometer x
     * and y after a shake when a factor animation exists.
     */
    float offsetX;
    float offsetY;
    /**
     * Deferred reload of image and mesh; non-null while waiting to run, and scheduleLayoutUpdate
     * creates at most one at a time.
     */
    private Runnable pendingLoad;
    /**
     * Animators built by the parse methods in tag order; a tag with fewer than two keyframes
     * contributes a null entry. onDestroy sets the field to null.
     */
    private List<Animator> animators = new ArrayList<>();
    /**
     * Keyframes for parseValueAnimation only, kept apart from animValues.
     */
    float[] valueSequence;
    /**
     * Becomes true at the end of parseElement; size changes before then do not schedule a reload.
     */
    private boolean parsed = false;
    /**
     * Mappers keyed by lowercase child tag name, filled in the constructor and consulted by the
     * tag loop in parseElement.
     */
    private HashMap<String, Mapper<XmlPullParser, Void>> parsers;
    /**
     * Angle in radians added to the wave; draw advances it by wobbleFactor on each wave frame.
     */
    private float phase;
    Paint paint;

    /**
     * Reads timing, elastic factor, keyframes and all four distance limits from the current tag,
     * marks the view as having a factor animation, which lets touch moves call applyDragOffset,
     * and appends one ValueAnimator with an ElasticInterpolator to animators. Defaults are 2000 ms
     * duration, no repeat, no delay and factor 0.2.
     */
    static void parseFactorAnimation(MeshImageView meshImageView, XmlPullParser xmlPullParser) {
        meshImageView.hasFactorAnimation = true;
        String duration = xmlPullParser.getAttributeValue(null, "duration");
        String repeat = xmlPullParser.getAttributeValue(null, "repeat");
        String delay = xmlPullParser.getAttributeValue(null, "delay");
        String factor = xmlPullParser.getAttributeValue(null, "factor");
        String values = xmlPullParser.getAttributeValue(null, "values");
        String maxDistanceX = xmlPullParser.getAttributeValue(null, "max_distance_x");
        String maxDistanceY = xmlPullParser.getAttributeValue(null, "max_distance_y");
        String noMoveDistanceX = xmlPullParser.getAttributeValue(null, "no_move_distance_x");
        String noMoveDistanceY = xmlPullParser.getAttributeValue(null, "no_move_distance_y");
        meshImageView.animDuration = new ExpressionValue(meshImageView.mEngineUtil, "duration", duration, 2000.0f, meshImageView, false);
        meshImageView.animRepeat = new ExpressionValue(meshImageView.mEngineUtil, "repeat", repeat, 0.0f, meshImageView, false);
        meshImageView.animDelay = new ExpressionValue(meshImageView.mEngineUtil, "delay", delay, 0.0f, meshImageView, false);
        meshImageView.animFactor = new ExpressionValue(meshImageView.mEngineUtil, "factor", factor, 0.2f, meshImageView, false);
        // Values are comma-separated floats such as "1,0.8,1"; an entry that is not a number makes
        // Float.parseFloat throw NumberFormatException out of this method.
        if (!TextUtils.isEmpty(values)) {
            String[] split = values.split(",");
            meshImageView.animValues = new float[split.length];
            for (int i = 0; i < split.length; i++) {
                meshImageView.animValues[i] = Float.parseFloat(split[i]);
            }
        }
        meshImageView.maxDistanceX = new ExpressionValue(meshImageView.mEngineUtil, "max_distance_x", maxDistanceX, Float.MAX_VALUE, meshImageView, true);
        meshImageView.maxDistanceY = new ExpressionValue(meshImageView.mEngineUtil, "max_distance_y", maxDistanceY, Float.MAX_VALUE, meshImageView, true);
        meshImageView.noMoveDistanceX = new ExpressionValue(meshImageView.mEngineUtil, "no_move_distance_x", noMoveDistanceX, Float.MAX_VALUE, meshImageView, true);
        meshImageView.noMoveDistanceY = new ExpressionValue(meshImageView.mEngineUtil, "no_move_distance_y", noMoveDistanceY, Float.MAX_VALUE, meshImageView, true);
        // A limit of zero is treated like an absent one, meaning no limit; left at zero, it would
        // exclude every vertex that is not exactly level with the center on that axis.
        if (meshImageView.maxDistanceX.getValue() == 0.0f) {
            meshImageView.maxDistanceX.setValue(Float.MAX_VALUE);
        }
        if (meshImageView.maxDistanceY.getValue() == 0.0f) {
            meshImageView.maxDistanceY.setValue(Float.MAX_VALUE);
        }
        if (meshImageView.noMoveDistanceX.getValue() == 0.0f) {
            meshImageView.noMoveDistanceX.setValue(Float.MAX_VALUE);
        }
        if (meshImageView.noMoveDistanceY.getValue() == 0.0f) {
            meshImageView.noMoveDistanceY.setValue(Float.MAX_VALUE);
        }
        List<Animator> list = meshImageView.animators;
        // Only the first five keyframes are used; with none or one, a null entry is appended and
        // nothing else is configured.
        float[] keyframes = meshImageView.animValues != null ? meshImageView.animValues : new float[0];
        ValueAnimator animator = null;
        if (keyframes.length == 2) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1]);
        } else if (keyframes.length == 3) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2]);
        } else if (keyframes.length == 4) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2], keyframes[3]);
        } else if (keyframes.length >= 5) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2], keyframes[3], keyframes[4]);
        } else {
            list.add(animator);
            return;
        }
        ElasticInterpolator elasticInterpolator = new ElasticInterpolator(meshImageView.animFactor.getValue());
        // The float is truncated to int before widening, so 2000.7 becomes 2000 ms; a repeat of
        // -1, ValueAnimator.INFINITE, loops forever and 0 plays once.
        animator.setDuration((long) ((int) meshImageView.animDuration.getValue()));
        animator.setRepeatCount((int) meshImageView.animRepeat.getValue());
        animator.setStartDelay((int) meshImageView.animDelay.getValue());
        animator.setInterpolator(elasticInterpolator);
        animator.addUpdateListener(new MeshImageScaleListener(meshImageView));
        list.add(animator);
    }

    /**
     * Same pattern as parseFactorAnimation without the factor and maximum-distance attributes: one
     * ValueAnimator with a BlendInterpolator and a MeshImageAnimationListener, leaving
     * hasFactorAnimation unchanged.
     */
    static void parseMotionAnimation(MeshImageView meshImageView, XmlPullParser xmlPullParser) {
        ValueAnimator animator = null;
        String duration = xmlPullParser.getAttributeValue(null, "duration");
        String repeat = xmlPullParser.getAttributeValue(null, "repeat");
        String delay = xmlPullParser.getAttributeValue(null, "delay");
        String values = xmlPullParser.getAttributeValue(null, "values");
        String noMoveDistanceX = xmlPullParser.getAttributeValue(null, "no_move_distance_x");
        String noMoveDistanceY = xmlPullParser.getAttributeValue(null, "no_move_distance_y");
        meshImageView.animDuration = new ExpressionValue(meshImageView.mEngineUtil, "duration", duration, 2000.0f, meshImageView, false);
        meshImageView.animRepeat = new ExpressionValue(meshImageView.mEngineUtil, "repeat", repeat, 0.0f, meshImageView, false);
        meshImageView.animDelay = new ExpressionValue(meshImageView.mEngineUtil, "delay", delay, 0.0f, meshImageView, false);
        meshImageView.noMoveDistanceX = new ExpressionValue(meshImageView.mEngineUtil, "no_move_distance_x", noMoveDistanceX, Float.MAX_VALUE, meshImageView, true);
        meshImageView.noMoveDistanceY = new ExpressionValue(meshImageView.mEngineUtil, "no_move_distance_y", noMoveDistanceY, Float.MAX_VALUE, meshImageView, true);
        if (!TextUtils.isEmpty(values)) {
            String[] split = values.split(",");
            meshImageView.animValues = new float[split.length];
            for (int i = 0; i < split.length; i++) {
                meshImageView.animValues[i] = Float.parseFloat(split[i]);
            }
        }
        if (meshImageView.noMoveDistanceX.getValue() == 0.0f) {
            meshImageView.noMoveDistanceX.setValue(Float.MAX_VALUE);
        }
        if (meshImageView.noMoveDistanceY.getValue() == 0.0f) {
            meshImageView.noMoveDistanceY.setValue(Float.MAX_VALUE);
        }
        List<Animator> list = meshImageView.animators;
        float[] keyframes = meshImageView.animValues != null ? meshImageView.animValues : new float[0];
        if (keyframes.length == 2) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1]);
        } else if (keyframes.length == 3) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2]);
        } else if (keyframes.length == 4) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2], keyframes[3]);
        } else if (keyframes.length >= 5) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2], keyframes[3], keyframes[4]);
        } else {
            list.add(animator);
            return;
        }
        animator.setDuration((long) ((int) meshImageView.animDuration.getValue()));
        animator.setRepeatCount((int) meshImageView.animRepeat.getValue());
        animator.setStartDelay((int) meshImageView.animDelay.getValue());
        animator.setInterpolator(new BlendInterpolator());
        animator.addUpdateListener(new MeshImageAnimationListener(meshImageView));
        list.add(animator);
    }

    /**
     * Same pattern again, but no interpolator is set, so the ValueAnimator default applies, and
     * updates go to a MeshImageValueListener.
     */
    static void parseOffsetAnimation(MeshImageView meshImageView, XmlPullParser xmlPullParser) {
        ValueAnimator animator = null;
        String duration = xmlPullParser.getAttributeValue(null, "duration");
        String repeat = xmlPullParser.getAttributeValue(null, "repeat");
        String delay = xmlPullParser.getAttributeValue(null, "delay");
        String values = xmlPullParser.getAttributeValue(null, "values");
        String noMoveDistanceX = xmlPullParser.getAttributeValue(null, "no_move_distance_x");
        String noMoveDistanceY = xmlPullParser.getAttributeValue(null, "no_move_distance_y");
        meshImageView.animDuration = new ExpressionValue(meshImageView.mEngineUtil, "duration", duration, 2000.0f, meshImageView, false);
        meshImageView.animRepeat = new ExpressionValue(meshImageView.mEngineUtil, "repeat", repeat, 0.0f, meshImageView, false);
        meshImageView.animDelay = new ExpressionValue(meshImageView.mEngineUtil, "delay", delay, 0.0f, meshImageView, false);
        if (!TextUtils.isEmpty(values)) {
            String[] split = values.split(",");
            meshImageView.animValues = new float[split.length];
            for (int i = 0; i < split.length; i++) {
                meshImageView.animValues[i] = Float.parseFloat(split[i]);
            }
        }
        meshImageView.noMoveDistanceX = new ExpressionValue(meshImageView.mEngineUtil, "no_move_distance_x", noMoveDistanceX, Float.MAX_VALUE, meshImageView, true);
        meshImageView.noMoveDistanceY = new ExpressionValue(meshImageView.mEngineUtil, "no_move_distance_y", noMoveDistanceY, Float.MAX_VALUE, meshImageView, true);
        if (meshImageView.noMoveDistanceX.getValue() == 0.0f) {
            meshImageView.noMoveDistanceX.setValue(Float.MAX_VALUE);
        }
        if (meshImageView.noMoveDistanceY.getValue() == 0.0f) {
            meshImageView.noMoveDistanceY.setValue(Float.MAX_VALUE);
        }
        List<Animator> list = meshImageView.animators;
        float[] keyframes = meshImageView.animValues != null ? meshImageView.animValues : new float[0];
        if (keyframes.length == 2) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1]);
        } else if (keyframes.length == 3) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2]);
        } else if (keyframes.length == 4) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2], keyframes[3]);
        } else if (keyframes.length >= 5) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2], keyframes[3], keyframes[4]);
        } else {
            list.add(animator);
            return;
        }
        animator.setDuration((long) ((int) meshImageView.animDuration.getValue()));
        animator.setRepeatCount((int) meshImageView.animRepeat.getValue());
        animator.setStartDelay((int) meshImageView.animDelay.getValue());
        animator.addUpdateListener(new MeshImageValueListener(meshImageView));
        list.add(animator);
    }

    /**
     * Builds its animator from its own duration, repeat, delay and keyframe fields, so it neither
     * reads nor overwrites the timing used by the other three parse methods. It reads no distance
     * limits and is the only parse method that also attaches an end listener.
     */
    static void parseValueAnimation(MeshImageView meshImageView, XmlPullParser xmlPullParser) {
        ValueAnimator animator = null;
        String duration = xmlPullParser.getAttributeValue(null, "duration");
        String repeat = xmlPullParser.getAttributeValue(null, "repeat");
        String delay = xmlPullParser.getAttributeValue(null, "delay");
        String values = xmlPullParser.getAttributeValue(null, "values");
        meshImageView.valueDuration = new ExpressionValue(meshImageView.mEngineUtil, "duration", duration, 2000.0f, meshImageView, false);
        meshImageView.valueRepeat = new ExpressionValue(meshImageView.mEngineUtil, "repeat", repeat, 0.0f, meshImageView, false);
        meshImageView.valueDelay = new ExpressionValue(meshImageView.mEngineUtil, "delay", delay, 0.0f, meshImageView, false);
        if (!TextUtils.isEmpty(values)) {
            String[] split = values.split(",");
            meshImageView.valueSequence = new float[split.length];
            for (int i = 0; i < split.length; i++) {
                meshImageView.valueSequence[i] = Float.parseFloat(split[i]);
            }
        }
        List<Animator> list = meshImageView.animators;
        float[] keyframes = meshImageView.valueSequence != null ? meshImageView.valueSequence : new float[0];
        if (keyframes.length == 2) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1]);
        } else if (keyframes.length == 3) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2]);
        } else if (keyframes.length == 4) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2], keyframes[3]);
        } else if (keyframes.length >= 5) {
            animator = ValueAnimator.ofFloat(keyframes[0], keyframes[1], keyframes[2], keyframes[3], keyframes[4]);
        } else {
            list.add(animator);
            return;
        }
        animator.setDuration((long) ((int) meshImageView.valueDuration.getValue()));
        animator.setRepeatCount((int) meshImageView.valueRepeat.getValue());
        animator.setStartDelay((int) meshImageView.valueDelay.getValue());
        animator.addUpdateListener(new MeshImageAlphaListener(meshImageView));
        animator.addListener(new MeshImageEndListener(meshImageView));
        list.add(animator);
    }

    /**
     * Only stores settings; the wave itself is computed in draw. Amplitude a defaults to 20 pixels
     * of vertical offset and factor_k to 0.2 radians of phase per wave frame. Unlike the animation
     * parsers, a zero distance limit stays zero here, which leaves only vertices at exactly the
     * center's x and y in range.
     */
    static void parseWave(MeshImageView meshImageView, XmlPullParser xmlPullParser) {
        meshImageView.hasWaveAnimation = true;
        String amplitude = xmlPullParser.getAttributeValue(null, "a");
        String factorK = xmlPullParser.getAttributeValue(null, "factor_k");
        String noMoveDistanceX = xmlPullParser.getAttributeValue(null, "no_move_distance_x");
        String noMoveDistanceY = xmlPullParser.getAttributeValue(null, "no_move_distance_y");
        meshImageView.amplitudeAttr = new ExpressionValue(meshImageView.mEngineUtil, "a", amplitude, 20.0f, meshImageView, false);
        meshImageView.wobbleFactor = new ExpressionValue(meshImageView.mEngineUtil, "k", factorK, 0.2f, meshImageView, false);
        meshImageView.noMoveDistanceX = new ExpressionValue(meshImageView.mEngineUtil, "no_move_distance_x", noMoveDistanceX, Float.MAX_VALUE, meshImageView, true);
        meshImageView.noMoveDistanceY = new ExpressionValue(meshImageView.mEngineUtil, "no_move_distance_y", noMoveDistanceY, Float.MAX_VALUE, meshImageView, true);
    }

    // Moves the vertices near the center point by the accumulated drag distance.
    static void applyDragOffset(MeshImageView meshImageView) {
        try {
            for (int i = 0; i < meshImageView.pointCount * 2; i += 2) {
                float[] base = meshImageView.basePoints;
                int center = meshImageView.centerIndex;
                // dx and dy measure from this vertex to the center vertex; only their absolute
                // values are compared with the limits.
                float dx = base[(center * 2) - 2] - base[i];
                float dy = base[(center * 2) - 1] - base[i + 1];
                float absDx = Math.abs(dx);
                float absDy = Math.abs(dy);
                // A vertex farther from the center than the limit on either axis snaps back to its
                // base position, so the drag bends the image near the center instead of shifting
                // all of it.
                if (absDx > meshImageView.noMoveDistanceX.getValue()) {
                    meshImageView.displayPoints[i] = meshImageView.basePoints[i];
                    meshImageView.displayPoints[i + 1] = meshImageView.basePoints[i + 1];
                } else if (absDy > meshImageView.noMoveDistanceY.getValue()) {
                    meshImageView.displayPoints[i] = meshImageView.basePoints[i];
                    meshImageView.displayPoints[i + 1] = meshImageView.basePoints[i + 1];
                } else {
                    // An axis whose drag total exceeds its maximum is not written, so the vertex
                    // stays where the last allowed drag put it. With base x 100, limit 50 and drag
                    // 30 it shows 130; once the drag grows to 60 it stays at 130.
                    if (Math.abs(meshImageView.dragDeltaX) <= meshImageView.maxDistanceX.getValue()) {
                        meshImageView.displayPoints[i] = meshImageView.basePoints[i] + meshImageView.dragDeltaX;
                    }
                    if (Math.abs(meshImageView.dragDeltaY) <= meshImageView.maxDistanceY.getValue()) {
                        meshImageView.displayPoints[i + 1] = meshImageView.basePoints[i + 1] + meshImageView.dragDeltaY;
                    }
                }
            }
        } catch (Throwable unused) {
        }
        // Runs even when the loop threw, for example on an index outside the arrays, so a partial
        // update still gets drawn.
        meshImageView.invalidate();
    }

    // Pulls the vertices near the center point towards it; a scale of 1 leaves them in place.
    static void applyScale(MeshImageView meshImageView, float scale) {
        try {
            for (int i = 0; i < meshImageView.pointCount * 2; i += 2) {
                float[] base = meshImageView.basePoints;
                int center = meshImageView.centerIndex;
                float dx = base[(center * 2) - 2] - base[i];
                float dy = base[(center * 2) - 1] - base[i + 1];
                float absDx = Math.abs(dx);
                float absDy = Math.abs(dy);
                if (absDx > meshImageView.noMoveDistanceX.getValue()) {
                    meshImageView.displayPoints[i] = meshImageView.basePoints[i];
                    meshImageView.displayPoints[i + 1] = meshImageView.basePoints[i + 1];
                } else if (absDy > meshImageView.noMoveDistanceY.getValue()) {
                    meshImageView.displayPoints[i] = meshImageView.basePoints[i];
                    meshImageView.displayPoints[i + 1] = meshImageView.basePoints[i + 1];
                } else {
                    float[] weights = meshImageView.weights;
                    // Each in-range vertex shifts toward the center by (1 - scale) of its
                    // distance. With base x 0, center x 100 and scale 0.5 the weight is 50 and the
                    // vertex shows at 50; scale 1.5 gives -50 and pushes it away.
                    float pull = 1.0f - scale;
                    weights[i] = dx * pull;
                    weights[i + 1] = dy * pull;
                }
            }
            // Second pass writes every vertex, excluded ones included, as base plus weight;
            // weights start at zero after rebuildMesh.
            for (int i = 0; i < meshImageView.pointCount * 2; i += 2) {
                float[] display = meshImageView.displayPoints;
                float[] base = meshImageView.basePoints;
                float[] weights = meshImageView.weights;
                display[i] = base[i] + weights[i];
                display[i + 1] = base[i + 1] + weights[i + 1];
            }
        } catch (Throwable unused) {
        }
        meshImageView.invalidate();
    }

    // Rotates the vertices near the center point by the given angle in degrees.
    static void applyRotation(MeshImageView meshImageView, float degrees) {
        try {
            for (int i = 0; i < meshImageView.pointCount * 2; i += 2) {
                float[] base = meshImageView.basePoints;
                int center = meshImageView.centerIndex;
                // dx points from the center to the vertex while dy is center minus vertex, so dy
                // grows upward as the rotation formula below expects.
                float dx = base[i] - base[(center * 2) - 2];
                float dy = base[(center * 2) - 1] - base[i + 1];
                double radians = Math.toRadians(degrees);
                if (Math.abs(dx) > meshImageView.noMoveDistanceX.getValue()) {
                    meshImageView.displayPoints[i] = meshImageView.basePoints[i];
                    meshImageView.displayPoints[i + 1] = meshImageView.basePoints[i + 1];
                } else if (Math.abs(dy) > meshImageView.noMoveDistanceY.getValue()) {
                    meshImageView.displayPoints[i] = meshImageView.basePoints[i];
                    meshImageView.displayPoints[i + 1] = meshImageView.basePoints[i + 1];
                } else {
                    // Rotates (dx, dy) by the angle and maps the result back to screen coordinates
                    // around the view's middle (widthPx/2, heightPx/2) rather than around the
                    // center vertex's base position. At 90 degrees with dx 10 and dy 0, x becomes
                    // widthPx/2 and y becomes heightPx/2 + 10.
                    meshImageView.displayPoints[i] = (float) Math.sin(radians) * dy + (float) Math.cos(radians) * dx + meshImageView.widthPx / 2.0f;
                    meshImageView.displayPoints[i + 1] = meshImageView.heightPx / 2.0f - ((float) Math.cos(radians) * dy - (float) Math.sin(radians) * dx);
                }
            }
        } catch (Throwable unused) {
        }
        meshImageView.invalidate();
    }

    /**
     * Clearing the field lets registerSensor register again later; a second call does nothing
     * because of the null check.
     */
    static void unregisterSensor(MeshImageView meshImageView) {
        SensorManager sensorManager = meshImageView.sensorManager;
        if (sensorManager != null) {
            sensorManager.unregisterListener(meshImageView);
            meshImageView.sensorManager = null;
        }
    }

    /**
     * Registers at most once, since a stored manager means the listener is already in place;
     * accelerometer events then arrive at the SENSOR_DELAY_UI rate in onSensorChanged.
     */
    private void registerSensor() {
        if (this.sensorManager != null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) this.mEngineUtil.context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager = sensorManager;
        this.sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Builds a fresh AnimatorSet on each call and adds every animator through play alone, so all
     * start together, each after its own start delay; an empty list starts nothing.
     */
    private void startAnimators() {
        if (this.animators.size() > 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            for (Animator animator : this.animators) {
                animatorSet.play(animator);
            }
            animatorSet.start();
        }
    }

    /**
     * Rebuilds the grid from the current width and height, discarding every deformation and
     * zeroing weights; it also registers or releases the accelerometer to match the sensor
     * attribute. centerIndex is not recomputed here.
     */
    public void rebuildMesh() {
        this.originX = this.x.getValue();
        this.originY = this.y.getValue();
        if (this.sensorAttr.getValue() > 0.0f) {
            registerSensor();
        } else if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            this.sensorManager = null;
        }
        int columns = (int) this.meshColumns.getValue();
        int rows = (int) this.meshRows.getValue();
        int columnPoints = columns + 1;
        // With 2 columns and 2 rows this is 3 x 3 = 9 vertices and 18 floats, the vertex count
        // drawBitmapMesh needs for that mesh.
        int pointCount = (rows + 1) * columnPoints;
        this.pointCount = pointCount;
        int coordCount = pointCount * 2;
        this.displayPoints = new float[coordCount];
        this.basePoints = new float[coordCount];
        this.weights = new float[coordCount];
        int vertex = 0;
        for (int row = 0; row < ((int) this.meshRows.getValue()) + 1; row++) {
            // Rows are evenly spaced: with height 300 and 2 rows, y is 0, 150 and 300, so the last
            // row lies on the bottom edge; columns follow the same rule for x.
            float pointY = (this.heightPx / rows) * row;
            for (int column = 0; column < columnPoints; column++) {
                float pointX = (this.widthPx / columns) * column;
                float[] base = this.basePoints;
                int xIndex = vertex * 2;
                float[] display = this.displayPoints;
                // Display and base start identical, so the image is drawn undistorted until a
                // deformation runs.
                display[xIndex] = pointX;
                base[xIndex] = pointX;
                int yIndex = xIndex + 1;
                display[yIndex] = pointY;
                base[yIndex] = pointY;
                vertex++;
            }
        }
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public boolean isTouched(float x, float y) {
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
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
    }

    @Override
    public void onTouchMove(float x, float y) {
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    /**
     * Turns raw motion events on the whole view into drag deformation and animator restarts,
     * comparing event coordinates directly with originX and originY.
     */
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                MeshImageView.this.touchDownX = motionEvent.getX();
                MeshImageView.this.touchDownY = motionEvent.getY();
                // A press inside the image ends running animators; end() jumps each to its final
                // value, so the finger takes over from a settled mesh.
                if (MeshImageView.this.touchDownX > MeshImageView.this.originX && MeshImageView.this.touchDownX < MeshImageView.this.originX + MeshImageView.this.widthPx && MeshImageView.this.touchDownY > MeshImageView.this.originY && MeshImageView.this.touchDownY < MeshImageView.this.originY + MeshImageView.this.heightPx) {
                    endRunningAnimators(MeshImageView.this);
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Delta from the reference point, added to the drag totals whether or not the
                // pointer is still inside the image.
                float x = motionEvent.getX() - MeshImageView.this.touchDownX;
                float y = motionEvent.getY() - MeshImageView.this.touchDownY;
                MeshImageView.this.dragDeltaX += x;
                MeshImageView.this.dragDeltaY += y;
                boolean inside = false;
                float touchX = motionEvent.getX();
                float touchY = motionEvent.getY();
                if (touchX > MeshImageView.this.originX && touchX < MeshImageView.this.originX + MeshImageView.this.widthPx && touchY > MeshImageView.this.originY && touchY < MeshImageView.this.originY + MeshImageView.this.heightPx) {
                    // Only inside moves deform the mesh, and only when a factor animation exists;
                    // the reference point also advances only here, so after leaving the image
                    // later deltas are measured from the last inside point.
                    inside = true;
                    if (MeshImageView.this.hasFactorAnimation) {
                        applyDragOffset(MeshImageView.this);
                    }
                    MeshImageView.this.touchDownX = motionEvent.getX();
                    MeshImageView.this.touchDownY = motionEvent.getY();
                }
                // Only move events can return false; every other action falls through to return
                // true.
                return inside;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                try {
                    float touchX = motionEvent.getX();
                    float touchY = motionEvent.getY();
                    // offsetX and offsetY become the center vertex's displacement at release; a
                    // displayed x of 180 against a base of 150 gives 30.
                    MeshImageView.this.offsetX = MeshImageView.this.displayPoints[(MeshImageView.this.centerIndex * 2) - 2] - MeshImageView.this.basePoints[(MeshImageView.this.centerIndex * 2) - 2];
                    MeshImageView.this.offsetY = MeshImageView.this.displayPoints[(MeshImageView.this.centerIndex * 2) - 1] - MeshImageView.this.basePoints[(MeshImageView.this.centerIndex * 2) - 1];
                    // Animators restart on a release inside the image, and on any release when a
                    // factor animation exists; an exception here, such as a center index outside
                    // the arrays, is swallowed and nothing restarts.
                    if (touchX > MeshImageView.this.originX && touchX < MeshImageView.this.originX + MeshImageView.this.widthPx && touchY > MeshImageView.this.originY && touchY < MeshImageView.this.originY + MeshImageView.this.heightPx) {
                        MeshImageView.this.startAnimators();
                    } else if (MeshImageView.this.hasFactorAnimation) {
                        MeshImageView.this.startAnimators();
                    }
                } catch (Throwable unused) {
                }
            }
            return true;
        }
    }

    /**
     * Sets up an anti-aliased, dithered paint for the mesh, attaches the touch listener to the
     * engine's clickable manager, and maps five child tag names to their mappers.
     */
    public MeshImageView(ThemeEngine themeEngine) {
        super(themeEngine);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.mEngineUtil.clickableManager.addTouchListener(new TouchListener());
        this.parsers = new HashMap<>();
        // Keys are lowercased so the lowercased lookup in parseElement finds tags written in any
        // case.
        this.parsers.put("Translation".toLowerCase(), new MeshImageFactorParser(this));
        this.parsers.put("Scale".toLowerCase(), new MeshImageMotionParser(this));
        this.parsers.put("Rotate".toLowerCase(), new MeshImageOffsetParser(this));
        this.parsers.put("Alpha".toLowerCase(), new MeshImageValueParser(this));
        this.parsers.put("SinMotion".toLowerCase(), new MeshImageWaveParser(this));
    }

    /**
     * Runs on width or height changes. Only after parsing, in delay-load mode and with no reload
     * pending, it creates a task that reloads the image and rebuilds the mesh for the new size.
     */
    private void scheduleLayoutUpdate() {
        if (this.parsed && this.mEngineUtil.isDelayLoad() && this.pendingLoad == null) {
            this.pendingLoad = new Runnable() {
                @Override
                public void run() {
                    // After destroy the task just clears itself; if the engine is not resumed when
                    // it runs, pendingLoad stays set and onResume runs it later.
                    if (MeshImageView.this.mEngineUtil.destroyed) {
                        MeshImageView.this.pendingLoad = null;
                    } else if (MeshImageView.this.mEngineUtil.isResume()) {
                        MeshImageView.this.pendingLoad = null;
                        // Running animators are ended before the image is reloaded and the arrays
                        // are rebuilt.
                        MeshImageView.endRunningAnimators(MeshImageView.this);
                        if (!TextUtils.isEmpty(MeshImageView.this.imageSrc)) {
                            MeshImageView.this.image = MeshImageView.this.mEngineUtil.loadBitmap(MeshImageView.this.imageSrc, MeshImageView.this, MeshImageView.this.getForceLoad());
                        }
                        // Sizes are read again here because they can change between scheduling and
                        // running.
                        MeshImageView.this.widthPx = MeshImageView.this.width.getValue();
                        MeshImageView.this.heightPx = MeshImageView.this.height.getValue();
                        MeshImageView.this.rebuildMesh();
                        MeshImageView.this.invalidate();
                    }
                }
            };
            // While paused the task is only stored; onResume removes it from the main handler
            // before running it directly, so a posted copy does not run a second time.
            if (this.mEngineUtil.isResume()) {
                MultipleExecutor.postToMain(this.pendingLoad);
            }
        }
    }

    /**
     * Ends every running animator, skipping the null entries left by tags with too few keyframes.
     */
    static void endRunningAnimators(MeshImageView meshImageView) {
        if (meshImageView.animators.size() > 0) {
            for (Animator animator : meshImageView.animators) {
                if (animator != null && animator.isRunning()) {
                    animator.end();
                }
            }
        }
    }

    /**
     * Hooks the engine lifecycle: destroy releases the sensor and drops the animator list, pause
     * and resume release and re-register the accelerometer when the sensor attribute is positive,
     * and resume also flushes a deferred reload.
     */
    @Override
    protected void onParseFinished() {
        this.mEngineUtil.addLifecycleListener(new Animatable() {
            @Override
            public void onDestroy() {
                MeshImageView.unregisterSensor(MeshImageView.this);
                MeshImageView.this.animators = null;
            }

            @Override
            public void onPause() {
                if (MeshImageView.this.sensorAttr != null && MeshImageView.this.sensorAttr.getValue() > 0.0f) {
                    MeshImageView.unregisterSensor(MeshImageView.this);
                }
            }

            @Override
            public void onResume() {
                // The task clears pendingLoad itself only when the engine reports resumed at that
                // moment.
                if (MeshImageView.this.mEngineUtil.isDelayLoad() && MeshImageView.this.pendingLoad != null) {
                    MultipleExecutor.removeFromMainHandler(MeshImageView.this.pendingLoad);
                    MeshImageView.this.pendingLoad.run();
                }
                if (MeshImageView.this.sensorAttr != null && MeshImageView.this.sensorAttr.getValue() > 0.0f) {
                    MeshImageView.this.registerSensor();
                }
            }
        });
    }

    /**
     * Treats an accelerometer reading above 17 on any axis as a shake and restarts the animators;
     * gravity alone is about 9.8 m/s², so a device at rest does not trigger it.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            FeatureSwitch.rotateVector(sensorEvent.values, this.mEngineUtil.getRotation());
            float absX = Math.abs(sensorEvent.values[0]);
            float absY = Math.abs(sensorEvent.values[1]);
            float absZ = Math.abs(sensorEvent.values[2]);
            if (absX > 17.0f || absY > 17.0f || absZ > 17.0f) {
                // With a factor animation, the absolute x and y readings replace the offsets left
                // by the last touch release.
                if (this.hasFactorAnimation) {
                    this.offsetX = absX;
                    this.offsetY = absY;
                }
                startAnimators();
            }
        }
    }

    /**
     * Any expression change rebuilds the mesh once the mesh size and sensor attributes exist and
     * both mesh sizes are positive; the sensorAttr check matters because rebuildMesh reads it. The
     * rebuild resets all deformation.
     */
    @Override
    public void onExpressionChange(String key, float value) {
        super.onExpressionChange(key, value);
        if (this.meshColumns != null && this.meshRows != null && this.sensorAttr != null && this.meshColumns.getValue() > 0.0f && this.meshRows.getValue() > 0.0f) {
            rebuildMesh();
            invalidate();
        }
    }

    /**
     * Size changes go through scheduleLayoutUpdate, which acts only in delay-load mode; outside
     * it, the mesh keeps the size read at parse time.
     */
    @Override
    protected void onExpressionChangeHeight(float h) {
        super.onExpressionChangeHeight(h);
        scheduleLayoutUpdate();
    }

    @Override
    protected void onExpressionChangeWidth(float w) {
        super.onExpressionChangeWidth(w);
        scheduleLayoutUpdate();
    }

    /**
     * Draws the element base, recomputes the wave when one is set, then draws the bitmap over the
     * vertices in displayPoints; nothing is drawn until the image has a bitmap.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.hasWaveAnimation) {
            try {
                for (int i = 0; i < this.pointCount * 2; i += 2) {
                    float[] base = this.basePoints;
                    int center = this.centerIndex;
                    float dx = base[(center * 2) - 2] - base[i];
                    float dy = base[(center * 2) - 1] - base[i + 1];
                    float absDx = Math.abs(dx);
                    float absDy = Math.abs(dy);
                    // As in the apply methods, a vertex beyond either distance limit is reset to
                    // its base position.
                    if (absDx > this.noMoveDistanceX.getValue()) {
                        this.displayPoints[i] = this.basePoints[i];
                        this.displayPoints[i + 1] = this.basePoints[i + 1];
                    } else if (absDy > this.noMoveDistanceY.getValue()) {
                        this.displayPoints[i] = this.basePoints[i];
                        this.displayPoints[i + 1] = this.basePoints[i + 1];
                    } else {
                        // x keeps whatever it currently shows, so the wave combines with an
                        // earlier horizontal deformation, while y is recomputed from base every
                        // frame.
                        this.displayPoints[i] = this.displayPoints[i] + 0.0f;
                        // i / 2 is the zero-based vertex number, so the phase steps 2π/columns per
                        // vertex along a row and keeps counting across rows. With 4 columns,
                        // amplitude 20 and phase 0, vertex 1 gets sin(π/2) = 1 and moves 20 pixels
                        // down.
                        float sin = this.amplitudeAttr.getValue() * (float) Math.sin(i / 2.0f / this.meshColumns.getValue() * 2.0f * Math.PI + this.phase);
                        this.displayPoints[i + 1] = this.basePoints[i + 1] + sin;
                    }
                }
            } catch (Throwable unused) {
            }
            // Advanced once per wave frame, so the wave's speed follows the frame rate; a factor
            // of zero freezes it in place.
            this.phase += this.wobbleFactor.getValue();
        }
        Bitmap bitmap = this.image != null ? this.image.getBitmap() : null;
        if (bitmap != null) {
            // drawBitmapMesh needs (columns+1)*(rows+1)*2 vertex floats, which matches what
            // rebuildMesh allocated for the same meshColumns and meshRows values.
            canvas.drawBitmapMesh(bitmap, (int) this.meshColumns.getValue(), (int) this.meshRows.getValue(), this.displayPoints, 0, null, 0, this.paint);
        }
        // Invalidating from draw requests the next frame, which keeps the wave moving
        // continuously.
        if (this.hasWaveAnimation) {
            invalidate();
        }
    }

    /**
     * Reads the base and element attributes, loads the image, works out the center vertex, builds
     * the initial mesh, then consumes child tags up to the matching end tag after clearing any
     * earlier animators.
     */
    @Override
    protected boolean parseElement(XmlPullParser xmlPullParser, String endTag) throws Throwable {
        parseBaseElement(xmlPullParser);
        // mesh must hold columns and rows separated by a comma, as in "2,2"; a missing attribute
        // or a missing comma throws here or two lines below, and parseElement passes the exception
        // on.
        String[] split = xmlPullParser.getAttributeValue(null, "mesh").split(",");
        String centerPoint = xmlPullParser.getAttributeValue(null, "center_point");
        String sensor = xmlPullParser.getAttributeValue(null, "sensor");
        this.imageSrc = xmlPullParser.getAttributeValue(null, "src");
        if (!TextUtils.isEmpty(this.imageSrc)) {
            String src = this.imageSrc;
            // A source beginning with @ names a variable whose string value becomes the image
            // path.
            if (src.charAt(0) == '@') {
                this.imageSrc = this.mEngineUtil.variableManager.getStringValue(src.substring(1));
            }
            this.image = this.mEngineUtil.loadBitmap(this.imageSrc, this, getForceLoad());
        }
        this.meshColumns = new ExpressionValue(this.mEngineUtil, "meshX", split[0], 2.0f, this, false);
        this.meshRows = new ExpressionValue(this.mEngineUtil, "meshY", split[1], 2.0f, this, false);
        // Middle vertex as a one-based number, (columns+1)*(rows+1)/2 rounded half up: 2x2 gives
        // 4.5 + 0.5 = 5, the middle of nine; 3x3 gives 8 + 0.5, truncated to 8.
        this.centerIndex = (int)(((this.meshColumns.getValue() + 1.0f) * (this.meshRows.getValue() + 1.0f) / 2.0f) + 0.5d);
        this.centerPointAttr = new ExpressionValue(this.mEngineUtil, "center_point", centerPoint, (float) this.centerIndex, this, false);
        // center_point defaults to the computed center and replaces it only when below twice that
        // value; with the 2x2 default of 5, values under 10 take effect and larger ones are
        // ignored.
        if (this.centerPointAttr.getValue() < ((float) (this.centerIndex * 2))) {
            this.centerIndex = (int) this.centerPointAttr.getValue();
        }
        this.sensorAttr = new ExpressionValue(this.mEngineUtil, "sensor", sensor, 0.0f, this, false);
        // Width and height are read before rebuildMesh so the grid spans the whole element.
        this.widthPx = this.width.getValue();
        this.heightPx = this.height.getValue();
        rebuildMesh();
        // Parsing again starts from an empty animator list instead of adding to the old one.
        this.animators.clear();
        // next() returns 1 at END_DOCUMENT, 2 at START_TAG and 3 at END_TAG. The loop stops at the
        // end tag named endTag. Child tags are looked up by lowercase name to match the lowercase
        // keys set in the constructor.
        for (int next = xmlPullParser.next(); next != XmlPullParser.END_DOCUMENT; next = xmlPullParser.next()) {
            if (next != XmlPullParser.START_TAG) {
                // With a null endTag no end tag stops the loop, so it runs to the end of the
                // document.
                if (next == XmlPullParser.END_TAG && endTag != null && endTag.equalsIgnoreCase(xmlPullParser.getName())) {
                    break;
                }
            } else {
                String name = xmlPullParser.getName();
                // Unknown tags are skipped; a tag without a name looks up the empty string, which
                // has no mapper.
                Mapper<XmlPullParser, Void> mapper = this.parsers.get(name != null ? name.toLowerCase() : "");
                if (mapper != null) {
                    mapper.apply(xmlPullParser);
                }
            }
        }
        // Set only after every child tag is handled, which lets later size changes schedule
        // reloads.
        this.parsed = true;
        return true;
    }
}
