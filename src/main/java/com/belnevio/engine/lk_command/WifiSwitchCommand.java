/*
 * Switches Wi-Fi to a target state, or only refreshes the tracker's view of it, and publishes the
 * queried state as the string variable wifi_state. Publishing happens after every execute and
 * after every broadcast passed to onReceive, so the variable follows both commands and outside
 * changes. Failures during execute are reported as interaction errors and do not stop the publish
 * step.
 */
package com.belnevio.engine.lk_command;

import android.content.Context;
import android.content.Intent;

import ralneRia.clock.ScriptContext;
import ralneRia.state.StateTracker;
import ralneRia.state.WifiStateTracker;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.compat.StatisticsUtils;

public class WifiSwitchCommand extends BaseCommand {
	/**
	 * TargetState is used only when toggleOnly is false. Otherwise execute just refreshes the
	 * tracker.
	 */
	protected boolean targetState;
	protected boolean toggleOnly;

	private final StateTracker wifiController = new WifiStateTracker();
	private Context context;
    public WifiSwitchCommand(ScriptContext host) {
        super(host);
        context = host.getContext();
    }

    @Override
    public void onReceive(Context context, Intent intent, Object addinInfo) {
        // The tracker handles the intent before the state is queried, so wifi_state reflects this
        // broadcast.
        wifiController.handleIntent(context, intent);
        super.onReceive(context, intent, addinInfo);
        refreshState();
    }

    @Override
    public void execute() {
    	// Every Throwable is caught here, so a failed switch still reaches the refreshState call
    	// below.
    	try {
            if (toggleOnly) {
                wifiController.refreshState(context);
            } else {
                wifiController.applyEnabled(context, targetState);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ThemeError tracker = new ThemeError(ErrorType.INTERACT, ErrorLevel.NORMAL);
            tracker.setMessage("command_failed");
            tracker.setDetail("WifiSwitchCommand run failed! " + e.getMessage());
            StatisticsUtils.sendThemeErrEvent(engine.getTracker(), tracker);
        }
        // This runs whether the switch succeeded or failed, so wifi_state shows the state actually
        // queried.
        refreshState();
    }

    @Override
    protected void refreshState() {
        int state = wifiController.queryState(context);
        // The int state is stored as text. For example, 3 is stored as "3".
        engine.getVariableManager().setValue("wifi_state", ""+ state);
    }
}
