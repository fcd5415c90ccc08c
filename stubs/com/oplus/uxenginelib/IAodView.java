/*
 * Stand-in for the AOD host contract interface of the same name (com.oplus.uxenginelib), which the
 * AOD service ships and no registry serves; written from its callers in com.oplus.egview and com.oplus.aodimpl.
 */
package com.oplus.uxenginelib;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;

/** What the AOD host asks of the root view that AodManager.getAODView returns. */
public interface IAodView {

    View findViewById(String key);

    Animator getCustomAnimate(int animationType, Bundle params);

    boolean hasFeature(int type);
}
