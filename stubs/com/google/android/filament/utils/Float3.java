// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament.utils;

public class Float3 {
    private final float mX;
    private final float mY;
    private final float mZ;

    public Float3(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getZ() {
        return mZ;
    }

    @Override
    public String toString() {
        return "Float3(x=" + mX + ", y=" + mY + ", z=" + mZ + ")";
    }
}
