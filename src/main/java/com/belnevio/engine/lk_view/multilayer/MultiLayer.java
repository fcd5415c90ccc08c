/*
 * Hosts a stack of parsed layers in an OpenGL view and tilts, offsets or scrolls them according to
 * a touch mode read from the theme's expressions. parseElement reads the attributes and child
 * Layer tags, builds a LayerRenderer, picks a texture or surface GL host, and then subscribes to
 * the expressions so later changes go back through onExpressionChange and updateSensorState.
 * Depending on the mode, tilt comes from the gravity sensor or from gravityX/gravityY expressions,
 * and horizontal drags scroll the layers. Frames are requested by a FrameTimer whose rate comes
 * from refreshRate, and the lifecycle methods pause, resume or release the timer, GL view and
 * sensor together.
 */
package com.belnevio.engine.lk_view.multilayer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.belnevio.engine.lk_opengl.GLTextureView;
import com.belnevio.engine.lk_view.ElementView;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.blur.BlurLayer;
import ralneRia.blur.LayerRenderer;
import ralneRia.element.Animatable;
import ralneRia.element.TouchTarget;
import ralneRia.compat.FeatureSwitch;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.render.FrameListener;
import ralneRia.render.FrameTimer;
import ralneRia.text.ConcatBuilder;

public class MultiLayer extends ElementView implements Animatable, SensorEventListener, TouchTarget {

    /**
     * Used to register and unregister this view as the gravity sensor listener.
     */
    private final SensorManager sensorManager;
    /**
     * Platform touch slop in pixels; a drag must move farther than this horizontally before it
     * starts scrolling.
     */
    private final float touchSlop;
    private ExpressionValue touchTypeExpr;
    private LayerRenderer layerController;
    private ExpressionValue blurExpr;
    private ExpressionValue gravityXExpr;
    private ExpressionValue gravityYExpr;
    private ExpressionValue stepXExpr;
    private ExpressionValue stepYExpr;
    private ExpressionValue stepZExpr;
    private String renderType;
    private float touchDownX;
    private float touchDownY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Status bar height in pixels, cached on first hit test; -1 means not yet looked up.
     */
    private int statusBarHeight = -1;
    /**
     * True once the current gesture has been accepted as a horizontal drag; reset on every down
     * and up.
     */
    private boolean touchMoved = false;
    /**
     * Non-null only while sensor-driven tilt is in use; onResume and onPause check it to
     * re-register or unregister.
     */
    private Sensor gravitySensor;
    private FrameTimer fpsController;
    /**
     * Package-private GL view wrapper; stays null until parseElement reaches the closing tag with
     * at least one layer.
     */
    RenderHost renderer;
    private StringExpression pitchAngle;
    private StringExpression sidesAngle;

