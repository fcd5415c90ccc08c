/*
 * Animates the children of the engine's root view for AOD: wallpaper elements fade out or back in,
 * and other element views move by a vertical offset or return to zero. requestUiDeBurnin works out
 * that offset from the clock position and height settings and marks it pending.
 * startDeBurninAnimation, which runs after each UI-state change, applies a pending offset only
 * while AOD is enabled, so setEnableAod must be called before either method. init links a
 * content-height variable to a system setting and then applies the default clock offset.
 */
package com.oplus.uiengine.livewallpaper;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.Wallpaper;

import ralneRia.animation.Animator2;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.logging.ErrorLog;
import ralneRia.provider.Variable;
import ralneRia.provider.VariableChangeListener;

public class AodDeBurninManager {

    /**
     * Default animation length in milliseconds. initDefaultParams uses it, and it is also the
     * starting value of mDeBurninDuration.
     */
    private static final long AOD_ANIM_DURATION = 1000;
    private static final float NO_ALPHA = 255f;
    private static final String TAG = "AodDeBurninManager";

    private final ThemeEngine mEngine;
    /**
     * Target offset in pixels from the last request. It is forced back to 0 once when
     * startDeBurninAnimation runs outside AOD.
     */
    private int mDeBurninY = 0;
    private long mDeBurninDuration = AOD_ANIM_DURATION;
    /**
     * Set by each requestUiDeBurnin and cleared only when startAodOffsetAnimation reaches a root
     * view. startDeBurninAnimation uses it to avoid rerunning an offset that has not changed.
     */
    private boolean mDeBurninChanged = false;
    private boolean mEnableAod = false;
    /**
     * Becomes true only after startDeBurninAnimation runs with AOD enabled. Until then,
     * requestUiDeBurnin stores its offset without animating, and the next state change applies it.
     */
    private boolean mEnableAodOffsetAnim = false;

    public AodDeBurninManager(ThemeEngine engine) {
        mEngine = engine;
    }

