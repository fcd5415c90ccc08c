/*
 * Hosts a scene renderer's content view inside a FrameLayout and fills the scene's "adframe_"
 * elements with ad views. handleAdRequest scans the engine for those elements, wraps each one in
 * an AdFrameInfo that registers a response callback with AdConfig under a key built from the
 * wallpaper md5 and the element name, and sends one batched request. addAdView and each frame's
 * adHandler then place paged ad views or local templates into the frames. Host lifecycle events
 * arrive through SceneCallback and drive onShow, onHide and releaseScene, which resume, pause and
 * tear down the engine and ad views and report view events. Touches are hit-tested against frame
 * rectangles and routed to ad views, and showAdFrameView and animCloseAdFrameView zoom the content
 * into and out of a full-screen AdFrameView. The md5 is computed on a shared work thread, so work
 * that needs it is queued behind that computation when it is still empty.
 */
package com.gartatra.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.control.IControl.IAdResponse;
import com.gartatra.view.ad.AdPagedView;
import com.gartatra.view.ad.BaseAdView;
import com.gartatra.view.ad.CPAdBaseView;
import com.gartatra.view.ad.FakeDialogView;
import com.gartatra.view.ad.LocalTemplateView;
import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.EngineVideoView;
import com.belnevio.engine.lk_view.FrameElementView;
import com.belnevio.lk_common.CommonUtils;
import com.belnevio.lockscreen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ralneRia.callback.AdCloseHandler;
import ralneRia.control.AdConfig;
import ralneRia.control.CloseCallback;
import ralneRia.control.ServiceCommandListener;
import ralneRia.control.ServiceConnectionListener;
import ralneRia.control.ServiceLifecycleListener;
import ralneRia.compat.Logger2;
import ralneRia.element.MovableElement;
import ralneRia.entrance.EntranceController;
import ralneRia.file.AdFileCheck;
import ralneRia.host.AdSceneHost;
import ralneRia.manager.AdManager;
import ralneRia.model.AdRequestItem;
import ralneRia.model.AdResData;
import ralneRia.model.SceneStats;
import ralneRia.report.AdReporter;
import ralneRia.scene.AdRenderer;
import ralneRia.scene.SceneEngine;
import ralneRia.util.WorkThreadProvider;
import ralneRia.variable.VariableStore;

public class SceneView extends FrameLayout {
    String extraTag;
    private View contentView;
    /**
     * Down coordinates and time captured by onDownEvent. findTouchedInfo hit-tests with downX and
     * downY rather than with its own arguments, so these must be set before it runs.
     */
    int downX;
    int downY;
    long downTime;
    /**
     * Frame that took the current gesture's down event and holds an ad view. Each down resets it
     * to null, and move events reach its ad view only while they stay inside its frame or touch
     * rectangle.
     */
    AdFrameInfo pressedInfo;
    /**
     * Ad frames found in the scene, in the order the engine returned them. releaseAds and
     * releaseScene destroy the entries and set the list to null, and handleAdRequest recreates it
     * and rescans, so every reader has to allow for null.
     */
    private ArrayList<AdFrameInfo> frameInfoList = new ArrayList<>();
    public String wallpaperDir;
    /**
     * Empty until getWallpaperMd5 has run. It prefixes every ad key and every report, so several
     * paths queue their work on the work thread behind that computation while it is still empty.
     */
    public String wallpaperMd5 = "";
    TextView hintView;
    /**
     * Ad view currently placed in each frame. addToFrame fills it through onAdLoaded and
     * removeFromFrame empties it through onAdRemove; the show, hide and pause loops walk its
     * values to resume or pause each view by its type.
     */
    ConcurrentHashMap<AdFrameInfo, View> adViews = new ConcurrentHashMap<>();
    long lastAdTime = 0L;
    /**
     * Set while animCloseAdFrameView has a close queued, so onHide leaves the overlay for that
     * animation to remove. hideAdFrameView clears it again.
     */
    boolean isClosing = false;
    private String closeType;
    /**
     * Wall-clock time of the first report to the server, zero until then; onShowToServer uses the
     * zero to recognise the first attach. Outside theme mode it is the base for ad event
     * durations.
     */
    private long attachTime;
    private long lastShowTime;
    /**
     * Incremented by each onShowToServer call outside theme mode and attached to every view event
     * report.
     */
    private int showCount = 0;
    /**
     * When true, a non-forced handleAdRequest sends command "88" and returns without building a
     * request.
     */
    public boolean hasAd = false;
    boolean isDragging = false;
    /**
     * True from onShow until onHide. It guards the one-time work in both methods, so repeated show
     * or hide calls do not resume or pause the views twice.
     */
    private boolean onShow;
    Context context;
    /**
     * Non-null only while the content is zoomed toward an ad frame. isAnimating makes
     * dispatchTouchEvent swallow touches while it runs, and hideAdFrameView releases it and sets
     * it to null.
     */
    public ZoomAnimator zoomAnimator;

    /**
     * Full-screen overlay added when the zoom-in starts. While it is non-null and not fully
     * transparent it receives every touch, and onShow closes it instead of resuming the scene.
     */
    public AdFrameView adFrameView;
    /**
     * Frame that the open overlay belongs to; hideAdFrameView hides that frame's frame and loading
     * views and then clears it.
     */
    AdFrameInfo currentInfo;
    private FakeDialogView fakeDialog;
    public AdSceneHost sceneHost;
    SceneStats statsInfo;
    AdRenderer sceneEngine;
    private ServiceConnectionListener serviceListener;
    private ServiceLifecycleListener stateListener;
    private ServiceCommandListener commandListener;
    GestureDetector gestureDetector;
    public Rect bounds;
    /**
     * Created lazily on the main looper by showFakeDialogAsync. Message 0 shows the dialog and
     * message 1 hides it.
     */
    private Handler dialogHandler;
    private AdConfig.SwitchListener switchListener;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last request pass that got past every gate. A request less than 1000 ms later is
     * dropped, and in theme mode this value replaces attachTime as the base for event times.
     */
    private long lastRequestTime;
    private HandlerThread workThread;
    /**
     * Handler on the shared work thread. Its looper runs posts one at a time in order, so a task
     * posted after the md5 computation sees the computed value.
     */
    Handler workHandler;
    /**
     * Set and cleared by window attach and detach; handleAdRequest refuses to request while it is
     * false.
     */
    private boolean isAttached = false;
    /**
     * Counts the 500 ms retries of handleAdRequest made while AdConfig is not initialised;
     * retrying stops once it exceeds 20.
     */
    private int initRetryCount = 0;
    private boolean switchMode = false;
    /**
     * Base time for the duration reported with the "view_create" event.
     */
    private long createTime = System.currentTimeMillis();
    String adActiveAppUrl;
    private LinearLayout linkLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView actionView;
    private ImageView iconView;
    /**
     * Ad view behind the bottom text link. showBottomBar and hideBottomBar do nothing while it is
     * null, and a click on the bar is forwarded to it.
     */
    private View linkView;

