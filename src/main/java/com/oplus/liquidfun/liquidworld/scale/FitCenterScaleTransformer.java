/*
 * Shrinks one axis so the whole texture fits inside the view at its own aspect ratio, leaving bars
 * on that axis.
 */
package com.oplus.liquidfun.liquidworld.scale;

import android.graphics.RectF;

import com.oplus.liquidfun.liquidworld.shader.Texture;

public class FitCenterScaleTransformer implements ScaleTransformer {

    @Override
    public void transform(RectF positions, float[] uvMatrix, Texture texture, int viewWidth, int viewHeight) {
        float viewAspectRatio = viewWidth / (float) viewHeight;
        float textureAspectRatio = texture.getWidth() / (float) texture.getHeight();

        // Example: view 1000x2000, texture 1000x500 gives top = (1000/1000*500)/2000 = 0.25, so y
        // spans -0.25..0.25.
        if (textureAspectRatio >= viewAspectRatio) {
            positions.top = (((float) viewWidth / texture.getWidth() * texture.getHeight()) / viewHeight);
            positions.bottom = -positions.top;
        } else {
            positions.left = -((float) viewHeight / texture.getHeight() * texture.getWidth()) / viewWidth;
            positions.right = -positions.left;
        }
    }

}
