/*
 * Hosts a lock-screen game panel above a container supplied by the callback and coordinates
 * sliding between the two. A main-looper handler runs three steps: message 0 adds a full-size
 * GameFrameLayout and is posted from the constructor; message 1 shows a floating enter button in
 * the container once this layout has a height; message 2 asks the frame to show the current game.
 * Game data arrives as JSON or from a local fallback chosen on a background thread and is kept in
 * currentGameInfo. Entering, exiting and unlocking move the container and the frame in opposite
 * vertical directions and report to the callback.
 */
package com.zalvabex.impl;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.gartatra.forgame.LockGameEnterButton;
import com.zalvabex.view.GameFrameLayout;
import com.belnevio.common.LocalPlayFileInfo;
import com.belnevio.lk_common.DeviceUtils;

import org.json.JSONObject;

import ralneRia.callback.LockScreenCallback;
import ralneRia.lockgame.AdConfig;
import ralneRia.lockgame.GameInfo;
import ralneRia.compat.Logger2;
import ralneRia.util.DisplayUtils;
import ralneRia.util.TaskExecutor;
import ralneRia.util.ToastHelper;

public class RootLayout extends FrameLayout {

    /**
     * Supplies the container and receives enter, exit and resume notifications.
     */
    private LockScreenCallback gameCallback;
    private Context context;
    /**
     * Set by enterGameView and cleared on exit, unlock and reset; while true, onLockScreenShow
     * does not post the enter button.
     */
    private boolean gameEntered;
    /**
     * Set only by animateGameIn; onGameLoadFailed acts only while it is false.
     */
    private boolean alreadyEnterGameView;
    /**
     * Millisecond timestamp of the last enter, where 0 means nothing is pending; onScreenHidden
     * turns it into a play duration and resets it.
     */
    private long lastEnterTime = 0;
    /**
     * Runs each step on the main thread whatever thread the caller uses; an exception in any step
     * is printed and dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    addGameFrameLayout(RootLayout.this);
                }
                if (msg.what == 1) {
                    int height = getMeasuredHeight();
                    // A height of 0 means this layout has not been measured yet, so the same
                    // GameInfo is reposted every 10 ms until it has been, with no retry limit.
                    if (height == 0) {
                        sendMessageDelayed(Message.obtain(this, 1, msg.obj), 10);
                    } else {
                        showEnterButton(RootLayout.this, (GameInfo) msg.obj);
                    }
                }
                if (msg.what == 2) {
                    showGameView(RootLayout.this, (GameInfo) msg.obj);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passed to doDestroy on unlock; when it is null, startAfterUnlock runs first; it is cleared
     * after every unlock.
     */
    private Bundle unlockBundle;

    /**
     * Taken from the callback in the constructor; it holds the enter button and is pushed down
     * while the game is shown.
     */
    ViewGroup container;

    LockGameEnterButton enterButton;

    GameFrameLayout gameFrameLayout;

    GameInfo currentGameInfo;

    public boolean screenShown;
    /**
     * Public flag; when it is true, the next onLockScreenShow calls resumeFromPending, which
     * clears it.
     */
    public boolean pendingExit;

    public RootLayout(Context context, LockScreenCallback gameCallback) {
        super(context);
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int useSmartBar = DeviceUtils.smartBar;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        try {
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
        } catch (Exception e) {
            // ignored
        }
        this.gameCallback = gameCallback;
        container = gameCallback.getContainer();
        // gameFrameLayout stays null until this message is handled on the main looper.
        handler.sendEmptyMessage(0);
    }

    /**
     * The frame fills this layout; when context is null nothing is added and gameFrameLayout stays
     * null.
     */
    static void addGameFrameLayout(RootLayout rootLayout) throws Throwable {
        if (rootLayout.context != null) {
            rootLayout.gameFrameLayout = new GameFrameLayout(rootLayout.context, rootLayout);
            rootLayout.addView(rootLayout.gameFrameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Over 600 ms the container slides down by the frame's height while the frame slides to 0, so
     * the panel pushes the lock-screen content off screen.
     */
    public void animateGameIn() throws Throwable {
        alreadyEnterGameView = true;
        int viewGroupTranslation = gameFrameLayout.getHeight();
        container.animate().translationY(viewGroupTranslation).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(600).withEndAction(new Runnable() {
            @Override
            public void run() {
                try {
                    container.clearAnimation();
                } catch (Throwable e) {
                }
            }
        }).start();
        gameFrameLayout.releaseMenuController();
        gameFrameLayout.animate().translationY(0).setDuration(600).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                try {
                    gameFrameLayout.clearAnimation();
                } catch (Throwable e) {
                }
            }
        }).start();
    }

