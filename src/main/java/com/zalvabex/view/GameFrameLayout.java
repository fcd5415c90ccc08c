/*
 * Hosts one game at a time inside this frame layout and drives its lifecycle around unlocking.
 * updateGame builds a GameEngine and its view container, and showGame and enterGame start it and
 * take a screen wake lock. Once the first frame draws, FirstDrawListener marks the load
 * successful, adds the menu button and hides the loading view; until then a GameProgressController
 * is shown, and resumeAfterUnlock either reattaches it or reports a failed load. The menu button
 * can switch games through updateGame, while doDestroy and doExitAnimAndDestroy release the
 * engine, wake lock and views. The package-private fields are read by FirstDrawListener.
 */
package com.zalvabex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.gartatra.forgame.GameLoadingView;
import com.gartatra.forgame.GameMenuEnterButton;
import com.gartatra.forgame.GameMenuView;
import com.zalvabex.impl.RootLayout;
import com.belnevio.common.LocalPlayFileInfo;

import ralneRia.config.EngineConfig;
import ralneRia.game.GameInfo;
import ralneRia.compat.Logger2;
import ralneRia.util.ScreenUtils;

public class GameFrameLayout extends FrameLayout {

    private static final String TAG = "GameFrameLayout";
    
    Context context;
    RootLayout rootLayout;
    private GameInfo gameInfo;
    GameEngine gameEngine;
    private GameProgressController menuController;
    private FrameLayout gameContainer;

    private PowerManager.WakeLock wakeLock;
    private GameMenuEnterButton menuEnterButton;
    private GameLoadingView loadingView;
    // 游戏是否是成功显示到屏幕的
    boolean loadedSuccessfully = false;
    // 解锁后启动的intent uri
    String clickOpenUri;
    /**
     * Set by enterGame and by the engine's unlock callback, cleared by resumeAfterUnlock and
     * doExitAnimAndDestroy; doDestroy passes it to handleUnlock to decide how the engine exits.
     */
    public boolean unlockStartGame = false;
    /**
     * When set, doExitAnimAndDestroy calls ScreenUtils.wakeUnlock once and clears it.
     */
    boolean wakeUnlockPending = false;

    public GameFrameLayout(Context context, RootLayout rootLayout) {
        super(context);
        this.context = context;
        this.rootLayout = rootLayout;
    }

    /**
     * Does nothing more when the first frame already drew. Otherwise, if the root layout already
     * entered the game view, the progress controller is reattached to the game container; if it
     * did not, the root layout is told the load failed.
     */
    static void resumeAfterUnlock(GameFrameLayout gameFrameLayout) throws Throwable {
        gameFrameLayout.unlockStartGame = false;
        if (!gameFrameLayout.loadedSuccessfully) {
            RootLayout rootLayout = gameFrameLayout.rootLayout;
            if (rootLayout != null) {
                if (rootLayout.getAlreadyEnterGameView()) {
                    GameProgressController gameProgressController = gameFrameLayout.menuController;
                    if (gameProgressController != null) {
                        gameProgressController.attach(gameFrameLayout.gameContainer);
                        return;
                    }
                    return;
                }
                gameFrameLayout.rootLayout.onGameLoadFailed();
            }
        }
    }

    /**
     * Order: pause, leave the root game view, drop the wake lock, clear the unlock flags, then
     * call onExit. The engine stays referenced, so callers such as the menu's game-change handler
     * destroy it later.
     */
    static void doExitAnimAndDestroy(GameFrameLayout gameFrameLayout) throws Throwable {
        Logger2.getInstance().debug(TAG, "doExitAnimAndDestroy");
        gameFrameLayout.pauseGame();
        RootLayout rootLayout = gameFrameLayout.rootLayout;
        if (rootLayout != null) {
            rootLayout.exitGameView(false);
        }
        try {
            PowerManager.WakeLock wakeLock = gameFrameLayout.wakeLock;
            if (wakeLock != null) {
                wakeLock.release();
                gameFrameLayout.wakeLock = null;
            }
        } catch (Throwable e) {
        }
        gameFrameLayout.unlockStartGame = false;
        if (gameFrameLayout.wakeUnlockPending) {
            ScreenUtils.wakeUnlock(gameFrameLayout.context);
            gameFrameLayout.wakeUnlockPending = false;
        }
        GameEngine gameEngine = gameFrameLayout.gameEngine;
        if (gameEngine != null) {
            gameEngine.onExit();
        }
    }

    static void hideLoadingView(GameFrameLayout gameFrameLayout) {
        GameLoadingView gameLoadingView = gameFrameLayout.loadingView;
        if (gameLoadingView != null) {
            gameLoadingView.hide();
        }
    }

