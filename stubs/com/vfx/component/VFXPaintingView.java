/*
 * Stand-in for the vendor VFX SDK view com.vfx.component.VFXPaintingView (a GL view that replays
 * a hand painting; no registry serves it); written from its caller
 * com.oplus.aodimpl.view.HandPaintLayout. It draws no strokes: a playback shows the finished
 * picture at once and reports start and end to the engine control registered for its id.
 */
package com.vfx.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.vfx.Silk.KaleidoscopeEngine;

import java.util.concurrent.atomic.AtomicInteger;

public class VFXPaintingView extends View {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mVfxId = sNextId.getAndIncrement();

    private Bitmap mShown;

    private boolean mPaused;

    public interface OnVFXCreatedAsyncListener {
        void onVFXCreated(int vfxId);
    }

    public VFXPaintingView(Context context, int mode, boolean transparent) {
        super(context);
    }

    /** Reports the id of this view once it is ready, on the next pass of the main loop. */
    public void seVFXCreatedAsyncListener(OnVFXCreatedAsyncListener listener) {
        if (listener != null) {
            post(() -> listener.onVFXCreated(mVfxId));
        }
    }

    public void playback(String animationPath, Bitmap started, Bitmap finished, int fps) {
        mShown = finished != null ? finished : started;
        invalidate();
        KaleidoscopeEngine.KaleidoscopeEngineControl control = KaleidoscopeEngine.getControl(mVfxId);
        if (control != null) {
            control.onPlaybackStarted(0f, 1f);
            control.onPlaybackFinished();
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void replay() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShown != null && !mShown.isRecycled()) {
            canvas.drawBitmap(mShown, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
