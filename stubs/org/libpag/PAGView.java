/*
 * Stand-in for libpag's org.libpag.PAGView (a view that plays a PAG animation through native GL
 * code that cannot run here); written from the callers in com.oplus.egview. It keeps the
 * composition and the playing state and draws nothing.
 */
package org.libpag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PAGView extends View {

    private PAGSurface pagSurface = new PAGSurface();

    private PAGComposition mComposition;

    private boolean mPlaying;

    private boolean mCacheEnabled = true;

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setComposition(PAGComposition composition) {
        mComposition = composition;
    }

    public PAGComposition getComposition() {
        return mComposition;
    }

    public void play() {
        mPlaying = mComposition != null;
    }

    public void stop() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void freeCache() {
    }

    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }
}
