/*
 * Shows a centred pill-shaped gesture entrance over a full-screen blurred backdrop. attachTo adds
 * the hidden blur view beneath the button, sizes and centres the content, and positions it
 * vertically through updateButtonPosition, which moves it up past an under-display fingerprint
 * icon when the gap below is too small. Each resume checks on a pool thread whether the entrance
 * is enabled, then applies text and target URI from a JSON Secure setting on the main thread.
 * startShowAnim shows the button only when that check passed and the 3 s warm-up after the first
 * resume is over, and hides it otherwise; a touch release on the button runs its intent command.
 */
package com.belnevio.engine.entrance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.engine.R;
import com.belnevio.engine.lk_view.BackdropBlurView;

import org.json.JSONObject;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.LockUtil;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.PhoneProperty;
import ralneRia.compat.ReflectUtil;
import ralneRia.compat.SysApiCompat;
import ralneRia.interpolator.EngineInterpolator;
import ralneRia.util2.FingerprintUtils;

public class ThemeGestureEntranceButton extends EntranceButton {
    protected TextView infoView;
    protected ImageView iconView;
    /**
     * Null until attachTo creates it; startShowAnim, startHideAnim and createScaleAnimator use it,
     * so attachTo must run first.
     */
    private View blurView;
    /**
     * Written on a pool thread by checkEnableEntrance and read on the main thread, hence volatile.
     */
    private volatile boolean isGestureEnabled = false;
    private boolean isWarmedUp = false;
    public static final int ANCHOR_X;

    static {
        ANCHOR_X = 0;
    }

    public ThemeGestureEntranceButton(ThemeEngine engine) {
        super(engine);
        infoView = mContentView.findViewById(R.id.tv_info);
        iconView = mContentView.findViewById(R.id.iv_icon);
        if (PhoneProperty.isColorOs14OrAbove()) {
            iconView.setImageResource(R.drawable.ic_theme_store_new);
        } else {
            iconView.setImageResource(R.drawable.ic_theme_store);
        }
    }

    private void updateButtonPosition() {
        Resources res = mEngineUtil.context.getResources();
        int fingerprintLocation = -1;
        int fingerprintSize = -1;
        try {
            fingerprintLocation = Integer.parseInt(SysApiCompat.getStringProperty("persist.vendor.fingerprint.optical.iconlocation"));
        } catch (Exception e) {
            // ignore
        }
        try {
            fingerprintSize = Integer.parseInt(SysApiCompat.getStringProperty("persist.vendor.fingerprint.optical.iconsize"));
        } catch (Exception e) {
            // ignore
        }
        // Each property falls back to -1 when missing or unparsable; e.g. location 400 and size
        // 200 give 300, and with both missing -1 - (-1/2) is -1, because -1/2 is 0 in integer
        // division.
        int fingerprint2BottomHeight = fingerprintLocation - fingerprintSize / 2;
        if (FingerprintUtils.isUnderDisplayFingerprint() && FingerprintUtils.isFingerprintUnlockEnabled(getContext())) {
            float minHeight = res.getDimension(R.dimen.entrance_48_dp) + res.getDimension(R.dimen.entrance_8_dp);
            // If that gap does not exceed entrance_68_dp + entrance_48_dp + entrance_8_dp, the
            // button is placed from the gap instead of the default offset.
            if (!(fingerprint2BottomHeight > res.getDimension(R.dimen.entrance_68_dp) + minHeight)) {
                // place the button just above the under-display fingerprint icon
                int iconSize = -1;
                try {
                    iconSize = Integer.parseInt(SysApiCompat.getStringProperty("persist.vendor.fingerprint.optical.iconsize"));
                } catch (Exception e) {
                    // ignore
                }
                // E.g. gap 300 and icon size 200 give mButtonY = containerHeight - 500 -
                // entrance_48_dp - entrance_8_dp.
                mButtonY = (mContainerHeight - fingerprint2BottomHeight) - iconSize - res.getDimension(R.dimen.entrance_48_dp) - res.getDimension(R.dimen.entrance_8_dp);
            } else {
                mButtonY = mContainerHeight - res.getDimension(R.dimen.entrance_48_dp) - res.getDimension(R.dimen.entrance_68_dp);
            }
        } else {
            // Default: entrance_48_dp plus entrance_68_dp above the container bottom.
            mButtonY = mContainerHeight - res.getDimension(R.dimen.entrance_48_dp) - res.getDimension(R.dimen.entrance_68_dp);
        }
        mEngineUtil.logInfo("ThemeGestureEntranceButton", "fingerprint2BottomHeight = " + fingerprint2BottomHeight + " , mButtonY=" + mButtonY);
        setButtonY(mButtonY);
    }

