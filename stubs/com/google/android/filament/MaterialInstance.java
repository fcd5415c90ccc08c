// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

public class MaterialInstance {
    private static long sNextNativeObject;
    private final long mNativeObject = ++sNextNativeObject;
    private final String mName;
    private final Map<String, Object> mParameters = new HashMap<>();

    public MaterialInstance(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public long getNativeObject() {
        return mNativeObject;
    }

    public void setParameter(String name, int value) {
        mParameters.put(name, value);
    }

    public void setParameter(String name, Texture texture, TextureSampler sampler) {
        mParameters.put(name, texture);
    }
}
