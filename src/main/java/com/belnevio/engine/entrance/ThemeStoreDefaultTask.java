/*
 * Applies the built-in entrance values to the button: text from a string resource, free unlock on,
 * and a fixed uri. ThemeStoreConfigTask posts it to the engine handler when no config is usable,
 * and it does nothing once the engine is destroyed.
 */
package com.belnevio.engine.entrance;

import com.belnevio.engine.R;

class ThemeStoreDefaultTask implements Runnable {
    final ThemeStoreEntranceButton button;

    ThemeStoreDefaultTask(ThemeStoreEntranceButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (button.mEngineUtil.destroyed) {
            return;
        }
        button.setText(button.mEngineUtil.context.getResources().getString(R.string.entrance_button_default_info_text));
        button.setFreeUnlock(true);
        button.setUri("oaps://theme/home?oapTargetUri=oaps%3A%2F%2Ftheme%2Flockentrance&tabId%3d1%26enterFrom%3d100039_1");
    }
}