    /**
     * Per-frame state for one "adframe_" element: its geometry, the engine views derived from its
     * name, the ad view placed in it and its registration with AdConfig. SceneView owns these
     * objects in frameInfoList and keys its adViews map by them.
     */
    public static class AdFrameInfo {
        public View loadingView;
        public FrameElementView frameElement;
        public AdRenderer frameEngine;
        public View frameView;
        private Rect touchRect;
        private boolean isRegistered = false;
        boolean hasLocalAd = false;
        /**
         * Main-thread handler for local template data: message 0 carrying an AdRequestItem marks
         * the frame as holding a local ad and adds a LocalTemplateView, which addAdView later
         * checks through hasLocalAd.
         */
        Handler adHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        AdRequestItem localTemplateAdData = (AdRequestItem) msg.obj;
                        if (localTemplateAdData != null) {
                            AdFrameInfo.this.hasLocalAd = true;
                            AdFrameInfo.addLocalTemplate(AdFrameInfo.this, localTemplateAdData);
                        }
                    } catch (Throwable th) {
                    }
                }
            }
        };
        /**
         * Screen rectangle of the loading view when the scene has one, otherwise of the element
         * itself. Touch hit tests and the zoom pivot are taken from it.
         */
        public Rect frameRect;
        public String animName;
        public int frameWidth;
        public int frameHeight;
        public int frameX;
        public int frameY;
        public IAdResponse adResponse;
        public String adUrl;
        public SceneView parentScene;
        public float aspectRatio;
        AdPagedView adPagedView;
        public CPAdBaseView cpAdView;
        public String adDescription;
        public int adShowCount;
        public int adSlotType;
        public String displayTitle;
        public String fallbackUrl;
        public String targetPackage;
        /**
         * Squared distance from the last touch to this frame's centre, written by findTouchedInfo;
         * it is 0 when the touch lies inside the frame itself.
         */
        public float touchDistance;
        SceneStats.AdStatRecord statsItem;

        /**
         * Any failure part-way through is swallowed, leaving the later fields unset; registration
         * with AdConfig is the last step, so a frame that fails earlier is never registered.
         */
        public AdFrameInfo(AdRenderer engine, FrameElementView element, float widthValue, float heightValue, int x, int y, SceneView scene) {
            try {
                this.frameEngine = engine;
                this.frameElement = element;
                this.frameElement.setFrameVisibilityChanged(new FrameElementView.FrameVisibilityListener() {
                    @Override
                    public void onFrameVisibilityChanged(View changedView, int visibility) {
                        try {
                            if (changedView == AdFrameInfo.this.frameElement) {
                                // Visibility 0 is View.VISIBLE. Only the first child is examined,
                                // which matches addToFrame keeping at most one child in the frame.
                                if (visibility == 0) {
                                    if (AdFrameInfo.this.frameElement.getChildCount() > 0) {
                                        View child = AdFrameInfo.this.frameElement.getChildAt(0);
                                        if (child != null && (child instanceof AdPagedView)) {
                                            ((AdPagedView) child).pauseAll();
                                        } else if (child != null && (child instanceof LocalTemplateView)) {
                                            ((LocalTemplateView) child).onFrameShown();
                                        }
                                    }
                                } else if (AdFrameInfo.this.frameElement.getChildCount() > 0) {
                                    View child2 = AdFrameInfo.this.frameElement.getChildAt(0);
                                    if (child2 != null && (child2 instanceof LocalTemplateView)) {
                                        ((LocalTemplateView) child2).onFrameHidden();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger2.getInstance().warn("SceneView", "adFrame onVisibilityChanged, e = " + e.getMessage());
                        }
                    }
                });
                this.frameWidth = (int) widthValue;
                this.frameHeight = (int) heightValue;
                this.frameX = x;
                this.frameY = y;
                // Ratio rounded to two decimals: 1000 by 300 gives 3.3333, times 100 is 333.33,
                // rounded to 333 and divided back to 3.33; 1080 by 720 gives exactly 1.5.
                this.aspectRatio = Math.round((widthValue * 1.0f) / heightValue * 100.0f) / 100.0f;
                this.parentScene = scene;
                // Strips the "adframe_" prefix, so "adframe_ad_top" yields "ad_top", and the
                // engine views "ad_top_frame" and "ad_top_loading" plus the animation
                // "ad_top_anim" are looked up under that stem.
                String frameName = element.getName().substring("adframe_".length());
                this.frameView = engine.findView(frameName + "_frame");
                this.loadingView = engine.findView(frameName + "_loading");
                this.animName = frameName + "_anim";
                this.adUrl = element.getAdUrl();
                try {
                    engine.getViewRect(element);
                } catch (Throwable th) {
                }
                this.frameRect = engine.getViewRect(this.loadingView != null ? this.loadingView : element);
                // The response callback is created before registering because registration hands
                // this object to AdConfig.
                this.adResponse = new AdResponseCallback(this, scene);
                registerAdResponse();
            } catch (Throwable th2) {
            }
        }

        private void registerAdResponse() {
            try {
                if (this.isRegistered) {
                    return;
                }
                // The key is the wallpaper md5 and the element name joined by an underscore;
                // registration is skipped once it has succeeded, so handleAdRequest can call this
                // method on every pass.
                this.isRegistered = AdConfig.getInstance().registerAdResponse(this.parentScene.buildAdKey(this), this.adResponse);
                Logger2.getInstance().debug("SceneView", "registerIAdResponse mIsRegisterToService =" + this.isRegistered);
            } catch (Throwable th) {
            }
        }

        /**
         * Adds the local template only when the frame is still empty, so an ad view already in
         * place wins. A failure is reported as "magazine_ad_no_display" with the exception
         * message, and the local-ad entrance is marked shown in either case.
         */
        static void addLocalTemplate(AdFrameInfo info, AdRequestItem localTemplateAdData) {
            Objects.requireNonNull(info);
            try {
                if (info.frameElement.getChildCount() == 0) {
                    LocalTemplateView localTemplateView = new LocalTemplateView(info.parentScene.context, info, localTemplateAdData);
                    info.addToFrame(localTemplateView);
                }
            } catch (Throwable e) {
                try {
                    info.reportAdEvent("magazine_ad_no_display", "localAd", "localAd", "localAd", e.getMessage(), "", -1, -1, -999, -999, -999, -999);
                } catch (Throwable th) {
                }
            }
            try {
                // The timestamp is milliseconds since local midnight from getCurrTime, not
                // wall-clock time.
                EntranceController.getInstance().markLocalAdShown(SceneView.getCurrTime());
            } catch (Throwable th2) {
            }
        }

        /**
         * Places a server ad result into the frame. The first result builds an AdPagedView and
         * fades the frame in; later results are handed to the same paged view by index. Stats and
         * entrance marks are updated afterwards.
         */
        static void addAdView(AdFrameInfo info, int index, AdResData resData) {
            Objects.requireNonNull(info);
            int entranceType;
            try {
                Logger2.getInstance().debug("SceneView", "addAdView showAdResData: " + resData.toString());
                // A timed-out native-plus result (entranceType 1) does not replace a local
                // template already shown in this frame; it is only reported as not displayed.
                if (resData.entranceType == 1 && info.hasLocalAd && resData.isTimeout) {
                    Logger2.getInstance().debug("SceneView", "addAdView ,keep Local ad");
                    info.reportAdEvent("magazine_ad_no_display", resData.format, resData.position, resData.showType, "is time out", resData.errorLink, resData.errorCode, resData.templateProtocol, resData.fillTimeout, resData.adResCount, resData.adResVersion, resData.adResSize);
                    return;
                }
                if (info.adPagedView == null) {
                    Logger2.getInstance().debug("SceneView", "addAdView mAdView == null");
                    info.adPagedView = new AdPagedView(info);
                    info.adPagedView.setAdData(index, info, resData);
                    info.addToFrame(info.adPagedView);
                    // Fades the frame in from transparent to opaque over 500 ms through
                    // AdFadeUpdateListener and AdFadeListener.
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.setDuration(500L);
                    animator.addUpdateListener(new AdFadeUpdateListener(info));
                    animator.addListener(new AdFadeListener(info));
                    animator.start();
                } else {
                    Logger2.getInstance().debug("SceneView", "addAdView mAdView != null");
                    info.adPagedView.setAdData(index, info, resData);
                }
                SceneStats.AdStatRecord record = info.statsItem;
                if (record != null) {
                    record.errorCode = resData.errorCode;
                    record.templateProtocol = resData.templateProtocol;
                    // Positions accumulate across results joined by underscores: a first result at
                    // "p1" and a second at "p2" leave "p1_p2".
                    if (record.positions != null) {
                        record.positions = info.statsItem.positions + "_" + resData.position;
                    } else {
                        record.positions = resData.position;
                    }
                }
                // AdShownRunnable is posted to the main looper, so it runs after this call has
                // returned.
                new Handler(Looper.getMainLooper()).post(new AdShownRunnable(info));
                entranceType = resData.entranceType;
            } catch (Exception e) {
                Logger2.getInstance().errorWithCause("SceneView", "AdFrameInfo addAdView :" + e.getMessage(), e);
                return;
            }
            try {
                // Entrance type 0 marks the big entrance as shown and type 1 the native-plus
                // entrance, each stamped with the time of day; other values mark nothing.
                if (entranceType == 0) {
                    Logger2.getInstance().debug("SceneView", "actionShowBigEntrance");
                    EntranceController.getInstance().markBigEntranceShown(SceneView.getCurrTime());
                } else if (entranceType == 1) {
                    Logger2.getInstance().debug("SceneView", "actionNativePlusEntrance");
                    EntranceController.getInstance().markNativePlusShown(SceneView.getCurrTime());
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Tells the frame's paged view that the overlay or dialog has gone away; frames without a
         * paged view are skipped. resumeAdView below is the matching call for when one appears.
         */
        static void pauseAdView(AdFrameInfo info) {
            AdPagedView pagedView = info.adPagedView;
            if (pagedView != null) {
                pagedView.onOverlayHidden();
            }
        }

        static void resumeAdView(AdFrameInfo info) {
            AdPagedView pagedView = info.adPagedView;
            if (pagedView != null) {
                pagedView.onOverlayShown();
            }
        }

        /**
         * Replaces whatever the frame held, so each frame shows at most one view. It then plays
         * the frame's animation and records the view in the parent's adViews map through
         * onAdLoaded.
         */
        public void addToFrame(View view) {
            try {
                Logger2.getInstance().debug("SceneView", "addToFrame view=" + view);
                if (this.frameElement != null) {
                    this.frameElement.removeAllViews();
                    this.frameElement.addView(view);
                    this.frameEngine.engine.playAnimation(this.animName);
                    this.parentScene.onAdLoaded(this, view);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public String getElementName() {
            try {
                if (this.frameElement != null) {
                    return this.frameElement.getName();
                }
            } catch (Throwable th) {
            }
            return "";
        }

        public String getAdResourceName() {
            try {
                if (this.frameElement != null) {
                    return this.frameElement.getAdResourceName();
                }
                return null;
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * For every engine element whose key starts with adViewName and can move, sets a move
         * vector from its current position toward the target. With a positive margin the vector
         * reduces to target minus margin: x 100, lastMoveX 300 and marginL 20 give an offset of 80
         * and a vector of 280.
         */
        public void moveAdViews(String adViewName, float lastMoveX, float lastMoveY, float marginL, float marginT) {
            try {
                if (this.frameEngine != null) {
                    SceneEngine engine = this.frameEngine.engine;
                    if (engine != null) {
                        for (Map.Entry entry : engine.elementMap.entrySet()) {
                            if (((String) entry.getKey()).startsWith(adViewName) && (entry.getValue() instanceof MovableElement)) {
                                MovableElement adView = (MovableElement) entry.getValue();
                                float x = ((View) adView).getX();
                                float y = ((View) adView).getY();
                                float offsetX = 0.0f;
                                float offsetY = 0.0f;
                                // Both offsets apply as soon as either margin is positive, so a
                                // zero marginT makes the vertical vector equal lastMoveY.
                                if (marginL > 0.0f || marginT > 0.0f) {
                                    offsetX = x - marginL;
                                    offsetY = y - marginT;
                                }
                                adView.setMoveVectorXY((lastMoveX - x) + offsetX, (lastMoveY - y) + offsetY);
                            }
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }

        /**
         * Looks up the engine view named after the frame stem with "_resource_ad_rect" appended,
         * for example "ad_top_resource_ad_rect", and returns its rectangle, or null when anything
         * along the way fails.
         */
        public Rect getResourceAdRect() {
            try {
                if (this.frameElement == null) {
                    return null;
                }
                String resourceName = this.frameElement.getName().substring("adframe_".length()) + "_resource_ad_rect";
                return this.frameEngine.getViewRect(this.frameEngine.findView(resourceName));
            } catch (Throwable th) {
                return null;
            }
        }

        public Rect getTouchRect() {
            return this.touchRect;
        }

        public void setTouchRect(Rect touchRect) {
            this.touchRect = touchRect;
        }

        public void reportAdEvent(String event, String format, String position, String showType, String errReason, String errorLink, int errorCode, int templateProtocol, int fillTimeout, int adResCount, int adResVersion, int adResSize) {
            try {
                long currTime = System.currentTimeMillis();
                // The reported show time is measured from getOnAttachedTime, that is from the
                // first attach, or from the last request in theme mode.
                long onShowTime = currTime - this.parentScene.getOnAttachedTime();
                AdReporter.reportAdEvent(this.parentScene.context, event, format, position, showType, this.parentScene.wallpaperMd5, getElementName(), errReason, currTime, onShowTime, -1, -1, -1, -1, errorLink, errorCode, templateProtocol, 1.0f, false, false, false, false, fillTimeout, adResCount, this.parentScene.getWidth(), this.parentScene.getHeight(), adResVersion, adResSize, 0L, 0L, null);
            } catch (Throwable th) {
            }
        }

        /**
         * Joins the wallpaper directory and the element's track file, inserting a slash only when
         * the directory lacks one: "/w/a" plus "t.json" gives "/w/a/t.json". Returns null when
         * either part is empty.
         */
        public String getAdEventTrackPath() {
            try {
                if (!(this.frameElement == null || this.parentScene == null || TextUtils.isEmpty(this.parentScene.wallpaperDir) || TextUtils.isEmpty(this.frameElement.getAdEventTrackFile()))) {
                    String wallpaperPath = this.parentScene.wallpaperDir;
                    if (!wallpaperPath.endsWith("/")) {
                        wallpaperPath = wallpaperPath + "/";
                    }
                    return wallpaperPath + this.frameElement.getAdEventTrackFile();
                }
            } catch (Throwable th) {
            }
            return null;
        }

        /**
         * Tears down in order: paged view, AdConfig registration, then the frame's children and
         * animation. isRegistered is cleared so a later registerAdResponse registers again.
         */
        public void destroy() {
            Logger2.getInstance().debug("SceneView", "adframe ondestroy");
            if (this.adPagedView != null) {
                this.adPagedView.destroy();
                this.adPagedView = null;
            }
            try {
                AdConfig.getInstance().unregisterAdResponse(this.parentScene.buildAdKey(this));
                this.isRegistered = false;
            } catch (Throwable th) {
            }
            removeFromFrame();
        }

        public void removeFromFrame() {
            try {
                Logger2.getInstance().debug("SceneView", "removeFromFrame adFrame =" + this.frameElement);
                if (this.frameElement != null) {
                    this.frameElement.removeAllViews();
                    this.frameEngine.engine.stopAnimation(this.animName);
                    this.parentScene.onAdRemove(this);
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Creates the dialog on first use and adds it at full size (-1 is MATCH_PARENT), then shows
     * it. While it is up the bottom text bar is hidden and each frame's paged view is told an
     * overlay is showing. Does nothing once releaseScene has cleared the context.
     */
    static void showFakeDialog(SceneView sceneView, String title, String subtitle, int backIndex) {
        Objects.requireNonNull(sceneView);
        try {
            if (sceneView.context != null) {
                if (sceneView.fakeDialog == null) {
                    FakeDialogView fakeDialog = new FakeDialogView(sceneView.context);
                    sceneView.fakeDialog = fakeDialog;
                    fakeDialog.init();
                    sceneView.addView(sceneView.fakeDialog, -1, -1);
                }
                sceneView.fakeDialog.show(backIndex, sceneView, title, subtitle);
                AdManager.getInstance().onAdFrameShow();
                sceneView.hideBottomBar(false);
                try {
                    for (int i = 0; i < sceneView.frameInfoList.size(); i++) {
                        AdFrameInfo.resumeAdView(sceneView.frameInfoList.get(i));
                    }
                } catch (Throwable th) {
                }
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    /**
     * Takes the renderer and stats from the host, wires the host callbacks, adds the content view
     * at full size and queues the md5 computation on the work thread. Nothing is requested here;
     * requests start from onShow or from host commands.
     */
    public SceneView(Context context, AdSceneHost sceneHost, View contentView, String dir) {
        super(context);
        this.context = context;
        this.workThread = WorkThreadProvider.getInstance().getWorkThread();
        // The work thread comes from a shared provider, so it is started here only when no earlier
        // user has started it.
        if (!this.workThread.isAlive()) {
            this.workThread.start();
        }
        this.workHandler = new Handler(this.workThread.getLooper());
        this.wallpaperDir = dir;
        this.contentView = contentView;
        this.sceneHost = sceneHost;
        this.statsInfo = sceneHost.getStats();
        this.sceneEngine = sceneHost.getRenderer();
        sceneHost.setSceneCallback(new SceneCallback() {
            @Override
            public void onPrepared() {
                Objects.requireNonNull(AdConfig.getInstance());
                Objects.requireNonNull(AdConfig.getInstance());
            }

            @Override
            public void onShown() {
                SceneView.this.onShow(0L);
            }

            @Override
            public void onHidden() {
                SceneView.this.onHide();
            }

            @Override
            public void onDestroy() {
                SceneView.this.releaseScene();
            }

            @Override
            public void onSceneExit() {
                // In theme mode the ads survive a scene exit; otherwise all frames and the overlay
                // are released.
                boolean isThemeCase = AdConfig.getInstance().isThemeMode();
                if (!isThemeCase) {
                    SceneView.this.releaseAds();
                }
            }

            @Override
            public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                SceneView.this.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onSwipe() {
                SceneView.this.onSwipeStart();
            }

            @Override
            public void onExtraCommand(String command) {
                Logger2.getInstance().debug("SceneView", "doExtraCommand command =" + command);
                // "open_switch" runs on the work thread because it may first compute the md5,
                // which both the manager call and command "89" carry.
                if ("open_switch".equals(command)) {
                    try {
                        SceneView.this.workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(SceneView.this.wallpaperMd5)) {
                                    SceneView.this.wallpaperMd5 = SceneView.this.getWallpaperMd5();
                                }
                                Objects.requireNonNull(AdConfig.getInstance());
                                AdManager.getInstance().openSwitch(SceneView.this.wallpaperMd5);
                                AdConfig.getInstance().sendCommand("89", SceneView.this.wallpaperMd5);
                            }
                        });
                    } catch (Throwable th) {
                    }
                } else if (command.equals("requestad")) {
                    // "requestad" forces a request only when the scene config enables
                    // "req_ad_by_command"; otherwise onShow has already requested on its own.
                    boolean isRequestByCommand = SceneView.this.isRequestByCommand();
                    if (isRequestByCommand) {
                        SceneView.this.handleAdRequest(true);
                    }
                } else if (command.startsWith("useraction")) {
                    String action;
                    // "useraction_play_video" becomes "action_play_video", everything after the
                    // first underscore; a bare "useraction" becomes "button_click_default".
                    String[] useraction = command.split("_");
                    if (useraction.length > 1) {
                        action = "action_" + command.substring(command.indexOf('_') + 1);
                    } else {
                        action = "button_click_default";
                    }
                    String md5 = SceneView.this.wallpaperMd5;
                    int reportMode = AdReporter.mode;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("user_action", action);
                        object.put("wallpaperId", md5 == null ? "" : md5);
                        object.toString();
                        String message = object.toString();
                        AdConfig config = AdConfig.getInstance();
                        JSONObject logObject = new JSONObject();
                        try {
                            logObject.put("logKey", "engine_user_action");
                            logObject.put("logMessage", message);
                        } catch (Throwable th) {
                        }
                        // The action is forwarded as command "0" with logKey "engine_user_action"
                        // and the JSON holding the action and wallpaper id as logMessage.
                        config.sendCommand("0", logObject.toString());
                    } catch (Throwable th) {
                    }
                }
            }

            @Override
            public void onDown(MotionEvent ev) {
                SceneView.this.onDownEvent(ev);
            }

            @Override
            public void onTouchUp(MotionEvent ev) {
                SceneView.postGestureEvent(SceneView.this, ev);
            }
        });
        addView(this.contentView, new LayoutParams(-1, -1));
        setOnTouchListener(new SceneTouchListener(this));
        // The gesture detector is built here; touches reach it through SceneTouchListener.
        this.gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        // Computes the md5 off the main thread, copies it into the stats and reports "view_create"
        // with the time elapsed since this object was created.
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SceneView.this.wallpaperMd5 = SceneView.this.getWallpaperMd5();
                    if (SceneView.this.statsInfo != null) {
                        SceneView.this.statsInfo.wallpaperId = SceneView.this.wallpaperMd5;
                    }
                    AdReporter.reportViewEvent(SceneView.this.context, "view_create", SceneView.this.wallpaperMd5, System.currentTimeMillis() - SceneView.this.createTime, SceneView.this.showCount);
                } catch (Throwable th) {
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // While the md5 is still empty the click report is queued on the work thread,
                    // behind the computation, so it carries the md5.
                    if (TextUtils.isEmpty(SceneView.this.wallpaperMd5)) {
                        if (SceneView.this.workHandler != null) {
                            SceneView.this.workHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AdReporter.reportClick("ClickWallpaper", SceneView.this.wallpaperMd5);
                                }
                            });
                        }
                    } else {
                        AdReporter.reportClick("ClickWallpaper", SceneView.this.wallpaperMd5);
                    }
                } catch (Throwable th) {
                }
            }
        });
        // Registered with AdConfig at the end of each handleAdRequest and removed by onHide and
        // releaseScene; a switch forces a new request that bypasses the theme-mode and hasAd
        // gates.
        this.switchListener = new AdConfig.SwitchListener() {
            @Override
            public void onSwitch() {
                SceneView.this.handleAdRequest(true);
            }
        };
    }

    /**
     * Touches are swallowed while the zoom animation runs. Once the overlay is visible it gets
     * every event, and the content underneath gets none.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAnimating()) {
            return false;
        }
        if (this.adFrameView == null || this.adFrameView.getAlpha() == 0.0f) {
            return super.dispatchTouchEvent(ev);
        }
        return this.adFrameView.dispatchTouchEvent(ev);
    }

    /**
     * Returns the rectangle that contains the point, checking the frame first. When neither
     * contains it the frame rectangle is returned, which may be null.
     */
    final Rect hitTestRect(Rect frameRect, Rect touchRect, int x, int y) {
        if (frameRect != null && frameRect.contains(x, y)) {
            return frameRect;
        }
        if (touchRect != null && touchRect.contains(x, y)) {
            return touchRect;
        }
        return frameRect;
    }

    /**
     * True when either rectangle contains the point; null rectangles never match.
     */
    final boolean containsPoint(Rect frameRect, Rect touchRect, int x, int y) {
        if (frameRect != null && frameRect.contains(x, y)) {
            return true;
        }
        return touchRect != null && touchRect.contains(x, y);
    }

    /**
     * True only when the point misses the frame rectangle but falls inside the touch rectangle,
     * that is, the touch is in the extended area alone.
     */
    final boolean isOutsideFirst(Rect frameRect, Rect touchRect, int x, int y) {
        if (frameRect == null || !frameRect.contains(x, y)) {
            return touchRect != null && touchRect.contains(x, y);
        }
        return false;
    }

    /**
     * True when any part of this view is visible inside its parents, per View.getLocalVisibleRect.
     */
    private boolean isLocallyVisible() {
        Rect r = new Rect();
        return getLocalVisibleRect(r);
    }

    /**
     * Defers up handling to a later main-looper turn through TouchUpRunnable. Nothing is posted
     * once the handler is null.
     */
    static void postGestureEvent(SceneView view, MotionEvent ev) {
        if (view.mainHandler != null) {
            view.mainHandler.post(new TouchUpRunnable(view, ev));
        }
    }

    public boolean isAnimating() {
        if (this.zoomAnimator != null) {
            return this.zoomAnimator.isRunning();
        }
        return false;
    }

    public boolean isShowing() {
        return this.onShow;
    }

    /**
     * Milliseconds since local midnight, ignoring the date: 13:05:20 gives 13*3600000 + 5*60000 +
     * 20*1000 = 47120000. Returns -1 on failure, and the entrance controller receives this value
     * as its clock.
     */
    private static long getCurrTime() {
        try {
            Time t = new Time();
            t.setToNow();
            int hour = t.hour;
            int minute = t.minute;
            int second = t.second;
            int curr = (hour * 60 * 60 * 1000) + (minute * 60 * 1000) + (second * 1000);
            return curr;
        } catch (Throwable e) {
            Logger2.getInstance().debug("SceneView", "getCurrTime e = " + e.getMessage());
            return -1L;
        }
    }

    /**
     * Walks up the parent chain and returns the first ViewGroup whose toString starts with one of
     * the two prefixes. When no ancestor matches, the cast fails at the first parent that is not a
     * ViewGroup, and the last group reached is returned.
     */
    final ViewGroup getTopParent() {
        ViewGroup group = this;
        try {
            for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
                group = (ViewGroup) parent;
                Logger2.getInstance().debug("SceneView", "parentView=" + group.toString());
                if (group.toString().startsWith("com.magazine.view.MagazineContainer")
                        || group.toString().startsWith("DecorView")) {
                    return group;
                }
            }
            return group;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * The directory is concatenated directly with "manifest.xml", so it has to end with a
     * separator for the manifest inside it to be hashed. This does file work, which is why most
     * callers run it on the work thread.
     */
    private String getWallpaperMd5() {
        String manifest = this.wallpaperDir + "manifest.xml";
        Objects.requireNonNull(AdConfig.getInstance());
        return new AdFileCheck(manifest, false, AdConfig.getInstance().getContext(), AdConfig.getInstance().getCheckKey()).computeMd5();
    }

    /**
     * Resets the per-gesture flags, then finds the frame under the finger. Only a frame that
     * already holds an ad view becomes pressedInfo, and a CPAdBaseView also gets the down event
     * with the rectangle that was hit.
     */
    private void onDownEvent(MotionEvent event) {
        try {
            Logger2.getInstance().debug("SceneView", "onDownEvent");
            this.isDragging = false;
            this.hasFling = false;
            this.pressedInfo = null;
            this.downX = (int) event.getX();
            this.downY = (int) event.getY();
            this.downTime = System.currentTimeMillis();
            AdFrameInfo info = findTouchedInfo(this.downX, this.downY);
            Logger2.getInstance().debug("SceneView", "onDownEvent info=" + info);
            if (info != null && this.adViews.get(info) != null) {
                this.pressedInfo = info;
                View adView = this.adViews.get(info);
                if (adView instanceof CPAdBaseView) {
                    Rect hitRect = hitTestRect(info.frameRect, info.getTouchRect(), this.downX, this.downY);
                    ((CPAdBaseView) adView).recordEventInRect(event, hitRect);
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Snaps the content back to unscaled and untranslated around the animator's pivot without
     * animating; it only acts while an animator exists.
     */
    private void resetWithoutZoomAnimation() {
        try {
            if (this.zoomAnimator != null) {
                this.contentView.setPivotX(this.zoomAnimator.getPivotX());
                this.contentView.setPivotY(this.zoomAnimator.getPivotY());
                this.contentView.setScaleX(1.0f);
                this.contentView.setScaleY(1.0f);
                this.contentView.setTranslationX(0.0f);
                this.contentView.setTranslationY(0.0f);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Returns the frame under the touch: one whose own rectangle contains it wins at once, in list
     * order. Otherwise, among frames hit only through their touch rectangles, the one whose centre
     * is nearest wins. Returns null when nothing is hit.
     */
    private AdFrameInfo findTouchedInfo(int touchX, int touchY) {
        int i = 1;
        List<AdFrameInfo> list = new ArrayList<>();
        for (AdFrameInfo info : this.frameInfoList) {
            // Containment is tested with the stored down point while the distance uses the
            // arguments; onDownEvent passes the same point for both.
            if (containsPoint(info.frameRect, info.getTouchRect(), this.downX, this.downY)) {
                list.add(info);
                if (isOutsideFirst(info.frameRect, info.touchRect, touchX, touchY)) {
                    float centerX = info.frameRect.left + ((info.frameRect.right - info.frameRect.left) / 2.0f);
                    float centerY = info.frameRect.top + ((info.frameRect.bottom - info.frameRect.top) / 2.0f);
                    float disX = touchX - centerX;
                    float disY = touchY - centerY;
                    // Squared distance avoids a square root: frame (0,0,200,100) has centre
                    // (100,50), so a touch at (250,60) gives 150*150 + 10*10 = 22600.
                    info.touchDistance = (disX * disX) + (disY * disY);
                    Logger2.getInstance().debug("SceneView", "touchDistance =" + info.touchDistance);
                } else {
                    info.touchDistance = 0.0f;
                    return info;
                }
            }
        }
        if (list.size() == 1) {
            if (list.get(0) != null) {
                Logger2.getInstance().debug("SceneView", "no mixed area touchDistance =" + list.get(0).touchDistance);
            }
            return list.get(0);
        } else if (list.size() <= 1) {
            return null;
        } else {
            // pick the frame whose center is closest to the touch point
            AdFrameInfo adFrameInfo = list.get(0);
            while (true) {
                int i2 = i;
                if (i2 >= list.size()) {
                    break;
                }
                // A strictly smaller distance is required to replace the current choice, so on a
                // tie the earlier frame in the list is kept.
                if (adFrameInfo.touchDistance > list.get(i2).touchDistance) {
                    adFrameInfo = list.get(i2);
                }
                i = i2 + 1;
            }
            if (adFrameInfo != null) {
                Logger2.getInstance().debug("SceneView", "selectInfo touchDistance =" + adFrameInfo.touchDistance);
            }
            return adFrameInfo;
        }
    }

    /**
     * Releases the animator but keeps the reference; callers that want it gone also set it to
     * null. The service listener added when the overlay opened is removed here too.
     */
    private void releaseZoom() {
        try {
            if (this.zoomAnimator != null) {
                this.zoomAnimator.release();
            }
            if (this.serviceListener != null) {
                AdConfig.getInstance().removeServiceListener(this.serviceListener);
                this.serviceListener = null;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * With open true, pauses the scene, hides the bottom bar and starts the zoom-in around (x, y);
     * the overlay is added transparent at the animation's first callback and revealed by
     * OpenAnimEndRunnable. With open false, replays the frame animation and runs the zoom-out,
     * whose callbacks tear the overlay down and notify the close callback.
     */
    private void playAdFrameAnim(boolean open, float needScale, float x, float y, final AdFrameInfo adInfo, String loadingUrl, String audioUrl) {
        try {
            if (this.context != null && adInfo != null) {
                if (open) {
                    pauseAdViews();
                    try {
                        // Listens for service events only while the overlay is open; releaseZoom
                        // removes this listener.
                        this.serviceListener = new ServiceListener(this);
                        AdConfig.getInstance().addServiceListener(this.serviceListener);
                    } catch (Throwable th) {
                    }
                    AdManager.getInstance().onAdFrameShow();
                    hideBottomBar(false);
                    try {
                        for (int i = 0; i < this.frameInfoList.size(); i++) {
                            AdFrameInfo.resumeAdView(this.frameInfoList.get(i));
                        }
                    } catch (Throwable th2) {
                    }
                    try {
                        Objects.requireNonNull(AdConfig.getInstance());
                    } catch (Throwable e) {
                    }
                    // The animator keeps the pivot and frame, which is how animCloseAdFrameView
                    // later closes the same frame without being told which one.
                    this.zoomAnimator = new ZoomAnimator(false, this.contentView, x, y, adInfo, getMeasuredWidth(), getMeasuredHeight(), needScale);
                    this.zoomAnimator.playOpen(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String resourcePath;
                                try {
                                    if (adInfo.frameElement != null) {
                                        resourcePath = adInfo.frameElement.getResourcePath();
                                    } else {
                                        resourcePath = null;
                                    }
                                } catch (Throwable th) {
                                    resourcePath = null;
                                }
                                SceneView sceneView = SceneView.this;
                                sceneView.adFrameView = new AdFrameView(SceneView.this.context, resourcePath, SceneView.this);
                                SceneView.this.addView(SceneView.this.adFrameView);
                                // Added fully transparent, so dispatchTouchEvent keeps routing
                                // touches to the content until the overlay is made visible.
                                SceneView.this.adFrameView.setAlpha(0.0f);
                                SceneView.this.currentInfo = adInfo;
                            } catch (Throwable th) {
                            }
                        }
                    }, new OpenAnimEndRunnable(this, false, adInfo, audioUrl, loadingUrl));
                    return;
                }
                // Replays the frame animation in the scene, since the content is shown again once
                // the zoom-out finishes.
                adInfo.frameEngine.engine.playAnimation(adInfo.animName);
                if (this.zoomAnimator != null) {
                    this.zoomAnimator.playClose(this.adFrameView, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Removal waits 800 ms after the callback, then
                                // PostAdHiddenRunnable is posted to run after the overlay is gone.
                                SceneView.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SceneView.this.hideAdFrameView();
                                        SceneView.this.postDelayed(new PostAdHiddenRunnable(SceneView.this), 0);
                                    }
                                }, 800L);
                            } catch (Throwable th) {
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The close callback from AdManager is cast to AdCloseHandler and
                                // receives the close type stored by animCloseAdFrameView.
                                if (AdManager.getInstance().getCloseCallback() != null) {
                                    CloseCallback callback = AdManager.getInstance().getCloseCallback();
                                    ((AdCloseHandler) callback).onAdClosed(SceneView.this, SceneView.this.closeType);
                                }
                            } catch (Throwable th) {
                            }
                        }
                    });
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Cancels a pending hide message before hiding, then restores the bottom bar and tells each
     * frame's paged view the overlay is gone, mirroring showFakeDialog.
     */
    public void hideFakeDialog() {
        if (this.dialogHandler != null) {
            this.dialogHandler.removeMessages(1);
        }
        if (this.fakeDialog != null) {
            this.fakeDialog.setVisibility(View.GONE);
        }
        AdManager.getInstance().onAdFrameHide();
        showBottomBar();
        try {
            for (int i = 0; i < this.frameInfoList.size(); i++) {
                AdFrameInfo.pauseAdView(this.frameInfoList.get(i));
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Does nothing when no text link is set. With isNotShow true the link is dropped as well, so a
     * later showBottomBar has nothing to restore.
     */
    public void hideBottomBar(boolean isNotShow) {
        Objects.requireNonNull(AdConfig.getInstance());
        if (this.linkView == null) {
            return;
        }
        if (isNotShow) {
            this.linkView = null;
        }
        if (this.linkLayout != null) {
            this.linkLayout.setVisibility(View.GONE);
        }
        if (this.titleView != null) {
            this.titleView.setVisibility(View.GONE);
        }
        if (this.subtitleView != null) {
            this.subtitleView.setVisibility(View.GONE);
        }
        if (this.actionView != null) {
            this.actionView.setVisibility(View.GONE);
        }
        if (this.iconView != null) {
            this.iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Destroys every frame and sets the list to null, so the next handleAdRequest has to rescan
     * the scene. The overlay and zoom are released in a separate try, so a failure in the first
     * part does not skip them.
     */
    public void releaseAds() {
        try {
            for (int i = 0; i < this.frameInfoList.size(); i++) {
                this.frameInfoList.get(i).destroy();
            }
            this.frameInfoList.clear();
            this.frameInfoList = null;
        } catch (Throwable th) {
        }
        try {
            releaseZoom();
            hideAdFrameView();
        } catch (Throwable th2) {
        }
    }

    public String getAdActiveAppUrl() {
        return this.adActiveAppUrl;
    }

    public String getMd5() {
        return this.wallpaperMd5;
    }

    /**
     * True only when the scene config value "req_ad_by_command" is the string "true"; any other
     * value or a failure means onShow requests by itself.
     */
    public boolean isRequestByCommand() {
        try {
            if (this.sceneEngine == null || !"true".equals(this.sceneEngine.getConfig("req_ad_by_command"))) {
                Logger2.getInstance().debug("SceneView", "not request ad by command");
                return false;
            }
            Logger2.getInstance().debug("SceneView", "need request ad by command");
            return true;
        } catch (Throwable e) {
            Logger2.getInstance().debug("SceneView", "not request ad by command");
            return false;
        }
    }

    /**
     * Base time for event durations: the last request time in theme mode, otherwise the first
     * attach time.
     */
    public long getOnAttachedTime() {
        if (AdConfig.getInstance().isThemeMode()) {
            return this.lastRequestTime;
        }
        return this.attachTime;
    }

    public void onAdLoaded(AdFrameInfo adFrameInfo, View adView) {
        try {
            Logger2.getInstance().debug("SceneView", "onAdLoaded adView=" + adView);
            this.adViews.put(adFrameInfo, adView);
        } catch (Throwable th) {
        }
    }

    /**
     * Removes the frame's entry and, when the removed view is a local template, releases its ad.
     */
    public void onAdRemove(AdFrameInfo adFrameInfo) {
        try {
            View view = this.adViews.remove(adFrameInfo);
            Logger2.getInstance().debug("SceneView", "onAdRemove view =" + view);
            if (view != null && (view instanceof LocalTemplateView)) {
                ((LocalTemplateView) view).destroyAd();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * hasFling is checked by the gesture handling of the current touch; onDownEvent clears it at
     * the next down.
     */
    public void onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logger2.getInstance().debug("SceneView", "onFiling");
        this.hasFling = true;
        AdManager.getInstance().onFling(e1, e2, distanceX, distanceY);
    }

    boolean hasFling = false;

    /**
     * Actions 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. Up handling is posted rather
     * than run inline, and the event always continues to FrameLayout's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                onDownEvent(event);
                break;
            case 1:
                if (this.mainHandler != null) {
                    this.mainHandler.post(new TouchUpRunnable(this, event));
                }
                break;
            case 2:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Moves are forwarded only while they stay within the pressed frame's frame or
                // touch rectangle, so a drag that leaves the frame stops feeding the ad view.
                if (this.pressedInfo != null && containsPoint(this.pressedInfo.frameRect, this.pressedInfo.getTouchRect(), x, y)) {
                    View adView = this.adViews.get(this.pressedInfo);
                    if (adView != null && (adView instanceof CPAdBaseView)) {
                        Rect hitRect = hitTestRect(this.pressedInfo.frameRect, this.pressedInfo.getTouchRect(), x, y);
                        ((CPAdBaseView) adView).recordEventInRect(event, hitRect);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Pauses the scene engine and each placed ad view according to its type before the overlay
     * opens; onHide runs the same per-type loop.
     */
    private void pauseAdViews() {
        if (this.sceneEngine != null) {
            this.sceneEngine.engine.pause();
        }
        for (View adView : this.adViews.values()) {
            if (adView instanceof BaseAdView) {
                ((BaseAdView) adView).pauseTracking();
            } else if (adView instanceof LocalTemplateView) {
                ((LocalTemplateView) adView).pauseAd();
            } else if (adView instanceof AdPagedView) {
                ((AdPagedView) adView).resumeAll();
            }
        }
    }

    /**
     * Does nothing in theme mode. Outside it, every call counts toward showCount, but only the
     * first (attachTime still 0) stamps the attach time and sends the attach notifications.
     */
    private void onShowToServer() {
        boolean isThemeCase = AdConfig.getInstance().isThemeMode();
        if (isThemeCase) {
            Logger2.getInstance().debug("SceneView", "onShowToServer is theme true ,so return");
            return;
        }
        this.showCount++;
        long currAttachedTime = getOnAttachedTime();
        if (currAttachedTime <= 0) {
            this.attachTime = System.currentTimeMillis();
            if (this.statsInfo != null) {
                this.statsInfo.attachTime = System.currentTimeMillis();
            }
            // The duration argument carries visibility, not elapsed time: 1000 when part of the
            // view is on screen, 1001 otherwise.
            final long duration = isLocallyVisible() ? 1000L : 1001L;
            final Runnable pending = new Runnable() {
                @Override
                public void run() {
                    try {
                        AdManager.getInstance().onViewAttach(SceneView.this.wallpaperMd5);
                        AdReporter.reportViewEvent(SceneView.this.context, "view_attatch", SceneView.this.wallpaperMd5, duration, SceneView.this.showCount);
                        AdConfig.getInstance().sendCommand("16", SceneView.this.wallpaperMd5);
                    } catch (Throwable th) {
                    }
                }
            };
            // With the md5 known, the attach notifications go out at once; otherwise they hop
            // through the work thread, which runs the queued md5 computation first, and come back
            // to the main thread.
            if (!TextUtils.isEmpty(this.wallpaperMd5)) {
                pending.run();
            } else if (this.workHandler != null) {
                // wait until the md5 work queued on the work thread has run
                this.workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SceneView.this.mainHandler != null) {
                            SceneView.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pending != null) {
                                        pending.run();
                                    }
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pending != null) {
                                        pending.run();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                pending.run();
            }
        }
    }

    public void onSwipeStart() {
        this.isDragging = true;
        AdManager.getInstance().onSwipe(this);
    }

    /**
     * For "view_resume" the duration is 1000 when the view was already showing and 1001 when not;
     * onShow calls this before setting its flag, so a fresh show reports 1001. Other events report
     * the time since the last onShow.
     */
    public void reportEvent(final String event) {
        final long duration;
        if ("view_resume".equals(event)) {
            duration = this.onShow ? 1000L : 1001L;
        } else {
            duration = System.currentTimeMillis() - this.lastShowTime;
        }
        // While the md5 is empty, the report is computed and sent on the work thread instead, and
        // the direct report below is skipped.
        if (TextUtils.isEmpty(this.wallpaperMd5)) {
            Handler h = this.workHandler;
            if (h != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SceneView.this.wallpaperMd5 = SceneView.this.getWallpaperMd5();
                            AdReporter.reportViewEvent(SceneView.this.context, event, SceneView.this.wallpaperMd5, duration, SceneView.this.showCount);
                            if ("view_resume".equals(event)) {
                                AdManager.getInstance().onViewResume(SceneView.this.wallpaperMd5);
                            }
                        } catch (Throwable th) {
                        }
                    }
                });
                return;
            }
        }
        AdReporter.reportViewEvent(this.context, event, this.wallpaperMd5, duration, this.showCount);
        if ("view_resume".equals(event)) {
            AdManager.getInstance().onViewResume(this.wallpaperMd5);
        }
    }

    /**
     * The "view_hide" report goes out on every call outside theme mode; the pause work after it
     * runs only when the view was marked as showing.
     */
    public void onHide() {
        boolean isThemeCase = AdConfig.getInstance().isThemeMode();
        if (!isThemeCase) {
            reportEvent("view_hide");
        }
        if (this.onShow) {
            AdConfig.getInstance().removeSwitchListener(this.switchListener);
            Logger2.getInstance().debug("SceneView", "onHide");
            this.onShow = false;
            if (this.sceneEngine != null) {
                this.sceneEngine.engine.pause();
            }
            if (this.fakeDialog != null && this.fakeDialog.getVisibility() == View.VISIBLE) {
                hideFakeDialog();
            }
            if (this.adFrameView != null) {
                try {
                    // An overlay whose close animation is queued is left for that animation to
                    // remove.
                    if (!this.isClosing) {
                        hideAdFrameView();
                    }
                } catch (Throwable th) {
                }
            }
            for (View adView : this.adViews.values()) {
                if (adView instanceof BaseAdView) {
                    ((BaseAdView) adView).pauseTracking();
                } else if (adView instanceof LocalTemplateView) {
                    ((LocalTemplateView) adView).pauseAd();
                } else if (adView instanceof AdPagedView) {
                    ((AdPagedView) adView).resumeAll();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean isVisible = isLocallyVisible();
        this.isAttached = true;
        Logger2.getInstance().warn("SceneView", "onAttachedToWindow isVisible =" + isVisible);
        // Reports to the server at attach when the view is visible, or regardless of visibility
        // when AdConfig does not require a visibility check; otherwise onShow reports later.
        if (isVisible || !AdConfig.getInstance().needCheckVisible()) {
            onShowToServer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.isAttached = false;
        Logger2.getInstance().debug("SceneView", "onDetachedFromWindow");
        boolean isThemeCase = AdConfig.getInstance().isThemeMode();
        if (!isThemeCase) {
            // Outside theme mode detaching releases everything; in theme mode the scene survives
            // detaching.
            releaseScene();
        }
    }

    /**
     * Sends the stats as command "18" and reports "view_dettatch" outside theme mode, then
     * destroys the engine and every frame and drops the listeners and references. Clearing context
     * makes any later call return at the guard below.
     */
    public void releaseScene() {
        try {
            Logger2.getInstance().debug("SceneView", "scene onDestroy");
            if (this.context != null) {
                AdConfig.getInstance().removeSwitchListener(this.switchListener);
                if (this.mainHandler != null) {
                    // Drops every pending main-thread post, including the handleAdRequest retry
                    // and queued up events.
                    this.mainHandler.removeCallbacksAndMessages(null);
                }
                boolean isThemeCase = AdConfig.getInstance().isThemeMode();
                if (!isThemeCase) {
                    if (this.statsInfo != null) {
                        this.statsInfo.detachTime = System.currentTimeMillis();
                        this.statsInfo.environment = CommonUtils.getEnvironment(this.context);
                        this.statsInfo.clientInfo = CommonUtils.getClientInfo(this.context);
                        AdConfig.getInstance().sendCommand("18", this.statsInfo.toString());
                    }
                    AdReporter.reportViewEvent(this.context, "view_dettatch", this.wallpaperMd5, System.currentTimeMillis() - this.attachTime, this.showCount);
                }
                this.sceneEngine.engine.destroy();
                if (this.frameInfoList != null) {
                    for (int i = 0; i < this.frameInfoList.size(); i++) {
                        if (this.frameInfoList.get(i) != null) {
                            this.frameInfoList.get(i).destroy();
                        }
                    }
                    this.frameInfoList.clear();
                    this.frameInfoList = null;
                }
                this.adFrameView = null;
                this.sceneEngine = null;
                this.contentView = null;
                releaseZoom();
                if (this.commandListener != null) {
                    AdConfig.getInstance().removeCommandListener(this.commandListener);
                    this.commandListener = null;
                }
                if (this.stateListener != null) {
                    AdConfig.getInstance().removeLifecycleListener(this.stateListener);
                    this.stateListener = null;
                }
                this.context = null;
                this.adViews.clear();
                if (this.dialogHandler != null) {
                    this.dialogHandler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the package of the first activity that can handle an intent URI. Empty input and
     * URLs starting with "mag_detail" or "http" return null without a lookup, as do URIs that fail
     * to parse or resolve to nothing.
     */
    public String resolvePackageName(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("mag_detail") && !url.startsWith("http")) {
            try {
                Intent it = Intent.parseUri(url, 0);
                List<ResolveInfo> list = this.context.getPackageManager().queryIntentActivities(it, 0);
                if (list == null || list.size() == 0) {
                    return null;
                }
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo info = list.get(i);
                    if (!(info == null || info.activityInfo == null || info.activityInfo.packageName == null)) {
                        return info.activityInfo.packageName;
                    }
                }
                return null;
            } catch (Throwable th) {
                return null;
            }
        }
        return null;
    }

    /**
     * Key shared by AdConfig registration and the request item: md5 "abc" with element
     * "adframe_ad_top" gives "abc_adframe_ad_top".
     */
    public String buildAdKey(AdFrameInfo info) {
        return this.wallpaperMd5 + "_" + info.getElementName();
    }

    /**
     * Stores the close type for the close callback, then queues the zoom-out with the animator's
     * own pivot and frame. It does nothing without an animator and overlay, and ignores the
     * request while an animation is running.
     */
    public void animCloseAdFrameView(String closeType) {
        Logger2.getInstance().debug("SceneView", "animCloseAdFrameView closeType " + closeType);
        this.isClosing = false;
        this.closeType = closeType;
        if (!(this.zoomAnimator == null || this.adFrameView == null)) {
            if (this.zoomAnimator.isRunning()) {
                return;
            }
            // Marking the close as in progress stops onHide from removing the overlay before the
            // queued animation runs.
            this.isClosing = true;
            this.adFrameView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZoomAnimator animator = SceneView.this.zoomAnimator;
                    if (animator != null) {
                        SceneView.this.playAdFrameAnim(false, 1.0f, animator.getPivotX(), SceneView.this.zoomAnimator.getPivotY(), SceneView.this.zoomAnimator.getFrameInfo(), null, null);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Removes and destroys the overlay, hides the frame and loading views of the frame it belonged
     * to, undoes any leftover zoom on the content, releases the animator, restores the bottom bar
     * and tells each paged view the overlay is gone.
     */
    private void hideAdFrameView() {
        Logger2.getInstance().debug("SceneView", "hideAdFrameView");
        this.isClosing = false;
        try {
            if (this.adFrameView != null) {
                removeView(this.adFrameView);
                this.adFrameView.destroy();
                this.adFrameView = null;
            }
            if (this.currentInfo != null) {
                if (this.currentInfo.frameView != null) {
                    this.currentInfo.frameView.setAlpha(0.0f);
                }
                if (this.currentInfo.loadingView != null) {
                    this.currentInfo.loadingView.setAlpha(0.0f);
                    this.currentInfo.loadingView.setVisibility(View.INVISIBLE);
                }
                this.currentInfo = null;
            }
            if (this.contentView != null && this.contentView.getScaleX() != 1.0f) {
                resetWithoutZoomAnimation();
            }
            // The manager is told the frame is hidden only when an animator existed, which pairs
            // this call with the onAdFrameShow made when opening.
            if (this.zoomAnimator != null) {
                releaseZoom();
                this.zoomAnimator = null;
                AdManager.getInstance().onAdFrameHide();
                showBottomBar();
            }
            if (this.frameInfoList != null) {
                for (int i = 0; i < this.frameInfoList.size(); i++) {
                    AdFrameInfo.pauseAdView(this.frameInfoList.get(i));
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Opens the overlay only when the frame's element has a resource path and AdConfig is
     * initialised. The pivot is the centre of frameRect: (100,200,500,400) gives (300,300).
     */
    public void showAdFrameView(AdFrameInfo adFrameInfo, String loadingUrl, String audioUrl) {
        String resPath;
        Logger2.getInstance().debug("SceneView", "showAdFrameView");
        if (adFrameInfo != null) {
            float needScale = 1.0f;
            try {
                if (adFrameInfo.frameElement != null) {
                    resPath = adFrameInfo.frameElement.getResourcePath();
                } else {
                    resPath = null;
                }
            } catch (Throwable th) {
                resPath = null;
            }
            try {
                if (resPath != null && AdConfig.getInstance().isInited()) {
                    try {
                        if (adFrameInfo.frameElement != null) {
                            // The element may ask for a scale other than 1; a failure reading it
                            // falls back to 1.
                            needScale = adFrameInfo.frameElement.getNeedScale();
                        }
                    } catch (Throwable th2) {
                        needScale = 1.0f;
                    }
                    playAdFrameAnim(true, needScale, adFrameInfo.frameRect.left + ((adFrameInfo.frameRect.right - adFrameInfo.frameRect.left) / 2.0f), adFrameInfo.frameRect.top + ((adFrameInfo.frameRect.bottom - adFrameInfo.frameRect.top) / 2.0f), adFrameInfo, loadingUrl, audioUrl);
                }
            } catch (Throwable th3) {
            }
        }
    }

    /**
     * While the overlay is open, showing schedules its close and returns, so none of the resume
     * work below runs. Otherwise it reports "view_resume", and on the transition into showing it
     * reports to the server, requests ads and resumes the engine after delay ms.
     */
    public void onShow(long delay) {
        Logger2.getInstance().debug("SceneView", "onShow mIsOnShow =" + this.onShow);
        if (this.adFrameView != null) {
            this.adFrameView.scheduleClose(0L);
            return;
        }
        this.lastShowTime = System.currentTimeMillis();
        if (!AdConfig.getInstance().isThemeMode()) {
            reportEvent("view_resume");
        }
        if (!this.onShow) {
            this.onShow = true;
            boolean isVisible2 = isLocallyVisible();
            Logger2.getInstance().warn("SceneView", "onShow isVisible =" + isVisible2);
            if (!AdConfig.getInstance().needCheckVisible()) {
                onShowToServer();
            } else if (isVisible2) {
                onShowToServer();
            }
            // When requests are driven by the "requestad" command, showing does not request on its
            // own.
            if (!isRequestByCommand()) {
                handleAdRequest(false);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SceneView.this.sceneEngine != null) {
                        SceneView.this.sceneEngine.engine.resume();
                    }
                }
            }, delay);
            for (View adView : this.adViews.values()) {
                if (adView instanceof BaseAdView) {
                    ((BaseAdView) adView).resumeTracking();
                } else if (adView instanceof LocalTemplateView) {
                    ((LocalTemplateView) adView).resumeAd();
                } else if (adView instanceof AdPagedView) {
                    ((AdPagedView) adView).stopAll();
                }
            }
        }
    }

    /**
     * Gates run in order: theme mode without force, an ad already held without force, AdConfig not
     * initialised (retried every 500 ms, about 21 times), a request within the last 1000 ms, and
     * not attached. Then frames are found or re-registered, filtered by entrance rules and sent as
     * one command "2".
     */
    public void handleAdRequest(final boolean force) {
        Logger2.getInstance().debug("SceneView", "handleAdRequest +" + this);
        if (AdConfig.getInstance().isThemeMode() && !force) {
            Logger2.getInstance().debug("SceneView", "handleAdRequest is theme true,but is not force request,so retuen");
            return;
        }
        if (!force && this.hasAd) {
            Logger2.getInstance().debug("SceneView", "handleAdRequest mHasAd is true");
            AdConfig.getInstance().sendCommand("88", "");
            return;
        }
        if (!AdConfig.getInstance().isInited()) {
            // The counter grows with each retry and the check fails once it passes 20, ending
            // retries after roughly 10.5 seconds.
            if (this.initRetryCount > 20) {
                Logger2.getInstance().debug("SceneView", "CJSPControl not inited and try count> 20");
                return;
            }
            // This drops only an earlier retry, which is posted with this view as its token.
            this.mainHandler.removeCallbacksAndMessages(this);
            this.mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    SceneView.this.initRetryCount++;
                    SceneView.this.handleAdRequest(force);
                }
            }, this, SystemClock.uptimeMillis() + 500L);
            Logger2.getInstance().debug("SceneView", "CJSPControl not inited");
            return;
        }
        long duration = System.currentTimeMillis() - this.lastRequestTime;
        if (duration < 1000L) {
            Logger2.getInstance().warn("SceneView", "space time is too small");
            return;
        }
        Objects.requireNonNull(AdConfig.getInstance());
        if (!this.isAttached) {
            Logger2.getInstance().warn("SceneView", "mIsOnAttatch is false");
            return;
        }
        // The md5 may still be computed on this thread here, because the keys built below need it.
        if (TextUtils.isEmpty(this.wallpaperMd5)) {
            this.wallpaperMd5 = getWallpaperMd5();
        }
        try {
            if (this.context != null) {
                // When frames already exist each only re-registers, which does nothing while it is
                // still registered; the scene is scanned only when the list is null or empty.
                if (this.frameInfoList != null && this.frameInfoList.size() > 0) {
                    for (int i = 0; i < this.frameInfoList.size(); i++) {
                        this.frameInfoList.get(i).registerAdResponse();
                    }
                } else {
                    if (this.frameInfoList == null) {
                        Logger2.getInstance().debug("SceneView", "checkAdFrame,mAdFrameInfoList == null,new ArryLIst");
                        this.frameInfoList = new ArrayList<>();
                    }
                    // Sizes come from ElementView or EngineVideoView, but positions only from
                    // ElementView, so a video element is placed at (0,0).
                    ArrayList<View> list = this.sceneEngine.engine.findViewsByPrefix("adframe_ad_");
                    if (list != null) {
                        for (int i2 = 0; i2 < list.size(); i2++) {
                            View view = list.get(i2);
                            float width;
                            if (view instanceof ElementView) {
                                width = ((ElementView) view).getWidthValue();
                            } else if (view instanceof EngineVideoView) {
                                width = ((EngineVideoView) view).getWidthValue();
                            } else {
                                width = 0.0f;
                            }
                            float height;
                            if (view instanceof ElementView) {
                                height = ((ElementView) view).getHeightValue();
                            } else if (view instanceof EngineVideoView) {
                                height = ((EngineVideoView) view).getHeightValue();
                            } else {
                                height = 0.0f;
                            }
                            float x;
                            if (view instanceof ElementView) {
                                x = ((ElementView) view).getXValue();
                            } else {
                                x = 0.0f;
                            }
                            float y;
                            if (view instanceof ElementView) {
                                y = ((ElementView) view).getYValue();
                            } else {
                                y = 0.0f;
                            }
                            Logger2.getInstance().debug("SceneView", "x =" + x + "y=" + y);
                            // Elements with zero or negative width or height are skipped. The cast
                            // requires a FrameElementView; a failed cast ends the scan through the
                            // outer catch, keeping the frames added so far.
                            if (!(width <= 0.0f) && !(height <= 0.0f)) {
                                this.frameInfoList.add(new AdFrameInfo(this.sceneEngine, (FrameElementView) view, width, height, (int) x, (int) y, this));
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        if (this.frameInfoList == null) {
            Logger2.getInstance().warn("SceneView", "mAdFrameInfoList is null");
            return;
        }
        if (this.frameInfoList.size() <= 0) {
            Logger2.getInstance().warn("SceneView", "mAdFrameInfoList is empty");
            return;
        }
        boolean switchScreen = false;
        // With "switch_type" enabled, the engine variable "switch_screen" gets "1" when the
        // entrance controller allows an ad now and "0" otherwise; local frames check the same flag
        // below.
        if ("true".equals(this.sceneEngine.getConfig("switch_type"))) {
            this.switchMode = true;
            if (EntranceController.getInstance().canShowAd(getCurrTime())) {
                VariableStore screenEvent = this.sceneEngine.engine.variableStore;
                if (screenEvent != null) {
                    screenEvent.setValue("switch_screen", "1");
                }
                switchScreen = true;
            } else {
                VariableStore screenEvent2 = this.sceneEngine.engine.variableStore;
                if (screenEvent2 != null) {
                    screenEvent2.setValue("switch_screen", "0");
                }
                switchScreen = false;
            }
        }
        ArrayList<AdRequestItem> shouldShowAds = new ArrayList<>();
        for (int i3 = 0; i3 < this.frameInfoList.size(); i3++) {
            AdFrameInfo afInfo = this.frameInfoList.get(i3);
            AdRequestItem ad = new AdRequestItem();
            ad.elementName = afInfo.getElementName();
            ad.aspectRatio = afInfo.aspectRatio;
            ad.attachTime = getOnAttachedTime();
            ad.width = afInfo.frameWidth;
            ad.height = afInfo.frameHeight;
            ad.x = afInfo.frameX;
            ad.y = afInfo.frameY;
            ad.resourceName = afInfo.getAdResourceName();
            ad.hasAdUrl = !TextUtils.isEmpty(afInfo.adUrl);
            // Without an element, the check-out time falls back to 4 and the show count below to
            // 1.
            ad.checkOutTime = afInfo.frameElement == null ? 4 : afInfo.frameElement.getCheckOutTime();
            // A local ad needs something to open: first a package that can handle the deep link,
            // then one that can handle the ad URL, else a plain http ad URL. Failing all three
            // reports that no installed app responds and marks the frame non-local.
            if (afInfo.frameElement == null ? false : afInfo.frameElement.isLocalAd()) {
                String afURL = afInfo.adUrl;
                String dpUrl;
                try {
                    if (afInfo.frameElement != null) {
                        dpUrl = afInfo.frameElement.getAdUrlDp();
                    } else {
                        dpUrl = null;
                    }
                } catch (Throwable th) {
                    dpUrl = null;
                }
                boolean canOpen;
                if (!TextUtils.isEmpty(afURL) || !TextUtils.isEmpty(dpUrl)) {
                    String dpPackage = resolvePackageName(dpUrl);
                    if (!TextUtils.isEmpty(dpPackage)) {
                        afInfo.targetPackage = dpPackage;
                        canOpen = true;
                    } else {
                        String afPackage = resolvePackageName(afURL);
                        if (!TextUtils.isEmpty(afPackage)) {
                            afInfo.targetPackage = afPackage;
                            canOpen = true;
                        } else if (TextUtils.isEmpty(afURL) || !afURL.startsWith("http")) {
                            if (TextUtils.isEmpty(dpPackage) && TextUtils.isEmpty(afPackage)) {
                                afInfo.reportAdEvent("magazine_ad_no_display", "localAd", "localAd", "localAd", "no installed app can response the active url", "", -1, -1, -999, -999, -999, -999);
                            }
                            canOpen = false;
                        } else {
                            canOpen = true;
                        }
                    }
                } else {
                    // Neither URL is set, so the frame is reported as not displayed and requested
                    // as a normal ad.
                    afInfo.reportAdEvent("magazine_ad_no_display", "localAd", "localAd", "localAd", "url is null", "", 1, 3, -999, -999, -999, -999);
                    canOpen = false;
                }
                if (canOpen) {
                    ad.localAd = true;
                } else {
                    ad.localAd = false;
                }
            }
            // A local ad always asks for a single ad; other frames use the element's configured
            // count.
            if (ad.localAd) {
                ad.showCount = 1;
            } else {
                ad.showCount = afInfo.frameElement == null ? 1 : afInfo.frameElement.getShowAdCount();
            }
            ad.wallpaperDir = this.wallpaperDir;
            Logger2.getInstance().debug("SceneView", "handle ad request wallpaperId =" + this.wallpaperMd5);
            ad.wallpaperId = this.wallpaperMd5;
            ad.adKey = buildAdKey(afInfo);
            if (ad.localAd) {
                boolean nativePlusShow = EntranceController.getInstance().canShowNativePlus(getCurrTime());
                boolean bigEntranceShow = EntranceController.getInstance().canShowBigEntrance(getCurrTime());
                // A local frame is dropped from the request when neither entrance is allowed now,
                // or when switch mode has just enabled the switch screen.
                if ((!nativePlusShow && !bigEntranceShow) || (this.switchMode && switchScreen)) {
                    continue;
                }
                if (nativePlusShow) {
                    Logger2.getInstance().debug("SceneView", "canShowNativePlusEntrance");
                    ad.nativePlusEntrance = true;
                }
            } else if (!EntranceController.getInstance().canShowAd(getCurrTime())) {
                continue;
            }
            shouldShowAds.add(ad);
        }
        if (shouldShowAds.size() > 0) {
            AdConfig.getInstance().sendCommand("2", buildRequestData(shouldShowAds));
        }
        // Time and switch listener are set even when every frame was filtered out, so the 1000 ms
        // throttle still applies to the next call.
        this.lastRequestTime = System.currentTimeMillis();
        AdConfig.getInstance().addSwitchListener(this.switchListener);
    }

    /**
     * Wraps the items in {"data": "..."} where the value is the JSON array encoded as a string,
     * not a nested array. An empty list gives "{}".
     */
    private String buildRequestData(ArrayList<AdRequestItem> requestDataList) {
        JSONObject object = new JSONObject();
        try {
            if (requestDataList.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < requestDataList.size(); i++) {
                    JSONObject obj = new JSONObject();
                    requestDataList.get(i).writeTo(obj);
                    array.put(obj);
                }
                object.put("data", array.toString());
            }
        } catch (Throwable th) {
        }
        return object.toString();
    }

    /**
     * Showing goes through the main-looper handler. Pending messages are cleared first, so only
     * the latest request is shown and any queued hide is cancelled.
     */
    public void showFakeDialogAsync(String title, String subtitle, int index) {
        if (this.dialogHandler == null) {
            this.dialogHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    int what = message.what;
                    if (what != 0) {
                        if (what == 1) {
                            SceneView.this.hideFakeDialog();
                        }
                    } else {
                        Object obj = message.obj;
                        if (obj != null && obj instanceof DialogArgs) {
                            DialogArgs args = (DialogArgs) obj;
                            SceneView.showFakeDialog(SceneView.this, args.title, args.subtitle, args.index);
                        }
                    }
                }
            };
        }
        this.dialogHandler.removeCallbacksAndMessages(null);
        DialogArgs args = new DialogArgs();
        args.title = title;
        args.subtitle = subtitle;
        args.index = index;
        Message message = Message.obtain(this.dialogHandler, 0, args);
        this.dialogHandler.sendMessage(message);
    }

    /**
     * Builds the bottom text bar on first use, then sets its texts and animates it in on every
     * call. It also records adView as the link target for clicks and for showBottomBar.
     */
    public void showTextLink(String title, String subTitle, String actionTitle, View adView) {
        Objects.requireNonNull(AdConfig.getInstance());
        Objects.requireNonNull(AdConfig.getInstance());
        this.linkView = adView;
        if (this.linkLayout == null) {
            this.linkLayout = new LinearLayout(this.context);
            this.linkLayout.setOrientation(1);
            addView(this.linkLayout, -1, -2);
            LayoutParams params = (LayoutParams) this.linkLayout.getLayoutParams();
            params.leftMargin = CommonUtils.dip2px(this.context, 13.0f);
            params.rightMargin = CommonUtils.dip2px(this.context, 13.0f);
            // Gravity 80 is Gravity.BOTTOM; the bar sits 116 dp above the bottom with 13 dp side
            // margins.
            params.gravity = 80;
            params.bottomMargin = CommonUtils.dip2px(this.context, 116.0f);
            LinearLayout titleLinear = new LinearLayout(this.context);
            titleLinear.setOrientation(0);
            this.linkLayout.addView(titleLinear, -1, -2);
            this.titleView = new TextView(this.context);
            this.titleView.setTextSize(20.0f);
            this.titleView.setTextColor(-1);
            this.titleView.getPaint().setFakeBoldText(true);
            titleLinear.addView(this.titleView);
            FrameLayout actionLinear = new FrameLayout(this.context);
            titleLinear.addView(actionLinear);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) actionLinear.getLayoutParams();
            // Gravity 16 is CENTER_VERTICAL, centring the action badge against the title row.
            params2.gravity = 16;
            params2.leftMargin = CommonUtils.dip2px(this.context, 10.0f);
            this.iconView = new ImageView(this.context);
            Resources resources = this.context.getResources();
            int linkActionBg = R.drawable.link_action_bg;
            // The badge background comes from the packaged drawable; otherwise
            // "link_action_bg.png" is decoded from assets on the work thread and set on the main
            // thread.
            if (resources.getDrawable(linkActionBg) != null) {
                this.iconView.setBackground(this.context.getResources().getDrawable(linkActionBg));
            } else {
                this.workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bitmap = BitmapFactory.decodeStream(SceneView.this.context.getAssets().open("link_action_bg.png"));
                            if (bitmap != null && SceneView.this.mainHandler != null) {
                                SceneView.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SceneView.this.iconView != null && bitmap != null) {
                                            SceneView.this.iconView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        } catch (Throwable th) {
                        }
                    }
                });
            }
            actionLinear.addView(this.iconView);
            this.actionView = new TextView(this.context);
            this.actionView.setTextSize(12.0f);
            this.actionView.setTextColor(-1);
            this.actionView.setGravity(16);
            actionLinear.addView(this.actionView, -2, -1);
            FrameLayout.LayoutParams actionP = (FrameLayout.LayoutParams) this.actionView.getLayoutParams();
            actionP.gravity = 16;
            actionP.leftMargin = CommonUtils.dip2px(this.context, 24.0f);
            this.subtitleView = new TextView(this.context);
            this.subtitleView.setTextSize(18.0f);
            this.subtitleView.setTextColor(-1);
            this.subtitleView.setAlpha(0.86f);
            this.linkLayout.addView(this.subtitleView);
        }
        if (this.linkLayout != null) {
            this.linkLayout.setVisibility(View.VISIBLE);
            // A click makes the linked ad perform its click with source "text_link_click"; links
            // that are not BaseAdView ignore it.
            this.linkLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SceneView.this.linkView != null && (SceneView.this.linkView instanceof BaseAdView)) {
                        ((BaseAdView) SceneView.this.linkView).adSource = "text_link_click";
                        ((BaseAdView) SceneView.this.linkView).performClickAd(false);
                    }
                }
            });
        }
        if (this.titleView != null) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setAlpha(0.0f);
            this.titleView.setText(title);
            this.titleView.animate().alpha(1.0f).setDuration(200).start();
        }
        if (this.subtitleView != null) {
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setAlpha(0.0f);
            this.subtitleView.setMaxLines(2);
            this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            this.subtitleView.setText(subTitle);
            // The subtitle fades to its resting alpha of 0.86 after 150 ms, behind the title's 200
            // ms fade; the badge and action follow after 200 ms.
            this.subtitleView.animate().alpha(0.86f).setDuration(200).setStartDelay(150).start();
        }
        if (this.actionView != null) {
            this.actionView.setVisibility(View.VISIBLE);
            this.actionView.setText(actionTitle);
            this.actionView.setAlpha(0.0f);
            this.actionView.setPivotX(0.0f);
            this.actionView.animate().alpha(1.0f).setDuration(200).setStartDelay(200).start();
            // Scale starts at 0 with the pivot at the left edge and grows by 1, so the action text
            // and icon unroll from left to right.
            this.actionView.setScaleX(0.0f);
            this.actionView.animate().scaleXBy(1.0f).setDuration(200).setStartDelay(200).start();
        }
        if (this.iconView != null) {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setAlpha(0.0f);
            this.iconView.setScaleX(0.0f);
            this.iconView.setPivotX(0.0f);
            this.iconView.animate().alpha(1.0f).setDuration(200).setStartDelay(200).start();
            this.iconView.animate().scaleXBy(1.0f).setDuration(200).setStartDelay(200).start();
        }
    }

    /**
     * Restores the bar hidden by hideBottomBar, but only while a link target is still set.
     */
    public void showBottomBar() {
        Objects.requireNonNull(AdConfig.getInstance());
        if (this.linkView == null) {
            return;
        }
        if (this.linkLayout != null) {
            this.linkLayout.setVisibility(View.VISIBLE);
        }
        if (this.titleView != null) {
            this.titleView.setVisibility(View.VISIBLE);
        }
        if (this.subtitleView != null) {
            this.subtitleView.setVisibility(View.VISIBLE);
        }
        if (this.actionView != null) {
            this.actionView.setVisibility(View.VISIBLE);
        }
        if (this.iconView != null) {
            this.iconView.setVisibility(View.VISIBLE);
        }
    }

    public void setAcActiveAppUrl(String url) {
        this.adActiveAppUrl = url;
    }

    /**
     * Events the scene host delivers to this view: lifecycle changes, gestures and text commands.
     * The constructor's implementation forwards each one to the matching method here.
     */
    public interface SceneCallback {
        void onPrepared();

        void onShown();

        void onHidden();

        void onDestroy();

        void onSceneExit();

        void onFling(MotionEvent e1, MotionEvent e2, float f, float f2);

        void onSwipe();

        void onExtraCommand(String str);

        void onDown(MotionEvent motionEvent);

        void onTouchUp(MotionEvent motionEvent);
    }

    /**
     * Holds the title, subtitle and index passed in message 0 from showFakeDialogAsync to the
     * dialog handler.
     */
    private class DialogArgs {
        String title;
        String subtitle;
        int index;
    }
}
