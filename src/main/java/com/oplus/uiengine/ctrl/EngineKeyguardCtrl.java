/*
 * Picks one lockscreen implementation per inflate request and forwards host events to it; it owns
 * at most one live implementation at a time in mLockscreenInterface. beInflated chooses the
 * implementation from the engine flag bits and the bundle: a reusable ThemeCardService, a
 * LiveWallpaperImpl, or a LockscreenService fed by a ResPackage from getResPackage. The later
 * show, hide, screen, size, UI-state and input calls pass straight to that instance and do nothing
 * while it is null. Each controller adds one to KeyguardCtrlManager's shared count in its
 * constructor and takes one off in cleanUp. Load failures are reported to the host by a reflective
 * onLoadFailed call.
 */
package com.oplus.uiengine.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.apm.method.ConsumeTime;
import com.oplus.uiengine.res.CardUriResPackage;
import com.oplus.uiengine.res.FileResPackage;
import com.oplus.uiengine.res.ResPackage;
import com.oplus.uiengine.res.UriResPackage;
import com.oplus.uiengine.res.loader.KeyguardResourceLoader;

import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;

import ralneRia.service.LockscreenInterface;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.ReflectUtil;
import ralneRia.compat.Tracker;
import ralneRia.compat.LockUtil;
import ralneRia.compat.Logger2;
import ralneRia.lockscreen.BaseLockscreenService;
import ralneRia.lockscreen.ThemeCardService;
import ralneRia.lockscreen.LiveWallpaperImpl;
import ralneRia.lockscreen.LockscreenService;
import ralneRia.logging.ErrorLog;

public class EngineKeyguardCtrl {

    private static final String TAG = "v2.LockScreenService";

    /**
     * Services are built with this context, while inflate calls pass realContext, which can be the
     * root view's context instead.
     */
    protected final Context mContext;

    /**
     * Treated as opaque here: it is handed to each service, and onLoadFailed is called on it by
     * reflection.
     */
    protected final Object mHostProxy;

    /**
     * One tracker per controller, shared with every service and res package created here;
     * beInflated stamps it with the flag, theme id and res_id before the service sees it.
     */
    protected final Tracker mTracker;

    /**
     * Null before the first inflate and after destroyService; only a ThemeCardService is kept
     * across inflates, and other types are replaced each time.
     */
    protected LockscreenInterface mLockscreenInterface;

    /**
     * Constructing a controller increments the manager's count, so the first controller in the
     * process triggers the manager's one-time setup.
     */
    public EngineKeyguardCtrl(Context context, Object hostProxy) {
        mContext = context;
        mHostProxy = hostProxy;
        mTracker = new Tracker(0);
        mTracker.setExp(false);
        KeyguardCtrlManager.getInstance().onCreate(context.getApplicationContext());
    }

    /**
     * Needs a bundle with a non-empty "res_id", and otherwise reports failure and returns 1;
     * "res_uri" is optional, and without it a null res package goes to onServiceCreate.
     */
    private int beInflatedLiveWallpaper(Context context, Bundle bundle) {
        if (bundle != null) {
            mTracker.logDebug(TAG, "beInflatedLiveWallpaper bundle = " + bundle);
            String resId = bundle.getString("res_id");
            if (TextUtils.isEmpty(resId)) {
                // The caller gets 1 and the host also hears about the failure through
                // onLoadFailed, so both paths see the error.
                postOnLoadFailed("card id is null!");
                return 1;
            } else {
                mTracker.putExtra("res_id", resId);
                String masterid = bundle.getString("master_id");
                // "master_id" may be absent, in which case the tracker gets a null theme id.
                mTracker.setThemeId(masterid);
                Uri uri = bundle.getParcelable("res_uri");
                CardUriResPackage uriResPackage = null;
                if (uri != null) {
                    ContentResolver cr = mContext.getContentResolver();
                    uriResPackage = new CardUriResPackage(mTracker, cr, uri);
                }
                if (mLockscreenInterface != null) {
                    // The old implementation is torn down with remove=true before the field is
                    // overwritten, so its onDestroy still runs.
                    destroyService(true);
                }
                mLockscreenInterface = new LiveWallpaperImpl(mContext,mHostProxy,mTracker, bundle);
                // The int from onServiceCreate goes back to the host unchanged as the inflate
                // result.
                return ((BaseLockscreenService) mLockscreenInterface).onServiceCreate(context, uriResPackage, false);
            }
        } else {
            postOnLoadFailed("bundle is null!");
            return 1;
        }
    }

