package ralneRia.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ralneRia.io.BitmapLoader;

/**
 * Decodes the theme's image files: the whole image, with options, or only its size.
 */
public final class ImageDecoder2 {
    private ImageDecoder2() {
    }

    /** Returns null for a missing or undecodable file. */
    public static Bitmap decode(String path) {
        return BitmapLoader.decode(path, null);
    }

    public static Bitmap decode(String path, BitmapFactory.Options options) {
        return BitmapLoader.decode(path, options);
    }

    /** Fills options.outWidth / outHeight (-1 when the file can't be read) and decodes no pixels. */
    public static void decodeBounds(String path, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapLoader.decode(path, options);
        options.inJustDecodeBounds = false;
    }
}
