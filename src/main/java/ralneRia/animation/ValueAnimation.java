/*
 * Reads a variable name, value expression, duration, delay and easing from its tag. On start it
 * evaluates the value and hands the whole timed change to the variable's own animateTo.
 */
package ralneRia.animation;

import android.animation.TimeInterpolator;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.StatisticsUtils;
import ralneRia.easing.EaseFunctionManager;
import ralneRia.expression.ExpressionValue;

/**
 * Animates the variable "name" from its current value to the expression "value", evaluated when
 * the trigger fires, over "duration" ms (1000 by default) after "delay" ms, eased by "easeExp".
 */
public class ValueAnimation extends PropertyAnimation {
    private final ScriptContext engine;
    private String variableName;
    private String valueExpression;
    private long duration = 1000;
    private long delay;
    private TimeInterpolator interpolator;

    public ValueAnimation(ScriptContext engine) {
        this.engine = engine;
    }

    @Override
    public boolean parse(@NonNull XmlPullParser parser) {
        try {
            variableName = parser.getAttributeValue(null, "name");
            valueExpression = parser.getAttributeValue(null, "value");
            // Both name and value are required; if either is missing, the animation is dropped
            // without a parse event.
            if (TextUtils.isEmpty(variableName) || TextUtils.isEmpty(valueExpression)) {
                return false;
            }
            // A negative duration or delay is clamped to 0.
            duration = Math.max(0L, com.garberex.appcompat.cardlist.SharedHelpers.getLongAttribute(parser, "duration", 1000L));
            delay = Math.max(0L, com.garberex.appcompat.cardlist.SharedHelpers.getLongAttribute(parser, "delay", 0L));
            interpolator = EaseFunctionManager.getInstance().getEaseFunction2(engine.getVariableManager(), parser.getAttributeValue(null, "easeExp"));
            return true;
        } catch (Exception e) {
            // Any exception during parsing, including from the easing lookup, is reported to the
            // tracker, and the animation is dropped.
            StatisticsUtils.sendParseFailedEvent(engine.getTracker(), "ValueAnimation", e);
        }
        return false;
    }

    @Override
    public long getTotalDuration() {
        // For example, delay 200 with the default duration 1000 gives 1200.
        return delay + duration;
    }

    @Override
    public void start(Bundle data) {
        // The value is evaluated each time the trigger fires, not at parse time, so it reflects
        // the current variables; 0 is the fallback passed to evaluate.
        float value = ExpressionValue.evaluate(engine.getVariableManager(), valueExpression, 0.0).floatValue();
        boolean skipToEnd = data != null && data.getBoolean("skipToEnd", false);
        // getOrCreate makes the variable if it does not exist yet; skipToEnd passes zero for both
        // duration and delay.
        engine.getVariableManager().getOrCreate(variableName)
                .animateTo(value, skipToEnd ? 0L : duration, skipToEnd ? 0L : delay, interpolator);
    }
}
