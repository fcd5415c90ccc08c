// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament;

public class Texture {
    private final int mWidth;
    private final int mHeight;

    Texture(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth(int level) {
        return mWidth;
    }

    public int getHeight(int level) {
        return mHeight;
    }

    public void generateMipmaps(Engine engine) {
    }

    public enum InternalFormat { RGBA8, SRGB8_A8 }

    public enum Sampler { SAMPLER_2D, SAMPLER_CUBEMAP }

    public static class Builder {
        private int mWidth;
        private int mHeight;

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder levels(int levels) {
            return this;
        }

        public Builder format(InternalFormat format) {
            return this;
        }

        public Builder sampler(Sampler sampler) {
            return this;
        }

        public Texture build(Engine engine) {
            return new Texture(mWidth, mHeight);
        }
    }
}
