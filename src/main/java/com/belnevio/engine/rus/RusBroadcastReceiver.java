/*
 * Listens for a broadcast that says configuration lists were updated. When the delivered list
 * names either of two UI engine config entries, it starts a RusUpdateRunnable on a new background
 * thread. Null intents, other actions and a missing list are ignored, and exceptions are only
 * logged.
 */
package com.belnevio.engine.rus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import ralneRia.compat.Logger2;
import ralneRia.rus.RusUpdateRunnable;
import ralneRia.util.TextBuilder;

public class RusBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS".equals(intent.getAction())) {
            Logger2.getInstance().debug("RusBroadcastReceiver", "Receive RUS update");
            try {
                ArrayList<String> updatedLists = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");
                // A missing extra gives null, so nothing starts; other updated list names are
                // ignored as well.
                if (updatedLists != null && (updatedLists.contains("app_uiengine_compat_package_list") || updatedLists.contains("app_uiengine_common_config"))) {
                    // Loads RusUtils before the update thread starts.
                    Uri updateListUri = RusUtils.updateListUri;
                    // onReceive runs on the main thread, so the update work is given its own
                    // thread and the method returns at once.
                    new Thread(new RusUpdateRunnable(context)).start();
                }
            } catch (Exception e) {
                Logger2.getInstance().debug("RusBroadcastReceiver", TextBuilder.start("RUS update exception: ").append(e.getMessage()).toString());
            }
        }
    }
}
