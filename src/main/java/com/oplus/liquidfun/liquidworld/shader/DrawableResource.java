/*
 * Supplies a texture image from a drawable resource id, decoded with or without density scaling
 * and then flipped vertically.
 */
package com.oplus.liquidfun.liquidworld.shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.annotation.DrawableRes;

/**
 * The image resource from drawables.
 */
public class DrawableResource implements Texture.Resource {

    /**
     * Scale matrix that flips the y axis
     */
    private static final Matrix Y_FLIP_MATRIX = new Matrix();

    static {
        // A y scale of -1 mirrors the rows, so the top row of the drawable becomes the bottom row.
        Y_FLIP_MATRIX.setScale(1f, -1f);
    }

    // region constructor -----------------------------------------------------------------------
    /**
     * @param resId The id of the drawable resource
     */
    public DrawableResource(@DrawableRes int resId) {
        mResId = resId;
    }
    // endregion constructor --------------------------------------------------------------------

    @DrawableRes
    private final int mResId;

    @Override
    public String getName(Context ctx) {
        // The name is the resource entry name, not the numeric id.
        return ctx.getResources().getResourceEntryName(mResId);
    }

    @Override
    public Bitmap loadBitmap(Context ctx, boolean scaled) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With scaled false, the drawable is decoded at its stored pixel size and not resized for
        // screen density.
        options.inScaled = scaled;
        final Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), mResId, options);
        // Creates a new bitmap by applying the flip matrix to the decoded one. Filtering is off
        // because the flip only reorders pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                Y_FLIP_MATRIX, false);
    }

    @Override
    public boolean isRecyclable() {
        return true;
    }
}