    /**
     * Builds the menu button only once per container, and needs gameContainer to exist because the
     * button is added to it. A container measuring 1920 wide by 1080 high is treated as landscape
     * because its height is smaller than its width.
     */
    final void ensureMenuEnterButton() throws Throwable {
        if (this.menuEnterButton == null) {
            boolean landscape = this.gameContainer != null && this.gameContainer.getHeight() < this.gameContainer.getWidth();
            String bgPath = gameInfo == null ? "" : gameInfo.getGamePath();
            menuEnterButton = new GameMenuEnterButton(context, bgPath, landscape, new GameMenuView.MenuListener() {
                @Override
                public void onCurrentGameChanged(final String gamePath) {
                    try {
                        doExitAnimAndDestroy(GameFrameLayout.this);
                        // A reload is scheduled only when the root layout's current game has a
                        // different path from the one the menu reported; otherwise the exit above
                        // is all that happens.
                        if (rootLayout.getCurrentGameInfo() != null && !TextUtils.equals(gamePath, rootLayout.getCurrentGameInfo().getGamePath())) {
                            // Runs 500 ms later on this view's message queue.
                            GameFrameLayout.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Nulling the engine and container here makes updateGame
                                        // rebuild even if the current game info equals the last
                                        // one.
                                        gameEngine.destroy();
                                        gameEngine = null;
                                        if (gameContainer != null) {
                                            gameContainer.removeAllViews();
                                            GameFrameLayout.this.removeView(gameContainer);
                                            gameContainer = null;
                                        }
                                        updateGame(rootLayout.getCurrentGameInfo());
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onGameSelected(LocalPlayFileInfo selectedFileInfo) {
                    try {
                        Logger2.getInstance().debug(TAG, "onStartNewGame gGamePath =" + selectedFileInfo.getGamePath());
                        // The loading view is hidden again by FirstDrawListener when the new
                        // engine draws its first frame.
                        loadingView.show();
                        final GameInfo gameInfo = new GameInfo(selectedFileInfo.getGamePath(), selectedFileInfo.getGameName(), selectedFileInfo.getGameType(), selectedFileInfo.getGameId());
                        // Rebuilds only when the selected game differs from the loaded one or no
                        // engine exists; otherwise the existing engine is re-entered.
                        updateGame(gameInfo);
                        if (gameEngine != null) {
                            Logger2.getInstance().debug(TAG, "onStartNewGame GameEngine onEnter");
                            gameEngine.onEnter();
                        }
                        enterGame();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            gameContainer.addView(menuEnterButton, params);
            if (loadingView == null) {
                // Created together with the first menu button and then reused for later games.
                loadingView = new GameLoadingView(getContext(), this, "game_loading.gif");
            }
        }
    }

    /**
     * Returns 0 while no progress controller exists, for example after the game loaded or after
     * releaseMenuController.
     */
    public int getProgressBarHeight() throws Exception {
        if (this.menuController != null) {
            return this.menuController.getProgressBarHeight();
        }
        return 0;
    }

    /**
     * Releases the wake lock first, then pauses and hands off the engine. A null bundle with no
     * unlock start destroys the engine outright; any other case calls handleUnlock instead and
     * sets exit-directly only when the bundle is null. For example, bundle null with
     * unlockStartGame true gives handleUnlock(null, true) and setExitDirectly(true).
     * loadedSuccessfully is left unchanged; updateGame resets it on the next load.
     */
    public void doDestroy(Bundle bundle) throws Throwable {
        Logger2.getInstance().debug("GameFrameLayout", "doDestroy mUnlockStartGame =" + this.unlockStartGame + ";bundle = " + bundle);
        try {
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
        } catch (Throwable th) {
        }
        this.pauseGame();
        if (this.gameEngine != null) {
            // bundle == null 是无需消费直接退出
            if (bundle == null && !this.unlockStartGame) {
                this.gameEngine.setExitDirectly(true);
                this.gameEngine.destroy();
            } else {
                this.gameEngine.handleUnlock(bundle, this.unlockStartGame);
                if (bundle == null) {
                    this.gameEngine.setExitDirectly(true);
                } else {
                    this.gameEngine.setExitDirectly(false);
                }
            }
            this.gameEngine = null;
        }
        if (this.menuEnterButton != null) {
            this.menuEnterButton.release();
            this.menuEnterButton = null;
        }
        if (this.menuController != null) {
            this.menuController.stop();
            this.menuController.release();
        }
        this.menuController = null;
        if (this.gameContainer != null) {
            this.gameContainer.removeAllViews();
            this.removeView(this.gameContainer);
            this.gameContainer = null;
        }
        this.setBackgroundColor(Color.TRANSPARENT);
        this.clearAnimation();
        this.gameInfo = null;
    }

    /**
     * Same controller teardown as doDestroy, without touching the engine or views.
     */
    public void releaseMenuController () throws Throwable {
        if (this.menuController != null) {
            this.menuController.stop();
            this.menuController.release();
        }
        this.menuController = null;
    }

    public boolean isLoadedSuccessfully() {
        return this.loadedSuccessfully;
    }

    public void pauseGame() throws Exception {
    	if (this.gameEngine != null) {
            this.gameEngine.pause();
        }
    }

    /**
     * Has no effect until updateGame has created an engine.
     */
    public void enterGame() throws Exception {
        if (this.gameEngine != null) {
            this.gameEngine.start();
            this.unlockStartGame = true;
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A new lock is only taken when none is held, so repeated calls do not stack
                // locks; it has no timeout and is freed by doDestroy or doExitAnimAndDestroy.
                if (pm != null && (wakeLock == null || !wakeLock.isHeld())) {
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WakeLock");
                    wakeLock.acquire();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Loads the game only when no engine exists; if updateGame rejects the info (null or empty
     * path) nothing else runs.
     */
    public void showGame(GameInfo gameinfo) throws Throwable {
        Logger2.getInstance().debug(TAG, "showGame mGameEngine =" + this.gameEngine + " mLoadedSuccessfully =" + this.loadedSuccessfully);

        if (gameEngine == null) {
            updateGame(gameinfo);
        }

        if (gameEngine != null) {
            if (gameEngine != null) {
                Logger2.getInstance().debug(TAG, "showGame onEnter");
                gameEngine.onEnter();
            }

            this.enterGame();
            this.ensureMenuEnterButton();
            // After a first frame has been drawn the game animates in directly; before that the
            // progress controller is shown, created once and reused on later calls.
            if (this.loadedSuccessfully) {
                rootLayout.animateGameIn();
            } else {
                if (this.menuController == null) {
                    this.menuController = new GameProgressController(this.getContext(), new GameProgressListener(this));
                }
                this.menuController.show(this);
            }
        }
    }

    /**
     * The stored URI is parsed into an Intent and launched in a new task, which Android requires
     * when starting an activity from a non-activity context; clearing it afterwards makes the
     * launch one-shot.
     */
    public void startAfterUnlock() {
        try {
            Logger2.getInstance().debug(TAG, "startAfterUnlock , mClickOpenUri = " + clickOpenUri);
            if (!TextUtils.isEmpty(clickOpenUri)) {
                final Intent intent = Intent.parseUri(clickOpenUri, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            }
            clickOpenUri = null;
        } catch (Throwable ignore) {
        }
    }

    // 这个方法用于加载其它游戏
    public void updateGame(GameInfo gameinfo) throws Throwable {
        // Null info or an empty game path leaves the current game untouched.
        if (gameinfo == null || TextUtils.isEmpty(gameinfo.getGamePath())) {
            return;
        }
        // Same info with a live engine is a no-op; a different info, or no engine at all, tears
        // down and rebuilds.
        if ((this.gameInfo == null || !this.gameInfo.equals(gameinfo)) || this.gameEngine == null) {
            this.gameInfo = gameinfo;
            // The flag is reset before the new engine exists so FirstDrawListener is the only
            // thing that sets it for this game.
            this.loadedSuccessfully = false;
            pauseGame();
            if (this.gameEngine != null) {
                this.gameEngine.destroy();
                this.gameEngine = null;
            }
            // The old button belongs to the container removed below, so it is released and
            // ensureMenuEnterButton builds a fresh one.
            if (this.menuEnterButton != null) {
                this.menuEnterButton.release();
                this.menuEnterButton = null;
            }
            if (this.gameContainer != null) {
                this.gameContainer.removeAllViews();
                this.removeView(this.gameContainer);
                this.gameContainer = null;
            }
            Logger2.getInstance().debug(TAG, "updateGame");
            // Reads the field just assigned from gameinfo, so it is the new game's animation
            // setting.
            boolean animation = gameInfo.animation;
            // createView returns the engine's root view, which becomes gameContainer. The unlock
            // callback stores the bundle and resumes right away when the root screen is shown,
            // otherwise it sets pendingExit so the root layout can act later.
            this.gameContainer = (this.gameEngine = new GameEngine(context, "com.belnevio.lockscreen.oplus.v2", context.getPackageName(), context.getPackageName(), EngineConfig.DEFAULT_CONFIG, gameinfo.getGameName(), new GameEngine.UnlockListener() {
                @Override
                public void unlockAndSendCommand(Bundle bundle) {
                    try {
                        Logger2.getInstance().debug(TAG, "unlockAndSendCommand");
                        if (rootLayout != null) {
                            unlockStartGame = true;
                            rootLayout.setUnlockBundle(bundle);
                            if (rootLayout.screenShown) {
                                rootLayout.resumeFromPending();
                            } else {
                                rootLayout.pendingExit = true;
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            }, true, false, animation)).createView();
            Logger2.getInstance().debug(TAG, "mGameViewContainer =" + gameContainer);
            addView(gameContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Registered after the container is attached so the first-draw callback can reach the
            // new container and engine.
            gameEngine.setOnFirstDrawListener(new FirstDrawListener(this));
        }
    }
}
