/*
 * Plays a sound file from the theme resource directory through the host's feedback player. Volume,
 * loop, keep-current and a status value are resolved from the element's attributes.
 * parseAttributes builds the expressions and collects child Trigger elements, and execute checks
 * the condition and resolves the status. The player's listener reports start and stop back through
 * onAction, which fires the matching triggers. Throwables raised during execute become theme error
 * events.
 */
package com.belnevio.engine.lk_command;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.SoundManager;
import ralneRia.clock.ThemeEngine;
import ralneRia.host.SoundVibrator;
import ralneRia.compat.StatisticsUtils;
import ralneRia.engine.FeedbackPlayer;
import ralneRia.expression.ExpressionValue;
import ralneRia.trigger.TriggerAction;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;

public class SoundCommand extends BaseCommand {
    private ExpressionValue condition;
    private ExpressionValue stopCondition;
    private ThemeEngine host;
    private boolean keepCur;
    private boolean loop;
    private ExpressionValue status;
    private String soundPath = null;
    private ExpressionValue volume = null;
    private ArrayList<Trigger> triggers = null;

    public SoundCommand(ThemeEngine themeEngine) {
        super(themeEngine);
        this.loop = false;
        this.keepCur = false;
        this.host = themeEngine;
    }

    /**
     * A status attribute takes precedence. Its value, truncated to int, must be -1, 0 or 1;
     * otherwise a warning is logged and nothing is played. Without status, the stop expression
     * decides: exactly 0 gives status 0, and any other value gives 1.
     */
    private void resolveStatus() {
        if (this.status != null) {
            this.status.onVariableChange(null, null);
            int statusValue = (int) this.status.getFloatValue();
            if (statusValue < -1 || statusValue > 1) {
                this.host.logWarn("SoundCommand", "playSound, invalid status: " + statusValue);
                return;
            } else {
                playSound(statusValue);
                return;
            }
        }
        // stopCondition is always built in parseAttributes, so this path relies on parsing having
        // succeeded first.
        this.stopCondition.onVariableChange(null, null);
        if (this.stopCondition.getFloatValue() == 0.0f) {
            playSound(0);
        } else {
            playSound(1);
        }
    }

    private void playSound(int status) {
        SoundVibrator soundVibrateUtil = this.host.host.getSoundVibrateUtil();
        if (soundVibrateUtil == null) {
            return;
        }
        // The volume is refreshed each play and clamped to the 0..1 range; for example 1.5 becomes
        // 1.0 and -0.2 becomes 0.
        this.volume.onVariableChange(null, null);
        float volume = this.volume.getFloatValue();
        if (volume < 0.0f) {
            volume = 0.0f;
        } else if (volume > 1.0f) {
            volume = 1.0f;
        }
        ((FeedbackPlayer) soundVibrateUtil).playSound(new SoundManager.SoundOptions(this.soundPath, this.keepCur, this.loop, volume, status), new SoundManager.SoundListener() {
            @Override
            public String getKey() {
                // The key comes from the host's hash code, so every SoundCommand under the same
                // host supplies the same key.
                return String.valueOf(SoundCommand.this.host.hashCode());
            }

            @Override
            public void onPlayStateChanged(int state) {
                // State 1 maps to the "start" action and 0 to "stop"; other states fire nothing.
                if (state == 1) {
                    SoundCommand.this.onAction("start");
                } else if (state == 0) {
                    SoundCommand.this.onAction("stop");
                }
            }
        });
    }

    @Override
    protected boolean parseAttributes(XmlPullParser xmlPullParser, String endTag) throws Throwable {
        this.soundPath = xmlPullParser.getAttributeValue(null, "sound");
        String sound = this.soundPath;
        if (sound == null) {
            return false;
        }
        // The attribute is appended directly to resourceDir with no separator inserted.
        this.soundPath = this.host.resourceDir + sound;
        this.volume = new ExpressionValue(this.host, "volume", xmlPullParser.getAttributeValue(null, "volume"), 1.0f, null, false);
        String loop = xmlPullParser.getAttributeValue(null, "loop");
        if (loop != null) {
            // Boolean.parseBoolean yields true only for "true", ignoring case; any other text
            // leaves the flag false.
            this.loop = Boolean.parseBoolean(loop);
        }
        String keepCur = xmlPullParser.getAttributeValue(null, "keepCur");
        if (keepCur != null) {
            this.keepCur = Boolean.parseBoolean(keepCur);
        }
        this.stopCondition = new ExpressionValue(this.host, "stop", xmlPullParser.getAttributeValue(null, "stop"), 1.0f, null, false);
        this.condition = new ExpressionValue(this.host, "condition", xmlPullParser.getAttributeValue(null, "condition"), 1.0f, null, false);
        String status = xmlPullParser.getAttributeValue(null, "status");
        if (status != null) {
            this.status = new ExpressionValue(this.host, "status", status, 1.0f, null, false);
        }
        // Reads child events until this element's end tag or the end of the document.
        int eventType = xmlPullParser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType != XmlPullParser.START_TAG) {
                if (eventType == XmlPullParser.END_TAG && endTag != null && endTag.equalsIgnoreCase(xmlPullParser.getName())) {
                    // Reaching the matching end tag calls playSound(-1) during parsing. The
                    // end-of-document exit below returns true without that call.
                    playSound(-1);
                    return true;
                }
            } else if ("Trigger".equalsIgnoreCase(xmlPullParser.getName())) {
                Trigger triggerAction = new TriggerAction(this.host);
                // Only triggers that parse successfully are kept, and the list is created on the
                // first one.
                if (triggerAction.parseTrigger(xmlPullParser, "Trigger")) {
                    if (this.triggers == null) {
                        this.triggers = new ArrayList<>();
                    }
                    this.triggers.add(triggerAction);
                }
            }
            eventType = xmlPullParser.next();
        }
        return true;
    }

    @Override
    public void execute() {
        try {
            if (this.host.host.getSoundVibrateUtil() == null) {
                this.host.logWarn("SoundCommand", "runCommand failed! soundVibrateUtil is null!");
                return;
            }
            if (this.condition != null) {
                this.condition.onVariableChange(null, null);
            }
            if (this.condition == null || this.condition.getFloatValue() > 0.0f) {
                resolveStatus();
            }
        } catch (Throwable th) {
            // Catching Throwable keeps failures from expressions or the player out of the caller.
            th.printStackTrace();
            ThemeError themeError = new ThemeError(ErrorType.INTERACT, ErrorLevel.NORMAL);
            themeError.setMessage("command_failed");
            themeError.setDetail("SoundCommand run failed! " + th.getMessage());
            StatisticsUtils.sendThemeErrEvent(this.host.getTracker(), themeError);
        }
    }

    public void onAction(String action) {
        if (this.triggers != null && !this.triggers.isEmpty()) {
            this.host.logDebug("SoundCommand", "onAction action=" + action);
            Iterator<Trigger> it = this.triggers.iterator();
            while (it.hasNext()) {
                Trigger trigger = it.next();
                // Each trigger whose action matches is fired, so several triggers can react to one
                // start or stop.
                if (trigger.matches(action, false)) {
                    trigger.trigger();
                }
            }
        }
    }
}
