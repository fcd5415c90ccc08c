/*
 * An internal entrance button for the theme store. It anchors its icon to the bottom of the
 * container and runs its intent command after a delay. It decides for itself whether it is enabled
 * and whether its text shows. refreshOnResume checks on a worker thread whether the installed
 * store version supports the entrance switch, stores that in themeStoreEnabled and reports the
 * result through onEnableChange; scheduleOcclusionCheck then chooses a config task or initDefaults
 * from that flag. A jump records today's date, which hides the text for the rest of the day.
 */
package com.belnevio.engine.entrance;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.util.Calendar;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.LockUtil;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.PhoneProperty;
import ralneRia.compat.ReflectUtil;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

public class ThemeStoreEntranceButton extends InternalEntranceButton {
    // Date encoded as yyyyMMdd
    private volatile long lastCheckedDate = 0;
    // Set when the installed theme store version reads the entrance switch
    private volatile boolean themeStoreEnabled = false;
    /**
     * True from the first move of a drag until endMove or a click, so one drag triggers at most
     * one provider call.
     */
    private boolean runPending = false;

    public ThemeStoreEntranceButton(ThemeEngine engine) {
        super(engine, "0");
        setTag("ThemeStore");
    }

    @Override
    protected void layoutCircleY() {
        // Anchors the icon to the bottom of the view, with padding counted twice. For example,
        // container height 1000, iconHeight 100 and padding 20 give button y 860.
        this.mButtonY = this.mContainerHeight - this.iconHeight - (this.mPadding * 2);
        updateTranslationY();
    }

    /**
     * True when today (as yyyyMMdd) is not the date last recorded by refreshState.
     */
    private boolean isDateChanged() {
        Calendar calendar = Calendar.getInstance();
        long today = calendar.get(Calendar.YEAR) * 10000L + ((calendar.get(Calendar.MONTH) + 1) * 100L) + calendar.get(Calendar.DATE);
        return today != lastCheckedDate;
    }

    /**
     * Called after each delayed jump; writing lastCheckedDate here is what makes showText hide the
     * text for the rest of the day.
     */
    public static void refreshState(ThemeStoreEntranceButton button) {
        if (button.isDateChanged()) {
            Calendar calendar = Calendar.getInstance();
            button.lastCheckedDate = calendar.get(Calendar.YEAR) * 10000L + ((calendar.get(Calendar.MONTH) + 1) * 100L) + calendar.get(Calendar.DATE);
        }
        if (button.mCommand != null) {
            // A "shrink" jumpAction shrinks the circle over jumpDelayTime and then restores the
            // button's scale.
            if ("shrink".equals(button.jumpAction)) {
                button.circleView.shrinkWithAnim(button.jumpDelayTime, true);
                button.restoreScale();
            }
            // The report goes out only when a command exists, with the tracker's theme id and this
            // button's entranceId.
            ReflectUtil.reportEntryJump(button.mEngineUtil.getTracker(), button.mEngineUtil.getTracker().getThemeId(), button.entranceId);
        }
    }

    @Override
    protected void endMove() {
        this.runPending = false;
        super.endMove();
    }

