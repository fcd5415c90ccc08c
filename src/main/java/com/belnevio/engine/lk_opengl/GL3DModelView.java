package com.belnevio.engine.lk_opengl;

import android.content.Context;

import ralneRia.clock.ThemeEngine;
import ralneRia.gl3.OrbitCamera;

/**
 * Shows one OBJ model (ObjModel) lit through the scene renderer, seen from an orbit camera.
 * rotateCamera turns the camera around the model, or, with the camera at the model (cameraPos 0),
 * turns the view direction in place.
 */
public class GL3DModelView extends GLTextureView {
    private final OrbitCamera mCamera = new OrbitCamera();
    private final ObjModel mModel;

    public GL3DModelView(Context context, ThemeEngine engine) {
        super(context);
        // -1 lets ObjModel place the camera from the model's size on load.
        mCamera.radius = -1;
        mModel = new ObjModel(mCamera, engine);
        SceneRenderer renderer = new SceneRenderer();
        renderer.addObject(mModel);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setPreserveEGLContextOnPause(true);
        setOpaque(false);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The model is read on the GL thread before the next frame.
     */
    public void setModelPath(String path) {
        mModel.setPath(path);
        requestRender();
    }

    /**
     * The camera distance from the model: -1 fits the model in view, 0 puts the camera at it.
     */
    public void setCameraPos(float cameraPos) {
        mCamera.radius = cameraPos;
        requestRender();
    }

    /**
     * Angles in radians: yaw around the vertical axis, pitch up and down.
     */
    public void rotateCamera(double yawDelta, double pitchDelta) {
        if (mCamera.radius == 0) {
            mCamera.orbitCenter(yawDelta, pitchDelta);
        } else {
            mCamera.orbit(yawDelta, pitchDelta);
        }
        mModel.setMatrix(mCamera.getViewMatrixBuffer());
        requestRender();
    }
}
