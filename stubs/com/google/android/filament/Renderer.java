// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament;

public class Renderer {
    private ClearOptions mClearOptions = new ClearOptions();

    public static class ClearOptions {
        public float[] clearColor = new float[4];
        public boolean clear;
        public boolean discard = true;
    }

    public ClearOptions getClearOptions() {
        return mClearOptions;
    }

    public void setClearOptions(ClearOptions options) {
        mClearOptions = options;
    }
}
