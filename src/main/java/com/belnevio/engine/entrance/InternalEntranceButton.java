/*
 * Shows a circular entrance button that starts hidden at zero scale. It becomes visible only after
 * onEnableChange(true) leads through scheduleOcclusionCheck to checkOcclusion. That check compares
 * the button's bounds with enabled, visible, triggerable ButtonElement rectangles once and caches
 * the answer in isObstructed. An obstructed button stays hidden. Otherwise a strip of the root
 * view is captured and handed to BitmapBrightnessTask, or, if capture fails, black colours are
 * applied and the button shown. Icon tint is swapped on move, click, restore and pause, and
 * occlusion and clicks are sent to the tracker, occlusion at most once per day.
 */
package com.belnevio.engine.entrance;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnevio.engine.R;
import com.belnevio.engine.lk_command.ButtonElement;

import java.util.Calendar;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.PhoneProperty;
import ralneRia.compat.ReflectUtil;
import ralneRia.util.PathHelper;
import ralneRia.imageutil.ImageUtils;
import ralneRia.element.TouchTarget;

public class InternalEntranceButton extends CircleEntranceButton {
    /**
     * Shared scratch rectangle: checkOcclusion first fills it with the button's own bounds for the
     * intersection test, then overwrites it with the strip to capture.
     */
    private final RectF mRect = new RectF();
    protected final String entranceId;
    /**
     * Null until the first checkOcclusion scan; afterwards it caches the result and, being private
     * and assigned only in checkOcclusion, never returns to null, so the ButtonElement scan runs
     * at most once per instance.
     */
    private Boolean isObstructed = null;
    private boolean isLightTheme = true;

    /**
     * Date of the last tracker report packed as a yyyymmdd number; 0 means nothing has been
     * reported yet.
     */
    private long lastStatDate = 0;

    /**
     * true gives white text, icon and circle, false gives black; the background uses the light or
     * dark colour when PhoneProperty.isColorOs14OrAbove() holds and the legacy colour whatever the
     * theme otherwise.
     */
    public void setTheme(boolean lightTheme) {
        isLightTheme = lightTheme;
        int textColor = lightTheme ? Color.WHITE : Color.BLACK;
        textView.setTextColor(textColor);
        iconView.setImageTintList(ColorStateList.valueOf(textColor));
        if (PhoneProperty.isColorOs14OrAbove()) {
            setBgColor(lightTheme ? EntranceButton.BG_COLOR_LIGHT_THEME : EntranceButton.BG_COLOR_DARK_THEME);
        } else {
            setBgColor(EntranceButton.BG_COLOR_LEGACY);
        }
        setCircleBgColor(lightTheme ? Color.WHITE : Color.BLACK);
    }

    /**
     * Picks the button padding by the same platform check as setTheme, then leaves the button at
     * zero scale and GONE with the circle GONE, so nothing is drawn until a check shows it.
     */
    public InternalEntranceButton(ThemeEngine engine, String entranceId) {
        super(engine);
        this.entranceId = entranceId;

        Resources res = mEngineUtil.appContext.getResources();
        if (PhoneProperty.isColorOs14OrAbove()) {
            setButtonPadding(res.getDimensionPixelSize(R.dimen.entrance_button_padding));
        } else {
            setButtonPadding(res.getDimensionPixelSize(R.dimen.new_entrance_button_padding));
        }
        iconPadding = res.getDimensionPixelSize(R.dimen.entrance_icon_padding);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        // The negative left margin pulls the text into the icon's padding; e.g. iconPadding 13
        // gives leftMargin -6 by integer division and rightMargin 13.
        int leftMargin = -iconPadding / 2;
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) textView.getLayoutParams();
        p.leftMargin = leftMargin;
        p.rightMargin = iconPadding;
        textView.setLayoutParams(p);

