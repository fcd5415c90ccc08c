/* Stand-in for a class of the liquid-world library that this copy lacks, written from its callers in
 * com.oplus.liquidfun.liquidworld (LiquidWorld, TextureRenderer, ShaderManager, the scale transformers). */
package com.oplus.liquidfun.liquidworld.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileHelper {
    private static final String TAG = "FileHelper";

    private FileHelper() {
    }

    /** The asset's text as UTF-8, or null when it cannot be read. */
    public static String loadAsset(AssetManager assetManager, String path) {
        try (InputStream in = assetManager.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "loadAsset failed: " + path, e);
            return null;
        }
    }

    /** The decoded asset image, or null when it cannot be read. */
    public static Bitmap loadBitmap(AssetManager assetManager, String path) {
        try (InputStream in = assetManager.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "loadBitmap failed: " + path, e);
            return null;
        }
    }
}
