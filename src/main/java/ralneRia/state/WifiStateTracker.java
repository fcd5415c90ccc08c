/*
 * Tracks Wi-Fi through WifiManager and its broadcasts. queryState and state-change intents both go
 * through mapWifiState, and the intent path records the result with updateState. scanCount counts
 * scan results after Wi-Fi is enabled, up to 3, and is set to 3 once a network state change
 * arrives. applyEnabled switches the radio on a background thread.
 */
package ralneRia.state;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Process;

import ralneRia.compat.Logger2;
import ralneRia.compat.ReflectUtil;

public final class WifiStateTracker extends StateTracker {
    private int scanCount = 0;

    // Maps a WifiManager state to the tracker's own state codes.
    private static int mapWifiState(int wifiState) {
        // For example WIFI_STATE_ENABLING maps to 2, which updateState records as active with
        // lastState false; WIFI_STATE_DISABLED maps to 0, which refreshState resolves to enabled.
        // Unknown values, including the -1 default for a missing extra, give 4.
        switch(wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                return 3;
            case WifiManager.WIFI_STATE_DISABLED:
                return 0;
            case WifiManager.WIFI_STATE_ENABLING:
                return 2;
            case WifiManager.WIFI_STATE_ENABLED:
                return 1;
        }
        return 4;
    }

    @Override
    public int queryState(Context paramContext) {
        WifiManager localWifiManager = (WifiManager)paramContext.getSystemService(Context.WIFI_SERVICE);
        if (localWifiManager != null) {
            return mapWifiState(localWifiManager.getWifiState());
        }
        // With no Wi-Fi service the code 4 is returned, which refreshState resolves to disabled.
        return 4;
    }

    @Override
    public void handleIntent(Context paramContext, Intent paramIntent) {
        if (paramIntent == null) {
            return;
        }
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(paramIntent.getAction())) {
            int wifiState = paramIntent.getIntExtra("wifi_state", -1);
            updateState(paramContext, mapWifiState(wifiState));
            if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                // Reaching the enabled state restarts the scan count.
                this.scanCount = 0;
            }
        } else if ("android.net.wifi.SCAN_RESULTS".equals(paramIntent.getAction())) {
            // Capped so the count stays at most 3.
            if (this.scanCount < 3) {
                this.scanCount = (1 + this.scanCount);
            }
        } else {
            // Intents with any other action are ignored.
            if (!"android.net.wifi.STATE_CHANGE".equals(paramIntent.getAction())) {
                return;
            }
            this.scanCount = 3;
            NetworkInfo localNetworkInfo = (NetworkInfo)paramIntent.getParcelableExtra("networkInfo");
            if (localNetworkInfo != null) {
                NetworkInfo.DetailedState localDetailedState = localNetworkInfo.getDetailedState();
                if ((NetworkInfo.DetailedState.SCANNING == localDetailedState) || (NetworkInfo.DetailedState.CONNECTING == localDetailedState) || (NetworkInfo.DetailedState.AUTHENTICATING == localDetailedState) || (NetworkInfo.DetailedState.OBTAINING_IPADDR == localDetailedState)) {
                    NetworkInfo.DetailedState connectedState = NetworkInfo.DetailedState.CONNECTED;
                }
            }
        }
    }

    @Override
    public void applyEnabled(final Context paramContext, final boolean enabled) {
        if (paramContext == null) {
            return;
        }
        final WifiManager wifiManager = (WifiManager)paramContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Logger2.getInstance().debug("StateTracker", "No wifiManager.");
            return;
        }
        // The state read and the toggle run on a lowest-priority thread rather than on the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                int wifiState = (Integer)ReflectUtil.invokeInstanceMethod(wifiManager, "getWifiState");
                // Only a fully disabled or fully enabled radio is switched; while it is enabling,
                // disabling or unknown, the request is dropped.
                if ((enabled) && (wifiState == WifiManager.WIFI_STATE_DISABLED)) {
                    wifiManager.setWifiEnabled(enabled);
                } else if ((!enabled) && (wifiState == WifiManager.WIFI_STATE_ENABLED)) {
                    wifiManager.setWifiEnabled(enabled);
                }
            }
        }.start();
    }
}
