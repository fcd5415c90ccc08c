/*
 * Switches mobile data on, off, or to the opposite of its cached state, and publishes that state
 * as the data_state variable. execute asks for a change only when the target differs from the
 * cache. refreshState then re-reads the state where permissions allow and writes 1 or 0.
 */
package com.belnevio.engine.lk_command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.system.Os;
import android.telephony.TelephonyManager;

import ralneRia.clock.ScriptContext;
import ralneRia.util.TextBuilder;

public class MobileDataCommand extends BaseCommand {
    private ConnectivityManager connectivityManager;
    private boolean dataEnabled;
    protected boolean useToggle;
    protected boolean wantEnabled;
    public MobileDataCommand(ScriptContext scriptContext) {
        super(scriptContext);
    }

    /**
     * The service is looked up once and cached. A false return makes execute and refreshState do
     * nothing.
     */
    private boolean ensureConnectivityManager() {
        if (this.connectivityManager == null) {
            this.connectivityManager = (ConnectivityManager)this.engine.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return this.connectivityManager != null;
    }

    @Override
    public void execute() {
        if (this.ensureConnectivityManager()) {
            boolean enable;
            if (this.useToggle) {
                // With toggling, the target is the inverse of the cached state: a cached false
                // gives true.
                enable = this.dataEnabled ^ true;
            } else {
                enable = this.wantEnabled;
            }

            if (this.dataEnabled != enable) {
                Context context = this.engine.getContext();
                // A result of 0 is PERMISSION_GRANTED. Without it no change is requested, but the
                // state is still refreshed.
                if (context.checkPermission("android.permission.MODIFY_PHONE_STATE", Os.getpid(), Os.getuid()) == 0) {
                    ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enable);
                }

                this.refreshState();
            }
        }

    }

    @Override
    protected void refreshState() {
        if (this.ensureConnectivityManager()) {
            Context context = this.engine.getContext();
            // Without both permissions, the cached value is published unchanged.
            if (context.checkPermission("android.permission.ACCESS_NETWORK_STATE", Os.getpid(), Os.getuid()) == 0 && context.checkPermission("android.permission.MODIFY_PHONE_STATE", Os.getpid(), Os.getuid()) == 0) {
                this.dataEnabled = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
            }

            this.engine.getVariableManager().setValue("data_state", TextBuilder.start("").append(this.dataEnabled ? 1 : 0).toString());
        }

    }
}
