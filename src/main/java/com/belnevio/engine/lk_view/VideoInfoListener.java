/*
 * Logs each info event's what and extra codes through the view's engine and returns false,
 * reporting it as not handled; it changes no playback or view state.
 */
package com.belnevio.engine.lk_view;

import android.media.MediaPlayer;

import ralneRia.text.ConcatBuilder;

class VideoInfoListener implements MediaPlayer.OnInfoListener {
    final VideoTextureView videoTextureView;

    VideoInfoListener(VideoTextureView videoTextureView) {
        this.videoTextureView = videoTextureView;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        this.videoTextureView.engine.log("VideoTextureView", ConcatBuilder.concat("onInfo what=", what, " extra=", extra));
        return false;
    }
}
