/*
 * Reports one statistics event built from an element's logTag, eventId and optional Extra
 * children. The report runs at once, or after a delay on the main handler. parseAttributes only
 * stores raw strings. The shared logRunnable evaluates them when it actually runs, so a delayed
 * report uses the variable values current at firing time, not at parse or execute time.
 * postCommand removes a pending delayed post of that same runnable instance.
 */
package com.belnevio.engine.lk_command;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.Tracker;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.provider.VariableManager;

public class EventLogCommand extends BaseCommand {
    private String condition;
    private Map<String, String> extras;
    private String eventId;
    private String logTag;
    private String delayExpression = null;
    /**
     * A single long-lived instance is kept so the same object that postToMainDelayed receives can
     * later be removed by identity in postCommand.
     */
    private final Runnable logRunnable = new Runnable() {
        @Override
        public void run() {
            VariableManager variableManager = EventLogCommand.this.engine.getVariableManager();
            HashMap<String, String> params = new HashMap<>();
            Tracker tracker = EventLogCommand.this.engine.getTracker();
            // res_id is added only when a tracker exists. An extra named res_id is put afterwards
            // and so replaces it.
            if (tracker != null) {
                params.put("res_id", tracker.getThemeId());
            }
            if (EventLogCommand.this.extras != null) {
                for (Map.Entry entry : EventLogCommand.this.extras.entrySet()) {
                    // Keys are used as written, while each value is evaluated as a string
                    // expression at report time.
                    params.put((String) entry.getKey(), StringExpression.evaluate(variableManager, (String) entry.getValue()));
                }
            }
            StatisticsUtils.doReport("10", StringExpression.evaluate(variableManager, EventLogCommand.this.logTag), StringExpression.evaluate(variableManager, EventLogCommand.this.eventId), params, tracker);
        }
    };

    public EventLogCommand(ScriptContext scriptContext) {
        super(scriptContext);
    }

    @Override
    public void postCommand() {
        MultipleExecutor.removeFromMainHandler(this.logRunnable);
    }

    @Override
    protected boolean parseAttributes(XmlPullParser xmlPullParser, String endTag) throws Throwable {
        this.tag = xmlPullParser.getAttributeValue(null, "tag");
        this.logTag = xmlPullParser.getAttributeValue(null, "logTag");
        this.eventId = xmlPullParser.getAttributeValue(null, "eventId");
        this.condition = xmlPullParser.getAttributeValue(null, "condition");
        this.delayExpression = xmlPullParser.getAttributeValue(null, "delay");
        // Both logTag and eventId are required; without either, no child elements are consumed and
        // false is returned.
        if (this.logTag != null && this.eventId != null) {
            // Scans until this element's end tag (matched case-insensitively), which returns true;
            // running into the end of the document returns false. Extras without a name are
            // skipped, and a repeated name keeps its last value.
            for (int next = xmlPullParser.next(); next != XmlPullParser.END_DOCUMENT; next = xmlPullParser.next()) {
                if (next != XmlPullParser.START_TAG) {
                    if (next == XmlPullParser.END_TAG && endTag != null && endTag.equalsIgnoreCase(xmlPullParser.getName())) {
                        return true;
                    }
                } else if ("Extra".equals(xmlPullParser.getName())) {
                    String name = xmlPullParser.getAttributeValue(null, "name");
                    String value = xmlPullParser.getAttributeValue(null, "value");
                    if (name != null) {
                        if (this.extras == null) {
                            this.extras = new HashMap<>();
                        }
                        this.extras.put(name, value);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void execute() {
        VariableManager variableManager = this.engine.getVariableManager();
        // A missing condition always passes; otherwise the evaluated value, defaulting to 1.0,
        // must be strictly positive.
        if (this.condition == null || ExpressionValue.evaluateDouble(variableManager, this.condition, 1.0d) > 0.0d) {
            long delayMs = 0;
            String delayText = this.delayExpression;
            if (delayText != null) {
                // The double is truncated toward zero, so a delay evaluating to 1500.9 posts after
                // 1500 ms. A zero, negative or absent delay makes the report run synchronously on
                // the caller's thread.
                delayMs = ExpressionValue.evaluateDouble(variableManager, delayText, 0.0d).longValue();
            }
            if (delayMs > 0) {
                MultipleExecutor.postToMainDelayed(this.logRunnable, delayMs);
            } else {
                this.logRunnable.run();
            }
        }
    }
}
