/*
 * Shows an ad laid out by a template renderer. The constructor starts a worker thread, builds a
 * TemplateController whose gesture callbacks record touch positions and times into inherited
 * fields and turn named template actions into close or click handling, and renders the template at
 * adData.localPath as adRootView. When the template reports ready, bindContent finds the named
 * views, queues logo and ad-image decoding on the worker thread, sets text and reads the
 * template's size and position. onMeasure derives a scale and offset so the fixed-size template
 * covers this view, and onLayout applies them and moves the scene's frame views to the template's
 * position. onDestroy releases the engine, recycles bitmaps and quits the worker under the lock
 * that keepBitmap also takes.
 */
package com.gartatra.view.ad;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gartatra.view.SceneView;
import com.belnevio.engine.lk_view.FrameElementView;

import java.io.File;
import java.util.ArrayList;

import ralneRia.adinfo.AdData;
import ralneRia.adinfo.EventUtil;
import ralneRia.callback.TemplateListener;
import ralneRia.config.AdConfig;
import ralneRia.image.AdFileCheck;
import ralneRia.image.ImageDecoder;
import ralneRia.launcher.AdLauncher;
import ralneRia.compat.Logger2;
import ralneRia.manager.AdManager;
import ralneRia.template.TemplateController;

/**
 * A view for showing template type of ad
 */
public class AdTemplateView extends BaseAdView {
    private TemplateController engine;
    /**
     * Written on the worker thread through keepBitmap and recycled by onDestroy; both hold the
     * instance lock.
     */
    private Bitmap adImageBitmap;
    private Bitmap logoBitmap;
    /**
     * Template size read in bindContent; while either is zero, onMeasure and onLayout leave
     * adRootView unsized and unscaled.
     */
    private int adWidth;
    private int adHeight;
    private View adRootView;
    /**
     * First close view recorded by bindContent; onBeforeClick reports its on-screen centre.
     */
    private View closeView;
    /**
     * When set, updateScreenRect reports this view's screen bounds instead of the base class's
     * rectangle.
     */
    private View bottomImageView;
    /**
     * Template position read in bindContent; onLayout moves the scene's frame only when either
     * value is positive.
     */
    private float adX;
    private float adY;
    private HandlerThread workerThread;
    private Handler workerHandler;
    // 判断是否需要判断是否加载视频控件
    private boolean hasSpecialContent = false;
    /**
     * Set by addVideoAdView; together with hasSpecialContent it makes onTouchEvent handle touches
     * itself.
     */
    private boolean videoAdShown = false;

