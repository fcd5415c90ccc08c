// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament.android;

public class UiHelper {
    private boolean mOpaque = true;

    public enum ContextErrorPolicy { CHECK, DONT_CHECK }

    public UiHelper(ContextErrorPolicy policy) {
    }

    public void setOpaque(boolean opaque) {
        mOpaque = opaque;
    }

    public boolean isOpaque() {
        return mOpaque;
    }
}