    @Override
    public void attachTo(FrameLayout container) {

        // Added before super.attachTo, so the blur view comes before the button in the container's
        // child order, fills the container and starts GONE.
        BackdropBlurView view = new BackdropBlurView(mEngineUtil, new ThemeGestureTouchListener(this));
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        view.setBlurRadius(20.0F);
        view.setVisibility(View.GONE);
        blurView = view;
        super.attachTo(container);

        Resources res = mEngineUtil.context.getResources();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        params.width = (int) res.getDimension(R.dimen.entrance_172_dp);
        params.height = (int) res.getDimension(R.dimen.entrance_48_dp);
        mContentView.setLayoutParams(params);

        // Centres horizontally with the same entrance_172_dp width given to the content view
        // above.
        mButtonX = (mContainerWidth - res.getDimension(R.dimen.entrance_172_dp)) / 2;

        setButtonX(mButtonX);
        updateButtonPosition();
        setTheme(true);
        // The button stays hidden until startShowAnim.
        setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause starts the hide animation, which does nothing unless the button is VISIBLE.
        startHideAnim();
    }

    /**
     * Starts false, so the first resume with fingerprint unlock enabled repositions the button;
     * later resumes reposition only when availability flips.
     */
    private boolean lastFingerprintAvailable = false;

