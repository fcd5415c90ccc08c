/*
 * Runs a GLSurfaceView.Renderer against this TextureView's SurfaceTexture on a dedicated daemon
 * thread. The UI-thread callbacks write the shared fields under mLock and then call notifyAll:
 * surface available, size changed, destroyed, pause, resume, requestRender and setRenderMode. The
 * GL thread waits on the same lock until a frame is wanted and copies the surface and size.
 * Outside the lock it lazily creates the EGL context and window surface, calls onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame as needed, and swaps buffers. The config setters are read only
 * when the thread creates a context, so they shape the next context, not an existing one.
 * Detaching ends the thread, and a later attach starts a fresh one with the same renderer.
 */
package com.belnevio.engine.lk_opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders through a GLSurfaceView.Renderer on its own GL thread, with the
 * GLSurfaceView calls the GL elements use: client version, config chooser, preserved context,
 * render mode, requestRender, onPause and onResume. Unlike a GLSurfaceView it can be transparent
 * and moved, scaled and faded like any other view.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GLTextureView";
    /**
     * EGL attribute key for the client API version, paired with mClientVersion in the context
     * attributes built by createContext.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Renderable-type bits for the config spec: createContext uses the ES3 bit when mClientVersion
     * is 3 or more, otherwise the ES2 bit.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT = 0x40;

    public static final int RENDERMODE_WHEN_DIRTY = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    public static final int RENDERMODE_CONTINUOUSLY = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    /**
     * Guards every field in the shared block below and the GL thread's mExit; every writer calls
     * notifyAll so the waiting GL thread re-checks its conditions.
     */
    private final Object mLock = new Object();
    private GLSurfaceView.Renderer mRenderer;
    /**
     * Replaced on reattach, so onSurfaceTextureDestroyed and onDetachedFromWindow always act on
     * the latest thread.
     */
    private GLThread mThread;
    private int mClientVersion = 2;
    /**
     * Red, green, blue, alpha, depth and stencil sizes in that order, copied into the EGL config
     * spec by createContext.
     */
    private int[] mConfigBits = {8, 8, 8, 8, 16, 0};
    private boolean mPreserveContext;
    /**
     * Set on detach so onAttachedToWindow knows the old thread was told to exit; it is false on
     * the first attach, where setRenderer has already started a thread.
     */
    private boolean mDetached;

    // Shared with the GL thread under mLock.
    private SurfaceTexture mSurface;
    private int mWidth;
    private int mHeight;
    /**
     * Starts true so the first frame calls onSurfaceChanged; the GL thread also forces it whenever
     * it makes a new window surface.
     */
    private boolean mSizeChanged = true;
    private boolean mPaused;
    /**
     * Starts true so a first frame is drawn in RENDERMODE_WHEN_DIRTY without an explicit
     * requestRender.
     */
    private boolean mRenderRequested = true;
    /**
     * In continuous mode the GL thread draws each time it takes the lock, without waiting for
     * requestRender.
     */
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;

    public GLTextureView(Context context) {
        super(context);
        // The view listens to its own SurfaceTexture so it can hand it to the GL thread.
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        // Read by createContext both for the renderable-type bit and for the context attribute, so
        // it affects only contexts created afterwards.
        mClientVersion = version;
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        mConfigBits = new int[]{red, green, blue, alpha, depth, stencil};
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        mPreserveContext = preserve;
    }

    /**
     * Starts the GL thread; a view takes one renderer.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        // mRenderer doubles as the flag onAttachedToWindow checks before restarting a thread, so
        // it is set only once.
        if (mRenderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        mRenderer = renderer;
        // The thread starts before any surface exists; it waits on mLock until
        // onSurfaceTextureAvailable supplies one.
        mThread = new GLThread();
        mThread.start();
    }

    public void setRenderMode(int renderMode) {
        synchronized (mLock) {
            mRenderMode = renderMode;
            // Wakes the GL thread so a switch to continuous mode starts drawing at once.
            mLock.notifyAll();
        }
    }

    public int getRenderMode() {
        return mRenderMode;
    }

    public void requestRender() {
        synchronized (mLock) {
            // The GL thread clears this flag when it takes a frame, so several requests made
            // before a frame collapse into a single draw.
            mRenderRequested = true;
            mLock.notifyAll();
        }
    }

    public void onPause() {
        synchronized (mLock) {
            // On waking, the GL thread releases its EGL surface, and also the context unless
            // mPreserveContext is set; no frame is drawn while paused.
            mPaused = true;
            mLock.notifyAll();
        }
    }

    public void onResume() {
        synchronized (mLock) {
            mPaused = false;
            // Forces one frame so the view is redrawn after a pause even in RENDERMODE_WHEN_DIRTY.
            mRenderRequested = true;
            mLock.notifyAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only after a detach: on the first attach the thread from setRenderer keeps running. A
        // restarted thread has no context, so the renderer's onSurfaceCreated runs again.
        if (mDetached && mRenderer != null) {
            mThread = new GLThread();
            mThread.start();
        }
        mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mThread != null) {
            // Only asks the thread to leave its loop without waiting; the thread releases its EGL
            // surface and context in the finally block of run.
            mThread.requestExit();
        }
        mDetached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            // Surface and size are stored together so the next frame calls onSurfaceChanged with
            // exactly these dimensions.
            mSurface = surface;
            mWidth = width;
            mHeight = height;
            mSizeChanged = true;
            mRenderRequested = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            mWidth = width;
            mHeight = height;
            mSizeChanged = true;
            // A resize keeps the existing EGL surface; the next frame only calls onSurfaceChanged.
            mRenderRequested = true;
            mLock.notifyAll();
        }
    }

    /**
     * Waits until the GL thread has let go of the surface before the texture is released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (mLock) {
            // Clearing mSurface makes the GL thread destroy its EGL surface. wait(100) releases
            // the lock so the thread can do that, and it wakes periodically to notice a thread
            // that has died. Returning true then lets the SurfaceTexture be released once EGL no
            // longer draws into it.
            mSurface = null;
            mLock.notifyAll();
            while (mThread != null && mThread.mHasSurface && mThread.isAlive()) {
                try {
                    mLock.wait(100);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the wait ends early, so the texture is
                    // released without waiting any longer for the GL thread.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class GLThread extends Thread {
        /**
         * Written under mLock and read only inside the locked wait loop.
         */
        private boolean mExit;
        /**
         * Volatile because it is set on the GL thread outside the lock and read by
         * onSurfaceTextureDestroyed on the UI thread.
         */
        volatile boolean mHasSurface;
        private EGL10 mEgl;
        // Null until a surface comes: EGL is touched only then, so a view that never gets one
        // (no GL here) runs without it.
        private EGLDisplay mDisplay;
        private EGLConfig mConfig;
        private EGLContext mContext;
        private EGLSurface mEglSurface;

        GLThread() {
            super(TAG);
            // A view that never gets a surface leaves its thread waiting; it must not keep the
            // process alive.
            setDaemon(true);
        }

        void requestExit() {
            synchronized (mLock) {
                mExit = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            // A failing EGL call or renderer exception is logged and ends the thread; no further
            // frames are drawn until a detach and reattach start a new thread.
            try {
                loop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                Log.e(TAG, "GL thread failed", e);
            } finally {
                // The surface is unbound and destroyed before the context and display are torn
                // down.
                releaseSurface();
                releaseContext();
            }
        }

        private void loop() throws InterruptedException {
            while (true) {
                SurfaceTexture surface;
                boolean sizeChanged;
                int width;
                int height;
                synchronized (mLock) {
                    while (true) {
                        if (mExit) {
                            return;
                        }
                        // The UI thread dropped the surface: the EGL surface is destroyed and
                        // onSurfaceTextureDestroyed, which waits for mHasSurface to drop, is
                        // woken.
                        if (mSurface == null && mHasSurface) {
                            releaseSurface();
                            mLock.notifyAll();
                        }
                        // While paused with a live context, the surface is released each time the
                        // thread wakes (releaseSurface does nothing once it is gone), and the
                        // context is dropped only without mPreserveContext.
                        if (mPaused && mContext != null) {
                            releaseSurface();
                            if (!mPreserveContext) {
                                releaseContext();
                            }
                            mLock.notifyAll();
                        }
                        // A frame is taken only when all hold: not paused, a surface of positive
                        // size exists, and a render was requested or the mode is continuous.
                        // Example: in WHEN_DIRTY mode after a frame, mRenderRequested is false, so
                        // the thread sleeps here until requestRender.
                        boolean wantFrame = mRenderRequested || mRenderMode == RENDERMODE_CONTINUOUSLY;
                        if (!mPaused && mSurface != null && mWidth > 0 && mHeight > 0 && wantFrame) {
                            break;
                        }
                        mLock.wait();
                    }
                    // Snapshot under the lock, then clear the flags, so a request that arrives
                    // during the draw sets them again and produces another frame.
                    surface = mSurface;
                    sizeChanged = mSizeChanged;
                    width = mWidth;
                    height = mHeight;
                    mSizeChanged = false;
                    mRenderRequested = false;
                }
                // EGL work runs outside the lock, so UI-thread callbacks are not blocked while a
                // frame is drawn.
                boolean created = false;
                // A context is made on the first frame and again after a pause released it;
                // created tells the renderer to rebuild its GL objects in onSurfaceCreated.
                if (mContext == null) {
                    createContext();
                    created = true;
                }
                // Each new window surface, including one made after a pause, forces
                // onSurfaceChanged so the renderer always gets the current size.
                if (!mHasSurface) {
                    mEglSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, surface, null);
                    if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
                        throw new RuntimeException("eglCreateWindowSurface failed: " + mEgl.eglGetError());
                    }
                    mHasSurface = true;
                    sizeChanged = true;
                }
                // Called every frame, because releaseSurface leaves the context unbound and it
                // must be bound to the new surface.
                if (!mEgl.eglMakeCurrent(mDisplay, mEglSurface, mEglSurface, mContext)) {
                    throw new RuntimeException("eglMakeCurrent failed: " + mEgl.eglGetError());
                }
                GL10 gl = (GL10) mContext.getGL();
                if (created) {
                    mRenderer.onSurfaceCreated(gl, mConfig);
                }
                if (sizeChanged) {
                    mRenderer.onSurfaceChanged(gl, width, height);
                }
                mRenderer.onDrawFrame(gl);
                // Presents the drawn frame into the SurfaceTexture, which the TextureView then
                // composites like any other view.
                mEgl.eglSwapBuffers(mDisplay, mEglSurface);
            }
        }

        private void createContext() {
            // The default display is initialized with each new context; releaseContext terminates
            // it, so the two always go together.
            mEgl = (EGL10) EGLContext.getEGL();
            mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            mEgl.eglInitialize(mDisplay, new int[2]);
            int renderable = mClientVersion >= 3 ? EGL_OPENGL_ES3_BIT : EGL_OPENGL_ES2_BIT;
            int[] spec = {
                    EGL10.EGL_RED_SIZE, mConfigBits[0], EGL10.EGL_GREEN_SIZE, mConfigBits[1],
                    EGL10.EGL_BLUE_SIZE, mConfigBits[2], EGL10.EGL_ALPHA_SIZE, mConfigBits[3],
                    EGL10.EGL_DEPTH_SIZE, mConfigBits[4], EGL10.EGL_STENCIL_SIZE, mConfigBits[5],
                    EGL10.EGL_RENDERABLE_TYPE, renderable, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Requests at most one matching config; no match throws, which ends the thread through
            // run's catch.
            if (!mEgl.eglChooseConfig(mDisplay, spec, configs, 1, count) || count[0] == 0) {
                throw new RuntimeException("eglChooseConfig failed: " + mEgl.eglGetError());
            }
            mConfig = configs[0];
            int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, mClientVersion, EGL10.EGL_NONE};
            mContext = mEgl.eglCreateContext(mDisplay, mConfig, EGL10.EGL_NO_CONTEXT, attributes);
            // Reset to null so releaseContext in the finally block of run does not try to destroy
            // a context that failed.
            if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT) {
                mContext = null;
                throw new RuntimeException("eglCreateContext failed: " + mEgl.eglGetError());
            }
        }

        private void releaseSurface() {
            if (mHasSurface) {
                // The surface is unbound before it is destroyed, so it is never current while
                // going away.
                mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                mEgl.eglDestroySurface(mDisplay, mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
                mHasSurface = false;
            }
        }

        private void releaseContext() {
            if (mContext != null) {
                // The display is terminated along with the context; createContext initializes it
                // again next time.
                mEgl.eglDestroyContext(mDisplay, mContext);
                mEgl.eglTerminate(mDisplay);
                mContext = null;
                mDisplay = null;
            }
        }
    }
}
