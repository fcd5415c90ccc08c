/*
 * Keeps one application-wide registry that maps each key to its listeners and to at most one
 * system watcher. watch registers the watcher: a ContentObserver on the global mobile_data
 * setting, or a BroadcastReceiver for a broadcast action. addListener adds listeners
 * independently, so the two calls can come in either order. A change goes through dispatch, which
 * copies the key's listeners under the instance lock and then calls them outside it. Nothing in
 * the class unregisters a watcher, so each one stays for as long as the instance lives.
 */
package ralneRia.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the system switches that switch commands drive and tells their listeners when one
 * changes. A key is a broadcast action ("android.media.RINGER_MODE_CHANGED"), "WifiState" (the wifi
 * state broadcast) or "MobileData" (the mobile_data setting). One instance per application.
 */
public final class StateManager {
    public static final String KEY_WIFI = "WifiState";
    public static final String KEY_MOBILE_DATA = "MobileData";

    /**
     * msg is the value that came with the change (unused by the switch commands; null here).
     */
    public interface StateListener {
        void onReceive(Context context, Intent intent, Object msg);
    }

    private static StateManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<StateListener>> mListeners = new HashMap<>();
    private final Map<String, Object> mWatchers = new HashMap<>();

    private StateManager(Context context) {
        mContext = context;
    }

    public static synchronized StateManager from(Context context) {
        if (context == null) {
            return null;
        }
        if (sInstance == null) {
            // The application context is kept when there is one, so the singleton does not pin an
            // activity. Calls after the first ignore the context they pass.
            sInstance = new StateManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Starts watching the key once; later calls for the same key do nothing.
     */
    public synchronized void watch(String key) {
        // mWatchers also serves as the set of watched keys, so a key gets one observer or receiver
        // however many times it is watched.
        if (key == null || mWatchers.containsKey(key)) {
            return;
        }
        if (KEY_MOBILE_DATA.equals(key)) {
            ContentObserver observer = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    dispatch(KEY_MOBILE_DATA, null);
                }
            };
            // With notifyForDescendants false, only changes to the mobile_data URI itself call
            // onChange. Its dispatch passes a null intent, and the Handler makes the callback run
            // on the main looper.
            mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("mobile_data"), false, observer);
            mWatchers.put(key, observer);
            return;
        }
        final String watchedKey = key;
        // Any key other than the two constants is used as the broadcast action itself, so
        // "android.media.RINGER_MODE_CHANGED" registers for exactly that action.
        String action = KEY_WIFI.equals(key) ? WifiManager.WIFI_STATE_CHANGED_ACTION : key;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatch(watchedKey, intent);
            }
        };
        // RECEIVER_EXPORTED lets broadcasts sent by the system and other apps reach this receiver.
        mContext.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        mWatchers.put(key, receiver);
    }

    public synchronized void addListener(String key, StateListener listener) {
        List<StateListener> list = mListeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(key, list);
        }
        // A listener is kept once per key, so adding it again, as updateListener does, leaves its
        // place in the list unchanged.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String key, StateListener listener) {
        List<StateListener> list = mListeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Keeps a refreshed command registered for its key.
     */
    public void updateListener(String key, StateListener listener) {
        addListener(key, listener);
    }

    private void dispatch(String key, Intent intent) {
        List<StateListener> copy;
        synchronized (this) {
            List<StateListener> list = mListeners.get(key);
            if (list == null || list.isEmpty()) {
                return;
            }
            // The copy lets a listener add or remove listeners while it is being called without
            // disturbing this loop. It also means listener code never runs while holding the lock.
            copy = new ArrayList<>(list);
        }
        for (StateListener listener : copy) {
            // Each listener gets the application context, the broadcast intent (null for mobile
            // data) and a null msg.
            listener.onReceive(mContext, intent, null);
        }
    }
}
