/* Stand-in for a class of the liquid-world library that this copy lacks, written from its callers in
 * com.oplus.liquidfun.liquidworld (LiquidWorld, TextureRenderer, ShaderManager, the scale transformers). */
package com.oplus.liquidfun.liquidworld.render;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.google.fpl.liquidfun.Body;
import com.google.fpl.liquidfun.BodyDef;
import com.google.fpl.liquidfun.BodyType;
import com.google.fpl.liquidfun.ParticleSystem;
import com.google.fpl.liquidfun.ParticleSystemDef;
import com.google.fpl.liquidfun.PolygonShape;
import com.google.fpl.liquidfun.Shape;
import com.google.fpl.liquidfun.World;
import com.oplus.liquidfun.liquidworld.scale.ScaleTransformer;
import com.oplus.liquidfun.liquidworld.shader.ShaderManager;
import com.oplus.liquidfun.liquidworld.shader.Texture;
import com.oplus.liquidfun.liquidworld.shader.TextureDef;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Owns the world and its particle system and draws them: the background and body textures through
 * TextureRenderer, then the particles. The world is 3 units wide and as tall as the viewport's
 * aspect gives, with walls on all four sides. Every access from another thread goes through the
 * acquire/release pairs, which share one lock.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
    public static final float[] MAT4X4_IDENTITY = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    /** Called after every drawn frame with the world and particle system, under the world lock. */
    public interface OnDrawFrameListener {
        void onDrawFrame(World world, ParticleSystem particleSystem);
    }

    private static final String TAG = "GLRenderer";
    private static final float WORLD_WIDTH = 3f;
    private static final float WALL = 1f;
    private static final float PARTICLE_RADIUS = 0.06f;
    private static final int MAX_PARTICLE_COUNT = 5000;
    private static final float TIME_STEP = 1f / 60f;
    private static final float GRAVITY = -10f;

    private final Context mContext;
    private final ReentrantLock mLock = new ReentrantLock();
    private final World mWorld;
    private final ParticleSystem mParticleSystem;
    private final TextureRenderer mTextureRenderer = new TextureRenderer();
    private final ParticleRenderer mParticleRenderer = new ParticleRenderer();
    private final List<Body> mWalls = new ArrayList<>();
    private final float[] mBackground = {1f, 1f, 1f, 1f};
    private OnDrawFrameListener mOnDrawFrameListener;
    private volatile boolean mSimulation;
    private boolean mDebug;
    private float mWorldHeight = WORLD_WIDTH;
    private int mViewportX;
    private int mViewportY;
    private int mViewportWidth;
    private int mViewportHeight;

    public GLRenderer(Context context, float viscosity, boolean debug) {
        mContext = context;
        mDebug = debug;
        mWorld = new World(0f, GRAVITY);
        ParticleSystemDef def = new ParticleSystemDef();
        def.setRadius(PARTICLE_RADIUS);
        def.setMaxCount(MAX_PARTICLE_COUNT);
        def.setViscousStrength(viscosity);
        mParticleSystem = mWorld.createParticleSystem(def);
        def.delete();
        buildWalls();
    }

    public Context getContext() {
        return mContext;
    }

    public World acquireWorld() {
        mLock.lock();
        return mWorld;
    }

    public void releaseWorld() {
        mLock.unlock();
    }

    public ParticleSystem acquireParticleSystem() {
        mLock.lock();
        return mParticleSystem;
    }

    public void releaseParticleSystem() {
        mLock.unlock();
    }

    public float getRenderWorldWidth() {
        return WORLD_WIDTH;
    }

    public float getRenderWorldHeight() {
        return mWorldHeight;
    }

    public int getMaxParticleCount() {
        return MAX_PARTICLE_COUNT;
    }

    public ParticleRenderer getParticleRenderer() {
        return mParticleRenderer;
    }

    /**
     * Creates a body with one fixture of the shape. With a texture, the image is drawn over the
     * body at the shape's size.
     */
    public Body addBody(BodyDef bodyDef, Shape shape, float density, Texture.Resource texture) {
        acquireWorld();
        try {
            Body body = mWorld.createBody(bodyDef);
            body.createFixture(shape, density);
            if (texture != null) {
                float[] bounds = shape.getBounds();
                mTextureRenderer.putTextureDef(new TextureDef(texture, body, bounds[2] - bounds[0], bounds[3] - bounds[1]));
            }
            return body;
        } finally {
            releaseWorld();
        }
    }

    public void addTexture(TextureDef textureDef) {
        acquireWorld();
        try {
            mTextureRenderer.putTextureDef(textureDef);
        } finally {
            releaseWorld();
        }
    }

    public boolean isSimulation() {
        return mSimulation;
    }

    public void startSimulation() {
        mSimulation = true;
    }

    public void pauseSimulation() {
        mSimulation = false;
    }

    public void setOnDrawFrameListener(OnDrawFrameListener listener) {
        mOnDrawFrameListener = listener;
    }

    /** Drops every particle and the body textures; the walls stay. */
    public void reset() {
        acquireWorld();
        try {
            mParticleSystem.clear();
            mTextureRenderer.reset();
        } finally {
            releaseWorld();
        }
    }

    public void setBackgroundColor(int color) {
        mBackground[0] = Color.red(color) / 255f;
        mBackground[1] = Color.green(color) / 255f;
        mBackground[2] = Color.blue(color) / 255f;
        mBackground[3] = Color.alpha(color) / 255f;
    }

    public void setBackgroundResource(Texture.Resource resource) {
        mTextureRenderer.setBackgroundResource(resource);
    }

    public void setBackgroundScaleTransformer(ScaleTransformer transformer) {
        mTextureRenderer.setScaleTransformer(transformer);
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setViewport(int width, int height) {
        setViewport(0, 0, width, height);
    }

    /** Sets the drawing area and makes the world as tall as its aspect gives. */
    public void setViewport(int x, int y, int width, int height) {
        mViewportX = x;
        mViewportY = y;
        mViewportWidth = width;
        mViewportHeight = height;
        if (width > 0 && height > 0) {
            acquireWorld();
            try {
                mWorldHeight = WORLD_WIDTH * height / width;
                buildWalls();
            } finally {
                releaseWorld();
            }
        }
    }

    public void setViscousStrength(float viscosity) {
        acquireParticleSystem();
        try {
            mParticleSystem.setViscousStrength(viscosity);
        } finally {
            releaseParticleSystem();
        }
    }

    public void setWaterAlpha(float alpha) {
        mParticleRenderer.setWaterAlpha(alpha);
    }

    public void setWaterAlphaThreshold(float threshold) {
        mParticleRenderer.setWaterAlphaThreshold(threshold);
    }

    /** Four static boxes just outside the world rectangle. */
    private void buildWalls() {
        for (Body wall : mWalls) {
            mWorld.destroyBody(wall);
        }
        mWalls.clear();
        float w = WORLD_WIDTH;
        float h = mWorldHeight;
        addWall(w / 2, -WALL, w / 2 + WALL, WALL);
        addWall(w / 2, h + WALL, w / 2 + WALL, WALL);
        addWall(-WALL, h / 2, WALL, h / 2 + WALL);
        addWall(w + WALL, h / 2, WALL, h / 2 + WALL);
    }

    private void addWall(float centerX, float centerY, float halfWidth, float halfHeight) {
        BodyDef def = new BodyDef();
        def.setType(BodyType.staticBody);
        def.setPosition(centerX, centerY);
        PolygonShape box = new PolygonShape();
        box.setAsBox(halfWidth, halfHeight);
        Body wall = mWorld.createBody(def);
        wall.createFixture(box, 0f);
        mWalls.add(wall);
    }

    @Override
    public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        ShaderManager.get().loadAllShaders(mContext.getAssets());
        mTextureRenderer.onSurfaceCreated(mContext);
        mParticleRenderer.onSurfaceCreated(mContext);
    }

    @Override
    public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
        if (mViewportWidth <= 0 || mViewportHeight <= 0) {
            setViewport(width, height);
        }
        GLES20.glViewport(mViewportX, mViewportY, mViewportWidth, mViewportHeight);
        mTextureRenderer.onSurfaceChanged(mViewportWidth, mViewportHeight);
        mParticleRenderer.onSurfaceChanged(mViewportWidth, mViewportHeight);
    }

    @Override
    public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
        if (mSimulation) {
            acquireWorld();
            try {
                mWorld.step(TIME_STEP, 6, 2, 3);
            } finally {
                releaseWorld();
            }
        }
        GLES20.glClearColor(mBackground[0], mBackground[1], mBackground[2], mBackground[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mTextureRenderer.draw(this);
        mParticleRenderer.draw(this);
        OnDrawFrameListener listener = mOnDrawFrameListener;
        if (listener != null) {
            acquireWorld();
            try {
                listener.onDrawFrame(mWorld, mParticleSystem);
            } finally {
                releaseWorld();
            }
        }
        if (mDebug) {
            Log.d(TAG, "frame: particles=" + mParticleSystem.getParticleCount() + " bodies=" + mWorld.getBodyCount());
        }
    }
}
