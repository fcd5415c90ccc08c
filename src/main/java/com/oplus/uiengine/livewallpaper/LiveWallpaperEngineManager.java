/*
 * Drives a live wallpaper between three UI states, which calcUiStateAction maps as 1 launcher, 2
 * lock and 3 AOD, by dispatching matching triggers to the engine's command host. Keyguard and
 * power/display events arrive in onKeyguardEvent and onPowerDisplayEvent. Before onParseEnd sets
 * mFlag they only record states; after that they call onUiStateChanged and forward the matching
 * external command. onUiStateChanged normalizes the states, publishes them to variables, picks an
 * action name, and runs it with fallbacks. For oneshot resources it also passes the resulting
 * duration to AodDeBurninManager. mScreenOn and mUnExecutedUnlockEvent carry state between events,
 * so an unlock that happens while the screen is off is replayed at the next screen-on.
 */
package com.oplus.uiengine.livewallpaper;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.belnevio.engine.lk_command.Trigger;
import com.belnevio.engine.lk_command.TriggerCommandHost;
import com.belnevio.engine.lk_view.EngineView;
import com.renrenix.engine.enginemanager.EngineContext;

import java.util.ArrayList;
import java.util.List;

import ralneRia.cache.BitmapManager;
import ralneRia.command.ExternalCommands;
import ralneRia.engine2.ComponentFactory;
import ralneRia.event.EngineEvents;
import ralneRia.logging.ErrorLog;
import ralneRia.card.CardEngineManagerImpl;
import ralneRia.card.EnabledFeature;

public class LiveWallpaperEngineManager extends CardEngineManagerImpl {

    public static final String RENDER_TYPE_UNIFIED = "UnifiedWallpaper";

    private static final int EVENT_LAUNCHER = -1;
    /**
     * Compared with == in onUiStateChanged and onPowerDisplayEvent, so only exactly this API level
     * takes those paths.
     */
    private static final int SDK_INT_OS15 = 35;
    private final String mLogTag;
    private final AodDeBurninManager mDeBurninManager;
    private final boolean mIsOneshot;
    /**
     * Becomes true in onParseEnd when the resource declares sys_screen_ui_state or has a trigger
     * for any known event command. Until then, events only record states.
     */
    private boolean mFlag = false;
    /**
     * A value of 0 means no state has been recorded yet. onParseEnd relies on this to choose
     * between replaying recorded states and computing a fresh one.
     */
    private int mPreUiState = 0;
    private int mUiState = 0;
    private boolean mScreenOn = false;
    private boolean mUnExecutedUnlockEvent = false; // 主要用于记录当灭屏过程中发生的解锁事件

    public LiveWallpaperEngineManager(EngineContext engineContext, ComponentFactory componentFactory, String renderType) {
        super(engineContext, componentFactory);

        setISoundVibrateUtil(new EnabledFeature());

        mLogTag = "LiveWallpaper_" + renderType;
        // The case-insensitive match on the render type fixes oneshot handling for the manager's
        // whole lifetime.
        mIsOneshot = "OneshotWallpaper".equalsIgnoreCase(renderType);
        mDeBurninManager = new AodDeBurninManager(getEngine());
    }

