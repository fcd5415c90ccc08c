/*
 * Reacts to a new video size by logging it along with the view's size and scaleType, then
 * adjusting the view. A zero width or height, or scaleType "fill", leaves the view unchanged, and
 * "center_crop" goes to autoChangeSize. Any other type requests a new layout; with "fit_width",
 * heightValue is first set from widthValue to keep the video's aspect ratio.
 */
package com.belnevio.engine.lk_view;

import android.media.MediaPlayer;

import ralneRia.util.TextBuilder;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoTextureView videoTextureView;

    VideoSizeListener(VideoTextureView videoTextureView) {
        this.videoTextureView = videoTextureView;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        this.videoTextureView.engine.log("VideoTextureView", TextBuilder.start("onVideoSizeChanged w=", width, " h=", height, " widthValue=").append(this.videoTextureView.getWidthValue()).append(" heightValue=").append(this.videoTextureView.getHeightValue()).append(" mScaleType=").append(this.videoTextureView.scaleType).toString());
        // Skipping zero dimensions also keeps the division below from dividing by zero.
        if (width != 0 && height != 0 && !this.videoTextureView.scaleType.equals("fill")) {
            if ("center_crop".equals(this.videoTextureView.scaleType)) {
                VideoTextureView.autoChangeSize(this.videoTextureView, width, height);
            } else {
                if (this.videoTextureView.scaleType.equals("fit_width")) {
                    this.videoTextureView.engine.log("VideoTextureView", TextBuilder.newBuilder("onMeasure w=").append(this.videoTextureView.widthValue.getValue()).append(" h=").append(this.videoTextureView.heightValue.getValue()).append(" videoWidth=").append(width).append(" videoHeight=").append(height).toString());
                    // A width of 640 with a 1280x720 video gives a height of 640 * 720 / 1280 =
                    // 360.
                    this.videoTextureView.heightValue.setValue((this.videoTextureView.widthValue.getValue() * height) / width);
                }
                this.videoTextureView.requestLayout();
            }
        }
    }
}
