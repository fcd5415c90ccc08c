/*
 * Builds a horizontally paged ad carousel: each addAd call creates one ad view from the element
 * kind and its data, appends it to a shared page list, hands the whole list to the pager and
 * restarts a main-thread timer that advances one page every three seconds and wraps around. The
 * frame info saved by addAd is later used by updateCount, the timer and destroy, so addAd must run
 * before them. The other methods forward lifecycle calls to every page, and destroy tears the
 * pages and timer down once.
 */
package com.gartatra.view.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.gartatra.view.SceneView;

import java.util.ArrayList;

import ralneRia.adcore.AdPage;
import ralneRia.addata.AdData;
import ralneRia.compat.Logger2;

public class AdPagedView extends PagedViewEx {
    /**
     * Page list shared by addAd, the timer, startAutoScroll, resetToInitialPage and the lifecycle
     * loops; its size bounds the auto-scroll index.
     */
    private ArrayList<AdPage> pages2 = new ArrayList<>();
    private boolean destroyed = false;
    int initialPage = 0;
    /**
     * Set by addAd, not by the constructor, so it stays null until the first ad is added.
     */
    private SceneView.AdFrameInfo sceneView;

    public AdPagedView(SceneView.AdFrameInfo sceneView)  {
        super(sceneView.parentScene.getContext());
        // Spacing is one pixel per 360 pixels of screen width, rounded: a 1080-pixel-wide screen
        // gives 3.0 + 0.5, truncated to 3.
        setPageSpacing((int) (getResources().getDisplayMetrics().widthPixels / 360f + 0.5f));
        if (sceneView.frameElement.getShowAdCount() > 1) {
            setLoopScroll(true);
        } else {
            setLoopScroll(false);
        }
    }

    @Override
    protected void checkStartDrag(MotionEvent ev) {
        super.checkStartDrag(ev);
        // With a single page the method returns here and makes no further drag check.
        if (getPageCount() == 1) {
            return;
        } else {
            super.checkStartDrag(ev);
        }
    }

    /**
     * Element 1 makes a playable or template view, 2 a plain ad view and 3 a video view. Any other
     * value creates no view and adds no page.
     */
    public void addAd(int element, final SceneView.AdFrameInfo frameEngine2, AdData adFrameElementData) {
        this.sceneView = frameEngine2;
        BaseAdView adView = null;
        if (element == 1) {
            if (adFrameElementData.playable) {
                adView = new CPlayAdView(frameEngine2, adFrameElementData);
            } else {
                adView = new AdTemplateView(frameEngine2, adFrameElementData);
            }
        } else if (element == 2) {
            adView = new AdView(frameEngine2, adFrameElementData);
        } else if (element == 3) {
            adView = new VideoAdView(frameEngine2, adFrameElementData);
        }
        if (adView == null) {
            return;
        }
        pages2.add(adView);

        // Reaching this line means adView is not null, so preLoaded just copies the page's
        // preloaded flag.
        boolean preLoaded = adView != null ? adView.adData.preloaded : false;
        boolean showTextLink = false;
        try {
            showTextLink = adFrameElementData.textLinkMode == 1;
        } catch (Throwable e) {
        }
        if (showTextLink) {
            String titleText = adFrameElementData.title;
            // Titles over 11 characters keep their first 11 plus an ellipsis, so a 15-character
            // title becomes 14 characters.
            if (titleText != null && titleText.length() > 11) {
                titleText = titleText.substring(0, 11) + "...";
            }
            String descText = adFrameElementData.description;
            if (descText != null && descText.length() > 18) {
                descText = descText.substring(0, 18) + "...";
            }
            String clickText = adFrameElementData.buttonText;
            // An empty or null button text falls back to a default label, with a separate label
            // for playable ads.
            if (TextUtils.isEmpty(clickText)) {
                if (adFrameElementData.playable) {
                    clickText = "点击试玩";
                } else {
                    clickText = "立即查看";
                }
            }
            frameEngine2.parentScene.showTextLink(titleText, descText, clickText, adView);
        } else {
            frameEngine2.parentScene.hideBottomBar(true);
        }
        // The index is the position the view was just appended at, normally the last slot of
        // pages2.
        adView.setPageListener(new AdClickListener() {

        }, pages2.indexOf(adView));
        adView.setOnCloseListener(new OnCloseListener() {
        });
        Logger2.getInstance().debug("AdPagedView", "addPages() mPages size: " + pages2.size());
        // The full list is handed over again on every add, and the timer is restarted so only one
        // pending tick exists.
        setPages(pages2);
        startAutoScroll();
    }