    private int getAodContentHeight() {
        int height = 0;
        try {
            ContentResolver resolver = mEngine.context.getContentResolver();
            height = Settings.System.getInt(resolver,
                    "oplus_keyguardstyle_aod_wallpaper_content_height", 0);
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("getAodContentHeight failed! "), "Engine", TAG);
        }
        return height;
    }

    /**
     * Offset and fade targets come from mEnableAod. The same call both enters AOD (offsetY, alpha
     * 0) and leaves it (offset 0, alpha 255).
     */
    private void startAodOffsetAnimation(float offsetY) {
        mEngine.logDebug(TAG, "startDeBurninAnimation offsetY=" + offsetY + " duration=" + mDeBurninDuration);
        ViewGroup rootView = mEngine.rootView;
        if (rootView == null) {
            return;
        }
        // The flag is cleared only after the root-view check, so a request made while there is no
        // root view stays pending.
        mDeBurninChanged = false;
        for (int i = 0, size = rootView.getChildCount(); i < size; i++) {
            View view = rootView.getChildAt(i);
            // Wallpaper children are caught by this branch before the general ElementView branch,
            // so they are faded and never offset.
            if (view instanceof Wallpaper) {
                ElementView elementView = (ElementView) view;
                ExpressionValue alpha = elementView.getExpressionByName("alpha");
                if (alpha != null) {
                    // The fade starts from the expression's current value and runs over
                    // mDeBurninDuration, so a fade cut short resumes from where it stopped.
                    float newAlpha = mEnableAod ? 0 : NO_ALPHA;
                    Animator2 animator = Animator2.ofFloat(mEngine, alpha.getCurrentValue(), newAlpha);
                    animator.setDuration(mDeBurninDuration);
                    alpha.startAnimation(animator, null);
                }
            } else if (view instanceof ElementView) {
                // When leaving AOD, only views that are currently offset are animated back to
                // zero.
                if (!mEnableAod) {
                    ElementView elementView = (ElementView) view;
                    float currOffsetY = elementView.getAodOffsetY();
                    if (currOffsetY != 0) {
                        elementView.startAodOffsetAnimation(0, mDeBurninDuration);
                    }
                } else {
                    ElementView elementView = (ElementView) view;
                    // An "alpha" expression, if present, takes precedence over the view's own
                    // alpha when deciding whether the view shows in AOD.
                    float alpha = view.getAlpha();
                    ExpressionValue alphaE = elementView.getExpressionByName("alpha");
                    if (alphaE != null) {
                        alpha = alphaE.evaluate();
                    }
                    if (view.getVisibility() == View.VISIBLE && alpha > 0) {
                        // 自身位于AOD, 且有alpha值, 主动执行
                        elementView.startAodOffsetAnimation(offsetY, mDeBurninDuration);
                    } else {
                        // 非AOD位置, 或alpha=0, 则, 响应设置
                        float currOffsetY = elementView.getAodOffsetY();
                        // Hidden or transparent views snap to zero with no animation. Only
                        // positive offsets are reset here.
                        if (currOffsetY > 0) {
                            elementView.startAodOffsetAnimation(0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the proportion into pixels by multiplying it by the engine scale. For example, 270 at
     * scale 2.0 is stored as "540". Failures are logged and not rethrown.
     */
    private void updateAodContentHeight(float proportion) {
        try {
            int contentHeight = (int) (mEngine.scale * proportion);
            mEngine.logDebug(TAG, "updateAodContentHeight height=" + proportion
                    + " scale=" + mEngine.scale + " contentHeight=" + contentHeight);
            ContentResolver resolver = mEngine.context.getContentResolver();

            Settings.System.putString(resolver, "oplus_keyguardstyle_aod_wallpaper_content_height",
                    String.valueOf(contentHeight));
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("updateAodContentHeight failed! "), "Engine", TAG);
        }
    }

    /**
     * LiveWallpaper时钟在AOD时的TopMargin
     */
    public int getAodClockMarginTop() {
        // getInt without a default throws when the setting is missing. That exception is caught,
        // so the method returns 0.
        int clockMarginTop = 0;
        try {
            ContentResolver resolver = mEngine.context.getContentResolver();
            clockMarginTop = Settings.System.getInt(resolver, "oplus_keyguardstyle_aod_clock_margin_top");
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("getAodClockMarginTop failed! "), "Engine", TAG);
        }
        return clockMarginTop;
    }

    public void init() {
        // The default is a quarter of the screen width in unscaled units; for example, width 1080
        // at scale 2.0 gives 135. It is used only as the value for a newly created variable.
        int defaultHeight = (int) (mEngine.screenWidth / mEngine.scale / 4.0f);
        final Variable aodHeightVar = mEngine.variableManager.getOrCreateWithValue("oneshot_aod_content_height",
                String.valueOf(defaultHeight));
        // The listener republishes the setting on every change, and the direct call after it
        // publishes the current value once.
        aodHeightVar.addListener(new VariableChangeListener() {
            @Override
            public void onVariableChange(String key, String value) {
                updateAodContentHeight(aodHeightVar.getFloatValue());
            }
        });
        updateAodContentHeight(aodHeightVar.getFloatValue());
        initDefaultParams();
    }

    public void initDefaultParams() {
        // The clock's top margin becomes y, and x is only logged by requestUiDeBurnin.
        requestUiDeBurnin(0, getAodClockMarginTop(), AOD_ANIM_DURATION);
    }

    public void requestUiDeBurnin(int x, int y, long duration) {
        mEngine.logInfo(TAG, "requestUiDeBurnin x=" + x + " y=" + y + " duration=" + duration
                + " mEnableAod=" + mEnableAod + " mEnableAodOffset=" + mEnableAodOffsetAnim);
        // The duration is stored for the immediate animation and also for any later
        // startDeBurninAnimation.
        mDeBurninDuration = duration;
        // 更新时钟位置
        if (mEngine.variableManager.hasVariable("oneshot_aod_clock_y")) {
            // The clock position is divided by scale into variable units. It is written only if
            // the resource declares the variable.
            mEngine.variableManager.setValue("oneshot_aod_clock_y", String.valueOf(y / mEngine.scale));
        }

        // 更新时钟高度
        String clockHeightSetting = null;
        int clockHeight = 0;
        try {
            ContentResolver resolver = mEngine.context.getContentResolver();
            clockHeightSetting = Settings.System.getString(resolver, "oplus_keyguardstyle_aod_clock_height");
            // If the setting is missing or not a number, the exception skips the height variable
            // update and clockHeight stays 0.
            clockHeight = Integer.parseInt(clockHeightSetting);

            if (mEngine.variableManager.hasVariable("oneshot_aod_clock_height")) {
                mEngine.variableManager.setValue("oneshot_aod_clock_height", String.valueOf(clockHeight / mEngine.scale));
            }
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("requestUiDeBurnin parse aod height failed! "), "Engine", TAG);
        }

        // The variable is multiplied by scale to give pixels. For example, clockHeight 200, y 100
        // and a variable of 50 at scale 2 give deBurninY = 200 + 100 - 100 = 200, truncated toward
        // zero.
        float offsetY = mEngine.variableManager.getFloatValue("oneshot_aod_offset_y") * mEngine.scale;
        mDeBurninY = (int) (clockHeight + y - offsetY);
        mEngine.logDebug(TAG, "requestUiDeBurnin clockHeightSetting=" + clockHeightSetting
                + " clockHeight=" + clockHeight + " y=" + y + " offsetY=" + offsetY
                + " clockMarginTop=" + getAodClockMarginTop() + " deBurninY=" + mDeBurninY);

        mDeBurninChanged = true;
        // Outside AOD, or before the first AOD state change, the offset stays pending for
        // startDeBurninAnimation.
        if (mEnableAod && mEnableAodOffsetAnim) {
            startAodOffsetAnimation(mDeBurninY);
        }
    }

    public void setEnableAod(boolean enable) {
        mEnableAod = enable;
    }

    public void startDeBurninAnimation(long duration) {
        // Resetting the flag first means any non-AOD call leaves later requestUiDeBurnin calls
        // deferred.
        mEnableAodOffsetAnim = false;
        mDeBurninDuration = duration;
        if (mEnableAod) {
            mEnableAodOffsetAnim = true;
            // Only a request received since the last run is applied. Repeated AOD entries without
            // a new request do nothing.
            if (mDeBurninChanged) {
                startAodOffsetAnimation(mDeBurninY);
            }
        } else {
            // 压根没有启用相关设置
            if (mDeBurninY != 0) {
                mDeBurninY = 0;
                startAodOffsetAnimation(mDeBurninY);
            }
        }
    }
}
