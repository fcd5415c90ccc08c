// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament;

public class Engine {
    private final RenderableManager mRenderableManager = new RenderableManager();

    public static Engine create() {
        return new Engine();
    }

    public RenderableManager getRenderableManager() {
        return mRenderableManager;
    }

    public void destroyTexture(Texture texture) {
        texture.mDestroyed = true;
    }

    public void destroyIndirectLight(IndirectLight indirectLight) {
        indirectLight.mDestroyed = true;
    }
}
