package ralneRia.animation;

import ralneRia.clock.ThemeEngine;
import ralneRia.provider.Variable;

/**
 * Animates the value of the variable that owns it, from Item frames (value, time, easeExp).
 */
public class VariableAnimation extends KeyframeTicker {
    private final Variable mVariable;

    public VariableAnimation(ThemeEngine engine, Variable variable) {
        super("Item", false, "value");
        mEngine = engine;
        mVariable = variable;
    }

    @Override
    protected void apply(float[] values) {
        mVariable.setValue(String.valueOf(values[0]));
    }
}
