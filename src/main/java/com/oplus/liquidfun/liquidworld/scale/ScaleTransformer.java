/*
 * Reshapes the quad's normalized rect in place so a texture fits a view of the given pixel size.
 */
package com.oplus.liquidfun.liquidworld.scale;

import android.graphics.RectF;

import com.oplus.liquidfun.liquidworld.shader.Texture;

public interface ScaleTransformer {
    void transform(RectF positions, float[] uvMatrix, Texture texture, int productWidth, int viewHeight);
}
