/*
 * Java handle for a native GIF decoder from the oplus_gifdecoder library. Instances are built by
 * native code and carry the native object's address. getBitmap first resolves the width and height
 * limits, falling back to the movie's own size while they are unset, and pushes them to native
 * code before fetching a frame. close releases the native GIF data, while the native object itself
 * is freed only in finalize.
 */
package com.oplus.decoder;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.InputStream;

public class Movie {
    private static final String TAG = "Movie";
    private Bitmap mBitmap;
    private int mHeightLimit;
    private final long mNativeMovie;
    private int mWidthLimit;

    static {
        System.loadLibrary("oplus_gifdecoder");
    }

    // Created from native code with the handle of the native movie.
    private Movie(long nativeMovie) {
        // A zero handle is rejected, so every Movie that exists holds a non-zero handle for its
        // native calls and for nativeDestructor in finalize.
        if (nativeMovie == 0) {
            throw new RuntimeException("native movie creation failed");
        }
        this.mNativeMovie = nativeMovie;
        // -1 marks a limit as unset, and getBitmap replaces it with the movie's own width or
        // height.
        this.mWidthLimit = -1;
        this.mHeightLimit = -1;
    }

    private static final Bitmap createBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxWidth < 1) {
            maxWidth = 1;
        }
        if (maxHeight < 1) {
            maxHeight = 1;
        }
        float scaleY = 1.0f;
        float scaleX = width > maxWidth ? (float) maxWidth / width : 1.0f;
        if (height > maxHeight) {
            scaleY = (float) maxHeight / height;
        }
        Bitmap result = Bitmap.createBitmap((int) (width * scaleX), (int) (height * scaleY), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scaleX, scaleY);
        // 6 = FILTER_BITMAP_FLAG | DITHER_FLAG
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(6));
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }

    public static native String decode(AssetManager assetManager, String path);

    public static native byte[] encode(String input);

    private static native void nativeDestructor(long nativeMovie);

    public static native Movie openInputStream(InputStream inputStream);

    public native void closeGif();

    public native Bitmap getFrameBitmap(int index);

    public native int getFrameDuration(int index);

    public native int getTotalFrameCount();

    public native int height();

    public native boolean isGifStream();

    public native void setLimitSize(int width, int height);

    public native int width();

    public void close() {
        closeGif();
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.mBitmap = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Bitmap bitmap = this.mBitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
            // close only calls closeGif, so the native object behind the handle is destroyed here,
            // when the Movie is finalized.
            nativeDestructor(this.mNativeMovie);
        } finally {
            super.finalize();
        }
    }

    public Bitmap getBitmap(int index) {
        int heightLimit = this.mHeightLimit;
        // Example: a 200x100 GIF with no setLimit call stores limits 200 and 100 on the first
        // call. Later calls then skip width() and height() and decode at full size.
        if (heightLimit == -1) {
            heightLimit = height();
        }
        this.mHeightLimit = heightLimit;
        int widthLimit = this.mWidthLimit;
        if (widthLimit == -1) {
            widthLimit = width();
        }
        this.mWidthLimit = widthLimit;
        setLimitSize(widthLimit, this.mHeightLimit);
        return getFrameBitmap(index);
    }

    public void setLimit(int widthLimit, int heightLimit) {
        this.mWidthLimit = widthLimit < 1 ? 1 : widthLimit;
        this.mHeightLimit = heightLimit < 1 ? 1 : heightLimit;
    }

    public void setLimit(int limit) {
        if (limit < 1) {
            return;
        }
        int width = width();
        int height = height();
        if (limit < width || limit < height) {
            // Example: a 200x100 movie with limit 50 gives scale min(0.25, 0.5) = 0.25 and limits
            // 50x25. A limit of 300 fits both sides, so the limits stay 200x100 with no upscaling.
            float scale = Math.min((float) limit / width, (float) limit / height);
            this.mWidthLimit = (int) (width * scale);
            this.mHeightLimit = (int) (height * scale);
            return;
        }
        this.mWidthLimit = width;
        this.mHeightLimit = height;
    }
}
