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

    /** Nothing native stands behind the texture here, so there is nothing to free. */
    public void destroyTexture(Texture texture) {
    }

    /** Nothing native stands behind the light here, so there is nothing to free. */
    public void destroyIndirectLight(IndirectLight indirectLight) {
    }
}
