/*
 * A FrameLayout that renders a locally stored ad template from the scene element's resource
 * folder, hides its close views once loaded, and turns taps into opening a web frame, a detail
 * page or an app intent. The constructor reads manifest.xml, builds the TemplateController, builds
 * the AdData record used by every report, and optionally builds a track helper from the scene's
 * event track path. Show and show-end reports are guarded by the shown and showEnded flags, so
 * each is sent at most once per instance. Attaching or onFrameShown starts the show, and detaching
 * or onFrameHidden ends it. A long press sets handleLong, which together with handleFling makes
 * handleAdClick return early until the next ACTION_DOWN clears both.
 */
package com.gartatra.view.ad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gartatra.view.SceneView;
import com.belnevio.engine.lk_view.FrameElementView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ralneRia.core.AdConfig;
import ralneRia.core.AdTaskHandler;
import ralneRia.data.AdData;
import ralneRia.data.LocalAdData;
import ralneRia.listener.TemplateListener;
import ralneRia.manager.AdManager;
import ralneRia.report.AdReporter;
import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

/**
 * 本地模板广告
 */
public class LocalTemplateView extends FrameLayout {

    /**
     * Created in the constructor and set to null by destroyAd, so pause, resume and attach check
     * for null before using it.
     */
    private ralneRia.template.TemplateController templateEngine;
    private LocalAdData adConfig;
    private SceneView.AdElement adScene;
    private View contentView;
    /**
     * Raw manifest text read in the constructor before buildAdResData copies it; stays null if the
     * read fails.
     */
    private String manifestXml = null;
    /**
     * Set by the long-click listener, cleared on ACTION_DOWN and by the click listener; while
     * true, handleAdClick does nothing.
     */
    private boolean handleLong = false;
    /**
     * One-shot flags that are never reset, so a second show or show-end on the same instance is
     * ignored.
     */
    private boolean shown = false;
    private boolean showEnded = false;
    private ralneRia.track.LocalAdTrackHelper trackHelper;
    /**
     * Set in reportShow and used as the base for the durations computed in reportShowEnd.
     */
    protected long showStartTime;

    /**
     * Built once in the constructor; reportAdEvent rewrites showDuration and sceneShowing on each
     * call.
     */
    protected AdData adResData;

