/*
 * Mirrors network, airplane-mode and bluetooth changes into engine variables as strings via
 * setPersistentValue. Any of the four network actions refreshes data, wifi and airplane-mode state
 * together; the bluetooth action refreshes only bluetooth_state. Each write is skipped unless
 * hasVariable reports the variable, so undeclared variables are never created here. A null intent
 * is ignored, and unlisted actions fall to the empty default branch.
 */
package ralneRia.clock;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import ralneRia.util4.ContextUtils;

class ConnectivityReceiver extends BroadcastReceiver {

    final ThemeEngine engine;

    ConnectivityReceiver(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // An intent with no action throws NullPointerException here; a switch on a null string
            // would throw as well.
            Objects.requireNonNull(action);
            switch (action) {
                // All four network actions share one branch, so each of them recomputes all three
                // states, not only the one its action names.
                case "android.net.wifi.WIFI_STATE_CHANGED":
                case "android.net.conn.CONNECTIVITY_CHANGE":
                case "android.intent.action.AIRPLANE_MODE":
                case "android.net.wifi.STATE_CHANGE":
                    // The data and wifi reads use the same ContextUtils.getNetworkState call and
                    // differ only in its second argument.
                    if (this.engine.variableManager.hasVariable("data_state")) {
                        this.engine.variableManager.setPersistentValue("data_state",
                                String.valueOf(ContextUtils.getNetworkState(this.engine.appContext, 0)));
                    }
                    if (this.engine.variableManager.hasVariable("wifi_state")) {
                        this.engine.variableManager.setPersistentValue("wifi_state",
                                String.valueOf(ContextUtils.getNetworkState(this.engine.appContext, 1)));
                    }
                    if (this.engine.variableManager.hasVariable("airplanemode_state")) {
                        this.engine.variableManager.setPersistentValue("airplanemode_state",
                                String.valueOf(ContextUtils.getAirplaneMode(this.engine.appContext)));
                    }
                    break;
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    if (this.engine.variableManager.hasVariable("bluetooth_state")) {
                        // Example: an adapter that is present and enabled stores "1", and one that
                        // is present but off stores "0".
                        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                        // -1 when the device has no bluetooth adapter
                        this.engine.variableManager.setPersistentValue("bluetooth_state",
                                String.valueOf(defaultAdapter != null ? defaultAdapter.isEnabled() ? 1 : 0 : -1));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
