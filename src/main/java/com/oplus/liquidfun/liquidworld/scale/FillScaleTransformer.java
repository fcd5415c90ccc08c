/*
 * Stretches the texture over the whole viewport, ignoring aspect ratio, by resetting the rect to
 * -1..1.
 */
package com.oplus.liquidfun.liquidworld.scale;

import android.graphics.RectF;

import com.oplus.liquidfun.liquidworld.shader.Texture;

public class FillScaleTransformer implements ScaleTransformer {

    @Override
    public void transform(RectF positions, float[] uvMatrix, Texture texture, int viewWidth, int viewHeight) {
        positions.set(-1f, 1f, 1f, -1f);
    }
}
