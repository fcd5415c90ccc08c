/*
 * Watches a global setting holding a JSON trial record and schedules a check shortly after the
 * record's end time. When the check fires it calls a content provider, and if no client is
 * available or the call throws, it resets the lock screen and wallpaper. start creates the
 * observer, loads the record and arms the timer, then reloads and re-arms on each setting change.
 * repeatAlarm re-arms using lastCheckTime, and release cancels both the pending check and the
 * observer.
 */
package ralneRia.lockscreen;

import android.app.WallpaperManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONObject;

import ralneRia.clock.GlobalSettingObserver;
import ralneRia.compat.LockScreenUtils;
import ralneRia.compat.Logger2;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

class TrialExpireManager {
    /**
     * Double-checked locking; volatile makes the fully built object visible to other threads. Only
     * the first Context passed to getInstance is kept.
     */
    private static volatile TrialExpireManager instance;
    private final Context context;
    private String avoidRole;
    /**
     * Compared directly with SystemClock.elapsedRealtime, so these times are read as milliseconds
     * on that clock.
     */
    private volatile long endTime;
    private volatile long startTime;
    private volatile long lastCheckTime = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, and
     * checkRunnable runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable checkRunnable;
    private GlobalSettingObserver resource;
    private String type;

    private TrialExpireManager(Context context) {
        this.context = context;
        this.checkRunnable = new Runnable() {
            @Override
            public void run() {
                notifyTrialExpire(TrialExpireManager.this);
            }
        };
    }