    public void updateCount() {
        int count = 0;
        try {
            try {
                count = (int) sceneView.frameEngine.bizData.getAdShowCount();
            } catch (Throwable e) {
            }
            // If reading the stored count fails, count stays 0 and is written back as 1.
            count++;
        } catch (Exception e) {
            return;
        }
        try {
            // The store takes the count as a decimal string, for example "4".
            String countText = "" + count;
            sceneView.frameEngine.bizData.setAdShowCount(countText);
        } catch (Throwable e2) {
        }
    }

    public void pauseAll() {
        if (pages2 == null) {
            return;
        }
        try {
            // The first page that throws ends the loop silently, so pages after it get no call.
            for (int i = 0; i < pages2.size(); i++) {
                AdPage pageView = pages2.get(i);
                pageView.onAdShown();
            }
        } catch (Throwable e) {
        }

    }

    public interface AdClickListener {

    }

    public interface OnCloseListener {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Centring the pivot makes scale or rotation applied to this view act about its middle.
        setPivotX(getMeasuredWidth() / 2);
        setPivotY(getMeasuredHeight() / 2);
    }

    public void destroy() {
        Logger2.getInstance().debug("AdPagedView", "onDestroy");
        try {
            // The flag makes repeated destroy calls do nothing after the first.
            if (destroyed) {
                return;
            }
            destroyed = true;
            if (pages2 != null && pages2.size() > 0) {
                for (int i = 0; i < pages2.size(); i++) {
                    AdPage pageView = pages2.get(i);
                    pageView.onDestroy();
                }
            }
            loopHandler.removeCallbacksAndMessages(null);
            // Once nulled, later calls that touch loopHandler throw inside their own catch blocks,
            // so auto-scroll cannot restart after destroy.
            loopHandler = null;
            sceneView.removeFromFrame();
        } catch (Throwable e) {
        }
    }

    public void resumeAll() {
        try {
            for (int i = 0; i < pages2.size(); i++) {
                AdPage pageView = pages2.get(i);
                pageView.onAdHidden();
            }
        } catch (Throwable e) {
        }

    }

    public void stopAll() {
        try {
            for (int i = 0; i < pages2.size(); i++) {
                AdPage pageView = pages2.get(i);
                pageView.onAdShow();
            }
        } catch (Throwable e) {
        }

    }

    /**
     * 轮播
     */
    private Handler loopHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Advances one page and wraps to the first page at the end: with 3 pages the
                    // order is 0, 1, 2, 0.
                    currentPage = ++currentPage;
                    if (currentPage >= pages2.size()) {
                        currentPage = 0;
                    }
                    Logger2.getInstance().debug("AdPagedView", "mCurrentItem:" + currentPage);
                    scrollToPage(currentPage, sceneView.frameWidth, 550);
                    // Each tick schedules the next, so scrolling continues until message 0 is
                    // removed.
                    sendEmptyMessageDelayed(0, 3 * 1000);
                    break;
                }
            }
        }
    };

    public void startAutoScroll() {
        try {
            // A single page never starts the timer; removing any pending tick first keeps repeated
            // calls from stacking ticks.
            if (pages2.size() > 1) {
                loopHandler.removeMessages(0);
                loopHandler.sendEmptyMessageDelayed(0, 3 * 1000);
            }
        } catch (Throwable e) {
        }
    }

    public void resetToInitialPage() {
        try {
            if (pages2.size() > 1) {
                // Out-of-range values of initialPage leave the current page and timer unchanged.
                if (initialPage >= 0 && initialPage < pages2.size()) {
                    // 重置到指定的初始页面
                    setCurrentPage(initialPage);
                    currentPage = initialPage;
                    // Pending ticks are dropped, so auto-scroll stays stopped until
                    // startAutoScroll is called again.
                    loopHandler.removeMessages(0);
                }
            }
        } catch (Throwable e) {

        }
    }

}
