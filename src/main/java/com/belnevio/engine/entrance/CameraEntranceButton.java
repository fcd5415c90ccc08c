/*
 * Lock-screen entrance button that fires the secure still-image camera intent, sits in the
 * bottom-right corner, and on each resume decides on a worker thread whether it stays enabled,
 * from another package's metadata and a secure setting.
 */
package com.belnevio.engine.entrance;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.belnevio.engine.R;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

public class CameraEntranceButton extends InternalEntranceButton {

    public CameraEntranceButton(ThemeEngine engine) {
        super(engine, "1");
        setTag("Camera");
        setFreeUnlock(true);
        setText("");
        UriIntentCommand cmd = new UriIntentCommand(this.mEngineUtil);
        cmd.configureIntent(null, "android.media.action.STILL_IMAGE_CAMERA_SECURE", Intent.CATEGORY_DEFAULT);
        mCommand = cmd;
    }

    @Override
    protected void layoutCircleY() {
        // Both axes leave the icon plus two paddings from the far edge; with width 1080, icon 120
        // and padding 20, x is 1080 - 120 - 40 = 920.
        mButtonX = mContainerWidth - iconWidth - mPadding * 2;
        mButtonY = mContainerHeight - iconHeight - mPadding * 2;
        updateTranslationY();
    }

    @Override
    protected void setDefaultIcon() {
        iconView.setImageResource(R.drawable.ic_entrance_camera);
    }

    @Override
    protected void refreshOnResume() {
        MultipleExecutor.postOnWorkerHandler(new Runnable() {
            @Override
            public void run() {
                // The task runs later, so it stops if the engine was destroyed in the meantime.
                if (mEngineUtil.destroyed) return;
                // Starts enabled, so a missing package, absent metadata or any thrown exception
                // leaves the button on.
                boolean enable = true;
                try {
                    ApplicationInfo configInfo = mEngineUtil.context.getPackageManager().getApplicationInfo("com.heytap.themestore"
                        , PackageManager.GET_META_DATA);
                    if (configInfo.metaData.getBoolean("support_camera_lock_entrance_switch")) {
                        // An unset value defaults to 1, and any value above zero counts as
                        // enabled.
                        int switchValue = Settings.Secure.getInt(mEngineUtil.context.getContentResolver(),
                            "camera_variengine_entrance_button_enable", 1);
                        logError("checkEnableEntrance value=" + switchValue);
                        enable = switchValue > 0;
                    } else {
                        logError("checkEnableEntrance, theme store is not support!");
                    }
                } catch (Exception e) {
                    logError(PathHelper.join(TextBuilder.of("checkEnableEntrance failed! e="), e.getMessage()));
                }
                // Called on the worker thread whatever path was taken above.
                onEnableChange(enable);
            }
        });
    }
}
