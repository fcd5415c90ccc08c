/* Stand-in for a class of the liquid-world library that this copy lacks, written from its callers in
 * com.oplus.liquidfun.liquidworld (LiquidWorld, TextureRenderer, ShaderManager, the scale transformers). */
package com.oplus.liquidfun.liquidworld.shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/** A GL texture made from a Resource's bitmap. Create and delete it on the GL thread. */
public class Texture {
    /** Where a texture's image comes from (assets, drawables, files). */
    public interface Resource {
        String getName(Context ctx);

        Bitmap loadBitmap(Context ctx, boolean scaled);

        boolean isRecyclable();
    }

    private static final String TAG = "Texture";

    private int mTextureId;
    private final int mWidth;
    private final int mHeight;

    private Texture(int textureId, int width, int height) {
        mTextureId = textureId;
        mWidth = width;
        mHeight = height;
    }

    /** Null when the resource gives no bitmap. */
    public static Texture create(Context context, Resource resource) {
        Bitmap bitmap = resource.loadBitmap(context, false);
        if (bitmap == null) {
            Log.e(TAG, "create: no bitmap for " + resource.getName(context));
            return null;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        Texture texture = new Texture(ids[0], bitmap.getWidth(), bitmap.getHeight());
        if (resource.isRecyclable()) {
            bitmap.recycle();
        }
        return texture;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void delete() {
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
    }
}
