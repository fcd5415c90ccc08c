/*
 * Hosts one VideoTextureView child that fills this group and passes playback, looping, sound and
 * parsing calls on to it. While the video is not prepared, dispatchDraw paints a still picture
 * over the child. That picture is a cover when the child plays music and music is active, and
 * otherwise a placeholder image center-cropped to the view's size. Decoded bitmaps stay cached
 * until clearBitmaps drops them. Visibility triggers show or hide the child, track the state in
 * its visibilityValue, and pause or restart the player.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.image.ImageDecoder2;
import ralneRia.element.TriggerListener;
import ralneRia.util2.BitmapUtils;

public class EngineVideoView extends ViewGroup implements TriggerListener {

    private VideoTextureView videoView;
    private String imagePath;
    private String coverPath;
    private Bitmap scaledBitmap;
    private Bitmap coverBitmap;

    private ThemeEngine engineContext;

    public EngineVideoView(ThemeEngine engineUtil) {
        super(engineUtil.context);
        engineContext = engineUtil;
        videoView = new VideoTextureView(engineContext);
        addView(videoView);
    }

    /**
     * Both paths are stored relative to the engine's resource directory and are decoded lazily on
     * the next draw.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = engineContext.resourceDir + imagePath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = engineContext.resourceDir + coverPath;
    }

    public void setVideoPath(String videoPath) {
        videoView.loadVideo(videoPath);
    }

    public void startPlayback() {
        videoView.resume();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The child draws first, so the still picture lands on top of it.
        super.dispatchDraw(canvas);

        if (!videoView.prepared) {
            if (videoView.getIsMusic() && videoView.isMusicActive()) {
                if (coverPath != null) {
                    if (coverBitmap == null) {
                        coverBitmap = ImageDecoder2.decode(coverPath);
                    }

                    if (coverBitmap != null && !coverBitmap.isRecycled()) {
                        canvas.drawBitmap(coverBitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), null);
                    }
                }
            } else if (imagePath != null) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();

                // The placeholder is decoded and cropped once to the measured size, then cached.
                // The uncropped decode is recycled only when cropping produced a separate bitmap;
                // if cropping throws, the uncropped bitmap is kept instead.
                if (scaledBitmap == null) {
                    Bitmap temp = ImageDecoder2.decode(imagePath);
                    try {
                        scaledBitmap = BitmapUtils.centerCrop(ImageView.ScaleType.CENTER_CROP,
                                temp, width, height);
                        if (temp != scaledBitmap) {
                            temp.recycle();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        scaledBitmap = temp;
                    }
                }

                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    canvas.drawBitmap(scaledBitmap, null, new Rect(0, 0, width, height), null);
                }
            }
        }
    }

    /**
     * Only drops the references, without recycling them. A redraw is posted 200 ms later when a
     * handler is attached, so the next draw decodes fresh bitmaps if they are still needed.
     */
    public void clearBitmaps() {
        if (scaledBitmap != null || coverBitmap != null) {
            scaledBitmap = null;
            coverBitmap = null;
            Handler handler = getHandler();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 200);
            }
        }
    }

    public void stopPlayback() {
        videoView.pause();
    }

    public boolean parseVideo(XmlPullParser parser, String atts) {
        return videoView.parseAttributes(parser, atts);
    }

    public String getName() {
        return videoView.getName();
    }

    public void setMuted(boolean mute) {
        // Unmuting restores the child's stored volume rather than a fixed level.
        videoView.setSound(mute ? 0f : videoView.volume);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child always fills this whole group.
        videoView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs go straight to the child, and this group takes the child's measured size.
        videoView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(videoView.getMeasuredWidth(), videoView.getMeasuredHeight());
    }

    @Override
    public void onVisibilityTrigge(String mode) {
        // Only "true", "false" and "toggle" act; other modes are ignored. visibilityValue holds 1
        // when shown and 0 when hidden.
        if (mode.equals("true")) {
            // Acts only when the child was hidden. It always becomes visible, but the player
            // starts only if it exists and playback is wanted, prepared and resumed.
            if (videoView.visibilityValue.getValue() == 0.0F) {
                videoView.visibilityValue.setValue(1.0F);
                videoView.setVisibility(VISIBLE);
                MediaPlayer mediaPlayer = videoView.mediaPlayer;
                if (mediaPlayer != null && videoView.play && videoView.prepared && videoView.resumed) {
                    mediaPlayer.start();
                }
            }
        } else if (mode.equals("false")) {
            if (videoView.visibilityValue.getValue() == 1.0F) {
                videoView.visibilityValue.setValue(0.0F);
                videoView.setVisibility(INVISIBLE);
                videoView.pausePlayback();
            }
        } else if (mode.equals("toggle")) {
            if (videoView.visibilityValue.getValue() == 1.0F) {
                videoView.visibilityValue.setValue(0.0F);
                videoView.setVisibility(INVISIBLE);
                videoView.pausePlayback();
            } else {
                videoView.visibilityValue.setValue(1.0F);
                videoView.setVisibility(VISIBLE);
                MediaPlayer mediaPlayer = videoView.mediaPlayer;
                if (mediaPlayer != null && videoView.play && videoView.prepared && videoView.resumed) {
                    mediaPlayer.start();
                }
            }
        }
    }

    /**
     * Clickable and animation triggers have no effect on this view.
     */
    @Override
    public void onClickableTrigge(String enable) {
    }

    @Override
    public void onAnimationTrigge(String scene) {
    }

    public void setLooping(boolean looping) {
        videoView.setLooping(looping);
    }

    public void setSound (float sound) {
        videoView.setSound(sound);
    }
}