    /**
     * 初始化
     *
     * @param sceneState 场景的视图状态
     * @param adData     广告数据
     */
    public AdTemplateView(SceneView.AdFrameInfo sceneState, AdData adData) {
        super(sceneState, adData);

        // Any throw here is swallowed, so every field assigned after the failing step stays null
        // or false.
        try {
            workerThread = new HandlerThread("template");
            workerThread.start();
            // Message 1 loads the logo and message 2 the ad image, each with the target view as
            // obj. Decoding runs on this worker thread; only rendering is posted to the main
            // thread.
            workerHandler = new Handler(workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    final int msgCode = msg.what;
                    try {
                        if (msgCode == 1) {//logo
                            final View target = (View) msg.obj;
                            String path = AdTemplateView.this.adData.logoPath;
                            AdFileCheck fileCheck = new AdFileCheck(path, false, AdConfig.getInstance().getContext(), AdConfig.getInstance().getAppId());
                            if (fileCheck.isReady()) {
                                // False means onDestroy has already run and the bitmap was
                                // recycled, so nothing may be rendered.
                                if (!keepBitmap(ImageDecoder.decodeBitmap(fileCheck), true)) {
                                    return;
                                }
                                // Views are touched only on the main thread; the runnable reads
                                // logoBitmap when it runs.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            engine.getRenderer().renderImage(
                                                    target,
                                                    AdTemplateView.this.adData.logoPath,
                                                    logoBitmap);
                                        } catch (Throwable e) {
                                        }
                                    }
                                });
                            } else { //reload
                                // A fresh Message is needed because the Looper recycles the one
                                // being handled once handleMessage returns. The file is checked
                                // again every second, with no limit, until it is ready or the
                                // pending messages are removed.
                                Message msg1 = Message.obtain();
                                msg1.obj = target;
                                msg1.what = 1;
                                sendMessageDelayed(msg1, 1000);
                            }

                        } else if (msgCode == 2) {
                            final View target = (View) msg.obj;
                            String path = AdTemplateView.this.adData.imagePath;
                            AdFileCheck fileCheck = new AdFileCheck(path, false, AdConfig.getInstance().getContext(), AdConfig.getInstance().getAppId());
                            if (fileCheck.isReady()) {
                                if (!keepBitmap(ImageDecoder.decodeBitmap(fileCheck), false)) {
                                    return;
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            engine.getRenderer().renderImage(
                                                    target,
                                                    AdTemplateView.this.adData.imagePath,
                                                    adImageBitmap);
                                        } catch (Throwable e) {
                                        }
                                    }
                                });
                            } else { //reload
                                // Same one-second retry as the logo branch, this time for the ad
                                // image.
                                Message msg1 = Message.obtain();
                                msg1.obj = target;
                                msg1.what = 2;
                                sendMessageDelayed(msg1, 1000);
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            };
            // True when any of the three paths is non-null. It gates the delayed close reveal in
            // bindContent and the self-handled touches in onTouchEvent.
            this.hasSpecialContent = this.adData.videoPath != null
                    || this.adData.closeAnimPath != null
                    || this.adData.extraPath != null;
            this.engine = new TemplateController(context, 1, false, AdConfig.getInstance().getAppId()) {
                @Override
                public void onDown(MotionEvent e, int x, int y) {
                    if (e != null) {
                        touchCancelled = false;
                        flinged = false;
                        downEventInfo = EventUtil.getEventInfo(e).toString();
                        downTimeMs = System.currentTimeMillis();
                        downX = x;
                        downY = y;
                        if (trackLog != null) {
                            trackLog.downX = (int) e.getRawX();
                            trackLog.downY = (int) e.getRawY();
                        }
                    }
                }

                @Override
                public void onUp(MotionEvent e, int x, int y) {
                    if (e != null) {
                        upEventInfo = EventUtil.getEventInfo(e).toString();
                        upTimeMs = System.currentTimeMillis();
                        upY = y;
                        upX = x;
                        if (trackLog != null) {
                            trackLog.upX = (int) e.getRawX();
                            trackLog.upY = (int) e.getRawY();
                        }
                    }
                }

                @Override
                public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    flinged = true;
                    if (AdManager.getInstance().getTaskHandler() != null) {
                        AdLauncher worker = (AdLauncher) AdManager.getInstance().getTaskHandler();
                        worker.launch(AdTemplateView.this.getContext());
                    }
                }

                @Override
                public void onTouchCancel() {
                    touchCancelled = true;
                }

                @Override
                public void onAction(String action) {
                    Logger2.getInstance().info("AdTemplateView", "mDownX=" + downX + ";mDownY=" + downY);
                    try {
                        autoTriggered = false;
                        if ("close".equals(action)) {
                            tapClickEnabled = false;
                            closeAreaClicked = true;
                            //log
                            logAdEvent("magazine_ad_click_close", "");
                            // closeVisible is false while the delayed reveal in bindContent is
                            // still pending, so a close tap before the reveal is handled as an ad
                            // click.
                            if (AdTemplateView.this.adData.closeVisible && !AdTemplateView.this.adData.finished) {//close
                                if (trackLog != null) {
                                    trackLog.downX = downX;
                                    trackLog.downY = downY;
                                    trackLog.upX = upX;
                                    trackLog.upY = upY;
                                    // stayDuration runs from attach; showDuration is only recorded
                                    // once firstShowTimeMs has been set, for example by the
                                    // video's prepared callback.
                                    trackLog.stayDuration = System.currentTimeMillis() - attachTimeMs;
                                    if (firstShowTimeMs > 0)
                                        trackLog.showDuration = System.currentTimeMillis() - firstShowTimeMs;
                                    trackLog.clickType = 2;
                                    // These fill the close view's centre and the bottom image's
                                    // bounds into trackLog before the click is logged and the
                                    // frame removed.
                                    onBeforeClick();
                                    updateScreenRect();
                                }
                                logClickInfo();
                                AdTemplateView.this.sceneState.removeFromFrame();
                            } else {
                                updateViewSize(downX, downY, upX, upY);
                                performClickAd(false);
                            }
                        } else if ("bottom_click".equals(action)) {
                            closeAreaClicked = false;
                            tapClickEnabled = true;
                            //log
                            logAdEvent("magazine_ad_click_bottom_btn", "");
                            updateViewSize(downX, downY, upX, upY);
                            performClickAd(false);
                        } else if ("try".equals(action)) {
                            updateViewSize(downX, downY, upX, upY);
                            performClickAd(false);
                        }
                    } catch (Throwable e) {

                    }
                }

            };
            // renderTemplate returns the root view at once. Content binding waits for
            // onTemplateReady, which calls bindContent.
            adRootView = engine.getRenderer()
                    .renderTemplate(
                            this.adData.localPath,
                            new TemplateListener() {
                                @Override
                                public void onTemplateReady() {
                                    bindContent();

                                }
                            });
            addView(adRootView);
        } catch (Throwable e) {
        }
    }

    /**
     * Puts a video view into the template's "ad_frame" container when a video or close-animation
     * path is present. videoAdShown is set before the child is built, so onTouchEvent switches to
     * its own click path even if construction then fails.
     */
    private void addVideoAdView() {
        try {
            FrameLayout viewGroup = (FrameElementView) engine.getRenderer().views.findView("ad_frame");
            if (viewGroup != null && (adData.videoPath != null || adData.closeAnimPath != null)) {
                videoAdShown = true;
                VideoAdView adView = new VideoAdView(sceneState, adData, true, new VideoAdView.PreparedListener() {
                    @Override
                    public void onPrepared() {
                        firstShowTimeMs = System.currentTimeMillis();
                    }
                });
                adView.setResponseTouch(false);
                viewGroup.addView(adView);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 将广告素材控件与加载的内容绑定
     */
    public void bindContent() {
        try {
            // All views whose name starts with "close_".
            final ArrayList<View> closeViews = engine.getRenderer().views.findViews("close_");
            // With no close animation, close views are hidden only when closeVisible is already
            // false. On this branch closeView is recorded only in that case.
            if (TextUtils.isEmpty(adData.closeAnimPath)) {
                if (!adData.closeVisible && closeViews != null && closeViews.size() > 0) {
                    for (View closeView : closeViews) {
                        if (this.closeView == null)
                            this.closeView = closeView;
                        closeView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // With a close animation, the close views start hidden and closeVisible is
                // cleared. With closeDelaySec 3 and hasSpecialContent set, they fade in over 280
                // ms after 3000 ms and closeVisible becomes true. If closeDelaySec is zero or
                // less, they stay hidden and every close tap is handled as an ad click.
                if (closeViews != null && closeViews.size() > 0) {
                    for (View closeView : closeViews) {
                        closeView.setVisibility(View.INVISIBLE);
                    }
                }
                adData.closeVisible = false;
                if (hasSpecialContent && adData.closeDelaySec > 0) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (closeViews != null && closeViews.size() > 0) {
                                    for (View closeView : closeViews) {
                                        if (AdTemplateView.this.closeView == null)
                                            AdTemplateView.this.closeView = closeView;
                                        closeView.setVisibility(View.VISIBLE);
                                        closeView.setAlpha(0);
                                        closeView.animate().alpha(1).setDuration(280)
                                                .start();
                                    }
                                    adData.closeVisible = true;
                                }
                            } catch (Throwable e) {

                            }
                        }
                    }, adData.closeDelaySec * 1000);
                }
            }
            bottomImageView = engine.getRenderer().views.findView("bottom_image");
        } catch (Throwable e) {

        }

        // A separate try, so a failure while preparing the close views does not stop content
        // binding.
        try {
            /**广告大图 */
            final View adImage = engine.getRenderer().views.findView("ad_image");
            if (adImage != null && adData.imagePath != null) {
                try {
                    if (!TextUtils.isEmpty(adData.imagePath)) {
                        Message msg = Message.obtain();
                        msg.obj = adImage;
                        msg.what = 2;
                        // A file that is already present is decoded at once; otherwise the first
                        // check waits a second. The worker then retries every second until
                        // AdFileCheck reports the file ready.
                        if (new File(adData.imagePath).exists()) {
                            workerHandler.sendMessageDelayed(msg, 0);//获取本地文件需要IO操作，不要在主线程进行操作
                        } else
                            workerHandler.sendMessageDelayed(msg, 1000);
                    }
                } catch (Throwable e) {
                }
            }
            /**标题*/
            final View titleView = engine.getRenderer().views.findView("ad_title");
            if (titleView != null && adData.title != null) {
                engine.getRenderer().setText(titleView, adData.title);
            }
            /**描述 */
            final View desView = engine.getRenderer().views.findView("ad_description");
            if (desView != null && adData.description != null) {
                engine.getRenderer().setText(desView, adData.description);
            }
            /**logo 图 */
            final View logoView = engine.getRenderer().views.findView("ad_logo");
            // The logo follows the same immediate-or-delayed queuing as the ad image, under
            // message code 1.
            if (logoView != null && adData.logoPath != null
                    && !TextUtils.isEmpty(adData.logoPath)) {
                Message msg = Message.obtain();
                msg.obj = logoView;
                msg.what = 1;
                if (new File(adData.logoPath).exists()) {
                    workerHandler.sendMessageDelayed(msg, 0);//获取本地文件需要IO操作，不要在主线程进行操作
                } else
                    workerHandler.sendMessageDelayed(msg, 1000);
            }
            // The video view is added only when localPath does not both end with fileSuffix and
            // exist. A throw here, for example on a null localPath, skips the size and position
            // reads below and leaves adWidth and adHeight at zero.
            boolean existVideo = adData.localPath.endsWith(adData.fileSuffix) && new File(adData.localPath).exists();
            if (!existVideo)
                addVideoAdView();
            adWidth = (int) engine.getRenderer().views.getNumber("ad_width");
            adHeight = (int) engine.getRenderer().views.getNumber("ad_height");
            // A top-left pivot makes the scale in onLayout grow from the origin, which the
            // translation offsets computed in onMeasure rely on.
            adRootView.setPivotX(0);
            adRootView.setPivotY(0);
            adX = engine.getRenderer().views.getFloat("ad_x");
            adY = engine.getRenderer().views.getFloat("ad_y");
            // Re-runs onMeasure and onLayout now that the template size and position are known.
            requestLayout();
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 当广告容器不可见时
     */
    @Override
    public void onAdHidden() {
        // Pausing the engine while the ad container is hidden is matched by the resume in
        // onAdShow.
        super.onAdHidden();
        if (engine != null)
            engine.pause();
    }

    /**
     * 当广告容器可见时
     */
    @Override
    public void onAdShow() {
        super.onAdShow();
        if (engine != null)
            engine.resume();
    }

    @Override
    protected void onPauseTracking() {
        if (engine != null)
            engine.pause();
    }

    @Override
    protected void onResumeTracking() {
        if (engine != null)
            engine.resume();
    }

    @Override
    protected void onBeforeClick() {
        if (closeView != null) {
            try {
                int[] pos = getScreenLocation(closeView);
                trackLog.centerX = pos[0] + (closeView.getWidth() / 2);
                trackLog.centerY = pos[1] + (closeView.getHeight() / 2);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void updateScreenRect() {
        if (bottomImageView != null) {
            try {
                if (trackLog != null) {
                    int[] pos = getScreenLocation(bottomImageView);
                    trackLog.areaLeft = pos[0];
                    trackLog.areaTop = pos[1];
                    trackLog.areaRight = pos[0] + bottomImageView.getWidth();
                    trackLog.areaBottom = pos[1] + bottomImageView.getHeight();
                }
            } catch (Throwable e) {
            }
        } else
            super.updateScreenRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hasSpecialContent && videoAdShown) {
            try {
                logAdEvent("magazine_ad_click_non_area", "nonCtc " + adData.nonAreaEnabled);
                if (!adData.nonAreaEnabled)
                    return false;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        downTimeMs = System.currentTimeMillis();
                        downEventInfo = EventUtil.getEventInfo(event).toString();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getX();
                        upY = (int) event.getY();
                        upTimeMs = System.currentTimeMillis();
                        upEventInfo = EventUtil.getEventInfo(event).toString();
                        closeAreaClicked = false;
                        tapClickEnabled = true;
                        autoTriggered = true;
                        updateViewSize(downX, downY, upX, upY);
                        performClickAd(false);
                        break;
                }
            } catch (Throwable e) {

            }
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending decode and retry messages so they stop once the view leaves the window.
        super.onDetachedFromWindow();
        if (workerHandler != null)
            workerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            engine.release();
            engine = null;
        } catch (Throwable e) {

        }
        synchronized (this) {
            try {
                if (adImageBitmap != null && !adImageBitmap.isRecycled()) {
                    adImageBitmap.recycle();
                    adImageBitmap = null;
                }
                if (logoBitmap != null && !logoBitmap.isRecycled()) {
                    logoBitmap.recycle();
                    logoBitmap = null;
                }
                if (workerHandler != null)
                    workerHandler.removeCallbacksAndMessages(null);
                if (workerThread != null) {
                    workerThread.quit();
                    workerThread = null;
                }
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Keeps a bitmap decoded on the worker thread as the logo or the ad image, for onDestroy to
     * recycle. Once onDestroy has run it recycles the bitmap at once and returns false.
     */
    private synchronized boolean keepBitmap(Bitmap bitmap, boolean logo) {
        if (workerThread == null) {
            if (bitmap != null)
                bitmap.recycle();
            return false;
        }
        if (logo) {
            logoBitmap = bitmap;
        } else {
            adImageBitmap = bitmap;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        try {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (adWidth != 0 && adHeight != 0) {
                adRootView.measure(MeasureSpec.makeMeasureSpec(adWidth,
                                MeasureSpec.EXACTLY),
                        MeasureSpec
                                .makeMeasureSpec(
                                        adHeight,
                                        MeasureSpec.EXACTLY));
                float fw = ((float) width / (float) adWidth);
                float fh = ((float) height / (float) adHeight);
                if (fw < fh) {
                    scale = fh;
                    offsetX = -(adWidth * scale - width) / 2;
                    offsetY = 0;
                } else {
                    scale = fw;
                    offsetX = 0;
                    offsetY = -(adHeight * scale - height) / 2;
                }
            }
        } catch (Throwable e) {

        }
        // Always reached, with 0 by 0 if reading the specs threw.
        setMeasuredDimension(width, height);
    }

    /**
     * Computed by onMeasure and applied to adRootView in onLayout.
     */
    private float offsetX;
    private float offsetY;
    private float scale;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adWidth != 0 && adHeight != 0) {
            adRootView.layout(0, 0, adWidth,
                    adHeight);
            adRootView.setScaleX(scale);
            adRootView.setScaleY(scale);
            adRootView.setTranslationX(offsetX);
            adRootView.setTranslationY(offsetY);
            if (adX > 0 || adY > 0) {
                // move the ad frame and its companion views to the template's position
                SceneView.AdFrameInfo info = sceneState;
                Logger2.getInstance().info("SceneView", "reset AdView Location x = " + adX + "; y = " + adY);
                try {
                    float oldX;
                    float oldY;
                    if (info.adFrame != null) {
                        oldX = info.adFrame.getX();
                        oldY = info.adFrame.getY();
                        info.adFrame.setX(adX);
                        info.adFrame.setY(adY);
                    } else {
                        oldX = 0;
                        oldY = 0;
                    }
                    float dx = 0;
                    float dy = 0;
                    if (info.companionView != null) {
                        // Each companion view keeps its offset from the old frame position.
                        // Example: frame at (0, 50), companion at (0, 400) and template position
                        // (0, 120) give dy 350, so the companion moves to (0, 470). If the old
                        // position is not positive, the view is placed exactly at the template
                        // position.
                        if (oldX > 0 || oldY > 0) {
                            dx = info.companionView.getX() - oldX;
                            dy = info.companionView.getY() - oldY;
                        }
                        info.companionView.setX(adX + dx);
                        info.companionView.setY(adY + dy);
                    }
                    if (info.overlayView != null) {
                        if (oldX > 0 || oldY > 0) {
                            dx = info.overlayView.getX() - oldX;
                            dy = info.overlayView.getY() - oldY;
                        }
                        info.overlayView.setX(dx + adX);
                        info.overlayView.setY(dy + adY);
                    }
                    if (!TextUtils.isEmpty(info.elementName)) {
                        info.moveElement(info.elementName, adX, adY, oldX, oldY);
                    }
                    // This call has its own try, so a throw from it still lets adBounds be
                    // computed below.
                    try {
                        info.boundsCalculator.calculate(info.adFrame);
                    } catch (Throwable e) {
                    }
                    View boundsView = info.overlayView == null ? info.adFrame : info.overlayView;
                    info.adBounds = info.boundsCalculator.calculate(boundsView);
                } catch (Throwable e) {

                }
            }
        }
    }
}
