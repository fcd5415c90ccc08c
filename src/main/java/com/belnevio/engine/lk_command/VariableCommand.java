/*
 * Assigns an evaluated expression to a named variable, immediately or after a delay, optionally
 * persisting the value locally or globally. parseAttributes, or configure for commands built in
 * code, prepares the expressions. For local persistence it also creates the variable and loads its
 * stored value at parse time. execute checks the condition and then runs assignTask directly or
 * posts it to the main handler, and postCommand removes a pending post.
 */
package com.belnevio.engine.lk_command;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.Tracker;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.provider.Variable;
import ralneRia.provider.VariableManager;

public class VariableCommand extends BaseCommand {
    private Runnable assignTask = new Runnable() {
        @Override
        public void run() {
            boolean relock = true;
            VariableManager variableManager = VariableCommand.this.engine.getVariableManager();
            // System variables are never written by this command.
            if (variableManager.isSystemVariable(VariableCommand.this.variableName)) {
                return;
            }
            // Number type evaluates to a double and uses its text form, so "1+2" yields "3.0".
            // Other types evaluate as a string expression, and a null result writes nothing.
            String value = VariableCommand.this.isNumberType() ? ExpressionValue.evaluateDouble(variableManager, VariableCommand.this.expression, 0.0d).toString() : StringExpression.evaluate(variableManager, VariableCommand.this.expression);
            if (value != null) {
                Variable variable = variableManager.findVariable(VariableCommand.this.variableName);

                // a numeric literal can be written straight into the existing variable
                boolean numericLiteral = variable != null && VariableCommand.this.isNumberType() && ExpressionValue.isNumeric(VariableCommand.this.expression);

                // A constant variable is unlocked for this write, and relock records whether to lock
                // it again at the end.
                if (!(variable == null || !variable.isConstant())) {
                    variable.setConstant(false);
                } else {
                    relock = false;
                }
                // The branches are tried in priority order: global persistence first, then local
                // persistence, then a plain in-memory write.
                if (VariableCommand.this.globalPersist) {
                    if (numericLiteral) {
                        variable.persist = false;
                        variable.setGlobalPersist(true);
                        variable.setValue(value);
                    } else {
                        variableManager.setGlobalValue(VariableCommand.this.variableName, value);
                    }
                } else if (VariableCommand.this.persist) {
                    if (numericLiteral) {
                        variable.persist = true;
                        variable.setGlobalPersist(false);
                        variable.setValue(value);
                    } else {
                        variableManager.setPersistentValue(VariableCommand.this.variableName, value);
                    }
                } else if (numericLiteral) {
                    variable.setValue(value);
                } else {
                    variableManager.setValue(VariableCommand.this.variableName, value);
                }
                // relock is true only when the variable existed and was constant, so it is locked
                // again after the write.
                if (relock) {
                    variable.setConstant(true);
                }
            }
        }
    };
    private String delayExpression;
    private String expression;
    private boolean globalPersist;
    private boolean persist;
    public String variableName;
    private String type = null;

    public VariableCommand(ScriptContext scriptContext) {
        super(scriptContext);
    }

    @Override
    public void postCommand() {
        MultipleExecutor.removeFromMainHandler(this.assignTask);
    }

    @Override
    protected boolean parseAttributes(XmlPullParser xmlPullParser, String endTag) throws Throwable {
        this.tag = xmlPullParser.getAttributeValue(null, "tag");
        this.type = xmlPullParser.getAttributeValue(null, "type");
        this.variableName = xmlPullParser.getAttributeValue(null, "name");
        this.expression = xmlPullParser.getAttributeValue(null, "expression");
        this.conditionExpr = new ExpressionValue(this.engine, null, xmlPullParser.getAttributeValue(null, "condition"), 1.0f, null, false);
        this.delayExpression = xmlPullParser.getAttributeValue(null, "delay");
        this.delayConditionExpr = new ExpressionValue(this.engine, null, xmlPullParser.getAttributeValue(null, "delayCondition"), 1.0f, null, false);
        String globalPersistValue = xmlPullParser.getAttributeValue(null, "globalPersist");
        // globalPersist accepts any positive value, but persist below needs exactly 1.0, so
        // persist="2" leaves it off. An absent attribute evaluates to 0.
        boolean globalPersist = new ExpressionValue(this.engine, null, globalPersistValue, 0.0f, null, false).getFloatValue() > 0.0f;
        this.globalPersist = globalPersist;
        if (globalPersist) {
            this.persist = false;
        } else {
            String persistValue = xmlPullParser.getAttributeValue(null, "persist");
            boolean persist = new ExpressionValue(this.engine, null, persistValue, 0.0f, null, false).getFloatValue() == 1.0f;
            this.persist = persist;
            if (persist) {
                // The variable is created at parse time so its stored value is available before
                // the first execute.
                Variable variable = this.engine.getVariableManager().findVariable(this.variableName);
                if (variable == null) {
                    variable = this.engine.getVariableManager().createVariable(this.variableName);
                }
                if (!variable.persist) {
                    variable.persist = true;
                    variable.setGlobalPersist(false);
                    variable.type = this.type;
                    Tracker tracker = this.engine.getTracker();
                    if (tracker != null && tracker.isThemeCard()) {
                        // For theme cards, an empty current value falls back to "0" for numbers or
                        // "" for strings, and the result is the default for the stored lookup.
                        // Otherwise a stored value is applied only when one exists.
                        String value = isNumberType() ? TextUtils.isEmpty(variable.getValue()) ? "0" : variable.getValue() : TextUtils.isEmpty(variable.getValue()) ? "" : variable.getValue();
                        variable.setValueInternal(this.engine.getVariableManager().getPersistedValue(this.variableName, value), false);
                    } else {
                        String persistedValue = this.engine.getVariableManager().getPersistedValue(this.variableName, null);
                        if (persistedValue != null) {
                            variable.setValueInternal(persistedValue, false);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean configure(String name, String expression, String value) {
        // The value parameter is not used. Both conditions get a null expression with default 1.0,
        // as parseAttributes uses for absent attributes.
        this.tag = "VariableCommand";
        this.variableName = name;
        this.expression = expression;
        this.conditionExpr = new ExpressionValue(this.engine, null, null, 1.0f, null, false);
        this.delayConditionExpr = new ExpressionValue(this.engine, null, null, 1.0f, null, false);
        return true;
    }

    @Override
    public void execute() {
        this.conditionExpr.onVariableChange(null, null);
        // Any nonzero result passes here, including negative values.
        if (this.conditionExpr.getFloatValue() != 0.0f) {
            if (this.delayExpression != null) {
                // The delay is truncated to whole milliseconds.
                this.delay = ExpressionValue.evaluateDouble(this.engine.getVariableManager(), this.delayExpression, 0.0d).intValue();
            } else {
                this.delay = 0;
            }

            // The task is posted only when delayCondition is exactly 1.0 and the delay is
            // positive; delayConditionExpr is read here without being refreshed first. All other
            // cases assign synchronously.
            if (!(this.delayConditionExpr.getFloatValue() == 1.0f) || !(this.delay > 0)) {
                this.assignTask.run();
            } else {
                MultipleExecutor.postToMainDelayed(this.assignTask, this.delay);
            }
        }
    }

    public boolean isNumberType() {
        String type = this.type;
        // A missing type counts as a number.
        return type == null || type.equals("number");
    }
}
