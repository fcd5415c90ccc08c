/*
 * Turns index events from the host into theme-engine battery variables and state changes.
 * onIndexChanged publishes the raw index as battery_level. onIndexSelected applies the matching
 * battery state, publishes the index as battery_state, then tells every registered category
 * listener the state's readable name.
 */
package ralneRia.bridge;

import java.util.ArrayList;

import ralneRia.host.IndexListener;
import ralneRia.clock.ThemeEngine;
import ralneRia.element.CategoryListener;

public class BatteryStateReporter implements IndexListener {

    private final ThemeEngine engine;
    /**
     * The order must match the branches in onIndexSelected: 0 Normal, 1 Charging, 2 BatteryLow, 3
     * BatteryFull.
     */
    private static final String[] STATE_NAMES = new String[]{"Normal", "Charging", "BatteryLow", "BatteryFull"};

    private final ArrayList<CategoryListener> listeners;

    public BatteryStateReporter(ThemeEngine engine) {
        this.engine = engine;
        listeners = new ArrayList<>();
    }

    @Override
    public void onIndexChanged(int index) {
        engine.setVariable("battery_level", "" + index);
    }

    @Override
    public void onIndexSelected(int index) {
        // Any index other than 1, 2 or 3, including 0, applies normalState.
        if (index == 3) {
            engine.applyBatteryState(engine.batteryFullState);
        } else if (index == 1) {
            engine.applyBatteryState(engine.chargingState);
        } else if (index == 2) {
            engine.applyBatteryState(engine.batteryLowState);
        } else {
            engine.applyBatteryState(engine.normalState);
        }
        engine.setVariable("battery_state", "" + index);
        for (CategoryListener listener : listeners) {
            // The index must be in 0..3 here because it indexes STATE_NAMES, for example 1 gives
            // "Charging".
            listener.onCategoryChange(STATE_NAMES[index]);
        }
    }

    public void addListener(CategoryListener listener) {
        listeners.add(listener);
    }
}