    public MultiLayer(ThemeEngine engine) {
        super(engine);
        sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        // Registers this view with the engine's animatable list so it receives the engine's
        // lifecycle callbacks.
        mEngineUtil.addAnimatable(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Applies a touch mode: 0 and 2 use gravity tilt, 3 shifts the layers by the negated steps,
     * and 1 and 2 apply the pitch and sides angle ranges. For example, mode 2 with no gravity
     * expressions turns the sensor on and also applies both angle strings.
     */
    private void updateSensorState(int touchType) {
        // Does nothing until parseElement has assigned the renderer, which it does just before
        // calling this method.
        if (layerController == null) {
            return;
        }
        layerController.setMode(touchType);
        switch (touchType) {
            case 0:
            case 2:
                // Gravity tilt comes from the expressions only when both exist; otherwise the
                // sensor is fetched once and kept.
                if (gravityXExpr == null || gravityYExpr == null) {
                    if (gravitySensor == null) {
                        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                        // When the engine is paused, registration is left to onResume, which
                        // registers because gravitySensor is now set.
                        if (mEngineUtil.isResume()) {
                            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_UI);
                        }
                    }
                } else {
                    layerController.setTilt(gravityXExpr.evaluate(), gravityYExpr.evaluate());
                }
                break;
            default:
                // Any other mode drops the sensor, so returning to mode 0 or 2 looks it up and
                // registers it again.
                if (gravitySensor != null) {
                    sensorManager.unregisterListener(this);
                    gravitySensor = null;
                }
                break;
        }
        if (touchType == 3) {
            // Steps are negated, so stepX = 10 shifts the layers by -10 on x; every other mode
            // resets the shift to zero.
            layerController.shiftLayers(-stepXExpr.evaluate(), -stepYExpr.evaluate(), -stepZExpr.evaluate());
        } else {
            layerController.shiftLayers(0.0f, 0.0f, 0.0f);
        }
        if (touchType == 1 || touchType == 2) {
            applyPitchAngle(pitchAngle.getValue());
            applySidesAngle(sidesAngle.getValue());
        }
    }

    /**
     * Parses a "min,max" string into the tilt range; "10,30" gives setTiltRange(10, 30). An empty
     * or null string resets the range to 0, 0, a single value such as "10" leaves it unchanged,
     * and text after the second comma is ignored.
     */
    final void applyPitchAngle(String pitch) {
        if (layerController == null) {
            return;
        }
        if (TextUtils.isEmpty(pitch)) {
            layerController.setTiltRange(0.0f, 0.0f);
        } else {
            try {
                String[] parts = pitch.split(",");
                if (parts.length >= 2) {
                    layerController.setTiltRange(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
                }
            } catch (Exception e) {
                mEngineUtil.logError("MultiLayer", "pitchAngle parse failed! value=" + pitch);
            }
        }
    }

    /**
     * Same parsing as applyPitchAngle, but the two numbers set the offset range; "-5,5" gives
     * setOffsetRange(-5, 5).
     */
    final void applySidesAngle(String sides) {
        if (layerController == null) {
            return;
        }
        if (TextUtils.isEmpty(sides)) {
            layerController.setOffsetRange(0.0f, 0.0f);
        } else {
            try {
                String[] parts = sides.split(",");
                if (parts.length >= 2) {
                    layerController.setOffsetRange(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
                }
            } catch (Exception e) {
                mEngineUtil.logError("MultiLayer", "sidesAngle parse failed! value=" + sides);
            }
        }
    }

    /**
     * Returns 0 when the element had no blur attribute; otherwise the expression is evaluated on
     * every call.
     */
    public float getBlur() {
        if (blurExpr == null) {
            return 0.0f;
        }
        return blurExpr.evaluate();
    }

    @Override
    public boolean isBlockTouch() {
        return true;
    }

    @Override
    public boolean isDisable() {
        if (touchTypeExpr == null) {
            return true;
        }
        int touchType = (int) touchTypeExpr.evaluate();
        return !(touchType == 1 || touchType == 2);
    }

    @Override
    public boolean isTouched(float x, float y) {
        boolean isTouched = x > ((float)getTranslationX()) &&
                x < getTranslationX() + width.evaluate() &&
                y > ((float)getTranslationY()) &&
                y < getTranslationY() + height.evaluate();
        if (isTouched) {
            if (statusBarHeight < 0) {
                Context context = mEngineUtil.context;
                // Looks up the platform status_bar_height dimension by name; if it is not found
                // the height is cached as 0, so nothing is excluded.
                int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                statusBarHeight = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
            }

            // Touches inside the status bar area are ignored
            if (y < statusBarHeight) {
                isTouched = false;
            }
        }
        return isTouched;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDestroy() {
        if (gravitySensor != null) {
            sensorManager.unregisterListener(this);
            gravitySensor = null;
        }
        if (fpsController != null) {
            fpsController.stop();
        }
        if (renderer != null) {
            renderer.onPause();
            renderer = null;
        }
        if (layerController != null) {
            layerController.releaseResources();
            layerController = null;
        }
    }

    @Override
    public void onDoubleDown() {
    }

    @Override
    public void onExpressionChange(String name, float value) {
        boolean isStep = "stepX".equals(name) || "stepY".equals(name) || "stepZ".equals(name);
        if (isStep || "gravityX".equals(name) || "gravityY".equals(name) || "touchType".equals(name)) {
            updateSensorState((int) touchTypeExpr.evaluate());
        } else if ("refreshRate".equals(name)) {
            // The rate is truncated to int and clamped to 14..90; for example 120 becomes 90, 5
            // becomes 14 and 29.9 becomes 29.
            int refreshRate = (int) value;
            if (refreshRate < 14) {
                refreshRate = 14;
            } else if (refreshRate > 90) {
                refreshRate = 90;
            }
            mEngineUtil.logDebug("MultiLayer", "initFpsController refreshRate=" + refreshRate);
            if (fpsController != null) {
                fpsController.setFps(refreshRate);
            } else {
                // The frame timer is created on the first refreshRate notification and only has
                // its rate updated afterwards.
                fpsController = new FrameTimer(refreshRate, new PlaybackListener(this));
            }
        } else {
            super.onExpressionChange(name, value);
        }
    }

    @Override
    public void onPause() {
        mEngineUtil.logDebug("MultiLayer", "onPause");
        if (fpsController != null) {
            fpsController.stop();
        }
        if (renderer != null) {
            renderer.onPause();
        }
        if (gravitySensor != null) {
            sensorManager.unregisterListener(this);
        }
        mEngineUtil.logDebug("MultiLayer", "onPause paused!!!");
    }

    @Override
    public void onResume() {
        mEngineUtil.logDebug("MultiLayer", "onResume");
        if (fpsController != null) {
            fpsController.start();
        }
        if (renderer != null) {
            renderer.onResume();
        }
        if (gravitySensor != null) {
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_UI);
        }
        mEngineUtil.logDebug("MultiLayer", "onResume resumed!!!");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == 9 && layerController != null) {
            FeatureSwitch.rotateVector(event.values, mEngineUtil.getDisplayRotation());
            layerController.setTilt(event.values[0], event.values[1]);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onTouchCancel(float x, float y) {
        // Gives the parent back the right to intercept touches once the gesture is cancelled.
        mEngineUtil.rootView.getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onTouchDown(float x, float y) {
        // Parents are asked not to intercept from the first down, and the drag start and last
        // point are both reset.
        mEngineUtil.rootView.getParent().requestDisallowInterceptTouchEvent(true);
        touchMoved = false;
        touchDownX = x;
        touchDownY = y;
        lastTouchX = x;
        lastTouchY = y;
    }

    @Override
    public void onTouchMove(float x, float y) {
        // A drag starts only when horizontal movement beats both vertical movement and the slop.
        // With a slop of 16, dx 20 and dy 5 start it, while dx 10 or dx 20 with dy 25 do not.
        if (!touchMoved) {
            float deltaX = Math.abs(x - touchDownX);
            float deltaY = Math.abs(y - touchDownY);
            float distance = deltaX;
            if (distance > deltaY && distance > touchSlop) {
                touchMoved = true;
                mEngineUtil.rootView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (touchMoved) {
            // Scrolls by the previous point minus the current one, so a finger moving right by 5
            // pixels gives scroll(-5, 0).
            layerController.scroll(lastTouchX - x, lastTouchY - y);
            lastTouchX = x;
            lastTouchY = y;
        }
    }

    @Override
    public void onTouchUp(float x, float y) {
        mEngineUtil.rootView.getParent().requestDisallowInterceptTouchEvent(false);
        touchMoved = false;
    }

    @Override
    protected boolean parseElement(XmlPullParser xmlPullParser, String endTag) throws Throwable {
        parseBaseElement(xmlPullParser);
        touchTypeExpr = new ExpressionValue(mEngineUtil, "touchType", xmlPullParser.getAttributeValue(null, "touchType"), 0.0f, null, false);
        String gravityX = xmlPullParser.getAttributeValue(null, "gravityX");
        String gravityY = xmlPullParser.getAttributeValue(null, "gravityY");
        mEngineUtil.logDebug("MultiLayer", ConcatBuilder.concat("parseElement gravityX=", gravityX, " gravityY=", gravityY));
        if (gravityX != null && gravityY != null) {
            gravityXExpr = new ExpressionValue(mEngineUtil, "gravityX", gravityX, 0.0f, null, false);
            gravityYExpr = new ExpressionValue(mEngineUtil, "gravityY", gravityY, 0.0f, null, false);
        }
        stepXExpr = new ExpressionValue(mEngineUtil, "stepX", xmlPullParser.getAttributeValue(null, "stepX"), 0.0f, null, true);
        stepYExpr = new ExpressionValue(mEngineUtil, "stepY", xmlPullParser.getAttributeValue(null, "stepY"), 0.0f, null, true);
        stepZExpr = new ExpressionValue(mEngineUtil, "stepZ", xmlPullParser.getAttributeValue(null, "stepZ"), 0.0f, null, false);
        String blur = xmlPullParser.getAttributeValue(null, "blur");
        if (blur != null) {
            blurExpr = new ExpressionValue(mEngineUtil, "blur", blur, 0.0f, null, false);
        }
        pitchAngle = new StringExpression(mEngineUtil, xmlPullParser.getAttributeValue(null, "pitchAngle"), null);
        sidesAngle = new StringExpression(mEngineUtil, xmlPullParser.getAttributeValue(null, "sidesAngle"), null);
        // This expression is not kept in a field; it is given this view, and onExpressionChange
        // handles the "refreshRate" name, which is where the frame timer is created.
        new ExpressionValue(mEngineUtil, "refreshRate", xmlPullParser.getAttributeValue(null, "refreshRate"), 30.0f, this, false);
        renderType = xmlPullParser.getAttributeValue(null, "renderType");
        int next = xmlPullParser.next();
        ArrayList<MultiLayer2> layers = new ArrayList<>();
        LayerRenderer layerRenderer = new LayerRenderer(this);
        while (next != XmlPullParser.END_DOCUMENT) {
            if (next != XmlPullParser.START_TAG) {
                if (next == XmlPullParser.END_TAG && endTag != null && endTag.equalsIgnoreCase(xmlPullParser.getName())) {
                    if (layers.isEmpty()) {
                        return false;
                    }
                    layerRenderer.setLayers(layers);
                    // The controller must be assigned before updateSensorState, which returns
                    // early while it is null.
                    layerController = layerRenderer;
                    updateSensorState((int) touchTypeExpr.evaluate());
                    // Texture rendering is used when the engine asks for it or renderType is
                    // "texture" in any case, and only then is the renderer background transparent.
                    boolean textureRender = mEngineUtil.isTextureRender() || "texture".equalsIgnoreCase(renderType);
                    layerRenderer.setTransparentBackground(textureRender);
                    if (textureRender) {
                        renderer = new GlTextureViewHost(new GLTextureView(mEngineUtil.context));
                    } else {
                        renderer = new GlSurfaceViewHost(new GLSurfaceView(mEngineUtil.context));
                    }
                    addView(renderer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    renderer.setupRenderer(layerRenderer);
                    if (gravityXExpr != null) {
                        gravityXExpr.addListener(this);
                    }
                    if (gravityYExpr != null) {
                        gravityYExpr.addListener(this);
                    }
                    // Listeners are added only after the renderer exists, so their changes always
                    // find a controller to update.
                    stepXExpr.addListener(this);
                    stepYExpr.addListener(this);
                    stepZExpr.addListener(this);
                    // Both angle strings are wired with notify set to true, passing the listener
                    // and that flag to each string expression.
                    pitchAngle.setListenerAndNotify(new PrimaryTextListener(this), true);
                    sidesAngle.setListenerAndNotify(new SecondaryTextListener(this), true);
                    touchTypeExpr.addListener(this);
                    // Inserted at the front of the engine's clickable list instead of being
                    // appended.
                    mEngineUtil.clickableManager.clickableList.add(0, this);
                    return true;
                }
            } else if ("Layer".equalsIgnoreCase(xmlPullParser.getName())) {
                // A blur attribute makes every layer a BlurLayer; layers whose parse returns false
                // are skipped.
                MultiLayer2 layer = blurExpr == null ? new MultiLayer2(layerRenderer) : new BlurLayer(layerRenderer);
                if (layer.parse(xmlPullParser)) {
                    layers.add(layer);
                }
            }
            next = xmlPullParser.next();
        }
        return false;
    }

    /**
     * GL host backed by a GLTextureView, which is made non-opaque so content behind it shows
     * through.
     */
    private static class GlTextureViewHost implements RenderHost {
        private final GLTextureView textureView;

        public GlTextureViewHost(GLTextureView textureView) {
            this.textureView = textureView;
        }

        @Override
        public void setupRenderer(GLSurfaceView.Renderer renderer) {
            // Requests an OpenGL ES 3 context with 8-bit RGBA, no depth or stencil buffers, and a
            // context kept across pause.
            textureView.setEGLContextClientVersion(3);
            textureView.setPreserveEGLContextOnPause(true);
            textureView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            textureView.setOpaque(false);
            textureView.setRenderer(renderer);
            // This render mode draws only on request, so frames come from onFrame at the frame
            // timer's rate.
            textureView.setRenderMode(GLTextureView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void setSwapInterval(int swapInterval) {
            // The value is passed straight through as the render mode.
            textureView.setRenderMode(swapInterval);
        }

        @Override
        public void onFrame(long frameNanos) {
            textureView.requestRender();
        }

        @Override
        public View getView() {
            return textureView;
        }

        @Override
        public void onPause() {
            textureView.onPause();
        }

        @Override
        public void onResume() {
            textureView.onResume();
        }
    }

    /**
     * GL host backed by a GLSurfaceView, set up like the texture host but without the opacity
     * setting.
     */
    private static class GlSurfaceViewHost implements RenderHost {
        private final GLSurfaceView glSurfaceView;

        public GlSurfaceViewHost(GLSurfaceView glSurfaceView) {
            this.glSurfaceView = glSurfaceView;
        }

        @Override
        public void setupRenderer(GLSurfaceView.Renderer renderer) {
            glSurfaceView.setEGLContextClientVersion(3);
            glSurfaceView.setPreserveEGLContextOnPause(true);
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            glSurfaceView.setRenderer(renderer);
            // Drawing happens only when onFrame calls requestRender, at the frame timer's rate.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void setSwapInterval(int swapInterval) {
            glSurfaceView.setRenderMode(swapInterval);
        }

        @Override
        public void onFrame(long frameNanos) {
            glSurfaceView.requestRender();
        }

        @Override
        public View getView() {
            return glSurfaceView;
        }

        @Override
        public void onPause() {
            glSurfaceView.onPause();
        }

        @Override
        public void onResume() {
            glSurfaceView.onResume();
        }
    }

    /**
     * Common wrapper for both GL view types, letting MultiLayer add the view, set up the renderer,
     * forward lifecycle calls and receive frame callbacks from FrameTimer through FrameListener.
     */
    interface RenderHost extends FrameListener {
        void setupRenderer(GLSurfaceView.Renderer renderer);
        View getView();
        void onPause();
        void onResume();
    }
}
