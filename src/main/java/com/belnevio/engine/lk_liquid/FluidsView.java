/*
 * Hosts a GL texture view that renders a LiquidFun particle world, configured from XML attributes
 * whose values are live expressions. parseElement reads the attributes into expression holders and
 * builds a LiquidWorld from their current values. It then collects CircleShape and PolygonShape
 * children until the matching end tag, and onParseEnd stores the world, queues the shapes and
 * resumes it. Later expression changes reach the world through onExpressionChange and the color,
 * scale-type and background listeners. Running state is driven by engine Animatable callbacks,
 * visibility and alpha changes, attach and detach, and a delayed check after the first draw; most
 * pause paths wait until mDrawFirstFrame is set.
 */
package com.belnevio.engine.lk_liquid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.google.fpl.liquidfun.BodyDef;
import com.google.fpl.liquidfun.BodyType;
import com.google.fpl.liquidfun.CircleShape;
import com.google.fpl.liquidfun.ParticleColor;
import com.google.fpl.liquidfun.PolygonShape;
import com.google.fpl.liquidfun.Shape;
import com.oplus.liquidfun.liquidworld.LiquidWorld;
import com.oplus.liquidfun.liquidworld.shader.Texture;
import com.belnevio.engine.lk_opengl.GLTextureView;
import com.belnevio.engine.lk_view.ElementView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Animatable;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.host.WidgetBitmap;
import ralneRia.color.ColorExpression;
import ralneRia.shape.ShapeElement;
import ralneRia.shape.CircleElement;
import ralneRia.shape.PolygonElement;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.gl2.TextureGLViewAdapter;

/**
 * The only constructor takes a ThemeEngine rather than a Context, which is why the standard
 * view-constructor lint warning is suppressed.
 */
@SuppressLint({"ViewConstructor"})
@Keep
public class FluidsView extends ElementView {
    public static final String TAG = "FluidsView";
    // Each attribute name is both the XML attribute read in parseElementInner and the name given
    // to its ExpressionValue, so the same constant comes back as the name argument in
    // onExpressionChange and selects the matching world setter.
    private static final String ATTR_GRAVITY_RATIO = "gravityRatio";
    private static final String ATTR_DEBUG = "debug";
    // Delay passed to postToMainDelayed after the first draw before checkFirstDrawDelay
    // re-evaluates the running state.
    private static final long DELAY_TIME = 500;
    private static final String ATTR_GRAVITY_X = "gravityX";
    private static final String ATTR_GRAVITY_Y = "gravityY";
    private static final String ATTR_VISCOSITY = "viscosity";
    private static final String ATTR_WATER_ALPHA = "waterAlpha";
    private static final String ATTR_REFRESH_RATE = "refreshRate";
    private static final String ATTR_WATER_ALPHA_THRESHOLD = "waterAlphaThreshold";
    private static final String ATTR_WEIGHT_SCALE = "weightScale";
    private static final String ATTR_WEIGHT_RANGE_SHIFT = "weightRangeShift";
    private static final String ATTR_WEIGHT_CUTOFF = "weightCutoff";

    // getBgScaleTypeInt maps these strings to 0 to 3; center_crop is never compared directly and
    // reaches 1 through the default branch.
    private static final String SCALE_TYPE_CENTER_CROP = "center_crop";
    private static final String SCALE_TYPE_FILL = "fill";
    private static final String SCALE_TYPE_NO_SCALE = "no_scale";
    private static final String SCALE_TYPE_FIT_CENTER = "fit_center";
    // Wraps the GLTextureView child; the world renders through it and its frame rate follows the
    // refreshRate expression.
    private final TextureGLViewAdapter mGLView;
    private ColorExpression mLiquidColor;

    private ExpressionValue mViscosity;
    private ExpressionValue mGravityRatio;
    private ExpressionValue mGravityX;
    private ExpressionValue mGravityY;
    private ExpressionValue mWaterAlpha;
    private ExpressionValue mWaterAlphaThreshold;
    private ExpressionValue mWeightScale;
    private ExpressionValue mWeightRangeShift;
    private ExpressionValue mWeightCutoff;
    private ExpressionValue mRefreshRate;
    private ColorExpression mBgColor;
    private StringExpression mBgScaleType;
    private FluidsView.BackgroundSource mBgSrc;
    // Set to true here but overwritten in parseElementInner, where an absent or empty mixColor
    // attribute keeps it true.
    private boolean mEnableMixColor;
    // When false, mGravityX and mGravityY are never created and stay null, so parseElement skips
    // setGravity.
    private boolean mEnableCustomGravity;

