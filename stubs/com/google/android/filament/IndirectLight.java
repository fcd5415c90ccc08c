// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament;

public class IndirectLight {
    private final Texture mReflections;
    private float mIntensity = 30000.0f;

    public IndirectLight(Texture reflections) {
        mReflections = reflections;
    }

    public Texture getReflectionsTexture() {
        return mReflections;
    }

    public float getIntensity() {
        return mIntensity;
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }
}