        setScaleX(0f);
        setScaleY(0f);
        setVisibility(View.GONE);
        circleView.setVisibility(View.GONE);
    }

    /**
     * Run after the one-second delay in scheduleOcclusionCheck; it re-checks destroyed and resumed
     * because the engine can pause or be torn down in that time.
     */
    private final Runnable occlusionCheckTask = new Runnable() {
        @Override
        public void run() {
            if (mEngineUtil.destroyed || !mEngineUtil.isResume()) {
                return;
            }
            checkOcclusion();
        }
    };

    @Override
    public void attachTo(FrameLayout container) {
        setTheme(true);
        super.attachTo(container);
    }

    /**
     * Tints the icon with the colour setTheme picked (white when isLightTheme) and resets the
     * background; used when a move ends, scale is restored and on pause.
     */
    private void applyDarkTheme() {
        setIconTintColor(isLightTheme ? Color.WHITE : Color.BLACK);
        if (PhoneProperty.isColorOs14OrAbove()) {
            setBgColor(isLightTheme ? EntranceButton.BG_COLOR_LIGHT_THEME : EntranceButton.BG_COLOR_DARK_THEME);
        } else {
            setBgColor(EntranceButton.BG_COLOR_LEGACY);
        }
    }

    /**
     * Uses the opposite icon tint to setTheme while the button is moved or clicked; the background
     * is set exactly as in applyDarkTheme.
     */
    private void applyLightTheme() {
        setIconTintColor(isLightTheme ? Color.BLACK : Color.WHITE);
        if (PhoneProperty.isColorOs14OrAbove()) {
            setBgColor(isLightTheme ? EntranceButton.BG_COLOR_LIGHT_THEME : EntranceButton.BG_COLOR_DARK_THEME);
        } else {
            setBgColor(EntranceButton.BG_COLOR_LEGACY);
        }
    }

    @Override
    protected void endMove() {
        // While jumping is set, the tint from applyLightTheme is left in place.
        if (!jumping) {
            applyDarkTheme();
        }
        super.endMove();
    }

    @Override
    protected void startMove() {
        applyLightTheme();
        super.startMove();
    }

    @Override
    public void showText() {
        // An obstructed button never shows its text; null, meaning not yet checked, lets it
        // through.
        if (isObstructed != null && isObstructed) {
            return;
        }
        super.showText();
    }

    @Override
    protected void restoreScale() {
        applyDarkTheme();
        super.restoreScale();
    }

    @Override
    protected void playClickAnimation() {
        applyLightTheme();
        super.playClickAnimation();
    }

    @Override
    public void onPause() {
        // Drops any pending delayed check so it cannot run while paused.
        MultipleExecutor.removeFromMainHandler(occlusionCheckTask);
        applyDarkTheme();
        super.onPause();
    }

    @Override
    public void setIconPadding(int padding) {
        // Margins are derived from iconPadding, so they are recomputed with the same rule as the
        // constructor.
        super.setIconPadding(padding);
        int leftMargin = -iconPadding / 2;
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) textView.getLayoutParams();
        p.leftMargin = leftMargin;
        p.rightMargin = iconPadding;
        textView.setLayoutParams(p);
    }

    /**
     * Protected hook run on resume when the button is not known to be obstructed; it re-enters the
     * enable path.
     */
    protected void refreshOnResume() {
        onEnableChange(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume mIsObstruction=" + isObstructed);
        // A cached obstruction is only reported again, with no rescan and no enable call.
        if (isObstructed != null && isObstructed) {
            reportOcclusion(true);
        } else {
            refreshOnResume();
        }
    }

    public void checkOcclusion() {
        if (isObstructed == null) {
            isObstructed = false;
            // Button bounds including padding on both sides, e.g. mButtonX 100, iconWidth 48 and
            // mPadding 8 give left 100 and right 164.
            mRect.set(mButtonX, mButtonY, mButtonX + iconWidth + mPadding * 2, mButtonY + iconHeight + mPadding * 2);
            for (TouchTarget element : mEngineUtil.clickableManager.clickableList) {
                if (!(element instanceof ButtonElement)) {
                    continue;
                }
                if (element.isDisable()) {
                    continue;
                }
                ButtonElement lk = (ButtonElement) element;
                if (!lk.isVisible()) {
                    continue;
                }
                int clickCount = lk.getTriggerCount();
                if (clickCount <= 0) {
                    continue;
                }
                // E.g. with screenHeight 2400 the limit below is 800, so a 900-pixel-tall element
                // is skipped.
                RectF rect = lk.getRect();
                // tall elements (over a third of the screen) are not treated as obstructions
                if (rect.height() > mEngineUtil.screenHeight * (1 / 3.0F)) {
                    continue;
                }
                if (RectF.intersects(rect, mRect)) {
                    logDebug("checkOcclusion has obstruction! checkRect=" + mRect + " button=" + element);
                    isObstructed = true;
                    // The first intersecting element decides; the rest are not examined.
                    break;
                }
            }
        }
        logDebug("checkOcclusion mIsObstruction=" + isObstructed + " resumed=" + mEngineUtil.isResume() + " checkRect=" + mRect);

        // Reported on every call, cached result included; reportOcclusion limits tracker reports
        // to once per day.
        reportOcclusion(isObstructed);

        if (isObstructed) {
            setIsVisible(false);
        } else {
            // The circle is reset to zero scale and made visible before brightness is sampled, so
            // a later show of it starts from nothing.
            circleView.cancelAnim();
            circleView.setCircleScale(0f, 0f);
            circleView.setVisibility(View.VISIBLE);
            Bitmap bitmap = null;
            try {
                long cur = System.currentTimeMillis();
                // Full-width strip at the container bottom, iconHeight plus twice mPadding tall;
                // e.g. container height 2400, iconHeight 48 and mPadding 8 give top 2336.
                mRect.set(0, mContainerHeight - iconHeight - mPadding * 2, mContainerWidth, mContainerHeight);
                bitmap = ImageUtils.captureViewRegion(mEngineUtil.rootView, mRect);
                logDebug("checkBrightness getDownscaledBitmapForView cost=" + (System.currentTimeMillis() - cur));
            } catch (Exception e) {
                logError(PathHelper.join(new StringBuilder("checkBrightness getDownscaledBitmapForView failed! e="), e.getMessage()));
            }
            if (bitmap != null) {
                // The bitmap and this button go to BitmapBrightnessTask on the fixed pool, so the
                // rest of the show happens outside this call.
                MultipleExecutor.executeOnFixedPool(new BitmapBrightnessTask(this, bitmap));
            } else {
                // On a failed or null capture, black text and icon are used and the button is
                // shown straight away.
                setTheme(false);
                showAndEnable();
            }
        }
    }

    /**
     * A VISIBLE button is only reset and reported unobstructed; a destroyed or paused engine does
     * nothing; a cached result is applied at once; the first check waits one second, removing any
     * earlier pending task so repeated calls leave a single one queued.
     */
    protected void scheduleOcclusionCheck() {
        if (getVisibility() == View.VISIBLE) {
            logDebug("onEnableChange button is visible");
            resetState();
            reportOcclusion(false);
            return;
        }
        if (mEngineUtil.destroyed || !mEngineUtil.isResume()) {
            return;
        }
        if (isObstructed != null) {
            checkOcclusion();
        } else {
            MultipleExecutor.removeFromMainHandler(occlusionCheckTask);
            MultipleExecutor.postToMainDelayedOrRun(occlusionCheckTask, 1000L);
        }
    }

    @Override
    protected void onButtonClick() {
        super.onButtonClick();
        ReflectUtil.reportEntryClick(mEngineUtil.getTracker(), mEngineUtil.getStatisticsInfo(), entranceId, getText());
    }

    @Override
    protected void onMoveHook() {
        ReflectUtil.reportEntryJump(mEngineUtil.getTracker(), mEngineUtil.getStatisticsInfo(), entranceId);
    }

    protected void onEnableChange(final boolean enable) {
        logDebug("onEnableChange enable=" + enable);
        // Posted to the content view so hiding or checking runs on the main thread after the
        // current message.
        mEngineUtil.contentView.post(new Runnable() {
            @Override
            public void run() {
                if (!enable) {
                    hideAndDisable();
                } else {
                    scheduleOcclusionCheck();
                }
            }
        });
    }

    protected void reportOcclusion(boolean isOcclusion) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1 before packing year*10000 + month*100 + day.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        long date = year * 10000L + month * 100L + day;
        logDebug("statisticsButtonOcclusion isOcclusion=" + isOcclusion + " lastDate=" + lastStatDate + " date=" + date);
        // Only entrance "0" writes the occlusion flag and a fixed value to Secure settings, and it
        // does so on every call, not once per day.
        if ("0".equals(entranceId)) {
            Settings.Secure.putString(mEngineUtil.context.getContentResolver(), "theme_store_variengine_entrance_button_occlusion", isOcclusion ? "1" : "0");
            Settings.Secure.putString(mEngineUtil.context.getContentResolver(), "variengine_version_code_in_memory", String.valueOf(13517));
            logDebug("engine version is : 13517");
            logDebug("isOcclusion=" + (isOcclusion ? "1" : "0"));
        }
        // report at most once per day
        if (date != lastStatDate) {
            lastStatDate = date;
            ReflectUtil.reportIsCover(mEngineUtil.getTracker(), mEngineUtil.getStatisticsInfo(), entranceId, isOcclusion);
        }
    }

    protected void logDebug(String msg) {
        // The view's tag, when set, is appended so several buttons can be told apart in the log.
        String tag = getTag() != null
                ? "InternalEntranceButton" + "." + getTag()
                : "InternalEntranceButton";
        mEngineUtil.logDebug(tag, msg);
    }

    protected void logError(String msg) {
        String tag = getTag() != null
                ? "InternalEntranceButton" + "." + getTag()
                : "InternalEntranceButton";
        mEngineUtil.logError(tag, msg);
    }
}