    /**
     * Errors from onDestroy are reported, not rethrown, and the field is cleared either way, so
     * the next inflate always starts from null.
     */
    private void destroyService(boolean remove) {
        if (mLockscreenInterface != null) {
            try {
                mLockscreenInterface.onDestroy(remove);
            } catch (Throwable e) {
                StatisticsUtils.sendJavaExceptionEvent(mTracker, "destroyService error!", e, null);
            }
            mLockscreenInterface = null;
        }
    }

    /**
     * With a bundle, a Uri under "uri_lockstyle" gives a UriResPackage; a missing Uri or an
     * exception falls through to the fixed default path. Without a bundle, the
     * KeyguardResourceLoader's zip file name becomes the path, or the default if there is no zip
     * or its name is empty.
     */
    private ResPackage getResPackage(Context context, int flag, Bundle bundle) {
        if (bundle != null) {
            try {
                Uri uri = bundle.getParcelable("uri_lockstyle", Uri.class);
                if (uri != null) {
                    return new UriResPackage(mTracker,context.getContentResolver(), uri);
                }
                mTracker.logInfo(TAG, "getResPackage uri is null! tracker=" + mTracker);
            } catch (Exception e) {
                ErrorLog.logError(e, new StringBuilder("get uri from bundle failed! "), "Engine", TAG);
                StatisticsUtils.sendJavaExceptionEvent(mTracker, "getResPackage error!", e, null);
            }
        } else {
            mTracker.logInfo(TAG, "getResPackage bundle is null! tracker=" + mTracker);
            KeyguardResourceLoader resourceLoader = new KeyguardResourceLoader(mTracker);
            resourceLoader.init(mContext,null, flag);
            ZipFile file = resourceLoader.getResourcesZipFile();
            if (file != null) {
                String path = file.getName();
                if (!TextUtils.isEmpty(path)) {
                    return new FileResPackage(path);
                }
            }
        }
        // Shared fallback for every branch that did not return earlier.
        return new FileResPackage("/data/theme/lock/lockstyle");
    }

    /**
     * An unset setting reads as null, which TextUtils.isEmpty treats like an empty string, so both
     * count as no keyguard.
     */
    public static boolean keyguardExist(Context context) {
        String version =
                Settings.System.getString(context.getContentResolver(), "KEYGUARD_VERSION");
        return !TextUtils.isEmpty(version);
    }

    /**
     * msg is final so the anonymous Runnable can capture it; the host method named onLoadFailed
     * gets it as its single argument.
     */
    private void postOnLoadFailed(final String msg) {
        mTracker.logWarn(TAG, "postOnLoadFailed msg=" + msg);
        MultipleExecutor.postToMainDelayedOrRun(
                new Runnable() {
                    public void run() {
                        ReflectUtil.invokeInstanceMethod(mHostProxy, "onLoadFailed", msg);
                    }
                },
                0);
    }

    /**
     * Passes a null bundle, so the classic path loads resources through KeyguardResourceLoader,
     * and the live-wallpaper path fails with "bundle is null!".
     */
    public int beInflated(
            Context context, ViewGroup root, int engineFlag) {
        return beInflated(context,root,engineFlag,null);
    }

    /**
     * Defaults to remove=false for the service's onDestroy.
     */
    public void cleanUp() {
        cleanUp(false);
    }

    /**
     * Can be null before any inflate or after cleanUp.
     */
    public LockscreenInterface getLockscreenInterface() {
        return mLockscreenInterface;
    }

