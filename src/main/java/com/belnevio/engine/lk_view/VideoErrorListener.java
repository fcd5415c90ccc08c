/*
 * Logs a playback error's what and extra codes through the view's engine and resets the
 * MediaPlayer to idle. It returns true, so the error counts as handled and MediaPlayer skips the
 * completion callback.
 */
package com.belnevio.engine.lk_view;

import android.media.MediaPlayer;

import ralneRia.text.ConcatBuilder;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final VideoTextureView videoTextureView;

    VideoErrorListener(VideoTextureView videoTextureView) {
        this.videoTextureView = videoTextureView;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.videoTextureView.engine.log("VideoTextureView", ConcatBuilder.concat("onError what=", what, " extra=", extra));
        mediaPlayer.reset();
        return true;
    }
}
