/*
 * Keeps one process-wide manager that counts live controllers and owns setup they share. The first
 * onCreate registers a settings observer for logging and starts statistics, APM and the RUS
 * manager. The onDestroy that brings the count to zero releases those, unregisters the observer,
 * destroys DataProviderManager and clears the singleton, so a later getInstance begins a fresh
 * cycle.
 */
package com.oplus.uiengine.ctrl;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.oplus.apm.ApmManager;
import com.oplus.apm.config.impl.RusConfigManager;
import com.oplus.apm.crash.ExceptionTracker;
import com.oplus.dataprovider.DataProviderManager;
import com.oplus.uiengine.BuildConfig;
import com.oplus.uiengine.apm.ApmLog;
import com.oplus.uiengine.apm.ApmReport;

import ralneRia.rus.RusManager;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.LockUtil;
import ralneRia.logging.ErrorLog;

public class KeyguardCtrlManager {

    private static final String TAG = "KeyguardCtrlManager";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile KeyguardCtrlManager sInstance;

    private static final String APM_CONFIG_NAME = "sys_uiengine_monitor_config";

    /**
     * Number of controllers that called onCreate without a matching onDestroy; onDestroy keeps it
     * from going below zero.
     */
    private int mCtrlCounter = 0;

    /**
     * Runs on the main looper; any change to the logging setting makes Logger2 re-read its
     * configuration.
     */
    private final ContentObserver mLogSwitchObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i("zklog","KeyguardCtrlManager log switch changed");
            Logger2.init();
        }
    };

    public static KeyguardCtrlManager getInstance() {
        if (sInstance == null) {
            synchronized (KeyguardCtrlManager.class) {
                if (sInstance == null) {
                    sInstance = new KeyguardCtrlManager();
                }
            }
        }
        return sInstance;
    }

    private KeyguardCtrlManager() {
    }

    /**
     * APM is initialised before its config manager, reporter and logger are set; exception
     * tracking starts only in a launcher or custom unlock package, as LockUtil decides.
     */
    private void initApm(Context context) {
        Logger2.getInstance().info(TAG,"apm init");
        ApmManager.getInstance().init(context);
        ApmManager.getInstance().setRealPackage("com.oplus.uiengine");
        ExceptionTracker.getInstance().setConfig(new ExceptionTracker.Config(0,0,null,true));
        ApmManager.getInstance().setConfigManager(new RusConfigManager(context, APM_CONFIG_NAME,true));
        ApmManager.getInstance().setReporter(new ApmReport(context));
        ApmManager.getInstance().setLogger(new ApmLog());
        if (LockUtil.isLauncher(context) || LockUtil.isCustomUnlockPkg(context)) {
            Logger2.getInstance().info(TAG,"initApm start exception track!");
            ExceptionTracker.getInstance().startTrack();
        }
    }

    /**
     * The first three releases share one try, so a failure skips the rest of them, but the
     * observer is still unregistered and DataProviderManager still destroyed.
     */
    private void onFinalDestroy(Context context) {
        Logger2.getInstance().debug(TAG,"onFinalDestroy");
        try {
            ApmManager.getInstance().release();
            RusManager.getInstance().destroy(context);
            MultipleExecutor.stopWorkerHandler();
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("onFinalDestroy e="), "Engine", TAG);
        }
        unregisterLogSwitchObserver(context);
        DataProviderManager.destroy();
    }

    /**
     * The observer is registered outside the try, so it is in place even if statistics, APM or RUS
     * setup throws.
     */
    private void onFirstCreate(Context context) {
        registerLogSwitchObserver(context);
        Logger2.getInstance().debug(TAG,"onFirstCreate");
        try {
            StatisticsUtils.init(context,BuildConfig.VERSION_NAME);
            initApm(context);
            RusManager.getInstance().init(context);
        } catch (Exception e) {
            ErrorLog.logError(e, new StringBuilder("onFirstCreate e="), "Engine", TAG);
        }
    }

    private void registerLogSwitchObserver(Context context) {
        try {
            Uri logSwitch = Settings.System.getUriFor("log_switch_type");
            context.getContentResolver().registerContentObserver(logSwitch,false,mLogSwitchObserver);
        } catch (Exception e) {
            Log.e("zklog",TAG + " registerLogSwitchObserver failed! " + e.getMessage());
        }
    }

    private void unregisterLogSwitchObserver(Context context) {
        try {
            context.getContentResolver().unregisterContentObserver(mLogSwitchObserver);
        } catch (Exception e) {
            Log.e("zklog",TAG + " unregisterLogSwitchObserver failed! " + e.getMessage());
        }
    }

    public void onCreate(Context context) {
        Logger2.getInstance().debug(TAG,"onCreate counter=" + mCtrlCounter);
        // Only the move from zero to one runs the first-time setup.
        if (mCtrlCounter == 0) {
            onFirstCreate(context);
        }
        mCtrlCounter++;
    }

    /**
     * Counting 1 down to 0 runs the final teardown; a further call at 0 stays at 0 and runs the
     * teardown again.
     */
    public void onDestroy(Context context) {
        if (mCtrlCounter > 0) {
            mCtrlCounter--;
        }
        Logger2.getInstance().debug(TAG,"onDestroy counter=" + mCtrlCounter);
        if (mCtrlCounter == 0) {
            onFinalDestroy(context);
            // A later getInstance builds a new manager with a count of 0, whose first onCreate
            // repeats the full setup.
            sInstance = null;
        }
    }
}
