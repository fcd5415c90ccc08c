/*
 * Reads the entrance config string from a secure system setting, parses entranceText and
 * entranceUri from its JSON, and posts them to the engine handler for the button. An empty config,
 * or any exception while reading or parsing, posts ThemeStoreDefaultTask instead. Both this task
 * and the posted runnable check the destroyed flag, because the engine can be destroyed between
 * the read and the handler running.
 */
package com.belnevio.engine.entrance;

import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

class ThemeStoreConfigTask implements Runnable {
    final ThemeStoreEntranceButton button;

    ThemeStoreConfigTask(ThemeStoreEntranceButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (button.mEngineUtil.destroyed) {
            return;
        }
        try {
            String config = Settings.Secure.getString(button.mEngineUtil.context.getContentResolver(), "theme_store_variengine_entrance_button_config");
            button.logDebug("updateConfig config=" + config);
            // TextUtils.isEmpty treats both null (setting absent) and "" as empty, so both take
            // the default path.
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonObject = new JSONObject(config);
                // optString returns an empty string rather than null for a missing key, so a
                // config lacking either key still reaches the button.
                String entranceText = jsonObject.optString("entranceText");
                String entranceUri = jsonObject.optString("entranceUri");
                button.mEngineUtil.handler.post(new Runnable() {
                    final String text = entranceText;
                    final String uri = entranceUri;
                    @Override
                    public void run() {
                        // Checked again because time passes between posting and running on the
                        // handler.
                        if (button.mEngineUtil.destroyed) {
                            return;
                        }
                        // Free unlock is turned on before text and uri are set, the same order
                        // ThemeStoreDefaultTask uses apart from text.
                        button.setFreeUnlock(true);
                        button.setText(text);
                        button.setUri(uri);
                    }
                });
            } else {
                button.mEngineUtil.handler.post(new ThemeStoreDefaultTask(button));
            }
        } catch (Exception e) {
            // Invalid JSON lands here as well as any failure reading the setting; the fallback
            // task is still posted.
            button.logError(PathHelper.join(TextBuilder.of("updateConfig failed! e="), e.getMessage()));
            button.mEngineUtil.handler.post(new ThemeStoreDefaultTask(button));
        }
    }
}
