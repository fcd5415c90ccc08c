// A stand-in for Filament (filament-android / gltfio-android / filament-utils-android), written from its callers
// (FilamentView, FilamentCommand): no registry here serves these libraries, and their native renderer cannot run here.
// It keeps the state the callers set and draws nothing.
package com.google.android.filament.android;

import android.graphics.Bitmap;

import com.google.android.filament.Engine;
import com.google.android.filament.Texture;

public final class TextureHelper {
    private TextureHelper() {
    }

    public static void setBitmap(Engine engine, Texture texture, int level, Bitmap bitmap) {
    }
}