    /**
     * Reverses the enter animation over 500 ms, with the frame moving up by its own height;
     * destruction waits for the frame animation to end, but onScreenHidden runs at once.
     */
    public void exitGameView(final boolean releaseGame) throws Throwable {
        Logger2.getInstance().debug("GameFrameLayout", "exitGameView");
        AdConfig.getInstance().reportEvent("59", "");
        gameEntered = false;
        alreadyEnterGameView = false;
        container.animate().translationY(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                try {
                    container.clearAnimation();
                } catch (Throwable e) {
                }
            }
        }).start();
        gameFrameLayout.animate().translationY(-gameFrameLayout.getHeight()).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                try {
                    gameFrameLayout.clearAnimation();
                    if (releaseGame) {
                        try {
                            gameFrameLayout.doDestroy(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }).start();
        onScreenHidden();
    }

    /**
     * In the system UI process the exit callback fires only when DeviceUtils reports the app on
     * top and the lock screen showing; in any other process it fires whenever a callback exists.
     */
    private void onScreenHidden() throws Throwable {
        if (this.gameCallback != null) {
            if (context.getPackageName().equals("com.android.systemui")) {
                boolean appOnTheTop = DeviceUtils.isAppOnTop(context);
                if (appOnTheTop && DeviceUtils.isLockScreenShowing(context)) {
                    this.gameCallback.onExitGame();
                }
            } else {
                this.gameCallback.onExitGame();
            }
        }

        if (lastEnterTime > 0) {
            if (currentGameInfo != null) {
                System.currentTimeMillis();
            }
        }
        if (enterButton != null) {
            enterButton.setVisibility(View.VISIBLE);
        }
        // Entering at 10000 ms and hiding at 25000 ms passes 15000 to the button; lastEnterTime is
        // reset to 0, so a second call reports nothing.
        if (lastEnterTime > 0 && enterButton != null) {
            long duration = System.currentTimeMillis() - lastEnterTime;
            lastEnterTime = 0;
            enterButton.onGameExited(duration);
        }
    }

    /**
     * The button is created once, as a 50 dp square, and is added only when a container exists;
     * later calls just rebind it. The frame is loaded with the same game and parked above the view
     * by its own height.
     */
    static void showEnterButton(RootLayout rootLayout, GameInfo gameInfo) throws Throwable {
        Logger2.getInstance().debug("GameFrameLayout", "showEnterGameFloatButton");
        if (rootLayout.enterButton == null) {
            rootLayout.enterButton = new LockGameEnterButton(rootLayout.getContext(), new LockGameEnterButton.EnterButtonClickCallback() {
                @Override
                public void OnEnterButtonClicked() {
                    rootLayout.enterGameView();
                }

            });
            if(rootLayout.container!=null){
				int size = (int) DisplayUtils.dpToPx(rootLayout.getContext(), 50);
				rootLayout.container.addView(rootLayout.enterButton, size, size);
			}
        }
        rootLayout.enterButton.setVisibility(View.VISIBLE);
        rootLayout.enterButton.bindGameInfo(gameInfo);
        rootLayout.gameFrameLayout.updateGame(gameInfo);
        rootLayout.gameFrameLayout.setTranslationY(-rootLayout.gameFrameLayout.getHeight());
    }

    /**
     * A repeat of the current game only re-enters; otherwise notifyAdReady replaces
     * currentGameInfo first, which also covers data that fails to parse.
     */
    public void onGameDataReceived(String data) {
        try {
            GameInfo gameInfo = parseGameInfo(data);
            if (currentGameInfo != null && gameInfo != null && gameInfo.equals(currentGameInfo)) {
                enterGameView();
            } else {
                notifyAdReady(data);
                enterGameView();
            }
        } catch (Throwable e) {

        }
    }

    final void enterGameView() {
        try {
            Logger2.getInstance().debug("GameFrameLayout", "enterGameView");
            gameEntered = true;
            lastEnterTime = System.currentTimeMillis();
            if(this.gameCallback!=null){
            	this.gameCallback.onEnterGame();
			}
            if (handler != null) {
                // Dropping any queued show request makes repeated calls before the handler runs
                // collapse into one showGameView with the game current at call time.
                handler.removeMessages(2);
                Message message = Message.obtain();
                message.what = 2;
                message.obj = currentGameInfo;
                handler.sendMessage(message);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * If the frame reports no successful load yet, both views move down by the progress bar's
     * height over 200 ms, leaving only that strip of the frame visible: a 12 px bar and a 1000 px
     * frame put the frame at -988 and the container at 12.
     */
    static void showGameView(RootLayout rootLayout, GameInfo gameInfo) throws Throwable {
        Logger2.getInstance().debug("GameFrameLayout", "showGameView");
        rootLayout.gameFrameLayout.showGame(gameInfo);
        if (!rootLayout.gameFrameLayout.isLoadedSuccessfully()) {
            int height = rootLayout.gameFrameLayout.getProgressBarHeight();
            rootLayout.container.animate().translationY(height).setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.container.clearAnimation();
                        }
                    }).start();
            rootLayout.gameFrameLayout.animate().translationY(height - rootLayout.gameFrameLayout.getHeight()).setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.gameFrameLayout.clearAnimation();
                        }
                    }).start();
        }
    }

    /**
     * The enter button is posted only with float support, a known game and no game entered;
     * removeMessages drops earlier show requests, including delayed retries.
     */
    public void onLockScreenShow() throws Throwable {
        Logger2.getInstance().debug("GameFrameLayout", "lockScreenOnShow mCurrentGameInfo =" + currentGameInfo);
        if(AdConfig.getInstance().isSupportFloat()){
			//如果用户没有进入锁屏游戏页面
			if (currentGameInfo != null && !gameEntered) {
				Message message = Message.obtain();
				message.what = 1;
				message.obj = currentGameInfo;
				handler.removeMessages(1);
				handler.sendMessage(message);
			}
		}
        screenShown = true;
        if(pendingExit){
            resumeFromPending();
        }
    }

    public void onLockScreenUnlock() throws Throwable {
        Logger2.getInstance().debug("GameFrameLayout", "lockScreenOnUnlock");
        gameEntered = false;
        if (enterButton != null) {
            enterButton.onUnlock();
        }
        ToastHelper.dismiss();
        // Starts the exit animation and schedules destruction, but the lines below hide and
        // destroy the frame and reset the container at once without waiting for it.
        exitGameView(true);
        if (gameFrameLayout != null) {
            if (unlockBundle == null) {
                gameFrameLayout.startAfterUnlock();
            }
            gameFrameLayout.setTranslationY(-gameFrameLayout.getHeight());
            gameFrameLayout.doDestroy(unlockBundle);
        }
        if (container != null) {
            container.setTranslationY(0);
        }
        unlockBundle = null;
        AdConfig.getInstance().reportEvent("56", "");
    }

    public void setUnlockBundle(Bundle unlockBundle) {
        this.unlockBundle = unlockBundle;
    }

    public boolean getAlreadyEnterGameView() throws Throwable {
        return alreadyEnterGameView;
    }

    public boolean isGameEntered() {
        return gameEntered;
    }

    /**
     * optString yields empty strings for missing keys; the result is null only when the JSON fails
     * to parse or construction throws.
     */
    private GameInfo parseGameInfo(String adInfo) {
        GameInfo iLockGameInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(adInfo);
            String filmUrl = jsonObject.optString("id");
            String iconUrl = jsonObject.optString("imagePath");
            String gameUrl = jsonObject.optString("gamePath");
            String gameName = jsonObject.optString("gameName");
            String adId = jsonObject.optString("adid");
            String version = jsonObject.optString("gameVersion");
            boolean needShortCut = jsonObject.optBoolean("needShortCut");
            Logger2.getInstance().debug("GameFrameLayout", "fromData needShortCut =" + needShortCut);
            iLockGameInfo = new GameInfo(gameUrl, iconUrl, filmUrl, gameName);
            iLockGameInfo.needShortCut = needShortCut;
        } catch (Throwable e) {

        }
        return iLockGameInfo;
    }

    public GameInfo getCurrentGameInfo() {
        return currentGameInfo;
    }

    /**
     * Returns both views to their hidden state without animation, then reports the hide; any
     * failure silently skips the remaining steps.
     */
    public void resetStatus() {
        Logger2.getInstance().debug("GameFrameLayout", "resetStatus");
        try {
            gameEntered = false;
            alreadyEnterGameView = false;
            container.setTranslationY(0);
            gameFrameLayout.unlockStartGame = false;
            gameFrameLayout.setTranslationY(-gameFrameLayout.getHeight());
            gameFrameLayout.doDestroy(null);
            onScreenHidden();
        } catch(Throwable ex) {
        }
    }

    public void resumeFromPending() throws Throwable {
        pendingExit = false;
        if(gameCallback!=null) {
            gameCallback.resumePending();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so every touch reaches the child views.
        return false;
    }

    /**
     * 加载广告素材
     * @param data 素材数据
     */
    public void notifyAdReady(String data) throws Throwable {
        try {
            Logger2.getInstance().debug("GameFrameLayout", "notifyAdReady，data = " + data);
            // currentGameInfo is replaced even when parsing fails, in which case it becomes null.
            // Without float support no enter button will appear, so the frame is loaded directly
            // and parked above the view.
            currentGameInfo = parseGameInfo(data);
            if( !AdConfig.getInstance().isSupportFloat()){
                Logger2.getInstance().debug("GameFrameLayout", "notifyAdReady，not SupportFloat");
                gameFrameLayout.updateGame(currentGameInfo);
                gameFrameLayout.setTranslationY(-gameFrameLayout.getHeight());
            }
        } catch (Throwable e){

        }
    }

    /**
     * 广告加载完成但加载不到素材，此时使用本地素材
     */
    public void notifyAdNoReadyGameRes() throws Throwable {
        Logger2.getInstance().debug("GameFrameLayout", "notifyAdNoReadyGameRes");
        // Only fills in a game when none is known; an existing one is kept.
        if(currentGameInfo == null) {
            selectLocalGameInfo();
        }
    }

    /**
     * 广告填充失败时从本地库中查找素材
     */
    public void notifyAdNoFill() throws Throwable {
        Logger2.getInstance().debug("GameFrameLayout", "notifyAdNoFill mCurrentGameInfo =" + currentGameInfo);
        if (currentGameInfo == null) {
            selectLocalGameInfo();
        }
    }

    public void onGameLoadFailed() throws Throwable {
        // The toast and exit happen only before animateGameIn has run.
        if (!alreadyEnterGameView) {
            ToastHelper.show(getContext(), container, "游戏加载失败", 2000);
            exitGameView(true);
        }
    }

    private void selectLocalGameInfo() throws Throwable {
        if(!AdConfig.getInstance().isSupportFloat()){
			Logger2.getInstance().debug("GameFrameLayout", "selectLocalGameInfo not support float");
            return;
        }
        // The local lookup runs on TaskExecutor; a non-empty film URL is required, and the result
        // is applied on the main thread only if no game has arrived in the meantime.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalPlayFileInfo localPlayFileInfo = AdConfig.getInstance().getLocalPlayFileInfo();
					Logger2.getInstance().debug("GameFrameLayout", "CJSPControl info:" + localPlayFileInfo);
					if (localPlayFileInfo != null && !TextUtils.isEmpty(localPlayFileInfo.getFilmUrl())) {
						String gameUrl = localPlayFileInfo.getGameUrl();
						String iconUrl = localPlayFileInfo.getIconUrl();
						String filmUrl = localPlayFileInfo.getFilmUrl();
						String gameName = localPlayFileInfo.getGameName();
						final GameInfo iLockGameInfo = new GameInfo(gameUrl, iconUrl, filmUrl, gameName);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (currentGameInfo == null) {
									currentGameInfo = iLockGameInfo;
								}
							}
						});
					}
                } catch (Throwable e) {

                }
            }
        });
    }
}
