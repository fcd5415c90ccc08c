// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament.utils;

import com.google.android.filament.Engine;
import com.google.android.filament.IndirectLight;
import com.google.android.filament.Texture;

import java.nio.Buffer;

public final class KTX1Loader {
    public static final KTX1Loader INSTANCE = new KTX1Loader();

    public static class Options {
        public boolean srgb;
    }

    private KTX1Loader() {
    }

    public IndirectLight createIndirectLight(Engine engine, Buffer buffer, Options options) {
        return new IndirectLight(new Texture.Builder().sampler(Texture.Sampler.SAMPLER_CUBEMAP).build(engine));
    }
}
