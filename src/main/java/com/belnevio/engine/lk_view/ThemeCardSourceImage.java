/*
 * Plays an image sequence frame by frame. onFrameTick advances the frame while playing, posts
 * message 0 on frameHandler again after frameDelay, and invalidates. draw then loads the current
 * frame's bitmap and paints it into mShowRect. startAnimation and onResume register an fps scene
 * under a per-instance tag and post the first message. pause, stop and destroy unregister that
 * scene and drop pending messages. onParseFinished registers the element and loads the current
 * frame, or every frame of the range when preloading is enabled.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Canvas;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.util.TextBuilder;
import ralneRia.element.Animatable;

/**
 * 主题卡片图片
 */
public class ThemeCardSourceImage extends SourceImageElementView implements Animatable {

    /**
     * Per-instance key built from hashCode; markSceneFrame, registerFpsScene and
     * unregisterFpsScene all use it, so register and unregister calls pair up.
     */
    private final String sourceTag;
    /**
     * Zero means no error has been reported yet.
     */
    private long lastErrorTime = 0L;

    public ThemeCardSourceImage(ThemeEngine engine) {
        super(engine);
        sourceTag = TextBuilder.start("SourceImage").append(hashCode()).toString();
    }

    @Override
    protected void onFrameTick() {
        // Returning here posts no new message, so ticking halts until startAnimation or onResume
        // posts again.
        if (mEngineUtil.renderPaused || !needDraw()) {
            return;
        }

        // When the frame cannot advance, the state is logged and no further tick is scheduled.
        if (!advanceFrame()) {
            mEngineUtil.logDebug("SourceImage", TextBuilder.start("DrawHandler needInvalidate is false! mAnimate=").append(playing).append(" mLoop=")
                    .append(loop).append(" mCurSource=").append(currentFrame).append(" from=").append(getFrom()).append(" to=").append(getTo()).toString());
            return;
        }

        mEngineUtil.markSceneFrame(sourceTag);
        // Message what 0 is the same value that onPause, onDestroy, pauseAnimation and
        // stopAnimation remove.
        frameHandler.sendEmptyMessageDelayed(0, frameDelay);
        stepFrame();
        invalidate();
    }

    @Override
    public WidgetBitmap loadFrame(int frameIndex) {
        // In card mode the name is composed directly, e.g. sourceName "bg_", frame 3, format
        // ".png" gives "bg_3.png", loaded at scale 1.0.
        if (mEngineUtil.isCardMode()) {
            String name = sourceName + frameIndex + format;
            return mEngineUtil.loadScaledBitmap(name, null, 1.0f, getForceLoad());
        } else {
            return super.loadFrame(frameIndex);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!needDraw()) {
            return;
        }
        WidgetBitmap widgetBitmap = loadFrame(currentFrame);
        if (widgetBitmap != null) {
            currentBitmap = widgetBitmap.getBitmap();
        }
        // currentBitmap is cleared after every draw, so a frame whose load returns null draws
        // nothing.
        if (currentBitmap != null) {
            try {
                canvas.drawBitmap(currentBitmap, null, mShowRect, paint);
            } catch (Exception e) {
                mEngineUtil.logException("SourceImage", "drawBitmap error! mCurSource=" + currentFrame + " scale=" + mEngineUtil.scale, e);
                long currentTimeMillis = System.currentTimeMillis();
                // report the error at most once a day
                if (this.lastErrorTime == 0 || currentTimeMillis - this.lastErrorTime >= 86400000) {
                    this.lastErrorTime = currentTimeMillis;
                    StatisticsUtils.sendJavaExceptionEvent(mEngineUtil.getTracker(), "SourceImage drawBitmap error!", e, null);
                }
            }
            this.currentBitmap = null;
        }

    }

    public void initFpsScene() {
        // Guards the division below against a zero or negative delay.
        if (this.frameDelay <= 0) {
            return;
        }

        // For example, frameDelay 40 gives 25 fps, which is registered as 22; frameDelay 50 gives
        // 20, which is not registered.
        int fps = (int) (1000L / this.frameDelay);
        this.mEngineUtil.logInfo("SourceImage", TextBuilder.start("initFpsScene fps=", fps, " spaceTime=").append(this.frameDelay).toString());

        if (fps > 20) {
            this.mEngineUtil.registerFpsScene(this.sourceTag, "帧动画图片", fps - 3, -1);
        }

    }

    public void stopDrawing() {
        mEngineUtil.unregisterFpsScene(sourceTag);
    }


    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning false leaves alpha handling to the Android View framework.
        return false;
    }

    @Override
    public void onDestroy() {
        stopDrawing();
        frameHandler.removeMessages(0);
        currentBitmap = null;
    }

    @Override
    protected void onParseFinished() {
        mEngineUtil.registerElement(this);
        loadFrame(currentFrame);
        if (mEngineUtil.isPreloadEnabled()) {
            // load every frame of the range up front
            int fromValue = (int) this.fromValue.getValue();
            int toValue = (int) this.toValue.getValue();
            // The range is inclusive; when from exceeds to, no frame is loaded.
            for (int i = fromValue; i <= toValue; i++) {
                loadFrame(i);
            }
            return;
        }
        // Reached only when preloading is off.
        stepFrame();
    }

    @Override
    public void onPause() {
        stopDrawing();
        frameHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        if (playing) {
            initFpsScene();
            // Removing first leaves at most one pending tick before a new one is sent immediately.
            frameHandler.removeMessages(0);
            frameHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void pauseAnimation() {
        super.pauseAnimation();
        // Runs after super, so playing reflects the new state; teardown happens only if playback
        // actually stopped.
        if (!playing) {
            stopDrawing();
            frameHandler.removeMessages(0);
        }
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        if (playing) {
            initFpsScene();
            frameHandler.removeMessages(0);
            frameHandler.sendEmptyMessageDelayed(0, frameDelay);
        }
    }

    @Override
    public void stopAnimation() {
        super.stopAnimation();
        if (!playing) {
            stopDrawing();
            frameHandler.removeMessages(0);
        }
    }
}
