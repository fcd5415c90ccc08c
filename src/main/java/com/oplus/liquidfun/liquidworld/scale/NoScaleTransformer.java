/*
 * Draws the texture at its pixel size from the rect's left and top; e.g. width 540 in a 1080 view
 * gives right = 0.
 */
package com.oplus.liquidfun.liquidworld.scale;

import android.graphics.RectF;

import com.oplus.liquidfun.liquidworld.shader.Texture;

public class NoScaleTransformer implements ScaleTransformer {

    @Override
    public void transform(RectF positions, float[] uvMatrix, Texture texture, int viewWidth, int viewHeight) {
        positions.right = -1f + 2f * texture.getWidth() / viewWidth;
        positions.bottom = 1f - 2f * texture.getHeight() / viewHeight;
    }
}
