/*
 * Plays a muted, looping video on a TextureView and starts loading only once the view's surface
 * texture exists. When the texture becomes available, it wraps a Surface around it and loadVideo
 * builds a MediaPlayer that prepares asynchronously. onPrepared starts playback only for local
 * sources or on Wi-Fi, sets the public prepared flag and notifies the parent VideoAdView. Size
 * reports from the player fix the view's height to the video's aspect ratio at the last measured
 * width. Destroying the texture releases both the player and the surface.
 */
package com.gartatra.view.ad;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.belnevio.lk_common.DeviceUtils;

import java.util.Objects;

import ralneRia.compat.Logger2;
import ralneRia.lockgame.AdConfig;

public class VideoView extends TextureView
		implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {
	private String videoSrc;
	private boolean isLocal;
	private MediaPlayer mediaPlayer;
	/**
	 * Set only in onPrepared when playback actually starts and cleared when the texture is
	 * destroyed; pause and resume do nothing while it is false.
	 */
	public boolean prepared;
	private int videoWidth;
	private int videoHeight;
	private Surface surface;
	/**
	 * Width taken from the latest onMeasure spec; used as the target width when the player reports
	 * the video size.
	 */
	private int measuredWidth;

	public VideoView(Context context, String videoSrc, boolean isLocal) {
		super(context);

		setSurfaceTextureListener(this);
		this.videoSrc = videoSrc;
		this.isLocal = isLocal;
	}

	/**
	 * Needs surface to be set first, which is why it is called from onSurfaceTextureAvailable; any
	 * exception is only logged and can leave mediaPlayer partly configured.
	 */
	public void loadVideo() {
		try {
			Logger2.getInstance().debug("VideoView", "loadVideo");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setSurface(surface);
			mediaPlayer.setOnPreparedListener(VideoView.this);
			mediaPlayer.setVolume(0, 0);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaplayer) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			});
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					// 尺寸未知时宽度为0
					if (width == 0) {
						return;
					}
					// The height keeps the video's aspect ratio at the measured width, using
					// integer division: a 1920x1080 video in a 1080-wide view gives 1080 * 1080 /
					// 1920 = 607; requestLayout then makes onMeasure apply these values.
					videoWidth = measuredWidth;
					videoHeight = videoWidth * height / width;
					requestLayout();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener for it.
					mp.reset();
					return true;
				}
			});
			mediaPlayer.reset();
			// A local source is passed as a plain path, while a remote one is parsed as a Uri and
			// opened with the view's context.
			if(isLocal){
				Objects.requireNonNull(AdConfig.getInstance());
				mediaPlayer.setDataSource(videoSrc);
			} else{
				mediaPlayer.setDataSource(getContext(),Uri.parse(videoSrc));
			}

			mediaPlayer.setLooping(true);
			mediaPlayer.prepareAsync();
		} catch (Exception ex) {
			Logger2.getInstance().errorWithCause("VideoView", "loadVideo " + ex.getMessage(), ex);
		}
	}

	/**获得播放时长*/
	public int getDuration() {
		int duration = 0;
		try {
			if(mediaPlayer != null) {
				// Rounds milliseconds up to whole seconds, so 12001 ms gives 13; returns 0 when
				// there is no player or the call fails.
				duration = (int) Math.ceil(mediaPlayer.getDuration() * 1.0f / 1000);
			}
		} catch (Throwable ex) {
			Logger2.getInstance().errorWithCause("VideoView", "getDuration " + ex.getMessage(), ex);
		}
		return duration;
	}

	/**获取真实的时长*/
	public long getLongDuration() {
		long duration = 0;
		try {
			if(mediaPlayer != null) {
				duration = mediaPlayer.getDuration();
			}
		} catch (Throwable ex) {
			Logger2.getInstance().errorWithCause("VideoView", "getLongDuration " + ex.getMessage(), ex);
		}
		return duration;
	}

	public void pause() {
		try {
			if(mediaPlayer != null && prepared) {
				mediaPlayer.pause();
			}
		} catch (Throwable ex) {
			Logger2.getInstance().errorWithCause("VideoView", "onPause "+ ex.getMessage(), ex);
		}
	}

	public void resume() {
		try {
			if(mediaPlayer != null && prepared) {
				mediaPlayer.start();
			}
		} catch (Throwable ex) {
			Logger2.getInstance().errorWithCause("VideoView", "onResume "+ ex.getMessage(), ex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is recorded on every pass; once both video dimensions are known the view takes
		// exactly those and ignores the incoming specs.
		measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		if(videoWidth != 0 && videoHeight != 0) {
			setMeasuredDimension(videoWidth, videoHeight);
		}else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		try {
			this.surface = new Surface(surface);
			loadVideo();
		} catch (Throwable ex) {
			Logger2.getInstance().errorWithCause("VideoView", "onSurfaceTextureAvailable "+ ex.getMessage(), ex);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		try {
			// Returning true lets TextureView release the SurfaceTexture itself after the player
			// and the wrapping Surface are released here.
			prepared = false;
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if(surface != null) {
				surface.release();
				surface = null;
			}
		} catch (Throwable ex) {
			Logger2.getInstance().errorWithCause("VideoView", "onSurfaceTextureDestroyed "+ ex.getMessage(), ex);
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			Logger2.getInstance().debug("VideoView", "onPrepared mIsLocal="+isLocal+" isWifi="+(DeviceUtils.isWifi(getContext())));
			// For a remote source without Wi-Fi the player stays prepared but idle with prepared
			// false, so resume cannot start it; the parent must be a VideoAdView, otherwise the
			// cast fails after playback has already started and the error is only logged.
			if(isLocal || DeviceUtils.isWifi(getContext())) {
				prepared = true;
				mediaPlayer.start();
				((VideoAdView) getParent()).onVideoPrepared();
			}
		} catch (Throwable ex) {
			Logger2.getInstance().errorWithCause("VideoView", "onPrepared "+ ex.getMessage(), ex);
		}
	}

	/**
	 * Read only by loadVideo, so a change takes effect the next time the surface texture becomes
	 * available.
	 */
	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setVideoSrc(String videoSrc) {
		this.videoSrc = videoSrc;
	}
}
