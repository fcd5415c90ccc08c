/*
 * Parses one command element and runs it, either on a property of a named trigger target or on one
 * of three system switches (ringer mode, Wi-Fi, mobile data). parseAttributes or configure fills
 * the fields first. execute then checks the condition and runs commandRunnable at once or after a
 * delay on the main thread. For a switch target a StateManager key is watched, and register,
 * refresh and unregister add, update and remove this object as its listener. Each received
 * broadcast posts refreshState to the main handler.
 */
package com.belnevio.engine.lk_command;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belnevio.engine.lk_view.ElementView;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.expression.ExpressionValue;
import ralneRia.element.TriggerListener;
import ralneRia.state.StateManager;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;
import ralneRia.util.TextBuilder;

public class BaseCommand implements StateManager.StateListener {
    protected ScriptContext engine;
    protected String tag;
    protected String name;
    private String targetName;
    private String property;
    private String value;
    private String stateKey;
    /**
     * Posted from onReceive to the main-looper handler, so switch state is re-read on the UI
     * thread; unregister removes a run that is still pending.
     */
    private Runnable broadcastRunnable = new Runnable() {
        @Override
        public void run() {
            refreshState();
        }
    };
    /**
     * Shared by the immediate and the delayed paths of execute, and postCommand removes a delayed
     * run of it that is still queued.
     */
    private Runnable commandRunnable = new Runnable() {
        @Override
        public void run() {
            // The target is looked up at run time, not at parse time, so a target registered after
            // this command was parsed is still found; if no target is found, the property step is
            // skipped and only the switch sub-commands run.
            TriggerListener trigger = engine.getTriggeAbles().get(targetName);

            engine.getTracker().logInfo("Command",
                    TextBuilder.of("RunCommand target=").append(targetName).
                            append(" property=").append(property).append(" value=").
                            append(value).append(" trigger=").append(trigger).toString());

            if (trigger != null) {
                // The three fixed property names go to TriggerListener callbacks with the raw
                // value string; any other property is handled only when the target is an
                // ElementView.
                if ("visibility".equals(property)) {
                    trigger.onVisibilityTrigge(value);
                } else if ("animation".equals(property)) {
                    trigger.onAnimationTrigge(value);
                } else if ("clickable".equals(property)) {
                    trigger.onClickableTrigge(value);
                } else if (trigger instanceof ElementView) {
                    // Commands built by configure have no map, so one is made here; it stays on
                    // the field and later runs reuse it.
                    if (parameters == null) {
                        parameters = new HashMap<String, String>();
                    }
                    // Fills in value only when the map has no entry of that name; from
                    // parseAttributes the map already holds every attribute, including value when
                    // the element has one.
                    if (!parameters.containsKey("value")) {
                        parameters.put("value", value);
                    }

                    ((ElementView) trigger).performAction(property, parameters);
                }
            }

            // The switch sub-commands run after the property step; parseAttributes sets at most
            // one of them.
            if (ringModeCommand != null) {
                ringModeCommand.execute();
            }
            if (wifiCommand != null) {
                wifiCommand.execute();
            }
            if (dataCommand != null) {
                dataCommand.execute();
            }
        }
    };
    /**
     * Passed to MultipleExecutor.postToMainDelayedOrRun; 0, the default when there is no delay
     * attribute, makes execute run the command at once.
     */
    protected int delay;
    protected ExpressionValue conditionExpr;
    protected ExpressionValue delayConditionExpr;
    /**
     * Stays null unless a switch target set stateKey; while it is null, register, refresh and
     * unregister do nothing with listeners.
     */
    private StateManager switchListener;
    private Handler handler;

    private RingerModeCommand ringModeCommand;
    private WifiSwitchCommand wifiCommand;
    private MobileDataCommand dataCommand;

    /**
     * Extra arguments for ElementView.performAction, keyed by attribute name; parseAttributes
     * fills it with every attribute of the element.
     */
    private Map<String, String> parameters;

    public BaseCommand(ScriptContext engine) {
        this.engine = engine;
        // Bound to the main looper, so broadcastRunnable runs on the UI thread whichever thread
        // delivers onReceive.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onReceive(Context context, Intent intent, Object msg) {
        if (handler != null) {
            handler.post(broadcastRunnable);
        }
    }

    /**
     * Cancels a delayed run of commandRunnable that execute queued on the main handler and that
     * has not run yet.
     */
    public void postCommand() {
        MultipleExecutor.removeFromMainHandler(commandRunnable);
    }

