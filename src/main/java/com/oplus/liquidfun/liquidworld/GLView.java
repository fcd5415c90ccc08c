/*
 * Host for the GL renderer: supplies context and view, installs the renderer, and forwards pause,
 * resume and debug settings.
 */
package com.oplus.liquidfun.liquidworld;

import android.content.Context;
import android.view.View;

import com.oplus.liquidfun.liquidworld.render.GLRenderer;

public interface GLView {
    Context getContext();

    View getView();

    void init(GLRenderer renderer);

    void onPause();

    void onResume();

    void setDebug(boolean debug);
}
