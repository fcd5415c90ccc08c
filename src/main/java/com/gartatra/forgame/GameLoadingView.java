/*
 * A full-screen white overlay that adds itself to the given layout when constructed and starts
 * hidden, with a centered GIF paused. show makes it visible, resumes the GIF and schedules
 * HideLoadingTask after ten seconds. hide pauses, hides and cancels every pending callback. All
 * timing runs on one main-looper handler, which is also cleared when the view detaches. The
 * listener is stored for other code to use.
 */
package com.gartatra.forgame;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ralneRia.compat.Logger2;

public class GameLoadingView extends RelativeLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifView gifView;

    LoadingListener listener;

    public GameLoadingView(Context context, ViewGroup gameLayout, String gifName) {
        super(context);
        setBackgroundColor(Color.WHITE);
        //全屏显示
        gameLayout.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        gifView = new GifView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gifView.setLayoutParams(layoutParams);
        gifView.setUseResourceSize(true);
        addView(gifView);
        gifView.setMovieResource(gifName);
        gifView.setPaused(true);
        setVisibility(GONE);

        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void hide(){
        gifView.setPaused(true);
        setVisibility(GONE);
        handler.removeCallbacksAndMessages(null);
    }

    public void show(){
        setVisibility(VISIBLE);
        gifView.setPaused(false);
        // Auto-hides after 10 seconds. Each call posts a further task, and hide or detaching
        // removes all of them.
        handler.postDelayed(new HideLoadingTask(this), 10_000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears pending auto-hide tasks so none runs against a detached view.
        handler.removeCallbacksAndMessages(null);
        Logger2.getInstance().debug("GameLoadingView", "onDetachedFromWindow");
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public interface LoadingListener {
        void onLoadingFinished();
    }
}
