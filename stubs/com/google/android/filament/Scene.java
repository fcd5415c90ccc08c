// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament;

public class Scene {
    private Skybox mSkybox;
    private IndirectLight mIndirectLight;

    public void setSkybox(Skybox skybox) {
        mSkybox = skybox;
    }

    public Skybox getSkybox() {
        return mSkybox;
    }

    public void setIndirectLight(IndirectLight light) {
        mIndirectLight = light;
    }

    public IndirectLight getIndirectLight() {
        return mIndirectLight;
    }
}
