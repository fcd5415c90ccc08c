/*
 * Shows a video ad as a VideoView child that plays either a cached local file, when it exists, or
 * a remote URL. A frame bitmap is drawn centred over the video area for as long as no video is
 * prepared. The constructor starts a background HandlerThread whose VideoAdHandler gets message 0
 * after one second (re-sent at once on attach while no bitmap exists) and message 1 after two
 * seconds when streaming. onVideoPrepared copies the durations into the ad data and reports an
 * event. Detaching from the window calls onDestroy, which runs its cleanup once, clearing queued
 * messages, recycling the bitmap and quitting the thread.
 */
package com.gartatra.view.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;

import com.gartatra.view.SceneView;

import java.io.File;

import ralneRia.ad.AdData;
import ralneRia.config.AdConfig;
import ralneRia.compat.Logger2;

public class VideoAdView extends BaseAdView {
    private Handler handler;
    /**
     * Covers the whole frame bitmap and is set in onLayout.
     */
    Rect sourceRect;
    private Paint paint;
    /**
     * The centred area occupied by the video, into which the frame bitmap is scaled.
     */
    private Rect destRect;
    /**
     * Drawn over the children only while the video is absent or not prepared; it is recycled in
     * onDestroy.
     */
    Bitmap frameBitmap;
    VideoView videoView;
    /**
     * Makes onDestroy's cleanup run once, since both detaching and outside callers invoke it.
     */
    private boolean destroyed = false;
    private PreparedListener preparedListener;
    private boolean touchResponsive = true;
    private HandlerThread handlerThread;

    public VideoAdView(SceneView.AdFrameInfo adFrameInfo, AdData adData, boolean skipEndReport, PreparedListener preparedListener) {
        this(adFrameInfo, adData);
        // Runs after the two-argument constructor, so the handler and VideoView already exist when
        // these are assigned.
        this.skipEndReport = skipEndReport;
        this.preparedListener = preparedListener;
    }

    public interface PreparedListener {
        void onPrepared();
    }

    public VideoAdView(SceneView.AdFrameInfo adFrameInfo, AdData adData) {
        super(adFrameInfo, adData);
        // Any failure is printed and construction continues, so later methods check videoView for
        // null.
        try {
            sourceRect = new Rect();
            destRect = new Rect();
            paint = new Paint();
            paint.setAntiAlias(true);
            handlerThread = new HandlerThread("VideoAdView");
            handlerThread.start();
            handler = new VideoAdHandler(this, handlerThread.getLooper());
            // The cache path is copied into either the video path or the resource path, depending
            // on materialType.
            if(adData.materialType == 11) {
                this.adData.localVideoPath = this.adData.cachePath;
            }else if(adData.materialType == 12) {
                this.adData.localResourcePath = this.adData.cachePath;
            }
            handler.sendEmptyMessageDelayed(0, 1000);
            File localFile = null;
            if(this.adData.localVideoPath != null)localFile = new File(this.adData.localVideoPath);
            // The local file is used only when a path is set and the file exists; otherwise
            // videoUrl is streamed.
            if(localFile != null && localFile.exists()) {
                Logger2.getInstance().debug("VideoAdView", "local is true");
                videoView = new VideoView(getContext(), this.adData.localVideoPath, true);
            }else {
                Logger2.getInstance().debug("VideoAdView", "local is false");
                videoView = new VideoView(getContext(), this.adData.videoUrl, false);
                // Removing first leaves a single pending message 1.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 2000);
            }
            addView(videoView);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    public void onVideoPrepared() {
        try {
            Logger2.getInstance().debug("VideoAdView", "onPrepared");
            if(preparedListener != null) {
                preparedListener.onPrepared();
            }
            // This is the View's UI-thread handler, null while detached, not the background
            // handler field; the delayed redraw lets dispatchDraw drop the bitmap overlay.
            Handler handler = getHandler();
            if(handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        invalidate();
                    }

                }, 100);
            }
            // Durations are copied before the event is reported so the reported string includes
            // them; any failure is swallowed.
            adData.duration = videoView.getDuration();
            adData.longDuration = videoView.getLongDuration();
            AdConfig.getInstance().reportEvent("19", adData.toString());
        }catch(Throwable e) {}
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        try {
            if(frameBitmap != null) {
                // Drawn after the children, so the bitmap covers the video until it is prepared.
                if(videoView == null || !videoView.prepared) {
                    canvas.drawBitmap(frameBitmap, sourceRect, destRect, paint);
                }
            }
        }catch(Throwable e) {}
    }


    @Override
    protected void onPauseTracking() {
        if(videoView != null)videoView.pause();
    }

    @Override
    protected void onResumeTracking() {
        if(videoView != null)videoView.resume();
    }

    @Override
	protected void setupTouchListeners(View touchView) {
    	// Touch listeners are installed only if touch is enabled when the base class calls this.
    	if(touchResponsive) {
    		super.setupTouchListeners(touchView);
    	}
	}
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // With no bitmap yet, the delayed message 0 is replaced by one delivered immediately.
            if(frameBitmap == null) {
                if(handler != null) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 0);
                }
            }
        }catch(Throwable e) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(destroyed) return;
        destroyed = true;
        try {
            // A null token clears every pending message and callback of the background handler.
            if(handler != null)handler.removeCallbacksAndMessages(null);
            if(frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
            if(handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
        }catch(Throwable e) {}
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching destroys the view, so reattaching does not restart its background thread.
        onDestroy();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            if(videoView != null) {
                // Centres the video vertically within this view.
                int top = (getMeasuredHeight() - videoView.getMeasuredHeight())/2;
                videoView.layout(0, top, getMeasuredWidth(), top + videoView.getMeasuredHeight());
                destRect.set(0, top, getMeasuredWidth(), top + videoView.getMeasuredHeight());
                // With no bitmap yet, this line throws into the catch after videoView and destRect
                // have already been set.
                sourceRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
            }
        } catch(Throwable e) {}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if(videoView != null) {
                videoView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }catch(Throwable e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to the parent.
        if(!touchResponsive) {
            return false;
        }
    	// When responsive, every event is consumed, whatever the base class returns.
    	super.onTouchEvent(event);
    	return true;
    }
    
    public void setResponseTouch(boolean enable) {
	   this.touchResponsive = enable;
    }
    
    
}
