package com.belnevio.engine.lk_command;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.expression.ExpressionValue;

public class ConditionalCommand extends BaseCommand {
    private String target;
    private String condition;

    public ConditionalCommand(ScriptContext engine) {
        super(engine);
    }

    @Override
    protected boolean parseAttributes(XmlPullParser xml, String finish)
            throws Throwable {
        target = xml.getAttributeValue(null, "target");
        condition = xml.getAttributeValue(null, "condition");

        return true;
    }

    /**
     * Cancels the pending delayed runs of the commands tagged target: always without a condition;
     * with one, only when the condition evaluates strictly above 0.
     */
    @Override
    public void execute() {
        if (condition == null ||
                ExpressionValue.evaluate(engine.getVariableManager(),
                        condition, 0.0) > 0.0) {
            engine.getCommandManager().cancelCommand(target);
        }
    }
}
