package ralneRia.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Decodes an image file. With options.inJustDecodeBounds only the size is filled in and null comes
 * back.
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    /**
     * Returns null for a null path, a missing or undecodable file, or when memory runs out.
     */
    public static Bitmap decode(String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e("BitmapLoader", "decode out of memory: " + path);
            return null;
        }
    }
}
