/*
 * Parses the Trigger children of one element into triggers made by the subclass's getTrigger, then
 * fires them by action name. parseElement must run first, because onExternalCommand consults only
 * the triggers it kept. Every matching trigger fires, not just the first.
 */
package com.belnevio.engine.lk_command;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.StatisticsUtils;

public abstract class TriggerCommandHost {
    protected ScriptContext mEngineDelegate;
    /**
     * Holds only triggers whose parse succeeded, in document order.
     */
    protected ArrayList<Trigger> mCommands;

    public TriggerCommandHost(ScriptContext engine){
        mEngineDelegate = engine;
        mCommands = new ArrayList<Trigger>();
    }

    /**
     * Called once per Trigger tag, so each tag gets a fresh instance whose type the subclass
     * decides.
     */
    protected abstract Trigger getTrigger();

    public ArrayList<Trigger> getTriggers(){
        return mCommands;
    }

    public boolean parseElement(XmlPullParser parser, String endTag) {
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if("Trigger".equalsIgnoreCase(name)){
                            Trigger trigger = getTrigger();
                            // The trigger consumes tags up to its own closing Trigger tag, so its
                            // children never reach this loop. A trigger that fails to parse is
                            // dropped.
                            if(trigger.parseTrigger(parser,"Trigger")){
                                mCommands.add(trigger);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Reaching the document end, or catching a throwable, returns false; the
                        // triggers parsed so far are kept either way.
                        if (endTag != null && endTag.equalsIgnoreCase(parser.getName())) {
                            return true;
                        }
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsUtils.sendParseFailedEvent(mEngineDelegate.getTracker(), endTag, e);
        }
        return false;
    }

    public boolean onExternalCommand(String action) {
        return onExternalCommand(action, false);
    }

    public boolean onExternalCommand(String action, boolean ignoreCase) {
        mEngineDelegate.getTracker().logDebug("ExternalCommands", "onExternalCommand action="+ action+" ignoreCase="+ignoreCase);
        boolean exeFlag = false;
        // For example, two triggers with action "open" both fire for "open". The result is true if
        // at least one matched.
        for (Trigger trigger : mCommands) {
            if (trigger.matches(action, ignoreCase)) {
                exeFlag = true;
                trigger.trigger();
            }
        }
        return exeFlag;
    }
}