    @Override
    public void onResume() {
        // This check queries PackageManager and settings on the pool, so isGestureEnabled changes
        // asynchronously. The config is applied on the main thread once the check completes.
        MultipleExecutor.executeOnFixedPool(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                checkEnableEntrance(context);
                mContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        applyGestureConfig();
                    }
                });
            }
        });
        super.onResume();

        // isWarmedUp becomes true 3s after the first resume and stays true. Until then startShowAnim
        // only hides the button.
        if (!isWarmedUp) {
            // Each resume before the flag flips posts its own task; all of them only set it true.
            MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
                @Override
                public void run() {
                    isWarmedUp = true;
                }
            }, 3000L);
        }

        boolean isAvailable = FingerprintUtils.isFingerprintUnlockEnabled(getContext());
        boolean changed = false;
        if (isAvailable != lastFingerprintAvailable) {
            lastFingerprintAvailable = isAvailable;
            changed = true;
        }
        if (changed) {
            updateButtonPosition();
        }
    }

    /**
     * Does nothing while disabled. An unset or empty setting gives the default text, default URI
     * and free unlock; otherwise entranceText and entranceUri replace them, a blank field falling
     * back to its default, and only a supplied URI turns on free unlock.
     */
    private void applyGestureConfig() {
        if (isGestureEnabled) {
            String config = Settings.Secure.getString(mEngineUtil.context.getContentResolver(), "theme_store_variengine_gesture_entrance_button_config");
            mEngineUtil.logInfo("ThemeGestureEntranceButton", "updateConfig config=" + config);
            if (!TextUtils.isEmpty(config)) {
                try {
                    // When the string is not valid JSON, the error is logged before anything is
                    // set.
                    JSONObject jsonObject = new JSONObject(config);
                    String text = jsonObject.optString("entranceText");
                    String uri = jsonObject.optString("entranceUri");
                    if (!TextUtils.isEmpty(text)) {
                        infoView.setText(text);
                    } else {
                        infoView.setText(getContext().getString(R.string.entrance_gesture_button_default_info_text));
                    }
                    if (!TextUtils.isEmpty(uri)) {
                        setUri(uri);
                        setFreeUnlock(true);
                    } else {
                        setUri("oaps://theme/home?oapTargetUri=oaps%3A%2F%2Ftheme%2Flockentrance%3FtabId%3d1%26enterFrom%3d100039_2");
                    }
                } catch (Exception e) {
                    mEngineUtil.logError("ThemeGestureEntranceButton", e.getMessage());
                }
            } else {
                infoView.setText(getContext().getString(R.string.entrance_gesture_button_default_info_text));
                setUri("oaps://theme/home?oapTargetUri=oaps%3A%2F%2Ftheme%2Flockentrance%3FtabId%3d1%26enterFrom%3d100039_2");
                setFreeUnlock(true);
            }
        }
    }

    private void checkEnableEntrance(Context context) {
        boolean enable = false;
        // The do/while(false) is a breakable block, and every break leaves enable false. The
        // queried package must exist and declare the support meta-data key; a missing package or
        // null metaData throws and also breaks. With under-display fingerprint unlock on, a
        // positive icon location must also be readable.
        do {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo("com.heytap.themestore", PackageManager.GET_META_DATA);
                if (!appInfo.metaData.containsKey("support_gesture_theme_switch")) {
                    mEngineUtil.logInfo("ThemeGestureEntranceButton", "checkEnableEntrance themestore version too low = " + LockUtil.getVersionCode(mEngineUtil.context, "com.heytap.themestore"));
                    break;
                }
            } catch (Exception e) {
                break;
            }
            if (FingerprintUtils.isUnderDisplayFingerprint() && FingerprintUtils.isFingerprintUnlockEnabled(context)) {
                int fingerprintLocation = -1;
                try {
                    fingerprintLocation = Integer.parseInt(SysApiCompat.getStringProperty("persist.vendor.fingerprint.optical.iconlocation"));
                } catch (Exception e) {
                    // ignore
                }
                if (fingerprintLocation <= 0) {
                    mEngineUtil.logInfo("ThemeGestureEntranceButton", "checkEnableEntrance fingerprint location fail to get");
                    break;
                }
            }
            // The default -1 marks the setting as unset; then the OS version decides, e.g. 20
            // enables and 34 does not; otherwise 1 or more enables and 0 disables.
            int enableValue = Settings.Secure.getInt(context.getContentResolver(), "theme_store_variengine_gesture_entrance_button_enable", -1);
            mEngineUtil.logVerbose("ThemeGestureEntranceButton", "checkEnableEntrance enableValue =" + enableValue);
            if (enableValue < 0) {
                int os = PhoneProperty.getColorOsVersion();
                enable = os >= 16 && os < 34;
            } else {
                enable = enableValue >= 1;
            }
        } while (false);
        // Single write at the end, so the main thread never sees an intermediate value.
        isGestureEnabled = enable;
    }

    @Override
    public int getContentLayout() {
        return R.layout.layout_gesture_entrance_button;
    }

    public void setTheme(boolean lightTheme) {
        int textColor = lightTheme ? Color.WHITE : Color.BLACK;
        infoView.setTextColor(textColor);
        iconView.setImageTintList(ColorStateList.valueOf(textColor));
        // Unlike InternalEntranceButton, the background always follows the theme here, with no
        // legacy branch.
        setBgColor(lightTheme ? EntranceButton.BG_COLOR_LIGHT_THEME : EntranceButton.BG_COLOR_DARK_THEME);
    }

    public boolean getEntranceEnable() {
        // Same condition startShowAnim uses to decide between showing and hiding.
        return isGestureEnabled && isWarmedUp;
    }

    @Override
    public void startShowAnim() {
        super.startShowAnim();
        // Shows blur and button, scaling from 0.8 to 1 and fading in over 400 ms, vibrates 100 ms
        // where a vibrator exists, and reports the view with false.
        if (isGestureEnabled && isWarmedUp) {
            blurView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            AnimatorSet entranceAnimator = createScaleAnimator(400, 0.8F, 1F, 0, 1);
            entranceAnimator.start();
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(100L);
            } else {
                mEngineUtil.logError("ThemeGestureEntranceButton", "vibrator unSupport");
            }
            ReflectUtil.reportViewMyTheme(mEngineUtil.getTracker(), mEngineUtil.getStatisticsInfo(), false);
        } else {
            startHideAnim();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so none passes through; only ACTION_UP runs the intent and
        // reports with true.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            runIntentCommand();
            ReflectUtil.reportViewMyTheme(mEngineUtil.getTracker(), mEngineUtil.getStatisticsInfo(), true);
        }
        return true;
    }


    /**
     * Builds four animators with the same duration and interpolator and plays them together: the
     * blur only fades, while the button fades and scales evenly on both axes.
     */
    private AnimatorSet createScaleAnimator(int duration, float start, float end, float alphaStart, float alphaEnd) {
        ObjectAnimator blurEnterAnimator = ObjectAnimator.ofFloat(blurView, "alpha", alphaStart, alphaEnd);
        blurEnterAnimator.setDuration(duration);
        blurEnterAnimator.setInterpolator(new EngineInterpolator(1));
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", start, end);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", start, end);
        scaleXAnimator.setDuration(duration);
        scaleXAnimator.setInterpolator(new EngineInterpolator(1));
        scaleYAnimator.setDuration(duration);
        scaleYAnimator.setInterpolator(new EngineInterpolator(1));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", alphaStart, alphaEnd);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setInterpolator(new EngineInterpolator(1));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{blurEnterAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator});
        return animatorSet;
    }


    @Override
    public void startHideAnim() {
        super.startHideAnim();
        // Runs only when the button is VISIBLE; both end and cancel set button and blur GONE and
        // drop the listeners, so an interrupted hide still leaves them hidden.
        if (getVisibility() == View.VISIBLE) {
            AnimatorSet set = createScaleAnimator(400, 1f, 0.8F, 1, 0);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setVisibility(View.GONE);
                    blurView.setVisibility(View.GONE);
                    set.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    setVisibility(View.GONE);
                    blurView.setVisibility(View.GONE);
                    set.removeAllListeners();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }
}
