// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament.gltfio;

/** A loaded model; here it has no entities and no materials. */
public class FilamentAsset {
    private final FilamentInstance mInstance = new FilamentInstance();

    public int[] getEntities() {
        return new int[0];
    }

    public String getName(int entity) {
        return null;
    }

    public FilamentInstance getInstance() {
        return mInstance;
    }
}