    @Override
    protected void onButtonClick() {
        this.runPending = false;
        super.onButtonClick();
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        super.onTouchMove(event);
        if (this.moving && !this.runPending) {
            this.runPending = true;
            MultipleExecutor.executeOnFixedPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The provider's result is not used. A failure is only logged, and
                        // runPending stays set until the drag ends.
                        ThemeStoreEntranceButton.this.mEngineUtil.context.getContentResolver().call(
                                "oaps_theme", "getType", null, null);
                        ThemeStoreEntranceButton.this.logDebug("call oaps_theme");
                    } catch (Exception e) {
                        ThemeStoreEntranceButton.this.logError(PathHelper.join(TextBuilder.create("call oaps_theme failed! "), e.getMessage()));
                    }
                }
            });
        }
    }

    @Override
    protected void scheduleJump() {
        if (this.mCommand == null) {
            return;
        }
        // Without a command nothing is posted. Otherwise, after jumpDelayTime on the engine
        // handler, the intent runs first and refreshState follows.
        this.mEngineUtil.handler.postDelayed(() -> { runIntentCommand(); refreshState(this); }, this.jumpDelayTime);
    }

    @Override
    public void showText() {
        String value;
        ContentResolver contentResolver = this.mEngineUtil.context.getContentResolver();
        // A missing or empty setting falls back to the device default; any value other than "0"
        // shows the text, unless a jump already happened today.
        value = Settings.Secure.getString(contentResolver, "theme_store_variengine_entrance_button_text_enable");
        if (TextUtils.isEmpty(value)) {
            value = PhoneProperty.isEntranceTextOffByDefault() ? "0" : "1";
        }
        Calendar calendar = Calendar.getInstance();
        long checkedDate = calendar.get(Calendar.YEAR) * 10000L + ((calendar.get(Calendar.MONTH) + 1) * 100L) + calendar.get(Calendar.DATE);
        // Equal dates mean refreshState already ran today, which forces the text off.
        if (this.lastCheckedDate == checkedDate) {
            value = "0";
        }
        if ("0".equals(value)) {
            return;
        }
        super.showText();
    }

    @Override
    protected void scheduleOcclusionCheck() {
        // The config task runs on the worker handler only when the last resume check found a
        // supported store version; otherwise initDefaults runs directly. The superclass check
        // follows in both cases.
        if (this.themeStoreEnabled) {
            MultipleExecutor.postOnWorkerHandler(new ThemeStoreConfigTask(this));
        } else {
            initDefaults();
        }
        super.scheduleOcclusionCheck();
    }

    @Override
    protected void refreshOnResume() {
        MultipleExecutor.postOnWorkerHandler(new Runnable() {
            @Override
            public void run() {
                ThemeEngine engine = ThemeStoreEntranceButton.this.mEngineUtil;
                // The check is skipped once the engine is destroyed, and onEnableChange is not
                // called.
                if (engine.destroyed) {
                    return;
                }
                int versionCode = LockUtil.getVersionCode(engine.context, "com.heytap.themestore");
                ThemeStoreEntranceButton.this.logDebug(ConcatBuilder.concat("checkEnableEntrance versionCode=", versionCode));
                boolean isEnabled = false;
                boolean isSupported = false;
                // The entrance switch is only read from theme store version 113000 on
                if (versionCode >= 113000) {
                    isSupported = true;
                }
                if (isSupported) {
                    try {
                        // The setting defaults to 1 when absent, so a supported store without the
                        // setting counts as enabled; an exception leaves the entrance disabled.
                        int value = Settings.Secure.getInt(ThemeStoreEntranceButton.this.mEngineUtil.context.getContentResolver(), "theme_store_variengine_entrance_button_enable", 1);
                        ThemeStoreEntranceButton.this.logError("checkEnableEntrance value=" + value);
                        if (value > 0) {
                            isEnabled = true;
                        }
                    } catch (Exception e) {
                        ThemeStoreEntranceButton.this.logError(PathHelper.join(TextBuilder.create("checkEnableEntrance failed! e="), e.getMessage()));
                    }
                } else {
                    ThemeStoreEntranceButton.this.logError("checkEnableEntrance, theme store is not support!");
                    // Store versions below 113000 always enable the entrance.
                    isEnabled = true;
                }
                // The flag records version support, not the enable result, and
                // scheduleOcclusionCheck reads it.
                ThemeStoreEntranceButton.this.themeStoreEnabled = isSupported;
                ThemeStoreEntranceButton.this.onEnableChange(isEnabled);
            }
        });
    }

    @Override
    public void setUri(String uri) {
        // The flag is added after super.setUri has set up the command, so a command rebuilt by
        // that call gets it again.
        super.setUri(uri);
        if (this.mCommand != null) {
            this.mCommand.getIntent().addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
    }
}