    /**
     * Each step has its own try, so a failed manifest read or template load does not stop later
     * steps. If load throws, no content view is added, but the listeners are still registered.
     */
    public LocalTemplateView(Context context, SceneView.AdElement scene, LocalAdData data) {
        super(context);

        Logger2.getInstance().debug("LocalTemplateView", "LocalTemplateView");

        adScene = scene;
        // Overwrites the scene's icon, fallback URL and title with the fixed "localAd" marker.
        adScene.iconUrl = "localAd";
        adScene.fallbackUrl = "localAd";
        adScene.displayTitle = "localAd";

        adConfig = data;

        try {
            // Plain concatenation, so the resource name must already end with a separator; for
            // example "/x/ad/" gives "/x/ad/manifest.xml".
            String manifestPath = adScene.getAdResourceName() + "manifest.xml";
            manifestXml = ralneRia.util.FileHelper.readFile(new File(manifestPath));
        } catch (Throwable ignored) {
        }

        try {

            String adKey = AdConfig.getInstance().getAdKey();
            templateEngine = new ralneRia.template.TemplateController(context, 1,
                    false, adKey);
            contentView = templateEngine.getEngine().load(adScene.getAdResourceName(), new TemplateListener() {
                @Override
                public void onLoaded() {

                    try {
                        // Runs after the template loads and hides every view tagged "close_", so
                        // the ad shows no close control; lookup failures are ignored.
                        ArrayList<View> views = templateEngine.getEngine().rootView.findViewsByTag("close_");
                        if (views != null && views.size() > 0) {
                            for (View view : views) {
                                view.setVisibility(GONE);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });
            // Reached only if load returned without throwing.
            addView(contentView);
        } catch (Throwable ignored) {
        }

        try {
            adResData = buildAdResData();
            String adEventTrackPath = adScene.getAdEventTrackPath();
            // The helper exists only when a track path is set; every later tracking call checks it
            // for null.
            if (!TextUtils.isEmpty(adEventTrackPath)) {
                trackHelper = new ralneRia.track.LocalAdTrackHelper();
                trackHelper.setSource(adEventTrackPath);
            }
        } catch (Throwable ignored) {
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.getInstance().debug("LocalTemplateView", "onClick");
                // Clears a stale long-press flag so a normal tap is not blocked; handleFling still
                // applies.
                handleLong = false;
                handleAdClick();
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Logger2.getInstance().debug("LocalTemplateView", "onLongClick");
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same gesture.
                handleLong = true;

                ralneRia.manager.AdManager.getInstance().handleLongClick(adScene.parentScene);
                return true;
            }
        });

        // The gesture detector field is declared further down; both helpers receive this view.
        setOnTouchListener(new AdTouchListener(this));
        gestureDetector = new GestureDetector(getContext(), new AdGestureListener(this));
    }

    /**
     * Always returns a non-null record. If adConfig or adScene is null it returns defaults, and on
     * an exception it returns whatever was filled in before the failure.
     */
    private AdData buildAdResData() {
        AdData adResData = new AdData();
        try {
            if (adConfig == null || adScene == null) return adResData;

            // 初始化基本信息
            adResData.type = 0;
            adResData.appId = adConfig.appId;
            adResData.slotId = adConfig.slotId;
            adResData.sourceId = adConfig.sourceId;
            adResData.manifestPath = adScene.getAdResourceName() + "manifest.xml";
            adResData.isFullScreen = false;
            adResData.isPreloaded = false;
            adResData.isCached = false;
            adResData.clickTime = 0;
            // Baseline for showDuration in reportAdEvent, so durations count from construction
            // rather than from the first show.
            adResData.startTime = System.currentTimeMillis();
            adResData.lastShowTime = 0;
            adResData.isEnded = false;

            adResData.xOffset = -1;
            adResData.yOffset = -1;
            adResData.touchX = -1;
            adResData.touchY = -1;
            adResData.isLocal = false;
            adResData.retryCount = 0;
            adResData.errorMsg = null;
            adResData.isDirectAd = false;
            adResData.isTracked = false;

            // Depends on the constructor having read manifestXml before this call.
            adResData.manifestXml = manifestXml;
            adResData.adModule = "localAd";
            adResData.adSlotName = "localAd";
            adResData.adTypeName = "localAd";
            adResData.manifestFile = adScene.getAdResourceName() + "manifest.xml";
            adResData.posX = -1;
            adResData.posY = -1;
            adResData.scaleX = 1;
            adResData.scaleY = 1;
            adResData.ratio = 1;
            adResData.templateType = 1;
            adResData.priority = 3;
        } catch (Throwable e) {
            Logger2.getInstance().error("LocalTemplateView", TextBuilder.start("generateLocalAdResData,e = ").append(e.getMessage()).toString());
        }

        return adResData;
    }

    /**
     * Dispatches on prefix: "http" opens a frame view, "mag_detail:" starts the detail activity,
     * and anything else is parsed as an intent URI.
     */
    private void handleAdUrl(String adUrl) {
        // Also matches "https". Nothing is opened or reported while the parent scene is animating.
        if (adUrl.startsWith("http")) {//打开指定网页

            if (!adScene.parentScene.isAnimating()) {
                adScene.parentScene.showAdFrameView(adScene, adUrl, null);
            }
        } else if (adUrl.startsWith("mag_detail:")) {
                Context context = getContext();
                String magUrl = "";
                try {
                    // The link comes from adScene.adUrl with the prefix removed; for example
                    // "mag_detail:abc" gives "abc".
                    magUrl = adScene.adUrl.substring("mag_detail:".length());
                    Intent intent = new Intent("com.amigo.navi.keyguard.detail.DetailPage");
                    intent.putExtra("detail_link", magUrl);
                    intent.putExtra("load_link", magUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // Success is reported after the activity starts; the catch reports failure
                    // with whatever magUrl was obtained, which is empty if substring threw.
                    AdReporter.reportClick(context, true, true, context.getPackageName(), magUrl,
                            "localAd", false, "localAd", "localAd",
                            adScene.parentScene.wallpaperMd5, adScene.getElementName(), 0, 0);
                } catch (Throwable e) {
                    AdReporter.reportClick(context, true, false, context.getPackageName(), magUrl,
                            "localAd", false, "localAd", "localAd",
                            adScene.parentScene.wallpaperMd5, adScene.getElementName(), 0, 0);
                }
        } else {//点击打开app or deeplink
                // While the parent scene animates, the whole branch is skipped, including the
                // click report.
                if (!adScene.parentScene.isAnimating()) {
                    Context context1 = getContext();
                    String adPkg = adScene.targetPackage;
                    String adType = "localAd";
                    int isShow = AdReporter.isAdShow;

                    // True if any of up to 100 running tasks has a base activity in the target
                    // package; a null adPkg or any failure leaves it false.
                    boolean isAlive = false;
                    try {
                        ActivityManager am = (ActivityManager) context1.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
                        if (list.size() > 0) {
                            for (ActivityManager.RunningTaskInfo info : list) {
                                String recPkg = info.baseActivity.getPackageName();
                                if (recPkg.equals(adPkg)) {
                                    isAlive = true;
                                    break;
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }

                    try {
                        // A malformed URI throws here and ends in the failure report below.
                        Intent intent = Intent.parseUri(adUrl, 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Rejects the intent unless every resolved activity is exported; the throw
                        // routes to the failure report.
                        if (!resolvesToExportedActivities(intent)) {
                            throw new IllegalStateException("no exported activity for intent");
                        }
                        // In lock-screen mode a missing task handler throws and is reported as a
                        // failed click; otherwise the intent goes through the scene host.
                        if (AdConfig.getInstance().isLockScreen()) {
                            AdTaskHandler handler = AdManager.getInstance().getTaskHandler();
                            Objects.requireNonNull(handler);
                        } else {
                            adScene.parentScene.sceneHost.launch(intent);
                        }

                        // Reported as success only after the launch step completes without
                        // throwing.
                        AdReporter.reportClick(context1, isAlive, true, adPkg, adUrl,
                                adType, false, "localAd", adType,
                                adScene.parentScene.wallpaperMd5, adScene.getElementName(), 0, 0);
                        AdManager.getInstance().recordAction("open app", adPkg, "action from image ad in lockScreen");
                    } catch (Throwable e) {
                        AdReporter.reportClick(context1, isAlive, false, adPkg, adUrl,
                                adType, false, "localAd", adType,
                                adScene.parentScene.wallpaperMd5, adScene.getElementName(), 0, 0);
                    }

                }
        }
    }

    /**
     * Returns true only if there is at least one match and every match is non-null and exported;
     * one unexported match rejects the intent.
     */
    private boolean resolvesToExportedActivities(Intent intent) {
        List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty()) {
            return false;
        }
        for (ResolveInfo info : infos) {
            if (info == null || info.activityInfo == null || !info.activityInfo.exported) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looser than resolvesToExportedActivities: any match with a package name is enough, and
     * exported is not checked. Empty, "mag_detail" and "http" URLs return false, so handleAdClick
     * falls back to adScene.adUrl for them.
     */
    public boolean isDeepLinkValid(String adUrl) {
        if (TextUtils.isEmpty(adUrl) || adUrl.startsWith("mag_detail")
                || adUrl.startsWith("http")) return false;
        try {
            // 解析url获取Intent
            Intent intent = Intent.parseUri(adUrl, 0);
            // 获取Android系统内已安装app的信息
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            if (infos == null || infos.size() == 0) {
                return false;
            }
            // 存在能处理该intent的应用即有效
            for (int i = 0; i < infos.size(); ++i) {
                ResolveInfo info = infos.get(i);
                if (info == null || info.activityInfo == null || info.activityInfo.packageName == null) {
                    continue;
                }
                return true;
            }
        } catch (Throwable ignored) {
            Logger2.getInstance().debug("LocalTemplateView", TextBuilder.start("checkDpUrlValid, e = ").append(ignored.getMessage()).toString());
        }
        return false;
    }


    /**
     * 消失后调用
     */
    public void onFrameHidden() {
        // Delegates to reportShowEnd, whose flags drop a repeat after detach has already ended the
        // show.
        Logger2.getInstance().debug("LocalTemplateView", "frameHided");
        reportShowEnd();
    }

    /**
     * 出现后调用
     */
    public void onFrameShown() {
        // Delegates to reportShow, so a show already sent on attach is not sent again.
        Logger2.getInstance().debug("LocalTemplateView", "frameShowed");
        reportShow();
    }

    /**
     * Returns early after a long press or fling, or when the frame element says it is not
     * clickable.
     */
    public void handleAdClick() {
        try {
            Logger2.getInstance().debug("LocalTemplateView", "mHandleLong =" + handleLong + "mHandleFling =" + handleFling);
            if (handleLong || handleFling)
                return;
            if (adScene.frameElement != null && !adScene.frameElement.isClickable())
                return;

            String adUrlDp;
            try {
                FrameElementView frameElement = adScene.frameElement;
                if (frameElement != null) {
                    adUrlDp = frameElement.getAdUrlDp();
                } else {
                    adUrlDp = null;
                }
            } catch (Throwable ignored) {
                adUrlDp = null;
            }
            String adUrl = adScene.adUrl;
            if (TextUtils.isEmpty(adUrlDp) || !isDeepLinkValid(adUrlDp)) adUrlDp = adUrl;
            if (!TextUtils.isEmpty(adUrlDp)) {
                handleAdUrl(adUrlDp);
            } else {
                // With no usable URL, the stat "4" is sent with the config's string form, and the
                // click event below is still reported.
                AdConfig.getInstance().sendStat("4", adConfig.toString());
            }

            // Sent whether or not opening the URL succeeded, because handleAdUrl catches its own
            // launch failures.
            reportAdEvent("magazine_ad_click", "");

            if (trackHelper != null) {
                Logger2.getInstance().debug("LocalAdTrackHelper", "trackClick");
                trackHelper.track(2);
            }
        } catch (Throwable e) {
            Logger2.getInstance().debug("LocalTemplateView",
                    TextBuilder.start("handleAdInResourceClicked, e = ").append(e.getMessage()).toString());
        }
    }

    /**
     * Nulling templateEngine turns later pause, resume and attach engine calls into no-ops. The
     * scene is also removed from its frame.
     */
    public void destroyAd() {
        try {
            Logger2.getInstance().debug("LocalTemplateView", "onDestroy");
            if (templateEngine != null) {
                templateEngine.destroy();
                templateEngine = null;
            }
            if (adScene != null) {
                adScene.removeFromFrame();
            }
            if (trackHelper != null) trackHelper.release();
        } catch (Throwable ignored) {
        }
    }

    public void pauseAd() {
        if (templateEngine != null) {
            templateEngine.pause();
        }
    }

    public void resumeAd() {
        if (templateEngine != null) {
            templateEngine.resume();
        }
    }


    /**
     * showPeriod is measured from the parent scene's attach time, and showDuration from
     * adResData.startTime. For example, built at 1000, attached at 3000 and reported at 5000 gives
     * showPeriod 2000 and showDuration 4000. Nothing is sent without a parent scene, and errors
     * are swallowed.
     */
    public void reportAdEvent(String eventType, String extra) {
        try {
            if (adResData == null || adScene == null || adScene.parentScene == null)
                return;
            long curTime = System.currentTimeMillis();
            long showPeriod = curTime - adScene.parentScene.getOnAttachedTime();
            adResData.showDuration = curTime - adResData.startTime;
            adResData.sceneShowing = adScene.parentScene.isShowing();

            AdReporter.reportShowEvent(getContext(), eventType, adResData.adSlotName, adResData.adTypeName,
                    adResData.adModule, adScene.parentScene.getMd5(), adScene.getElementName(), extra, curTime,
                    showPeriod, adResData.posX, adResData.posY, adResData.scaleX, adResData.scaleY, adResData.manifestXml,
                    adResData.templateType, adResData.priority, adResData.ratio, false, adResData.isFullScreen,
                    adResData.isPreloaded, adResData.isCached, getWidth(), getHeight(), adScene.parentScene.getWidth(),
                    adScene.parentScene.getHeight(), getWidth(), getHeight(), adResData.clickTime, adResData.showDuration,
                    adResData);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Logger2.getInstance().debug("LocalTemplateView", "onAttachedToWindow");
        long curTime = System.currentTimeMillis();

        // Resumes the engine when the view is re-attached after a detach, as long as destroyAd has
        // not run.
        if (templateEngine != null) {
            templateEngine.resume();
        }

        // The show is reported here only when the frame element exists and is track-ready;
        // otherwise it waits for onFrameShown.
        boolean trackEnable = adScene.frameElement != null ? adScene.frameElement.isTrackReady() : false;
        if (trackEnable) {
            reportShow();
        } else {
            Logger2.getInstance().debug("LocalTemplateView", "don't track Ad show");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Logger2.getInstance().debug("LocalTemplateView", "onDetachedFromWindow");
        try {
            // Show-end runs before a possible destroy, while adResData and the track helper are
            // still usable.
            reportShowEnd();
        } catch (Throwable ignored) {
        }

        // Unless keep-alive is on, detaching destroys the engine, so a later re-attach shows no
        // template updates.
        if (!AdConfig.getInstance().isKeepAlive()) {
            destroyAd();
        }
    }

    /**
     * Built in the constructor; handleFling is read by handleAdClick and cleared on each
     * ACTION_DOWN.
     */
    GestureDetector gestureDetector;
    boolean handleFling = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;

        try {
            int action = event.getAction();
            switch (action) {
                // Each new gesture clears both flags, so an earlier long press or fling cannot
                // block the next tap.
                case MotionEvent.ACTION_DOWN:
                    handleFling = false;
                    handleLong = false;
                    event.getX();
                    event.getY();
                    System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    event.getX();
                    event.getY();
                    System.currentTimeMillis();
                    break;
            }
        } catch (Throwable t) {
        }

        if (!flag) {
            // flag is always false at this point, so default handling always runs; that is what
            // dispatches the click and long-click listeners.
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    /**
     * Sends only after a show and only once. Both durations use separate clock reads from
     * showStartTime; for example, shown at 10000 and ended at 13500 gives about 3500 each.
     */
    protected void reportShowEnd() {
        if (shown && !showEnded) {
            showEnded = true;

            try {
                Logger2.getInstance().debug("LocalTemplateView", "showEnd");
                if (adResData != null) {
                    adResData.showEndElapsed = System.currentTimeMillis() - showStartTime;
                    adResData.totalShowTime = System.currentTimeMillis() - showStartTime;
                    adResData.showEndFlag = 1;
                    reportAdEvent("magazine_ad_show_end", "");
                }
                if (trackHelper != null) {
                    Logger2.getInstance().debug("LocalAdTrackHelper", "trackShowEnd");
                    trackHelper.track(3);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * shown is set before reporting, so a failed report is not retried.
     */
    protected void reportShow() {
        if (shown) return;

        showStartTime = System.currentTimeMillis();
        shown = true;

        try {
            Logger2.getInstance().debug("LocalTemplateView", "loadShow");
            reportAdEvent("magazine_ad_show", "");
            if (trackHelper != null) {
                Logger2.getInstance().debug("LocalAdTrackHelper", "trackShow");
                // The value 1 goes with the "trackShow" log; clicks use 2 and show-end uses 3.
                trackHelper.track(1);
            }
        } catch (Throwable e) {
        }
    }

}
