package com.belnevio.engine.lk_command;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.trigger.TriggerAction;
import ralneRia.util.TextBuilder;

/**
 * Named set of trigger actions. Each trigger matching an action receives the bundle. The list
 * stays null until a trigger parses successfully.
 */
public class TriggerGroup {
    private final String name;
    private List<TriggerAction> triggers;

    public TriggerGroup(String str) {
        this.name = str;
    }

    public List<TriggerAction> getTriggers() {
        return this.triggers;
    }

    public void onTrigger(String str, Bundle bundle) {
        List<TriggerAction> list = this.triggers;
        if (list != null && !list.isEmpty()) {
            // Logging uses the engine of the first trigger.
            this.triggers.get(0).engine.getTracker().logDebug(TextBuilder.begin("TriggerGroup.").append(this.name).toString(), "onTrigger action=" + str + " params=" + bundle);
            for (TriggerAction triggerAction : this.triggers) {
                if (triggerAction.matches(str, false)) {
                    triggerAction.dispatch(bundle);
                }
            }
        }
    }

    public boolean parseTrigger(ThemeEngine theme_engine, XmlPullParser xml_pull_parser, String str) {
        TriggerAction trigger_action = new TriggerAction(theme_engine);
        // A failed parse leaves the group unchanged and returns false.
        if (trigger_action.parseTrigger(xml_pull_parser, str)) {
            if (this.triggers == null) {
                this.triggers = new ArrayList<>();
            }
            this.triggers.add(trigger_action);
            return true;
        }
        return false;
    }
}