    // Null until onParseEnd and again after onDestroy; every callback and posted task checks it
    // before use.
    private LiquidWorld mLiquidWorld;
    private ExpressionValue mDebugMode;

    // Reset to false by onParseEnd and set by the first draw after it; until then most pause paths
    // leave the world running.
    private boolean mDrawFirstFrame = false;

    // Adds a full-size GLTextureView child and registers engine pause and resume callbacks; the
    // world itself is created later, during parsing.
    public FluidsView(ThemeEngine engine) {
        super(engine);
        mEnableMixColor = true;
        mContext = engine.context;
        mEngineUtil = engine;

        GLTextureView view = new GLTextureView(engine.context);

        final ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, matchParent);
        mGLView = new TextureGLViewAdapter(view);

        final Animatable animatable = new Animatable() {

            @Override
            public void onPause() {
                mEngineUtil.logInfo(TAG, "onPause mDrawFirstFrame=" + mDrawFirstFrame);
                // Pauses only once a frame has been drawn; an engine pause before that is handled
                // by the delayed check after the first draw.
                if (mLiquidWorld != null && mDrawFirstFrame) {
                    mLiquidWorld.onPause();
                }
            }

            @Override
            public void onResume() {
                // Resume goes through checkVisible so a hidden or fully transparent view stays
                // paused.
                checkVisible();
            }

        };
        mEngineUtil.registerAnimatable(animatable);
    }

    // Runs on the main thread DELAY_TIME after the first draw. If the engine is resumed,
    // visibility decides the state; otherwise a world still running is paused. This covers an
    // engine pause that arrived before the first frame, when the Animatable pause was skipped.
    private void checkFirstDrawDelay() {
        MultipleExecutor.postToMainDelayed(new Runnable() {

            @Override
            public void run() {
                // A destroyed engine or a cleared world leaves nothing to update.
                if (mEngineUtil.destroyed || mLiquidWorld == null) {
                    return;
                }

                mEngineUtil.logInfo(TAG, "checkFirstDrawDelay mDrawFirstFrame change to false! engine resume: " + mEngineUtil.isResume() + ", liquid resume: " + mLiquidWorld.isResumed());
                if (mEngineUtil.isResume()) {
                    checkVisible();
                } else if (mLiquidWorld.isResumed()) {
                    mLiquidWorld.onPause();
                }
            }

        }, DELAY_TIME);
    }

    // Resumes the world only when the view is visible, alpha is above zero and the engine is
    // resumed; a view with alpha exactly 0 counts as hidden.
    private void checkVisible() {
        if (mLiquidWorld == null) {
            return;
        }

        if (getVisibility() == View.VISIBLE && getAlpha() > 0f) {
            // The isResumed check keeps onResume from being called twice on a running world.
            if (mEngineUtil.isResume() && !mLiquidWorld.isResumed()) {
                mLiquidWorld.onResume();
            }
        } else if (mLiquidWorld.isResumed() && mDrawFirstFrame) {
            mLiquidWorld.onPause();
        }
    }

    // Reads the element's attributes, builds the world from their values at this moment, then
    // consumes child events until the end tag named parentTag. Returns true only if that end tag
    // is found; if the document ends first, the world is never stored or resumed.
    @Override
    protected boolean parseElement(XmlPullParser parser, String parentTag) throws Throwable {
        parseBaseElement(parser);
        parseElementInner(parser);

        final boolean debug = mDebugMode.getValue() > 0;
        // Builder values are snapshots; changes after this point are applied through
        // onExpressionChange and the listeners set up in parseElementInner.
        final LiquidWorld.Builder builder = new LiquidWorld.Builder(
                mGLView)
                .setLiquidColor(mLiquidColor.getColor())
                .setViscosity(mViscosity.getValue())
                .setGravityRatio(mGravityRatio.getValue())
                .setEnableCustomGravity(mEnableCustomGravity)
                .setWaterAlpha(mWaterAlpha.getValue())
                .setBackgroundColor(mBgColor.getColor())
                .setBackgroundResource(mBgSrc.getResource())
                .setBackgroundScaleType(getBgScaleTypeInt())
                .setWaterAlphaThreshold(mWaterAlphaThreshold.getValue())
                .setWeightScale(mWeightScale.getValue())
                .setWeightRangeShift(mWeightRangeShift.getValue())
                .setWeightCutoff(mWeightCutoff.getValue())
                .setEnableMixColor(mEnableMixColor)
                .setDebug(debug);
        final LiquidWorld liquidWorld = builder.build();
        // Both are non-null only when customGravity was true.
        if (mGravityX != null && mGravityY != null) {
            liquidWorld.setGravity(mGravityX.getValue(), mGravityY.getValue());
        }

        // mLiquidWorld is assigned only in onParseEnd, so on a first parse this call finds it null
        // and returns; the info listener is then set when the debug expression changes.
        initDebugView(debug);

        List<ShapeElement> shapes = new ArrayList<>();

        int state;
        // Tags other than the two shape names are logged and skipped, but parsing continues
        // through their children, so nested shape tags are still collected.
        while ((state = parser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (state) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();

                    if ("CircleShape".equals(tagName)) {
                        CircleElement c = new CircleElement();
                        c.parse(mEngineUtil, parser);
                        shapes.add(c);
                    } else if ("PolygonShape".equals(tagName)) {
                        PolygonElement p = new PolygonElement();
                        p.parse(mEngineUtil, parser);
                        shapes.add(p);
                    } else {
                        mEngineUtil.logInfo(TAG, "parseElement skip to parse tag:" + tagName);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // The name is compared ignoring case, so a parentTag in a different case still
                    // ends the element.
                    if (parentTag != null
                            && parentTag.equalsIgnoreCase(parser.getName())) {
                        onParseEnd(liquidWorld, shapes);
                        return true;
                    }

                    break;
            }
        }
        return false;
    }

    // Detaching pauses the world only after its first frame; reattaching goes through
    // checkVisible.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLiquidWorld != null && mDrawFirstFrame) {
            mLiquidWorld.onPause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // check visible state for onResume
        checkVisible();
    }

    // The GL child is a separate view, so alpha is copied to it explicitly before the running
    // state is re-checked.
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mGLView.getView().setAlpha(alpha);
        checkVisible();
    }

    // Same for visibility: the child is updated, then checkVisible pauses or resumes the world.
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        mGLView.getView().setVisibility(visibility);
        checkVisible();
    }

    // A missing scaleType attribute gives 1, the center_crop value. For example "fit_center" gives
    // 2 and "no_scale" gives 3; any unrecognized string also gives 1.
    private int getBgScaleTypeInt() {
        if (mBgScaleType == null) {
            return 1;
        }

        int bgScaleType;
        final String scaleType = mBgScaleType.getValue();
        if (SCALE_TYPE_FILL.equals(scaleType)) {
            bgScaleType = 0;
        } else if (SCALE_TYPE_NO_SCALE.equals(scaleType)) {
            bgScaleType = 3;
        } else if (SCALE_TYPE_FIT_CENTER.equals(scaleType)) {
            bgScaleType = 2;
        } else {
            // center_crop and unknown values
            bgScaleType = 1;
        }
        return bgScaleType;
    }

    // With debug on, the world's info callback is turned into a multi-line debug log message; with
    // it off, the listener is cleared.
    private void initDebugView(final boolean debug) {
        if (mLiquidWorld == null) {
            return;
        }

        if (debug) {
            mLiquidWorld.setInfoListener(new LiquidWorld.InfoListener() {

                @Override
                public void onInfo(float liquidFPS, float liquidAverageFPS, int particlesCount, int particleGroupCount, int bodyCount) {
                    final String message = liquidFPS + " fps\n" +
                            liquidAverageFPS + " average fps\n" +
                            particlesCount + " particles\n" +
                            particleGroupCount + " particle groups\n" +
                            bodyCount + " bodies\n";
                    mEngineUtil.logDebug(TAG, "onInfo message=" + message);
                }

            });

        } else {
            mLiquidWorld.setInfoListener(null);

        }
    }

    // The world must be stored before addShapes, which returns immediately while mLiquidWorld is
    // null. Resetting mDrawFirstFrame makes the next draw schedule the delayed state check again.
    private void onParseEnd(final LiquidWorld liquidWorld, final List<ShapeElement> shapes) {
        mLiquidWorld = liquidWorld;
        addShapes(shapes,null);

        mDrawFirstFrame = false;
        liquidWorld.onResume();
    }

    // Each shape is posted to the engine handler as its own task, so shapes are added later and in
    // list order, and each task re-checks the world in case onDestroy ran in between. A null
    // paramColor uses the addParticles overload without a color. water becomes particles, solid
    // becomes a colored static body, staticBody and dynamicBody become bodies with an optional
    // texture, and any other type is ignored.
    public void addShapes(final List<ShapeElement> shapes, ParticleColor paramColor) {
        if (mLiquidWorld == null) {
            return;
        }

        for (final ShapeElement shape: shapes) {
            mEngineUtil.handler.post(new Runnable() {

                @Override
                public void run() {
                    if (mLiquidWorld == null) {
                        return;
                    }

                    if ("water".equals(shape.getType())) {
                        if(paramColor == null) {
                            mLiquidWorld.addParticles(shape.getShape(), false);
                        }else {
                            mLiquidWorld.addParticles(shape.getShape(), paramColor,false);
                        }
                    } else if ("solid".equals(shape.getType())) {
                        mLiquidWorld.addBody(shape.getShape(), BodyType.staticBody, shape.getColor());
                    } else if ("staticBody".equals(shape.getType())
                            || "dynamicBody".equals(shape.getType())) {

                        final BodyType bodyType = "staticBody".equals(shape.getType())
                                ? BodyType.staticBody : BodyType.dynamicBody;

                        // An empty or absent src means the body gets no texture resource.
                        final String bgSrc = shape.getSrc();
                        Texture.Resource resource = null;
                        if (!TextUtils.isEmpty(bgSrc)) {
                            resource = new FluidsView.EngineBitmapResource(mEngineUtil, bgSrc);
                        }

                        BodyDef body = new BodyDef();
                        body.setType(bodyType);

                        // Only static bodies may sleep; dynamic bodies are kept awake.
                        body.setAllowSleep(bodyType == BodyType.staticBody);

                        final Shape finalShape;
                        // Circles and polygons are rebuilt as physics shapes placed by the body
                        // position; the polygon becomes a box from its half sizes, centered on the
                        // body and rotated by its angle.
                        if (shape instanceof CircleElement) {
                            body.setPosition(shape.getX(), shape.getY());
                            CircleShape circleShape = new CircleShape();
                            circleShape.setRadius(((CircleElement) shape).getRadius());
                            finalShape = circleShape;
                        } else if (shape instanceof PolygonElement) {
                            body.setPosition(shape.getX(), shape.getY());
                            PolygonShape rectShape = new PolygonShape();
                            rectShape.setAsBox(((PolygonElement) shape).getHalfWidth(), ((PolygonElement) shape).getHalfHeight(),0,0,((PolygonElement) shape).getAngle());
                            finalShape = rectShape;
                        } else {
                            // Other shape elements use their own shape as is, with the body left
                            // at its default position.
                            finalShape = shape.getShape();
                        }

                        mLiquidWorld.addBody(body, finalShape,
                                shape.getColor(), resource);
                    }
                }
            });
        }
    }

    // Every ExpressionValue takes a default used when the attribute is absent and reports changes
    // to this view through onExpressionChange.
    private void parseElementInner(XmlPullParser parser) {
        String src = parser.getAttributeValue(null, "bgSrc");
        // The listener is an empty marker whose presence makes later bgSrc changes reach the
        // world.
        mBgSrc = new FluidsView.BackgroundSource(src, new FluidsView.BackgroundSourceListener() {

        });

        String scaleType = parser.getAttributeValue(null, "scaleType");
        // With no scaleType attribute, mBgScaleType stays null and the scale type is fixed at 1.
        if (scaleType != null) {
            final StringExpression.Listener listener = new StringExpression.Listener() {

                @Override
                public void onStringExpressionChange(String value) {
                    if (mLiquidWorld != null) {
                        mLiquidWorld.setBackgroundScaleType(getBgScaleTypeInt());
                    }
                }
            };

            mBgScaleType = new StringExpression(mEngineUtil.getVariableManager(), scaleType, listener);
        }

        // Background color defaults to white; changes are applied directly once the world exists.
        mBgColor = new ColorExpression(mEngineUtil,
                parser.getAttributeValue(null, "bgColor"),
                Color.WHITE, new ColorExpression.ColorListener() {

            @Override
            public void onColorChange(int color) {
                if (mLiquidWorld != null) {
                    mLiquidWorld.setBackgroundColor(color);
                }
            }

        });

        // Liquid color defaults to the given constant; later color changes go straight to the
        // world.
        mLiquidColor = new ColorExpression(mEngineUtil,
                parser.getAttributeValue(null, "color"),
                0xFF00AAFF, new ColorExpression.ColorListener() {

            @Override
            public void onColorChange(int color) {
                if (mLiquidWorld != null) {
                    mLiquidWorld.setLiquidColor(color);
                }
            }

        });

        mViscosity = new ExpressionValue(mEngineUtil, ATTR_VISCOSITY,
                parser.getAttributeValue(null, ATTR_VISCOSITY),
                0.0f, this, false);

        mWaterAlpha = new ExpressionValue(mEngineUtil, ATTR_WATER_ALPHA,
                parser.getAttributeValue(null, ATTR_WATER_ALPHA),
                0.8f, this, false);

        mWaterAlphaThreshold = new ExpressionValue(mEngineUtil, ATTR_WATER_ALPHA_THRESHOLD,
                parser.getAttributeValue(null, ATTR_WATER_ALPHA_THRESHOLD),
                0.7f, this, false);

        mWeightScale = new ExpressionValue(mEngineUtil, ATTR_WEIGHT_SCALE,
                parser.getAttributeValue(null, ATTR_WEIGHT_SCALE),
                0.05f, this, false);

        mWeightRangeShift = new ExpressionValue(mEngineUtil, ATTR_WEIGHT_RANGE_SHIFT,
                parser.getAttributeValue(null, ATTR_WEIGHT_RANGE_SHIFT),
                0.8f, this, false);

        mWeightCutoff = new ExpressionValue(mEngineUtil, ATTR_WEIGHT_CUTOFF,
                parser.getAttributeValue(null, ATTR_WEIGHT_CUTOFF),
                0.7f, this, false);

        mGravityRatio = new ExpressionValue(mEngineUtil, ATTR_GRAVITY_RATIO,
                parser.getAttributeValue(null, ATTR_GRAVITY_RATIO),
                1f, this, false);

        // parseBoolean enables custom gravity only for "true", ignoring case; a missing attribute
        // gives false.
        mEnableCustomGravity = Boolean.parseBoolean(parser.getAttributeValue(null, "customGravity"));
        if (mEnableCustomGravity) {
            mGravityX = new ExpressionValue(mEngineUtil, ATTR_GRAVITY_X,
                    parser.getAttributeValue(null, ATTR_GRAVITY_X),
                    10f, this, false);

            mGravityY = new ExpressionValue(mEngineUtil, ATTR_GRAVITY_Y,
                    parser.getAttributeValue(null, ATTR_GRAVITY_Y),
                    10f, this, false);
        }

        mRefreshRate = new ExpressionValue(mEngineUtil, ATTR_REFRESH_RATE,
                parser.getAttributeValue(null, ATTR_REFRESH_RATE),
                60f, this, false);
        // The float rate is truncated to an int, so 59.9 becomes 59.
        mGLView.setFrameRate((int) mRefreshRate.getValue());

        final String mixColor = parser.getAttributeValue(null, "mixColor");
        // Mixing stays on when the attribute is absent or empty; otherwise only "true", ignoring
        // case, enables it.
        mEnableMixColor = TextUtils.isEmpty(mixColor) || Boolean.parseBoolean(mixColor);

        mDebugMode = new ExpressionValue(mEngineUtil, ATTR_DEBUG,
                parser.getAttributeValue(null, ATTR_DEBUG), 0.0f,
                this, false);
    }

    // Forwards a changed expression to the world setter matching its attribute name. Before
    // onParseEnd or after onDestroy the world is null and the change is dropped, even for
    // refreshRate, which only touches the GL view.
    @Override
    public void onExpressionChange(final String name, float result) {
        super.onExpressionChange(name, result);

        if (mLiquidWorld == null) {
            return;
        }

        if (ATTR_VISCOSITY.equals(name)) {
            // Viscosity goes to the world's viscous strength setter.
            mLiquidWorld.setViscousStrength(result);
        } else if (ATTR_GRAVITY_RATIO.equals(name)) {
            mLiquidWorld.setGravityRatio(result);
        } else if (ATTR_GRAVITY_X.equals(name)) {
            mLiquidWorld.setGravityX(result);
        } else if (ATTR_GRAVITY_Y.equals(name)) {
            mLiquidWorld.setGravityY(result);
        } else if (ATTR_WATER_ALPHA.equals(name)) {
            mLiquidWorld.setWaterAlpha(result);
        } else if (ATTR_WATER_ALPHA_THRESHOLD.equals(name)) {
            mLiquidWorld.setWaterAlphaThreshold(result);
        } else if (ATTR_WEIGHT_SCALE.equals(name)) {
            mLiquidWorld.setWeightScale(result);
        } else if (ATTR_WEIGHT_RANGE_SHIFT.equals(name)) {
            mLiquidWorld.setWeightRangeShift(result);
        } else if (ATTR_WEIGHT_CUTOFF.equals(name)) {
            mLiquidWorld.setWeightCutoff(result);
        } else if (ATTR_REFRESH_RATE.equals(name)) {
            mGLView.setFrameRate((int) result);
        } else if (ATTR_DEBUG.equals(name)) {
            // Debug toggles both the logging listener and the world's own debug flag.
            final boolean debug = result > 0;
            initDebugView(debug);
            mLiquidWorld.setDebug(debug);
        }
    }

    // Pauses and drops the world; every later callback and queued shape task then returns early.
    public void onDestroy() {
        if (mLiquidWorld != null) {
            mLiquidWorld.onPause();
            mLiquidWorld = null;
        }
    }

    // Only the first draw after onParseEnd sets the flag and schedules the delayed check; later
    // draws just render.
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mDrawFirstFrame) {
            return;
        }
        mDrawFirstFrame = true;
        checkFirstDrawDelay();
    }

    public LiquidWorld getLiquidWorld() {
        return mLiquidWorld;
    }

    // Marker for BackgroundSource: when present, background changes are pushed to the LiquidWorld.
    private interface BackgroundSourceListener {

    }

    // Texture source that loads its bitmap by path through the engine. The flip argument is
    // ignored, a failed load is logged and returns null, and the resource reports itself as not
    // recyclable.
    private static class EngineBitmapResource implements Texture.Resource {
        private final ThemeEngine engineUtil;
        private final String path;

        EngineBitmapResource(ThemeEngine engineUtil, String path) {
            this.engineUtil = engineUtil;
            this.path = path;
        }

        @Override
        public Bitmap loadBitmap(Context context, boolean flip) {
            final WidgetBitmap widgetBitmap = engineUtil.loadBitmap(path, null, 3);
            if (widgetBitmap == null) {
                engineUtil.logDebug("EngineResource", "load bitmap failed! path: " + path);
                return null;
            }
            return widgetBitmap.getBitmap();
        }

        @Override
        public String getName(Context context) {
            // The path doubles as the resource name.
            return path;
        }

        @Override
        public boolean isRecyclable() {
            return false;
        }

    }

    // Keeps the bgSrc expression and the texture built from its current value: an empty or null
    // path clears the resource and anything else becomes an engine bitmap resource. On a change
    // the new resource is pushed to the world when a listener was given and the world exists.
    private final class BackgroundSource implements StringExpression.Listener {
        private Texture.Resource resource;
        private final BackgroundSourceListener listener;

        public BackgroundSource(String val, FluidsView.BackgroundSourceListener listener) {
            this.listener = listener;
            // The expression is evaluated once here for the initial resource; this object stays
            // registered as its listener for later changes.
            updateResource(new StringExpression(mEngineUtil.variableManager, val, this).getValue());
        }

        private void updateResource(String path) {
            if (TextUtils.isEmpty(path)) {
                resource = null;
            } else {
                resource = new FluidsView.EngineBitmapResource(mEngineUtil, path);
            }
        }

        public Texture.Resource getResource() {
            return resource;
        }

        @Override
        public void onStringExpressionChange(String path) {
            updateResource(path);
            if (listener != null) {
                final Texture.Resource res = resource;
                if (mLiquidWorld != null) {
                    mLiquidWorld.setBackgroundResource(res);
                }
            }
        }
    }

}
