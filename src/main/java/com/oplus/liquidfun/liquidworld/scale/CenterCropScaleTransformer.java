/*
 * Scales the texture so it covers the whole view while keeping its aspect ratio, pushing one axis
 * past ±1 so the overflow is cropped; the other axis keeps its incoming values.
 */
package com.oplus.liquidfun.liquidworld.scale;

import android.graphics.RectF;

import com.oplus.liquidfun.liquidworld.shader.Texture;

public class CenterCropScaleTransformer implements ScaleTransformer {

    @Override
    public void transform(RectF positions, float[] uvMatrix, Texture texture, int productWidth, int viewHeight) {
        float viewAspectRatio = productWidth / (float) viewHeight;
        float textureAspectRatio = texture.getWidth() / (float) texture.getHeight();

        // Example: view 1000x2000, texture 1000x1000 gives left = -(2000/1000*1000)/1000 = -2, so
        // x spans -2..2 and half the width is cut off.
        if (textureAspectRatio >= viewAspectRatio) {
            positions.left = -(((float) viewHeight / texture.getHeight() * texture.getWidth()) / productWidth);
            positions.right = -positions.left;
        } else {
            positions.top = ((float) productWidth / texture.getWidth() * texture.getHeight()) / viewHeight;
            positions.bottom = -positions.top;
        }
    }
}
