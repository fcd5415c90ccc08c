/*
 * Stand-in for the vendor VFX SDK class com.vfx.Silk.KaleidoscopeEngine (a native GL painting
 * engine no registry serves); written from its caller com.oplus.aodimpl.view.HandPaintLayout.
 * It keeps the control listener of each VFX view id, so the stand-in VFXPaintingView can report
 * its scene and playback events to it.
 */
package com.vfx.Silk;

import android.util.SparseArray;

public class KaleidoscopeEngine {

    private static final SparseArray<KaleidoscopeEngineControl> sControls = new SparseArray<>();

    public interface KaleidoscopeEngineControl {
        void onSilkBegin();

        void onAutoDrawFinished(int engineRow, int engineVol);

        void onSilkCompleted();

        void onIntroFinished();

        void onSceneCreated();

        void onPlaybackStarted(float time, float ratio);

        void onPlaybackParsed(float ratio);

        void onPlaybackFinished();
    }

    public void addEngineControlListener(int vfxId, KaleidoscopeEngineControl control) {
        synchronized (sControls) {
            sControls.put(vfxId, control);
        }
        control.onSceneCreated();
    }

    public void removeEngineControlListener(int vfxId) {
        synchronized (sControls) {
            sControls.remove(vfxId);
        }
    }

    /** The control registered for a VFX view id, or null. */
    public static KaleidoscopeEngineControl getControl(int vfxId) {
        synchronized (sControls) {
            return sControls.get(vfxId);
        }
    }
}