    private boolean checkKeyguardState() {
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        mEngine.logDebug(mLogTag, "checkKeyguardState isLock = " + keyguardManager.isKeyguardLocked());
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * If no trigger accepts the action, equivalent names are tried. A steady state tries its two
     * incoming transitions, and a transition falls back to its target state. For example, an
     * unmatched "LockState" tries "Aod2Lock" and then "Launcher2Lock". Returns 0 when the action
     * or host is null, and -1 if nothing matched.
     */
    private long executeOneshotAction(String action, boolean anim) {
        ExternalCommands commands = mEngine.getCommandHost();
        if (action == null || commands == null) {
            return 0;
        }

        long maxDuration = executeOneshotAnim(action, anim);
        if (maxDuration < 0) {
            mEngine.logWarn(mLogTag, "onUiStateChanged action [" + action + "] not supported!");
            if ("LauncherState".equalsIgnoreCase(action)) {
                maxDuration = executeOneshotAnim("Lock2Launcher", anim);
                if (maxDuration < 0) {
                    maxDuration = executeOneshotAnim("Aod2Launcher", anim);
                }
            } else if ("LockState".equalsIgnoreCase(action)) {
                maxDuration = executeOneshotAnim("Aod2Lock", anim);
                if (maxDuration < 0) {
                    maxDuration = executeOneshotAnim("Launcher2Lock", anim);
                }
            } else if ("AodState".equalsIgnoreCase(action)) {
                maxDuration = executeOneshotAnim("Lock2Aod", anim);
                if (maxDuration < 0) {
                    maxDuration = executeOneshotAnim("Launcher2Aod", anim);
                }
            } else if ("Lock2Launcher".equalsIgnoreCase(action)
                    || "Aod2Launcher".equalsIgnoreCase(action)) {
                maxDuration = executeOneshotAnim("LauncherState", anim);
            } else if ("Aod2Lock".equalsIgnoreCase(action)
                    || "Launcher2Lock".equalsIgnoreCase(action)) {
                maxDuration = executeOneshotAnim("LockState", anim);
            } else if ("Lock2Aod".equalsIgnoreCase(action)
                    || "Launcher2Aod".equalsIgnoreCase(action)) {
                maxDuration = executeOneshotAnim("AodState", anim);
            }
        }
        return maxDuration;
    }

    /**
     * Dispatches every trigger that accepts the action. With animation it returns the longest
     * trigger duration, so triggers of 300 and 800 give 800. Without animation it passes skipToEnd
     * and returns 0. Returns -1 when no trigger matched or there is no host.
     */
    private long executeOneshotAnim(String action, boolean anim) {
        long start = System.currentTimeMillis();
        TriggerCommandHost commandHost = mEngine.getCommandHost();
        if (commandHost == null) {
            return -1;
        }
        Bundle args = null;
        if (!anim) {
            args = new Bundle();
            args.putBoolean("skipToEnd", true);
        }
        long maxDuration = -1;
        for (Trigger trigger : commandHost.getTriggers()) {
            boolean accept = trigger.matches(action, true);

            if (accept) {
                if (anim) {
                    maxDuration = Math.max(maxDuration, trigger.getDuration());
                } else {
                    maxDuration = 0;
                }
                trigger.dispatch(args);
            }

            if (ralneRia.compat.Logger2.debugEnabled) {
                mEngine.logDebug(mLogTag, "executeOneshotAnim action=" + action + " isAccept=" + accept
                        + " cost=" + (System.currentTimeMillis() - start)
                        + " triggerAction=" + trigger.getAction()
                        + " maxAnimDuration=" + maxDuration
                        + " anim=" + anim);
            }
        }
        mEngine.logDebug(mLogTag, "executeOneshotAnim action=" + action
                + " anim=" + anim
                + " maxAnimDuration=" + maxDuration
                + " cost=" + (System.currentTimeMillis() - start));
        return maxDuration;
    }


    private boolean isAodShowWallpaper() {
        // Reads a secure setting with default 0, and only the value 1 counts as showing the
        // wallpaper.
        int showWallpaper = Settings.Secure.getInt(mContext.getContentResolver(), "Setting_Aod_ShowWallpaper", 0);
        return showWallpaper == 1;
    }


    /**
     * Used only for oneshot resources at API level 35 when the wallpaper is hidden in AOD. Event 3
     * while recorded as off marks the screen on and leaves AOD for lock or launcher, depending on
     * whether the keyguard is locked. Event 1 while on marks the screen off and enters AOD. The
     * mScreenOn checks ignore repeated events.
     */
    private void onOneshotAodHideWallpaper(int event) {
        if (event == 3 && !mScreenOn) {
            mScreenOn = true;
            if (mUiState == 3) {
                if (checkKeyguardState()) {
                    onUiStateChanged(3, 2, true);
                } else {
                    onUiStateChanged(3, 1, true);
                }
            }
        } else if (event == 1 && mScreenOn) {
            mScreenOn = false;
            // Requesting the default offset first leaves it pending. The following AOD state
            // change then applies it through startDeBurninAnimation.
            mDeBurninManager.initDefaultParams();
            onUiStateChanged(mUiState, 3, true);
        }
    }

    @Override
    public void init() {
        super.init();
        ((BitmapManager) getEngineBitmapManager()).setCacheEnabled(true);
    }

    public boolean isOneshotRes() {
        return mIsOneshot;
    }

    public boolean isScreenOn() {
        try {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // Any failure getting the power service is logged and treated as screen off.
            return powerManager.isInteractive();
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("isScreenOn error :"), "Engine", "EngineManager");
            return false;
        }
    }