    /**
     * Only a card service can answer; with any other implementation or none, the result is an
     * empty immutable list.
     */
    public List<Integer> getSupportedMorphSize(String morphId) {
        if (mLockscreenInterface instanceof ThemeCardService) {
            ThemeCardService cardService = (ThemeCardService) mLockscreenInterface;
            return cardService.getSupportMorphSizes(morphId);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Null-safe, and exceptions are reported rather than thrown; show, onScreenTurnedOn/Off and
     * onVisibilityChanged follow the same pattern.
     */
    public void hide() {
        mTracker.logDebug(TAG, "hide");
        try {
            if (mLockscreenInterface != null) {
                mLockscreenInterface.onHide();
            }
        } catch (Throwable e) {
            StatisticsUtils.sendJavaExceptionEvent(mTracker, "hide error!", e, null);
        }
    }

    /**
     * Unlike hide, this call has no try block, so an exception from the service reaches the
     * caller.
     */
    public void onFinishInflate() {
        mTracker.logDebug(TAG, "onFinishInflate");
        if (mLockscreenInterface != null) {
            mLockscreenInterface.onFinishInflate();
        }
    }

    /**
     * The event code is forwarded unchanged through the BaseLockscreenService cast.
     */
    public void onKeyguardEvent(int event) {
        if (mLockscreenInterface != null) {
            ((BaseLockscreenService) mLockscreenInterface).dispatchKeyguardEvent(event);
        }
    }

    public void onPowerDisplayEvent(int event) {
        if (mLockscreenInterface != null) {
            ((BaseLockscreenService) mLockscreenInterface).dispatchPowerDisplayEvent(event);
        }
    }

    public void onScreenTurnedOff() {
        mTracker.logDebug(TAG, "onScreenTurnedOff");
        try {
            if (mLockscreenInterface != null) {
                mLockscreenInterface.onScreenTurnedOff();
            }
        } catch (Throwable e) {
            StatisticsUtils.sendJavaExceptionEvent(mTracker, "onScreenTurnedOff", e, null);
        }
    }

    public void onScreenTurnedOn() {
        mTracker.logDebug(TAG, "onScreenTurnedOn");
        try {
            if (mLockscreenInterface != null) {
                mLockscreenInterface.onScreenTurnedOn();
            }
        } catch (Throwable e) {
            StatisticsUtils.sendJavaExceptionEvent(mTracker, "onScreenTurnedOn error!", e, null);
        }
    }

    /**
     * Needs both arguments non-null; the view is only logged, and the data goes to whichever of
     * the two supporting types is active, while other types ignore it.
     */
    public void onSizeChange(View view, Bundle data) {
        if (view == null || data == null) {
            mTracker.logVerbose(TAG, "onSizeChange view or data is null");
        } else {
            mTracker.logVerbose(TAG, "onSizeChange view " + view + " data " + data);
            if (mLockscreenInterface instanceof ThemeCardService) {
                ThemeCardService cardService = (ThemeCardService) mLockscreenInterface;
                cardService.onSizeChange(data);
            }else if (mLockscreenInterface instanceof LiveWallpaperImpl) {
                LiveWallpaperImpl wallpaper = (LiveWallpaperImpl) mLockscreenInterface;
                wallpaper.onSizeChanged(data);
            }
        }
    }

    /**
     * Only a live wallpaper receives this, and anim is logged but not forwarded.
     */
    public void onUiStateChanged(int preState, int state, boolean anim) {
        mTracker.logWarn(TAG,"onUiStateChanged preState=" + preState + " state=" + state + " anim=" + anim);
        if (mLockscreenInterface instanceof LiveWallpaperImpl) {
            LiveWallpaperImpl wallpaper = (LiveWallpaperImpl) mLockscreenInterface;
            wallpaper.onUiStateChanged2(preState,state);
        }
    }


    /**
     * The visibility value is passed as the service's screen state.
     */
    public void onVisibilityChanged(int visibility) {
        mTracker.logDebug(TAG, "onVisibilityChanged, visibility = " + visibility);
        try {
            if (mLockscreenInterface != null) {
                mLockscreenInterface.onScreenStateChanged(visibility);
            }
        } catch (Throwable e) {
            StatisticsUtils.sendJavaExceptionEvent(mTracker, "onVisibilityChanged error!", e, null);
        }
    }

    /**
     * The offsets and fade value go through only when a live wallpaper is active.
     */
    public void requestUiDeBurnin(int newX, int newY, int fadeOutDraw) {
        if (mLockscreenInterface instanceof LiveWallpaperImpl) {
            LiveWallpaperImpl wallpaper = (LiveWallpaperImpl) mLockscreenInterface;
            wallpaper.onUiDeBurnin(newX,newY,fadeOutDraw);
        }
    }

    /**
     * Logger2.debugEnabled is static, so this switches debug logging for every Logger2 user in the
     * process. The message itself goes through Log.i, so it is written whatever the flag's current
     * value.
     */
    public void setDebug(boolean debug) {
        Log.i("zklog",mTracker.getTag() + " " + TAG + ":/setDebug debug=" + debug);
        Logger2.debugEnabled = debug;
    }

    public void show() {
        mTracker.logDebug(TAG, "show");
        try {
            if (mLockscreenInterface != null) {
                mLockscreenInterface.onShow();
            }
        } catch (Throwable e) {
            StatisticsUtils.sendJavaExceptionEvent(mTracker, "show error!", e, null);
        }
    }

    /**
     * The whole JSON object is logged at warn level, then dispatched only to a card service.
     */
    public void updateInputData(JSONObject data) {
        mTracker.logWarn(TAG, "updateInputData data=" + data);
        if (mLockscreenInterface instanceof ThemeCardService) {
            ThemeCardService cardService = (ThemeCardService) mLockscreenInterface;
            cardService.dispatchJson(data);
        }
    }

    /**
     * Bit 0x40 is checked first, so it wins over 0x100: a flag of 0x140 takes the card path, 0x100
     * alone takes the live wallpaper path, and 0x0 builds a LockscreenService. realContext is the
     * root's context when a root is given. Any Throwable is reported, passed to the host, and
     * turned into a return value of 1.
     */
    @ConsumeTime(methodName = "theme_apply")
    public int beInflated(
            Context context,
            ViewGroup root,
            int engineFlag,
            Bundle bundle) {
        mTracker.setFlag(engineFlag);
        Context realContext = root == null ? context : root.getContext();
        try {
            boolean useCard = (engineFlag & 0x40) != 0;
            mTracker.logDebug(TAG, "beInflated, flag: " + engineFlag);
            if (useCard) {
                ThemeCardService cardService;
                // An existing card service is reused and simply inflates again with the new
                // bundle.
                if (mLockscreenInterface instanceof ThemeCardService) {
                    cardService = (ThemeCardService) mLockscreenInterface;
                } else {
                    if (mLockscreenInterface != null) {
                        // This calls onDestroy directly, not destroyService: if it throws, the
                        // outer catch returns 1 and the old implementation stays in the field.
                        mLockscreenInterface.onDestroy(true);
                    }
                    cardService = new ThemeCardService(mContext,mHostProxy,mTracker);
                    mLockscreenInterface = cardService;
                }
                return cardService.inflateCard(realContext, bundle);
            } else if ((engineFlag & 0x100) != 0) {
                // live wallpaper
                return beInflatedLiveWallpaper(realContext,bundle);
            } else {
                // The theme id comes from the caller's context, not from realContext.
                mTracker.setThemeId(LockUtil.getAppliedThemeId(context));
                // Resources are resolved before the old service is destroyed, so the previous
                // lockscreen is still alive while the package is built.
                ResPackage resPackage = getResPackage(context, engineFlag, bundle);
                destroyService(true);
                mLockscreenInterface = new LockscreenService(mContext, mHostProxy, mTracker);
                return ((BaseLockscreenService) mLockscreenInterface).onServiceCreate(realContext, resPackage, false);
            }
        } catch (Throwable e) {
            StatisticsUtils.sendJavaExceptionEvent(mTracker, "beInflated error!", e, null);
            postOnLoadFailed("beInflated failed! " + e.getMessage());
            return 1;
        }
    }

    /**
     * Destroys the service, then takes this controller off the manager's count; the call that
     * brings the count to zero makes the manager release its shared setup.
     */
    public void cleanUp(boolean remove) {
        mTracker.logDebug(TAG, "cleanUp cleanup=" + remove);
        destroyService(remove);
        KeyguardCtrlManager.getInstance().onDestroy(mContext.getApplicationContext());
    }

}
