/*
 * Holds a named list of TriggerAction objects parsed from XML and passes a named action with a
 * Bundle to each one that matches it. parseTrigger appends only triggers that parse successfully
 * and creates the list lazily, so getTriggers returns null until the first success.
 */
package com.belnevio.engine.lk_command;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.trigger.TriggerAction;
import ralneRia.util.TextBuilder;

public class TriggerGroup {
    private final String name;
    private List<TriggerAction> triggers;

    public TriggerGroup(String name) {
        this.name = name;
    }

    public List<TriggerAction> getTriggers() {
        return this.triggers;
    }

    public void onTrigger(String action, Bundle bundle) {
        List<TriggerAction> triggers = this.triggers;
        if (triggers != null && !triggers.isEmpty()) {
            // The first trigger's engine supplies the tracker for logging; every matching trigger,
            // not only the first, receives the same bundle.
            this.triggers.get(0).engine.getTracker().logDebug(TextBuilder.begin("TriggerGroup.").append(this.name).toString(), "onTrigger action=" + action + " params=" + bundle);
            for (TriggerAction triggerAction : this.triggers) {
                if (triggerAction.matches(action, false)) {
                    triggerAction.dispatch(bundle);
                }
            }
        }
    }

    public boolean parseTrigger(ThemeEngine engine, XmlPullParser parser, String endTag) {
        TriggerAction trigger = new TriggerAction(engine);
        // A failed parse adds nothing and leaves the list unchanged, or null if nothing has been
        // added yet.
        if (trigger.parseTrigger(parser, endTag)) {
            if (this.triggers == null) {
                this.triggers = new ArrayList<>();
            }
            this.triggers.add(trigger);
            return true;
        }
        return false;
    }
}