    @Override
    public void onKeyguardEvent(int event) {
        if (!mFlag) {
            // Before parsing completes, non-oneshot events 1, 2 and -1 record launcher state while
            // keeping the previous state. onParseEnd replays both without animation.
            if (!isOneshotRes() && (event == 1
                    || event == 2
                    || event == -1)) {
                mPreUiState = mUiState;
                mUiState = 1;
            }
        } else {
            mEngine.logDebug(mLogTag, "onKeyguardEvent eventType = " + event);
            // Event -1 with the keyguard unlocked moves from lock to launcher if the screen is on;
            // otherwise it defers the move. It returns without forwarding any command.
            if (event == -1 && !isOneshotRes() && !checkKeyguardState()) {
                if (mScreenOn) {
                    onUiStateChanged(2, 1, true);
                    mUnExecutedUnlockEvent = false;
                } else {
                    mUnExecutedUnlockEvent = true;
                }
                return;
            }

            // Events index KEYGUARD_COMMANDS starting at 1, and events outside the list are
            // ignored.
            if (event > 0 && event <= EngineEvents.KEYGUARD_COMMANDS.size()) {
                TriggerCommandHost commandHost = mEngine.getCommandHost();
                if (commandHost != null) {
                    if(!isOneshotRes()){
                        if (event == 1
                                || event == 2) {
                            // Already in launcher state, so nothing is replayed. The command is
                            // still forwarded below.
                            if (mUiState != 1) {
                                if (mScreenOn) {
                                    onUiStateChanged(2, 1, true);
                                    mUnExecutedUnlockEvent = false;
                                } else {
                                    mUnExecutedUnlockEvent = true;
                                }
                            }
                        } else {
                            // Any other keyguard event marks the launcher as not shown before its
                            // command is forwarded.
                            mEngine.variableManager.setValue("sys_launcher_state", "0");
                        }
                    }
                    String act = EngineEvents.KEYGUARD_COMMANDS.get(event - 1);
                    commandHost.onExternalCommand(act);
                }
            }
        }
    }

