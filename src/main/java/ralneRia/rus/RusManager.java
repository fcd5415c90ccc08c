/*
 * Keeps one process-wide manager that registers a broadcast receiver for a config-update action
 * and starts a background thread that loads config from a provider. The receiver field is shared
 * between init and destroy. init does nothing while a receiver is held. destroy unregisters the
 * receiver, clears it and drops the singleton, so the next getInstance builds a fresh manager.
 */
package ralneRia.rus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import com.belnevio.engine.rus.RusBroadcastReceiver;
import com.belnevio.engine.rus.RusUtils;

import ralneRia.logging.ErrorLog;
import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

public class RusManager {
    private BroadcastReceiver receiver;

    private static volatile RusManager instance;

    /**
     * Double-checked locking: the volatile field makes an instance built inside the lock visible
     * to threads that read it without taking the lock.
     */
    public static RusManager getInstance() {
        if (instance == null) {
            synchronized (RusManager.class) {
                if (instance == null) {
                    instance = new RusManager();
                }
            }
        }
        return instance;
    }

    /**
     * A failed unregister is logged and swallowed, and the receiver is cleared anyway so a later
     * init registers afresh.
     */
    public void destroy(Context context) {
        Logger2.getInstance().debug("RusManager", "destroy");
        if (this.receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Logger2 logger = Logger2.getInstance();
                ErrorLog.logError(e, TextBuilder.create("unregisterReceiver failed! e="), "Engine", "RusManager");
            }
            this.receiver = null;
        }
        instance = null;
    }

    /**
     * If registration throws, the receiver is reset to null but the update thread still starts, so
     * a later init tries to register again and starts another thread.
     */
    public void init(Context context) {
        Logger2.getInstance().debug("RusManager", "init");
        if (this.receiver == null) {
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS");
            this.receiver = new RusBroadcastReceiver();
            try {
                // Only senders holding this permission can deliver.
                context.getApplicationContext().registerReceiver(this.receiver, receiverFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
            } catch (Exception e) {
                Logger2 logger = Logger2.getInstance();
                ErrorLog.logError(e, TextBuilder.create("registerReceiver failed! e="), "Engine", "RusManager");
                this.receiver = null;
            }
            Context appContext = context.getApplicationContext();
            // Touches the provider URI; the value itself is not used here.
            Uri uri = RusUtils.updateListUri;
            // Reading the provider and parsing run on a new thread, so init returns without
            // waiting for them.
            new Thread(new RusUpdateRunnable(appContext)).start();
        }
    }
}
