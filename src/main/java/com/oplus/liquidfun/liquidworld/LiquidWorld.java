/*
 * Wraps a liquidfun world and its GLRenderer behind one object. The Builder collects settings. The
 * private constructor creates the renderer, installs it on the GLView and pauses everything. It
 * then applies each setting and registers a GravitySensor unless custom gravity is enabled.
 * Particle-system access is bracketed by acquireParticleSystem and releaseParticleSystem in
 * try/finally, and world access by acquireWorld and releaseWorld. onPause and onResume fan out to
 * the registered sensors, the renderer's simulation and the view, so a new instance stays paused
 * until onResume is called.
 */
package com.oplus.liquidfun.liquidworld;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.fpl.liquidfun.Body;
import com.google.fpl.liquidfun.BodyDef;
import com.google.fpl.liquidfun.BodyType;
import com.google.fpl.liquidfun.CircleShape;
import com.google.fpl.liquidfun.ParticleColor;
import com.google.fpl.liquidfun.ParticleGroup;
import com.google.fpl.liquidfun.ParticleGroupDef;
import com.google.fpl.liquidfun.ParticleSystem;
import com.google.fpl.liquidfun.PolygonShape;
import com.google.fpl.liquidfun.Shape;
import com.google.fpl.liquidfun.Transform;
import com.google.fpl.liquidfun.Vec2;
import com.google.fpl.liquidfun.World;
import com.oplus.liquidfun.liquidworld.render.GLRenderer;
import com.oplus.liquidfun.liquidworld.scale.CenterCropScaleTransformer;
import com.oplus.liquidfun.liquidworld.scale.FillScaleTransformer;
import com.oplus.liquidfun.liquidworld.scale.FitCenterScaleTransformer;
import com.oplus.liquidfun.liquidworld.scale.NoScaleTransformer;
import com.oplus.liquidfun.liquidworld.scale.ScaleTransformer;
import com.oplus.liquidfun.liquidworld.sensor.GravitySensor;
import com.oplus.liquidfun.liquidworld.sensor.ISensor;
import com.oplus.liquidfun.liquidworld.shader.Texture;
import com.oplus.liquidfun.liquidworld.shader.TextureDef;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class LiquidWorld {
    private static final String TAG = "LiquidWorld";

    // The group flags used to tell liquid particle groups from solid ones.
    private static final int GROUP_FLAGS_LIQUID = 4;
    private static final int GROUP_FLAGS_SOLID = 6;

    private final GLView mGLView;
    private final GLRenderer mRenderer;

    /**
     * Initial velocity handed to every new liquid group; nothing here changes it from zero.
     */
    private final Vec2 mLinearVelocity = new Vec2(0f, 0f);
    /**
     * Default color for liquid added without an explicit color; getLiquidColor hands out this same
     * object, so changing it affects later additions.
     */
    private final ParticleColor mLiquidColor = new ParticleColor();
    @FloatRange(from = 0, to = 1)
    private float mGravityRatio = 1f;
    /**
     * Last unscaled gravity, kept so a new ratio can be reapplied without the caller resending
     * gravity.
     */
    private float mGravityX;
    private float mGravityY;

    /**
     * Read only when a liquid group is created, so changing it leaves existing liquid as it is.
     */
    private boolean mEnableMixColor = true;
    private boolean mEnableCustomGravity;
    private GravitySensor mGravitySensor;
    /**
     * Created lazily by the first addSensor, so null means no sensor was ever added; every loop
     * over it checks for null first.
     */
    private List<ISensor> mSensorList;

    private LiquidWorld(Builder builder) {
        mGLView = builder.mGLView;
        Context context = mGLView.getContext();
        mRenderer = new GLRenderer(context, builder.mViscosity, builder.mDebug);
        mGLView.init(mRenderer);
        mGLView.setDebug(builder.mDebug);
        // The sensor list is still null here, so this only detaches the draw listener and pauses
        // the simulation and the view; the setters below run against a paused renderer.
        onPause();
        setColor(builder.mLiquidColor);

        setEnableMixColor(builder.mEnableMixColor);
        setLiquidColor(builder.mLiquidColor);
        setBackgroundColor(builder.mBgColor);
        setBackgroundResource(builder.mBgResource);
        setWaterAlpha(builder.mWaterAlpha);
        setWaterAlphaThreshold(builder.mWaterAlphaThreshold);
        setWeightScale(builder.mWeightScale);
        setWeightRangeShift(builder.mWeightRangeShift);
        setWeightCutoff(builder.mWeightCutoff);
        setGravityRatio(builder.mGravityRatio);
        setInfoListener(builder.mListener);

        // A transformer given to the builder takes precedence over the numeric scale type.
        if (builder.mBgScaleTransformer == null) {
            setBackgroundScaleType(builder.mBgScaleType);
        } else {
            setBackgroundScaleTransformer(builder.mBgScaleTransformer);
        }

        // mEnableCustomGravity starts false, so with the builder default this returns early
        // without creating a sensor; the explicit initGravitySensor call below covers that case.
        setEnableCustomGravity(builder.mEnableCustomGravity);
        initGravitySensor();
    }

    /**
     * Drops any GravitySensor registered earlier, then registers a fresh one only when custom
     * gravity is off, so at most one GravitySensor from here is attached. addSensor puts the new
     * sensor into the current paused or running state.
     */
    private void initGravitySensor() {
        if (mGravitySensor != null) {
            removeSensor(mGravitySensor);
            mGravitySensor = null;
        }

        if (!mEnableCustomGravity) {
            mGravitySensor = new GravitySensor();
            addSensor(mGravitySensor);
        }
    }

    /**
     * Unpacks an ARGB int by shifting; for example 0x80FF0000 gives r 255, g 0, b 0, a 128.
     */
    private void setColor(int color) {
        // color value is argb
        short r = (short) ((color >> 16) & 0xFF);
        short g = (short) ((color >> 8) & 0xFF);
        short b = (short) (color & 0xFF);
        short a = (short) ((color >> 24) & 0xFF);

        mLiquidColor.set(r, g, b, a);
    }

    public Body addBody(Shape shape, BodyType bodyType, float density, Texture.Resource texture) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.setType(bodyType);
        return addBody(bodyDef, shape, density, texture);
    }

    public Body addBody(BodyDef bodyDef, Shape shape, float density, Texture.Resource texture) {
        return mRenderer.addBody(bodyDef, shape, density, texture);
    }

    /**
     * Defaults the density to 0.1 and, through the next overload, the texture to null.
     */
    public Body addBody(Shape shape, BodyType bodyType) {
        return addBody(shape, bodyType, 0.1f);
    }

    public Body addBody(Shape shape, BodyType bodyType, float density) {
        return addBody(shape, bodyType, density, null);
    }

    /**
     * Add liquids of the current liquid color to the world.
     * @param particleCount particle's count
     */
    public void addLiquids(int particleCount) {
        addLiquids(particleCount, mLiquidColor);
    }

    /**
     * Builds a box whose size grows with the square root of the request and fills it with liquid.
     * It then asks again for any particles the box did not produce. Requests of zero or less are
     * ignored.
     */
    public void addLiquids(int particleCount, ParticleColor color) {
        if (particleCount <= 0) {
            return;
        }
        final ParticleSystem particleSystem = mRenderer.acquireParticleSystem();
        try {
            final int count = particleSystem.getParticleCount();
            final int maxCount = getMaxParticleCount();
            // At exactly the maximum this check passes, min below yields zero, and the shape
            // overload then rejects the add, so nothing is created.
            if (count > maxCount) {
                Log.w(TAG, "addLiquid particle count has reach max count");
                return;
            }

            particleCount = Math.min(particleCount, maxCount - count);
            PolygonShape shape = new PolygonShape();
            // Example: 100 requested gives sqrt 10, col 9, half-width 0.54; requests of 1 to 3
            // give col 0 or less, which clamps to 1 (half-width 0.06).
            int col = (int) Math.sqrt(particleCount) - 1;
            col = col >= 1 ? col : 1;
            float particleWidth = 0.06f * col;
            // Half height scaled by the render world's width to height ratio.
            float particleHeight = particleWidth * mRenderer.getRenderWorldWidth() / mRenderer.getRenderWorldHeight();
            // Half extents, then a centre at x 1.5 and y equal to the half height, so the box's
            // bottom edge sits on y = 0.
            shape.setAsBox(particleWidth, particleHeight, 1.5f, particleHeight, 0.0f);
            addLiquids(shape, color);

            int countAfter = particleSystem.getParticleCount();
            int reserveCount = countAfter - count;
            // The number of particles the box yields depends on particle spacing. If asked for 100
            // and the box made 81, another 19 are requested. If none were made the recursion
            // stops, and any surplus beyond the request is kept.
            if (reserveCount > 0 && reserveCount < particleCount) {
                addLiquids(particleCount - reserveCount);
            }
        } finally {
            mRenderer.releaseParticleSystem();
        }
    }

    /**
     * Takes ownership of the shape: it is deleted both on the capacity early return and after the
     * group is created.
     */
    public void addLiquids(Shape shape, ParticleColor color) {
        final ParticleSystem particleSystem = mRenderer.acquireParticleSystem();
        try {
            int count = particleSystem.getParticleCount();
            int maxCount = getMaxParticleCount();
            if (count >= maxCount) {
                Log.w(TAG, "addLiquid particle count has reach max count");
                shape.delete();
                return;
            }

            ParticleGroupDef particleGroupDef = new ParticleGroupDef();
            if (mEnableMixColor) {
                // color mixing | viscous
                particleGroupDef.setFlags(288L);
            } else {
                // viscous
                particleGroupDef.setFlags(32L);
            }
            particleGroupDef.setLinearVelocity(mLinearVelocity);
            particleGroupDef.setColor(color);
            particleGroupDef.setGroupFlags(GROUP_FLAGS_LIQUID);
            particleGroupDef.setShape(shape);
            // get the first liquid particle group
            ParticleGroup prevGroup = particleSystem.getParticleGroupList();
            while (prevGroup != null) {
                if (prevGroup.getGroupFlags() == GROUP_FLAGS_LIQUID && prevGroup.getParticleCount() > 0) {
                    break;
                }
                prevGroup = prevGroup.getNext();
            }
            ParticleGroup newGroup = particleSystem.createParticleGroup(particleGroupDef);
            if (prevGroup != null) {
                particleSystem.joinParticleGroups(newGroup, prevGroup);
            }
            // The definition and shape are freed once the group exists.
            particleGroupDef.delete();
            shape.delete();
        } finally {
            mRenderer.releaseParticleSystem();
        }
    }

    public void addParticles(Shape shape, boolean isStatic) {
        addParticles(shape, mLiquidColor, isStatic);
    }

    /**
     * A static request becomes a static body with the default density and ignores the color;
     * otherwise the shape is filled with liquid of the given color.
     */
    public void addParticles(Shape shape, ParticleColor color, boolean isStatic) {
        if (isStatic) {
            addBody(shape, BodyType.staticBody);
        } else {
            addLiquids(shape, color);
        }
    }

    /**
     * Initialises the sensor with this world before storing it. It then brings the sensor into
     * line with the current simulation state. The same sensor can be added more than once.
     */
    public void addSensor(ISensor sensor) {
        if (sensor == null) {
            return;
        }
        sensor.init(this);
        if (mSensorList == null) {
            mSensorList = new ArrayList<>();
        }
        mSensorList.add(sensor);
        if (mRenderer.isSimulation()) {
            sensor.onResume();
        } else {
            sensor.onPause();
        }
    }

    public void addTexture(TextureDef textureDef) {
        mRenderer.addTexture(textureDef);
    }

    public Context getContext() {
        return mGLView.getContext();
    }

    public ParticleColor getLiquidColor() {
        return mLiquidColor;
    }

    public int getMaxParticleCount() {
        return mRenderer.getMaxParticleCount();
    }

    public int getParticleCount() {
        ParticleSystem particleSystem = mRenderer.acquireParticleSystem();
        try {
            return particleSystem.getParticleCount();
        } finally {
            mRenderer.releaseParticleSystem();
        }
    }

    public GLRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * Mirrors the renderer's simulation flag, which onResume and onPause toggle.
     */
    public boolean isResumed() {
        return mRenderer.isSimulation();
    }

    /**
     * Sensors are paused first, then the frame listener is detached so no stats are reported while
     * paused, then the simulation and finally the view stop.
     */
    public void onPause() {
        if (mSensorList != null) {
            for (ISensor sensor : mSensorList) {
                sensor.onPause();
            }
        }
        mRenderer.setOnDrawFrameListener(null);
        mRenderer.pauseSimulation();
        mGLView.onPause();
    }

    /**
     * The FPS listener is reset so its running average restarts on resume. Sensors resume last,
     * after the simulation and the view are running.
     */
    public void onResume() {
        if (mFPSListener != null) {
            mFPSListener.reset();
            mRenderer.setOnDrawFrameListener(mFPSListener);
        }
        mRenderer.startSimulation();
        mGLView.onResume();
        if (mSensorList != null) {
            for (ISensor sensor : mSensorList) {
                sensor.onResume();
            }
        }
    }

    /**
     * Walks the liquid groups, copying the positions of up to count particles from each group's
     * buffer index. It destroys whatever lies inside a circle of radius 0.01 at each position. A
     * circle may catch neighbours as well, so the final count is compared with the target and
     * liquid is added back if too much went.
     */
    public void removeParticles(int count) {
        final ParticleSystem particleSystem = mRenderer.acquireParticleSystem();
        try {
            // Target number to keep, floored at zero; for example 500 particles and count 200 give
            // a target of 300.
            int maxCount = particleSystem.getParticleCount() - count;
            maxCount = Math.max(maxCount, 0);

            ParticleGroup particleGroup = particleSystem.getParticleGroupList();
            // Two floats (x, y) per particle, sized for the whole request so any single group's
            // batch fits.
            final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(count * 2 * Float.BYTES)
                    .order(ByteOrder.nativeOrder());
            final CircleShape circleShape = new CircleShape();
            circleShape.setRadius(0.01f);
            final Transform transform = new Transform();
            transform.setIdentity();

            while (particleGroup != null && count > 0) {
                if (particleGroup.getGroupFlags() == GROUP_FLAGS_LIQUID && particleGroup.getParticleCount() > 0) {
                    int removeCount = Math.min(count, particleGroup.getParticleCount());
                    final int bufferIndex = particleGroup.getBufferIndex();
                    // Rewinds so each group's copy and the reads that follow start at the front of
                    // the buffer.
                    byteBuffer.rewind();
                    particleSystem.copyPositionBuffer(bufferIndex, removeCount, byteBuffer);
                    for (int i = 0; i < removeCount; i++) {
                        float positionX = byteBuffer.getFloat();
                        float positionY = byteBuffer.getFloat();
                        circleShape.setPosition(positionX, positionY);
                        particleSystem.destroyParticlesInShape(circleShape, transform);
                    }
                    count -= removeCount;
                    if (count <= 0) {
                        break;
                    }
                }
                particleGroup = particleGroup.getNext();
            }
            transform.delete();
            circleShape.delete();
            byteBuffer.clear();

            // Example: with target 300, if the circles destroyed 210 particles only 290 remain, so
            // 10 are added back; if fewer were destroyed, nothing is added.
            int delta = maxCount - particleSystem.getParticleCount();
            if (delta > 0) {
                addLiquids(delta);
            }
        } finally {
            mRenderer.releaseParticleSystem();
        }
    }

    /**
     * Removes the first matching entry. Only a sensor that was actually in the list is paused and
     * reset. Returns whether it was found.
     */
    public boolean removeSensor(ISensor sensor) {
        if (sensor != null && mSensorList != null) {
            final boolean result = mSensorList.remove(sensor);
            if (result) {
                sensor.onPause();
                sensor.reset();
            }
            return result;
        }
        return false;
    }

    /**
     * Resets each sensor before the renderer.
     */
    public void reset() {
        if (mSensorList != null) {
            for (ISensor sensor : mSensorList) {
                sensor.reset();
            }
        }
        mRenderer.reset();
    }

    public void setBackgroundColor(int color) {
        mRenderer.setBackgroundColor(color);
    }

    /**
     * While the simulation runs the call is bracketed by acquireWorld and releaseWorld, as in
     * setGravity; when paused it goes straight to the renderer.
     */
    public void setBackgroundResource(Texture.Resource backgroundResource) {
        if (getRenderer().isSimulation()) {
            mRenderer.acquireWorld();
            try {
                mRenderer.setBackgroundResource(backgroundResource);
            } finally {
                mRenderer.releaseWorld();
            }
        } else {
            mRenderer.setBackgroundResource(backgroundResource);
        }
    }

    public void setBackgroundScaleTransformer(ScaleTransformer scaleTransformer) {
        mRenderer.setBackgroundScaleTransformer(scaleTransformer);
    }

    /**
     * Type 1 is center crop, 2 fit center and 3 no scaling; any other value, including the builder
     * default 0, falls back to fill.
     */
    public void setBackgroundScaleType(int scaleType) {
        ScaleTransformer scaleTransformer;
        switch (scaleType) {
            case 1:
                scaleTransformer = new CenterCropScaleTransformer();
                break;
            case 2:
                scaleTransformer = new FitCenterScaleTransformer();
                break;
            case 3:
                scaleTransformer = new NoScaleTransformer();
                break;
            default:
                scaleTransformer = new FillScaleTransformer();
                break;
        }
        setBackgroundScaleTransformer(scaleTransformer);
    }

    /**
     * Resets sensors and the renderer before switching debug on both the view and the renderer.
     */
    public void setDebug(boolean debug) {
        reset();
        mGLView.setDebug(debug);
        mRenderer.setDebug(debug);
    }

    public void setEnableCustomGravity(boolean enableCustomGravity) {
        if (mEnableCustomGravity == enableCustomGravity) {
            return;
        }
        mEnableCustomGravity = enableCustomGravity;
        initGravitySensor();
    }

    public void setEnableMixColor(boolean enableMixColor) {
        mEnableMixColor = enableMixColor;
    }

    /**
     * Stores the unscaled values and hands the world their product with the ratio; for example (0,
     * -10) with ratio 0.5 reaches the world as (0, -5).
     */
    public void setGravity(float gravityX, float gravityY) {
        final World world = mRenderer.acquireWorld();
        try {
            mGravityX = gravityX;
            mGravityY = gravityY;
            final float ratio = mGravityRatio;
            gravityX *= ratio;
            gravityY *= ratio;
            world.setGravity(gravityX, gravityY);
        } finally {
            mRenderer.releaseWorld();
        }
    }

    /**
     * Out-of-range values are clamped, so 1.5 becomes 1. An unchanged ratio returns early;
     * otherwise the stored gravity is reapplied with the new ratio.
     */
    public void setGravityRatio(@FloatRange(from = 0f, to = 1f) float ratio) {
        if (ratio < 0f) {
            ratio = 0f;
        } else if (ratio > 1f) {
            ratio = 1f;
        }
        if (mGravityRatio == ratio) {
            return;
        }
        mGravityRatio = ratio;
        setGravity(mGravityX, mGravityY);
    }

    /**
     * Keeps the other axis at its last unscaled value.
     */
    public void setGravityX(float gravityX) {
        setGravity(gravityX, mGravityY);
    }

    public void setGravityY(float gravityY) {
        setGravity(mGravityX, gravityY);
    }

    /**
     * Wraps the listener in an FPSListener and attaches it to the renderer at once, paused or not;
     * null detaches it. onPause detaches it and onResume resets and reattaches it.
     */
    public void setInfoListener(InfoListener listener) {
        if (listener == null) {
            mFPSListener = null;
        } else {
            mFPSListener = new FPSListener(listener);
        }
        mRenderer.setOnDrawFrameListener(mFPSListener);
    }

    /**
     * Extracts the channels with Color helpers, the same split as setColor. The result becomes the
     * default color, and it is also passed to the particle system's setParticleColor when
     * particles exist.
     */
    public void setLiquidColor(int color) {
        final short r = (short) Color.red(color);
        final short g = (short) Color.green(color);
        final short b = (short) Color.blue(color);
        final short a = (short) Color.alpha(color);
        mLiquidColor.set(r, g, b, a);
        final ParticleSystem particleSystem = mRenderer.acquireParticleSystem();
        try {
            if (particleSystem.getParticleCount() > 0) {
                particleSystem.setParticleColor(r, g, b, a);
            }
        } finally {
            mRenderer.releaseParticleSystem();
        }
    }

    /**
     * Clamps the target to [0, max] and adds or removes the difference; for example 500 existing
     * with target 300 calls removeParticles(200).
     */
    public void setLiquids(int count) {
        if (count < 0) {
            count = 0;
        }
        final ParticleSystem particleSystem = mRenderer.acquireParticleSystem();
        try {
            count = Math.min(count, mRenderer.getMaxParticleCount());
            int delta = count - particleSystem.getParticleCount();
            if (delta > 0) {
                addLiquids(delta);
            } else if (delta < 0) {
                removeParticles(-delta);
            }
        } finally {
            mRenderer.releaseParticleSystem();
        }
    }

    public void setViewport(int width, int height) {
        mRenderer.setViewport(width, height);
    }

    public void setViewport(int x, int y, int width, int height) {
        mRenderer.setViewport(x, y, width, height);
    }

    /**
     * Set the fluid viscosity.
     * @param viscosity viscous strength
     */
    public void setViscousStrength(float viscosity) {
        mRenderer.setViscousStrength(viscosity);
    }

    /**
     * Clamped to [0, 1] before reaching the renderer; setWaterAlphaThreshold does the same.
     */
    public void setWaterAlpha(float alpha) {
        if (alpha < 0f) {
            alpha = 0f;
        } else if (alpha > 1f) {
            alpha = 1f;
        }
        mRenderer.setWaterAlpha(alpha);
    }

    public void setWaterAlphaThreshold(float threshold) {
        if (threshold < 0f) {
            threshold = 0f;
        } else if (threshold > 1f) {
            threshold = 1f;
        }
        mRenderer.setWaterAlphaThreshold(threshold);
    }

    /**
     * The three weight settings go to the particle renderer without clamping.
     */
    public void setWeightCutoff(float weightCutoff) {
        mRenderer.getParticleRenderer().setWeightCutoff(weightCutoff);
    }

    public void setWeightRangeShift(float weightRangeShift) {
        mRenderer.getParticleRenderer().setWeightRangeShift(weightRangeShift);
    }

    public void setWeightScale(float weightScale) {
        mRenderer.getParticleRenderer().setWeightScale(weightScale);
    }

    private FPSListener mFPSListener;

    /**
     * Counts frames and, once more than a second has passed since the last report, reports the
     * last window's rate, a running average and world counts to the InfoListener.
     */
    private static class FPSListener implements GLRenderer.OnDrawFrameListener {
        /**
         * Nanoseconds in one second, matching System.nanoTime.
         */
        private static final int ONE_SEC = 1000 * 1000 * 1000;
        private final InfoListener mListener;
        private int mFrames;
        private long mTime;
        /**
         * A negative value means the running average has not started yet; construction and reset
         * both set it.
         */
        private long mTotalFrames = -10000;
        private long mStartTime;

        @Override
        public void onDrawFrame(World world, ParticleSystem particleSystem) {
            long time = System.nanoTime();
            if (time - mTime > ONE_SEC) {
                // On the first report after a reset the average starts here. mStartTime is set to
                // time minus one, so the divisor is 1 ns rather than zero and totalFps reads 0 for
                // that report.
                if (mTotalFrames < 0) {
                    mTotalFrames = 0;
                    mStartTime = time - 1;
                }
                // Example: 61 frames over 1.02e9 ns give about 59.8 fps.
                float fps = mFrames / ((float) time - mTime) * ONE_SEC;
                float totalFps = mTotalFrames / ((float) time - mStartTime) * ONE_SEC;
                int particleCount = particleSystem.getParticleCount();
                mTime = time;
                mFrames = 0;
                mListener.onInfo(fps, totalFps, particleCount, particleSystem.getParticleGroupCount(), world.getBodyCount());
            }
            // Counted after any report, so the frame that triggers a report belongs to the next
            // window.
            mFrames++;
            mTotalFrames++;
        }

        /**
         * Restarts only the running average; the per-second window carries on.
         */
        public void reset() {
            mTotalFrames = -10000;
        }

        private FPSListener(InfoListener listener) {
            mListener = listener;
        }
    }

    /**
     * Receives per-second stats: the last window's fps, the running average since resume, and the
     * particle, group and body counts.
     */
    public interface InfoListener {
        void onInfo(float fps, float totalFps, int particleCount, int groupCount, int bodyCount);
    }

    /**
     * Only stores values. Water alpha, threshold and gravity ratio are clamped when the
     * constructor applies them through the LiquidWorld setters. Viscosity goes to the GLRenderer
     * as given.
     */
    public static class Builder {
        private final GLView mGLView;
        boolean mDebug;
        @FloatRange(from = 0, to = 1)
        float mViscosity = 0;
        private int mLiquidColor = Color.WHITE;
        float mWaterAlpha = 0.8f;
        float mWaterAlphaThreshold = 0.7f;
        float mWeightScale = 0.05f;
        float mWeightRangeShift = 0.8f;
        float mWeightCutoff = 0.7f;
        Texture.Resource mBgResource;
        ScaleTransformer mBgScaleTransformer;
        InfoListener mListener;
        int mBgColor = Color.WHITE;
        int mBgScaleType = 0;
        private float mGravityRatio = 1f;
        private boolean mEnableCustomGravity = false;
        private boolean mEnableMixColor;

        public Builder(@NonNull GLView glView) {
            mGLView = glView;
        }

        /**
         * Wraps the surface view in a SurfaceGLView.
         */
        public Builder(@NonNull GLSurfaceView surfaceView) {
            this(new SurfaceGLView(surfaceView));
        }

        public LiquidWorld build() {
            return new LiquidWorld(this);
        }

        public Builder setBackgroundColor(@ColorInt int color) {
            mBgColor = color;
            return this;
        }

        public Builder setBackgroundResource(Texture.Resource backgroundResource) {
            mBgResource = backgroundResource;
            return this;
        }

        public Builder setBackgroundScaleTransformer(ScaleTransformer scaleTransformer) {
            mBgScaleTransformer = scaleTransformer;
            return this;
        }

        public Builder setBackgroundScaleType(int scaleType) {
            mBgScaleType = scaleType;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setEnableCustomGravity(boolean enableCustomGravity) {
            mEnableCustomGravity = enableCustomGravity;
            return this;
        }

        public Builder setEnableMixColor(boolean enableMixColor) {
            mEnableMixColor = enableMixColor;
            return this;
        }

        public Builder setGravityRatio(@FloatRange(from = 0f, to = 1f) float ratio) {
            mGravityRatio = ratio;
            return this;
        }

        public Builder setInfoListener(InfoListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setLiquidColor(@ColorInt int color) {
            mLiquidColor = color;
            return this;
        }

        /**
         * Set the fluid viscosity value.
         * @param viscosity [0f, 1f]
         */
        public Builder setViscosity(@FloatRange(from = 0f, to = 1f) float viscosity) {
            mViscosity = viscosity;
            return this;
        }

        public Builder setWaterAlpha(@FloatRange(from = 0f, to = 1f) float alpha) {
            mWaterAlpha = alpha;
            return this;
        }

        public Builder setWaterAlphaThreshold(@FloatRange(from = 0f, to = 1f) float threshold) {
            mWaterAlphaThreshold = threshold;
            return this;
        }

        public Builder setWeightCutoff(float weightCutoff) {
            mWeightCutoff = weightCutoff;
            return this;
        }

        public Builder setWeightRangeShift(float weightRangeShift) {
            mWeightRangeShift = weightRangeShift;
            return this;
        }

        public Builder setWeightScale(float weightScale) {
            mWeightScale = weightScale;
            return this;
        }
    }

    static {
        // Loaded once at class initialisation, before any liquidfun wrapper is created by this
        // class. Where the native libraries are absent (a plain JVM), the Java liquidfun stand-in
        // runs without them, so a failed load is only logged.
        try {
            System.loadLibrary("liquidfun");
            System.loadLibrary("liquidfun_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "liquidfun native libraries not loaded: " + e.getMessage());
        }
    }
}
