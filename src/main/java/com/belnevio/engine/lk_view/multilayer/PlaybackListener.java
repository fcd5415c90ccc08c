/*
 * Forwards frame-clock callbacks, the swap interval and each frame time, to the layer's renderer,
 * and drops them while the renderer is null.
 */
package com.belnevio.engine.lk_view.multilayer;

import ralneRia.render.FrameListener;

class PlaybackListener implements FrameListener {
    final MultiLayer layer;

    PlaybackListener(MultiLayer layer) {
        this.layer = layer;
    }

    @Override
    public void setSwapInterval(int interval) {
        if (layer.renderer != null) {
            layer.renderer.setSwapInterval(interval);
        }
    }

    @Override
    public void onFrame(long time) {
        if (layer.renderer != null) {
            layer.renderer.onFrame(time);
        }
    }
}