    /**
     * Drops the pending state refresh and this object's listener entry for stateKey, so later
     * broadcasts no longer reach it.
     */
    public void unregister() {
        if (handler != null) {
            handler.removeCallbacks(broadcastRunnable);
        }
        if (switchListener != null) {
            switchListener.removeListener(stateKey, this);
        }
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    /**
     * An absent target attribute, or a property target with no dot, throws here;
     * parseElementSafely catches the throw and returns false.
     */
    protected boolean parseAttributes(XmlPullParser xml, String finish)
            throws Throwable {
        tag = xml.getAttributeValue(null, "tag");
        name = xml.getAttributeValue(null, "name");

        String target = xml.getAttributeValue(null, "target");
        value = xml.getAttributeValue(null, "value");

        // Target names match ignoring case; the raw value string is handed to the switch
        // sub-command.
        if ("RingMode".equalsIgnoreCase(target)) {
            ringModeCommand = new RingerModeCommand(
                    engine);
            ringModeCommand.setModeConfig(value);

            // stateKey selects what StateManager watches; the ringer key is the broadcast action
            // string, while the Wi-Fi and data keys are plain names.
            stateKey = "android.media.RINGER_MODE_CHANGED";
            engine.getSwitchCommands().add(this);
        } else if ("Wifi".equalsIgnoreCase(target)) {
            wifiCommand = new WifiSwitchCommand(
                    engine);

            // on and off match ignoring case, true and false only as written; any other value
            // leaves the sub-command fields at their defaults.
            if ("toggle".equalsIgnoreCase(value)) {
                wifiCommand.toggleOnly = true;
            } else if ("on".equalsIgnoreCase(value) || "true".equals(value)) {
                wifiCommand.targetState = true;
            } else if ("off".equalsIgnoreCase(value) || "false".equals(value)) {
                wifiCommand.targetState = false;
            }

            stateKey = "WifiState";
            engine.getSwitchCommands().add(this);
        } else if ("Data".equalsIgnoreCase(target)) {
            dataCommand = new MobileDataCommand(
                    engine);

            if ("toggle".equalsIgnoreCase(value)) {
                dataCommand.useToggle = true;
            } else if ("on".equalsIgnoreCase(value) || "true".equals(value)) {
                dataCommand.wantEnabled = true;
            } else if ("off".equalsIgnoreCase(value) || "false".equals(value)) {
                dataCommand.wantEnabled = false;
            }

            stateKey = "MobileData";
            engine.getSwitchCommands().add(this);
        } else {
            // Splits at the first dot: target Clock.visibility gives targetName Clock and property
            // visibility, and a.b.c gives a and b.c.
            int index = target.indexOf('.');

            targetName = target.substring(0, index);
            property = target.substring(index + 1);
            parameters = new HashMap<String, String>();

            // Every attribute goes in, including target, tag and condition, so performAction sees
            // the whole element.
            for (int size = xml.getAttributeCount(), i = 0; i < size; i++) {
                String name = xml.getAttributeName(i);
                String value = xml.getAttributeValue(i);

                parameters.put(name, value);
            }
        }

        // Only switch targets set stateKey; refreshState reads the current switch state before
        // watch starts tracking changes.
        if (!TextUtils.isEmpty(stateKey)) {
            if (switchListener == null) {
                switchListener = StateManager.from(
                        engine.getApplicationContext());
            }

            if (switchListener != null) {
                refreshState();
                switchListener.watch(stateKey);
            }
        }

        conditionExpr = new ExpressionValue(engine,
                null, xml.getAttributeValue(null, "condition"),
                1.0f, null, false);

        // This local shadows the value field; Integer.parseInt throws on non-integer text, so the
        // whole element then fails through parseElementSafely.
        String value = xml.getAttributeValue(null, "delay");

        if (value != null) {
            delay = Integer.parseInt(value);
        }

        delayConditionExpr = new ExpressionValue(engine,
                null, xml.getAttributeValue(null, "delayCondition"),
                1.0f, null, false);

        return true;
    }

    /**
     * Builds a property command without XML; no stateKey is set, so no switch is watched, and
     * parameters stays null until the first run creates it.
     */
    public boolean configure(String name, String property, String value) {
        tag = "Command";
        targetName = name;
        this.property = property;
        this.value = value;

        conditionExpr = new ExpressionValue(engine,
                null, null,
                1.0f, null, false);
        delayConditionExpr = new ExpressionValue(engine,
                null, null,
                1.0f, null, false);

        return true;
    }

    /**
     * A false result from parseAttributes is logged as a warning, and a throw is logged and
     * reported as a parse failure; both return false.
     */
    public boolean parseElementSafely(XmlPullParser xml, String finish) {
        boolean result = true;

        try {
            result = parseAttributes(xml, finish);

            if (!result) {
                engine.getTracker()
                        .logWarn("Command." + finish, "parseElementSafely result is false!");
            }
        } catch (Throwable e) {
            engine.getTracker().logError("Command." + finish, "parse element failed!", e);
            StatisticsUtils.sendParseFailedEvent(
                    engine.getTracker(),
                    finish,
                    e);
            result = false;
        }

        return result;
    }

    /**
     * Only works after parseAttributes created switchListener for a switch target; call it after
     * parsing for broadcasts to arrive.
     */
    public void register() {
        if (switchListener != null) {
            switchListener.addListener(stateKey, this);
        }
    }

    /**
     * Re-reads the switch state first, then has StateManager update this object's listener entry
     * for stateKey.
     */
    public void refresh() {
        if (switchListener != null) {
            refreshState();
            switchListener.updateListener(stateKey, this);
        }
    }

    /**
     * The condition is re-evaluated on every call and any non-zero value passes, so a negative
     * value also runs the command.
     */
    public void execute() {
        boolean delayCondition;

        conditionExpr.onVariableChange(null, null);

        if (conditionExpr.getValue() != 0.0f) {
            if (name != null) {
                // Only named commands take this step: the command manager gets this object and
                // cancels by its name before the new run is scheduled or done.
                engine.getCommandManager().cancelCommandByName(this);
            }

            // The delay applies only when delayCondition is exactly 1.0; a value of 2.0 or 0 makes
            // the command run at once.
            delayCondition = delayConditionExpr.getValue() == 1.0f;

            // With delay 0 the runnable runs straight away on the calling thread rather than
            // through the main handler.
            if (delayCondition && delay != 0) {
                MultipleExecutor.postToMainDelayedOrRun(commandRunnable, delay);
            } else {
                commandRunnable.run();
            }
        }
    }

    /**
     * Each switch sub-command that is set re-reads its current state; for property commands this
     * does nothing.
     */
    protected void refreshState() {
        if (ringModeCommand != null) {
            ringModeCommand.refreshState();
        }
        if (wifiCommand != null) {
            wifiCommand.refreshState();
        }
        if (dataCommand != null) {
            dataCommand.refreshState();
        }
    }
}
