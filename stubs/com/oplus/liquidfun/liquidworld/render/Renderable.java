/* Stand-in for a class of the liquid-world library that this copy lacks, written from its callers in
 * com.oplus.liquidfun.liquidworld (LiquidWorld, TextureRenderer, ShaderManager, the scale transformers). */
package com.oplus.liquidfun.liquidworld.render;

import android.content.Context;

/** One drawing pass of GLRenderer, called on the GL thread. */
public interface Renderable {
    void draw(GLRenderer renderer);

    void onSurfaceChanged(int width, int height);

    void onSurfaceCreated(Context context);
}
