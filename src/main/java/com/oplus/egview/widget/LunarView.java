package com.oplus.egview.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.EgLunarHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.util.ReflectionUtils;

/**
 * Class LunarView
 *
 */
public class LunarView extends AodTextView {

    /**
     * LOG_TAG TAG
     */
    public static final String TAG = "LunarView";

    /**
     * While true, media playing changes do not toggle the lunar visibility.
     */
    public boolean isSceneShowing = false;

    /**
     * Visibility recorded just before media hid the view. Stopping media restores the view only if
     * this is true.
     */
    private boolean mIsVisibleBeforeShowingMedia = false;

    /**
     * Create the constructor with param context.
     *
     * @param context context
     */
    public LunarView(Context context) {
        super(context);
    }

    private boolean hasMediaNotification() {
        boolean hasNotification = false;
        if (getInvokeCallback() != null) {
            // Reflective call. A null or non-Boolean result counts as no media notification.
            Object resultObj = ReflectionUtils.methodInvoke(
                    getInvokeCallback(), "invokeNotifyHelperMethod", new Class[]{String.class, Object[].class},
                    "hasMediaSessionNotification", null);
            if (resultObj instanceof Boolean) {
                hasNotification = (Boolean) resultObj;
            }
        }
        // is supporting aod, notification is not required
        return !isSupportAod() && hasNotification;
    }

    private void setLunar() {
        if (EgLunarHelper.getInstance(mContext) == null) {
            LogUtil.normal("Engine", TAG, "setLunar error: EgLunarHelper is null");
        } else {
            String lunar = EgLunarHelper.getInstance(mContext).getDateToString(mContext, System.currentTimeMillis());
            if (TextUtils.isEmpty(lunar)) {
                LogUtil.warning("Engine", TAG, "setLunar lunar is null");
            } else {
                setText(lunar);
                LogUtil.normal("Engine", TAG, "setLunar success: lunar is " + lunar);
            }
        }
    }

    /**
     * Whether the lunar date should show on a ramless screen.
     *
     * @return should show or not
     */
    private boolean shouldShowForRamless() {
        // The result is true only when this condition holds and the locale is Chinese.
        boolean shouldShow = !isEnableClockOnly() && getDateMode() == 1;
        shouldShow = shouldShow && EgCommonHelper.INSTANCE.isChinese(mContext);
        return shouldShow;
    }

    /**
     * Should show lunar.
     *
     * @return true is should show
     */
    private boolean shouldShowLunar() {
        if (isRamLess()) {
            return shouldShowForRamless();
        } else {
            if (!EgCommonHelper.INSTANCE.isChinese(mContext)) {
                return false;
            }
            // has no medias or pause medias
            return !hasMediaNotification();
        }
    }

    /**
     * Only ever hides the view, never shows it. (isClockOnly || !shouldShow) reduces to
     * !shouldShow.
     */
    private void updateVisibilityForRamless() {
        boolean isEngineType = isServiceType();
        boolean isClockOnly = isEnableClockOnly();
        int dateMode = getDateMode();
        boolean shouldShow = !isClockOnly && dateMode == 1;
        if (isEngineType && isRamLess() && (isClockOnly || !shouldShow)) {
            setVisibility(GONE);
        }
    }

    @Override
    public void handleMessageFromAODManager(int message, Bundle bundle) {
        switch (message) {
            case 1000:
            case 1004:
                setLunar();
                break;
            case 1001:
                // The bundle must be non-null for this message.
                boolean playing = bundle.getBoolean("KEY_INTENT_PLAYING", false);
                // While a scene is showing, playback changes leave visibility alone.
                if (!isSceneShowing) {
                    toggleLunarVisible(playing);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Locale and ramless hiding run before the visibility snapshot below. That way a view
        // hidden for those reasons is not re-shown when media stops.
        setLunar();
        if (!EgCommonHelper.INSTANCE.isChinese(mContext)) {
            setVisibility(GONE);
        }
        updateVisibilityForRamless();

        mIsVisibleBeforeShowingMedia = getVisibility() == VISIBLE;

        LogUtil.normal("Engine", TAG, "onAttachedToWindow"
                + " visible: " + mIsVisibleBeforeShowingMedia);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Function toggleLunarVisible
     *
     * @param isShow set visible or not
     */
    public void toggleLunarVisible(boolean isShow) {
        if (!isServiceType()) {
            return;
        }

        // A view that is already gone keeps the visibility recorded earlier.
        if (isShow) {
            if (getVisibility() != GONE) {
                mIsVisibleBeforeShowingMedia = getVisibility() == VISIBLE;
            }
            setVisibility(GONE);
        } else if (mIsVisibleBeforeShowingMedia && shouldShowLunar()) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected boolean fixAlpha() {
        return true;
    }
}
