// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament.utils;

import android.view.TextureView;

import com.google.android.filament.Engine;
import com.google.android.filament.Renderer;
import com.google.android.filament.Scene;
import com.google.android.filament.View;
import com.google.android.filament.android.UiHelper;
import com.google.android.filament.gltfio.Animator;
import com.google.android.filament.gltfio.FilamentAsset;

import java.nio.Buffer;

import kotlin.jvm.functions.Function1;

/** Keeps the loaded model (an empty asset here) and its transform; render draws nothing. */
public class ModelViewer {
    private final Engine mEngine;
    private final Renderer mRenderer = new Renderer();
    private final View mView = new View();
    private final Scene mScene = new Scene();
    private FilamentAsset mAsset;
    private Animator mAnimator;
    private Float3 mUnitCubeCenter;
    private long mLastFrameTime;

    public ModelViewer(TextureView textureView, Engine engine, UiHelper uiHelper, Manipulator manipulator) {
        mEngine = engine;
    }

    public Engine getEngine() {
        return mEngine;
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    public View getView() {
        return mView;
    }

    public Scene getScene() {
        return mScene;
    }

    public FilamentAsset getAsset() {
        return mAsset;
    }

    public Animator getAnimator() {
        return mAnimator;
    }

    public void loadModelGlb(Buffer buffer) {
        mAsset = new FilamentAsset();
        mAnimator = new Animator();
    }

    /** Asks the callback for each external resource the model names; an empty model names none. */
    public void loadModelGltf(Buffer buffer, Function1<? super String, ? extends Buffer> callback) {
        mAsset = new FilamentAsset();
        mAnimator = new Animator();
    }

    public void transformToUnitCube(Float3 centerPoint) {
        mUnitCubeCenter = centerPoint;
    }

    public void render(long frameTimeNanos) {
        mLastFrameTime = frameTimeNanos;
    }
}
