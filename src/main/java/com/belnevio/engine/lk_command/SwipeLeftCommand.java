/*
 * A button element whose touch-up opens a theme store entrance through an IntentCommand when the
 * device supports the theme-store swipe feature and has it enabled. On touch-up of a visible
 * element, each "up" trigger is examined. States are reset after every touch-up that passes the
 * visibility check.
 */
package com.belnevio.engine.lk_command;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.trigger.TriggerAction;
import ralneRia.util2.ColorParser;

public class SwipeLeftCommand extends ButtonElement {
    /**
     * Static and volatile, so the debounce window is shared by every instance in the process, not
     * per element.
     */
    private static volatile long lastTime = 0;
    private int debounceMs = 500;

    public SwipeLeftCommand(ThemeEngine themeEngine) {
        super(themeEngine);
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (!isVisible()) {
            return;
        }
        Iterator<TriggerAction> it = this.triggers.iterator();
        while (true) {
            if (it.hasNext()) {
                Trigger triggerAction = (Trigger)it.next();
                if (triggerAction.getAction() != null && triggerAction.getAction().equals("up")) {
                    // Without the theme-store swipe feature the trigger runs normally. With it but
                    // its switch off, nothing runs.
                    if (ColorParser.isJumpThemeStoreSupported(this.engine.context)) {
                        if (ColorParser.isJumpThemeStoreEnabled(this.engine.context)) {
                            int debounce = this.debounceMs;
                            // lastTime is updated even when a touch is rejected, so taps spaced
                            // under the interval keep extending the quiet period.
                            long previousTime = lastTime;
                            long currentTimeMillis = System.currentTimeMillis();
                            lastTime = currentTimeMillis;
                            // ignore touches repeated within the debounce interval
                            if (currentTimeMillis < previousTime || currentTimeMillis - previousTime >= debounce) {
                                IntentCommand intentCommand = new IntentCommand(this.engine);
                                // The intent's condition is true only when the touch began more
                                // than 250 units to the right of where it ended, i.e. a leftward
                                // swipe.
                                intentCommand.conditionExpr = new ExpressionValue(this.engine, null, "gt(#touch_begin_x-#touch_x,250)", 0.0f, null, false);
                                intentCommand.delayConditionExpr = new ExpressionValue(this.engine, null, null, 1.0f, null, false);
                                intentCommand.intent = new Intent();
                                intentCommand.intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                // The JSON config's entranceUri field supplies the target. A parse
                                // failure keeps the built-in default. A parsed config lacking the
                                // field gives "" from optString, which also falls back to the
                                // default. An empty config leaves the intent without data.
                                String config = Settings.Secure.getString(this.engine.getApplicationContext().getContentResolver(), "theme_store_variengine_entrance_swipeleft_config");
                                this.engine.logInfo("SupportPictorialButton", "updateConfig config=" + config);
                                if (!TextUtils.isEmpty(config)) {
                                    String entranceUri = "oaps://theme/home?oapTargetUri=oaps%3A%2F%2Ftheme%2Flockentrance%3FtabId%3d3%26enterFrom%3d100039_3";
                                    try {
                                        JSONObject jsonObject = new JSONObject(config);
                                        entranceUri = jsonObject.optString("entranceUri");
                                    } catch (JSONException e) {
                                    }
                                    if (!TextUtils.isEmpty(entranceUri)) {
                                        intentCommand.intent.setData(Uri.parse(entranceUri));
                                    } else {
                                        intentCommand.intent.setData(Uri.parse("oaps://theme/home?oapTargetUri=oaps%3A%2F%2Ftheme%2Flockentrance%3FtabId%3d3%26enterFrom%3d100039_3"));
                                    }
                                }
                                intentCommand.market = new ExpressionValue(this.engine, null, null, 0.0f, null, false);
                                intentCommand.execute();
                                // Once one intent has executed, the trigger scan stops.
                                break;
                            }
                        }
                    } else {
                        triggerAction.trigger();
                    }
                }
            } else {
                break;
            }
        }
        resetStates();
    }
}
