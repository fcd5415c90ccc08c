/*
 * Adapts a GLSurfaceView to GLView. It passes context, view, pause and resume straight through,
 * and it configures the surface when the renderer is installed.
 */
package com.oplus.liquidfun.liquidworld;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.oplus.liquidfun.liquidworld.render.GLRenderer;

public class SurfaceGLView implements GLView {
    private final GLSurfaceView mSurfaceView;

    public SurfaceGLView(GLSurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    @Override
    public Context getContext() {
        return mSurfaceView.getContext();
    }

    @Override
    public View getView() {
        return mSurfaceView;
    }

    @Override
    public void init(GLRenderer renderer) {
        // GLSurfaceView needs these set before setRenderer: GLES 2, 8-bit RGBA with 16-bit depth,
        // a translucent surface, and an EGL context kept across pause.
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceView.setPreserveEGLContextOnPause(true);
        mSurfaceView.setRenderer(renderer);
    }

    @Override
    public void onPause() {
        mSurfaceView.onPause();
    }

    @Override
    public void onResume() {
        mSurfaceView.onResume();
    }

    @Override
    public void setDebug(boolean debug) {
        if (debug) {
            mSurfaceView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
        } else {
            mSurfaceView.setDebugFlags(0);
        }
    }
}
