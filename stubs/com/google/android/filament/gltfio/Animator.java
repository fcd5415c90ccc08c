// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament.gltfio;

/** The loaded models carry no animations here. */
public class Animator {
    public int getAnimationCount() {
        return 0;
    }

    public String getAnimationName(int index) {
        return null;
    }

    public float getAnimationDuration(int index) {
        return 0f;
    }

    public void applyAnimation(int index, float time) {
    }

    public void updateBoneMatrices() {
    }
}