    @Override
    protected void onParseEnd() {
        mFlag = mEngine.variableManager.hasVariable("sys_screen_ui_state");
        TriggerCommandHost commandHost = mEngine.getCommandHost();
        if (!mFlag && commandHost != null) {
            List<String> actions = new ArrayList<>();
            actions.addAll(EngineEvents.POWER_DISPLAY_COMMANDS);
            actions.addAll(EngineEvents.KEYGUARD_COMMANDS);
            actions.addAll(EngineEvents.EXTRA_COMMANDS);

            // Stops at the first trigger that accepts any command from the three event lists,
            // because one match is enough to enable event handling.
            for (Trigger trigger : commandHost.getTriggers()) {
                boolean isAccept = false;
                if (!actions.isEmpty()) {
                    for (String action : actions) {
                        if (trigger.matches(action, true)) {
                            isAccept = true;
                            break;
                        }
                    }
                }
                if (isAccept) {
                    mFlag = true;
                    break;
                }
            }
        }

        // Adds the blur overlay only when the resource enables launcher blur and is not in edit
        // mode.
        if ("1".equals(mEngine.variableManager.getStringValue("sys_launcher_blur"))
                && !"1".equals(mEngine.variableManager.getStringValue("sys_edit_mode"))) {
            if (mView instanceof EngineView) {
                ((EngineView) mView).addBlurOverlay();
            }
        }

        if (mFlag) {
            if (isOneshotRes()) {
                //注册oneshot变量监听
                mDeBurninManager.init();
            }
            mScreenOn = isScreenOn();
            mEngine.logDebug("EngineManager", "onParseEnd isScreenOn=" + mScreenOn
                    + " mPreUiState=" + mPreUiState
                    + " mUiState=" + mUiState
                    + " isKeyguard=" + checkKeyguardState()
                    + " hasFollowupVar=" + mEngine.variableManager.hasVariable("sys_launcher_followup"));
            // States recorded before parsing are replayed without animation.
            if (mPreUiState > 0 || mUiState > 0) {
                onUiStateChanged(mPreUiState, mUiState, false);
            } else {
                // Otherwise the initial state is computed. A locked oneshot starts in lock if the
                // screen is on and AOD if it is off, and an unlocked one starts in launcher. A
                // non-oneshot never starts in AOD, and starts in lock when locked or when a
                // declared sys_launcher_followup is not "1".
                if (isOneshotRes()) {
                    if (checkKeyguardState()) {
                        if (mScreenOn) {
                            onUiStateChanged(0, 2, false);
                        } else {
                            onUiStateChanged(0, 3, false);
                        }
                    } else {
                        onUiStateChanged(0, 1, false);
                    }
                } else {
                    if (checkKeyguardState()) {
                        onUiStateChanged(0, 2, false);
                    } else {
                        if (mEngine.variableManager.hasVariable("sys_launcher_followup")
                                && !"1".equals(mEngine.variableManager.getStringValue("sys_launcher_followup"))) {
                            onUiStateChanged(0, 2, false);
                        } else {
                            onUiStateChanged(0, 1, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPowerDisplayEvent(int event) {
        if (!mFlag) {
            // Before parsing completes, non-oneshot event 3 records lock state and event 4 records
            // AOD state.
            if (!isOneshotRes() && event == 3) {
                mPreUiState = mUiState;
                mUiState = 2;
            } else if (!isOneshotRes() && event == 4) {
                mPreUiState = mUiState;
                mUiState = 3;
            }
        } else {
            mEngine.logDebug(mLogTag, "onPowerDisplayEvent eventType = " + event);
            if (event > 0 && event <= EngineEvents.POWER_DISPLAY_COMMANDS.size()) {
                TriggerCommandHost commandHost = mEngine.getCommandHost();
                if (commandHost == null) {
                    return;
                }

                mEngine.logDebug(mLogTag, "onPowerDisplayEvent isAodShowWallpaper="
                        + isAodShowWallpaper() + " event=" + event
                        + " uiState=" + mUiState);
                if (!isOneshotRes()) {
                    // The first event 3 after the screen is recorded off moves AOD to lock, then
                    // replays any unlock deferred while off. Event 1 marks the screen off and
                    // drops a pending unlock. Event 4 moves lock to AOD without animation.
                    if (event == 3 && !mScreenOn) {
                        mScreenOn = true;
                        onUiStateChanged(3, 2, true);

                        if (mUnExecutedUnlockEvent) {
                            // 灭屏过程中解锁事件, 在此补发
                            onUiStateChanged(2, 1, true);
                            mUnExecutedUnlockEvent = false;
                        }
                    } else if (event == 1) {
                        mScreenOn = false;
                        mUnExecutedUnlockEvent = false;
                    } else if (event == 4) {
                        onUiStateChanged(2, 3, false);
                    }
                } else if (Build.VERSION.SDK_INT == SDK_INT_OS15 && !isAodShowWallpaper()) {
                    onOneshotAodHideWallpaper(event);
                }
                // The power/display command is forwarded after the state handling on every path
                // that passed the host check.
                String act = EngineEvents.POWER_DISPLAY_COMMANDS.get(event - 1);
                commandHost.onExternalCommand(act);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes sys_launcher_state from the keyguard lock whenever the view resumes, but only
        // for resources that handle events.
        if (mFlag) {
            // 设置状态锁屏属性
            if (!checkKeyguardState()) {
                mEngine.variableManager.setValue("sys_launcher_state", "1");
            } else {
                mEngine.variableManager.setValue("sys_launcher_state", "0");
            }
        }
    }

    /**
     * States are stored even while mFlag is false, so onParseEnd can replay them once parsing
     * completes.
     */
    public void onUiStateChanged(int oldState, int newState, boolean anim) {
        int preState = oldState;
        int targetState = newState;
        // 针对Oneshot而言, 原生自定义状态来流转, 需要兼容性处理
        if (isOneshotRes()) {
            if (Build.VERSION.SDK_INT == SDK_INT_OS15) {
                // At API level 35, a request for lock state while the screen is off and the AOD
                // wallpaper is hidden becomes AOD instead.
                if (newState == 2 && !mScreenOn
                        && !isAodShowWallpaper()) {
                    targetState = 3;
                }
            } else {
                // 状态7按锁屏态处理, 特殊AOD态按AOD态处理
                if (oldState == 7) {
                    preState = 2;
                } else if (isSpecialAodState(oldState)) {
                    preState = 3;
                }
                if (newState == 7) {
                    targetState = 2;
                } else if (isSpecialAodState(newState)) {
                    targetState = 3;
                }
            }
        }

        mPreUiState = preState;
        mUiState = targetState;
        if (!mFlag) {
            return;
        }
        mEngine.variableManager.setValue("sys_screen_ui_state", String.valueOf(mUiState));
        int followupUiState = mUiState;
        String launcherFollowup = null;
        // A launcher target is treated as lock only when choosing the action; mUiState and
        // sys_screen_ui_state keep 1. For example, 2→1 with followup "0" becomes (2,2), which has
        // no route and gives "LockState".
        if (mEngine.variableManager.hasVariable("sys_launcher_followup")) {
            // followup值不为1时, 桌面态按锁屏态执行动画
            launcherFollowup = mEngine.variableManager.getStringValue("sys_launcher_followup");
            if (mUiState == 1 && !"1".equals(launcherFollowup)) {
                followupUiState = 2;
            }
        }

        final String action = calcUiStateAction(mPreUiState, followupUiState, anim);
        long duration = executeOneshotAction(action, anim);
        mEngine.logDebug(mLogTag, "onUiStateChanged oldState=" + oldState + " newState=" + newState
                + " preState=" + mPreUiState + " targetState=" + mUiState
                + " anim=" + anim + " duration=" + duration + " action=" + action
                + " followupUiState=" + followupUiState
                + " launcherFollowup=" + launcherFollowup);

        // AOD is enabled before the animation starts, so the offset follows the new state and uses
        // the trigger animation's duration.
        if (isOneshotRes()) {
            //依据mUiState, 更新Aod下的offsetY纠偏
            mDeBurninManager.setEnableAod(mUiState == 3);
            mDeBurninManager.startDeBurninAnimation(duration);
        }

        // In edit mode, sys_launcher_state is left untouched by state changes.
        if (!"1".equals(mEngine.variableManager.getStringValue("sys_edit_mode"))) {
            String launcherState = (mUiState == 1) ? "1" : "0";
            mEngine.variableManager.setValue("sys_launcher_state", launcherState);
        }
    }

    /**
     * Refreshes the AOD flag from the current state, so the offset animates immediately only while
     * in AOD.
     */
    public void requestUiDeBurnin(int x, int y, long duration) {
        mDeBurninManager.setEnableAod(mUiState == 3);
        mDeBurninManager.requestUiDeBurnin(x, y, duration);
    }

    @Override
    public void startActivity(Intent intent) {
        // Activity launches are ignored while in AOD state.
        if (mUiState == 3) {
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void unlockWithStartActivity(Intent intent) {
        if (mUiState == 3) {
            return;
        }
        super.unlockWithStartActivity(intent);
    }

    //------------------------------------------
    // private method
    //------------------------------------------
    private String calcUiStateAction(final int preState, final int targetState, final boolean anim) {
        String routeAction = null;
        if (anim) {
            if (preState == 1 && targetState == 3) {
                routeAction = "Launcher2Aod";
            } else if (preState == 1 && targetState == 2) {
                routeAction = "Launcher2Lock";
            } else if (preState == 2 && targetState == 3) {
                routeAction = "Lock2Aod";
            } else if (preState == 2 && targetState == 1) {
                routeAction = "Lock2Launcher";
            } else if (preState == 3 && targetState == 1) {
                routeAction = "Aod2Launcher";
            } else if (preState == 3 && targetState == 2) {
                routeAction = "Aod2Lock";
            }
        }

        if (routeAction != null) {
            return routeAction;
        }
        if (targetState == 3) {
            return "AodState";
        }
        if (targetState == 1) {
            return "LauncherState";
        }
        if (targetState == 2) {
            return "LockState";
        }
        // Default
        return "LauncherState";
    }

    /**
     * States 4, 5 and 6 count as special AOD states and are mapped to 3 on non-35 API levels.
     */
    private boolean isSpecialAodState(int state) {
        if (state == 4
                || state == 5
                || state == 6) {
            return true;
        }
        return false;
    }
}