    static void notifyTrialExpire(TrialExpireManager manager) {
        // True when type is empty or not one of theme, lock, livewp; in that case no provider call
        // is made.
        if (manager.isTrialExpired()) {
            Logger2.getInstance().warn("TrialExpireManager", "notifyTrialExpire: checkIsTrialExpire is false");
            return;
        }
        Uri parse = Uri.parse("content://partner_theme");
        ContentResolver contentResolver = manager.context.getContentResolver();
        try {
            ContentProviderClient acquireContentProviderClient = contentResolver.acquireContentProviderClient(parse);
            try {
                // No client means the provider is missing or unreachable, which is handled like a
                // failed check.
                if (acquireContentProviderClient == null) {
                    Logger2.getInstance().warn("TrialExpireManager", "notifyTrialExpire: check permission failed client is null");
                    manager.restoreWallpaper();
                    if (acquireContentProviderClient == null) {
                        return;
                    }
                } else {
                    Logger2.getInstance().debug("TrialExpireManager", "call provider");
                    Bundle call = acquireContentProviderClient.call("method_trial_expire_check", null, new Bundle());
                    // Recorded only after a provider call returns; repeatAlarm uses it to wait six
                    // minutes between checks.
                    manager.lastCheckTime = SystemClock.elapsedRealtime();
                    if (call != null) {
                        String string = call.getString("result");
                        Logger2.getInstance().debug("TrialExpireManager", "result:" + string);
                    }
                }
            } catch (Throwable th) {
                // Closes the client before rethrowing, adding any close failure as suppressed; the
                // outer catch then restores the wallpaper for Exception types.
                if (acquireContentProviderClient != null) {
                    try {
                        acquireContentProviderClient.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            acquireContentProviderClient.close();
        } catch (Exception e) {
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.newBuilder("notifyTrialExpire error "), "Engine", "TrialExpireManager");
            manager.restoreWallpaper();
        }
    }

    public static TrialExpireManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TrialExpireManager.class) {
                if (instance == null) {
                    instance = new TrialExpireManager(context);
                }
            }
        }
        return instance;
    }

    private void loadSetting(GlobalSettingObserver setting) {
        if (setting == null) {
            Logger2.getInstance().warn("TrialExpireManager", "getValue: setting is null");
            return;
        }
        // An empty value clears type and endTime, which makes isTrialExpired true and stops
        // further scheduling.
        String value = setting.getValue("");
        try {
            if (TextUtils.isEmpty(value)) {
                this.type = null;
                this.endTime = 0;
                return;
            }
            JSONObject jSONObject = new JSONObject(value);
            this.type = jSONObject.optString("type");
            // optString returns an empty string for a missing key and Long.parseLong then throws;
            // type has already been replaced while the remaining fields keep their earlier values.
            this.endTime = Long.parseLong(jSONObject.optString("endTime"));
            this.startTime = Long.parseLong(jSONObject.optString("startTime"));
            this.avoidRole = jSONObject.optString("key_engine_trial_role_avoid");
        } catch (Exception e) {
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.newBuilder("getValue error "), "Engine", "TrialExpireManager");
        }
    }

    private void restoreWallpaper() {
        // avoidRole selects what is skipped: "0" skips both resets, "1" keeps the lock screen, "2"
        // keeps the wallpaper, and anything else, including null, resets both.
        if (!"1".equals(this.avoidRole) && !"0".equals(this.avoidRole)) {
            LockScreenUtils.setDefaultLockScreen(this.context);
        }
        if (!"0".equals(this.avoidRole) && !"2".equals(this.avoidRole)) {
            String str = this.type;
            if ("livewp".equals(str) || "theme".equals(str)) {
                try {
                    WallpaperManager.getInstance(this.context).clear(WallpaperManager.FLAG_SYSTEM);
                } catch (Throwable th) {
                    Logger2.getInstance().error("LockScreenUtils", "exception occurred in restoreWallpaper. " + th);
                }
            }
        }
        GlobalSettingObserver observer = this.resource;
        if (observer != null) {
            // Clears the stored trial record once the reset is done.
            observer.putValue(null);
        }
    }

    private void startAlarm() {
        long j;
        // Any pending check is cancelled first so at most one is queued.
        this.handler.removeCallbacks(this.checkRunnable);
        if (isTrialExpired()) {
            Logger2.getInstance().warn("TrialExpireManager", "startAlarm: checkIsTrialExpire is false");
            return;
        }

        // Example: an endTime 120000 ms ahead of now gives a 180000 ms delay, one minute past the
        // end; an endTime passed 100000 ms ago gives -40000, so 10000 ms is used. A startTime
        // still in the future waits 360000 ms instead.
        long endTime2 = (this.endTime - SystemClock.elapsedRealtime()) + 60000;
        if (this.startTime > SystemClock.elapsedRealtime()) {
            j = 360000;
        } else {
            j = endTime2 < 0 ? 10000 : endTime2;
        }
        this.handler.postDelayed(this.checkRunnable, j);
    }

    public void release() {
        this.handler.removeCallbacks(this.checkRunnable);
        GlobalSettingObserver observer = this.resource;
        if (observer != null) {
            observer.unregisterObserver();
            this.resource = null;
        }
    }

    public void start() {
        GlobalSettingObserver themestoreTrialExpireResource = new GlobalSettingObserver(this.context, "themestore_trial_expire_resource");
        this.resource = themestoreTrialExpireResource;
        // Loading and arming happen before registering, so the first schedule does not wait for a
        // change event.
        loadSetting(themestoreTrialExpireResource);
        startAlarm();
        this.resource.registerObserver(new GlobalSettingObserver.ChangeListener() {
            @Override
            public void onChanged() {
                // Reads resource at change time, so once release has set it to null loadSetting
                // only logs and returns.
                loadSetting(resource);
                startAlarm();
            }
        });
    }

    public boolean isTrialExpired() {
        return TextUtils.isEmpty(this.type) || !(this.type.equals("theme") || this.type.equals("lock") || this.type.equals("livewp"));
    }

    public void repeatAlarm() {
        if (this.resource == null) {
            Logger2.getInstance().warn("TrialExpireManager", "repeatAlarm: themestoreTrialExpireResource is null");
        } else if (SystemClock.elapsedRealtime() - this.lastCheckTime >= 360000) {
            if (!this.handler.hasCallbacks(this.checkRunnable)) {
                startAlarm();
            }
        }
    }
}
