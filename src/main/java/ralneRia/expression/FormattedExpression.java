/*
 * Builds a string by passing the current value of a format expression to String.format, with
 * arguments taken from a list of sub-expressions, and hands each result to a listener. The
 * constructor splits the argument text with ExpressionValue.parseArguments. Pieces containing "@"
 * become StringExpression objects that supply text, and the rest become ExpressionValue objects
 * that supply numbers. The instance registers itself as the callback of the format and of every
 * argument, so each change notification re-runs update and sends a fresh string to the listener.
 */
package ralneRia.expression;

import java.util.ArrayList;

import ralneRia.clock.ScriptContext;
import ralneRia.clock.ThemeEngine;
import ralneRia.provider.VariableManager;
import ralneRia.util.TextBuilder;

public class FormattedExpression implements ExpressionValue.ExpressionCallback, StringExpression.Listener {
    private final StringExpression expression;
    private boolean initialized = false;
    private final ArrayList<Object> arguments;
    private final VariableManager engine;
    private final StringExpression.Listener listener;
    private Object[] cachedArguments = null;

    public FormattedExpression(ScriptContext context, String expressionFormat, String expressionArgs, StringExpression.Listener listener) {
        // The context must be a ThemeEngine, or this cast throws ClassCastException.
        this(((ThemeEngine) context).variableManager, expressionFormat, expressionArgs, listener);
    }

    public FormattedExpression(VariableManager manager, String expressionFormat, String expressionArgs, StringExpression.Listener listener) {
        engine = manager;
        this.listener = listener;
        expression = new StringExpression(manager, expressionFormat, this);

        ArrayList<Object> list = new ArrayList<>();

        if(expressionArgs!=null) {
            for (String formatArg : ExpressionValue.parseArguments(expressionArgs)) {
                if (formatArg.contains("@")) {
                    list.add(new StringExpression(engine, formatArg, this));
                } else {
                    list.add(new ExpressionValue(engine, null, formatArg, 0, this, false));
                }
            }
        }
        arguments = list;

        // The flag is set only after arguments is assigned, so update can read the list, and the
        // call that follows sends the initial string to the listener.
        initialized = true;
        update();
    }

    // Callbacks fired while the constructor is still running are ignored until initialized is set.
    private void update() {
        if(!initialized) return;

        String valueString=expression.getValue();

        try {
            // Formatting failures, such as %f given a long argument, are caught; the error is
            // logged and the prefixed format text is sent instead.
            valueString = String.format(valueString, buildArguments());
        } catch (Exception e) {
            engine.getTracker().logInfo("TextFormatter", TextBuilder.create("formatString failed! format=").append(expression.expression).append(", error=").append(e.getMessage()).toString());
            valueString = "Format error: "+valueString;
        }

        if(listener!=null) listener.onStringExpressionChange(valueString);
    }

    private Object[] buildArguments() {

        // The array is reused between calls and reallocated only when the argument count changes,
        // so each call overwrites the previous contents.
        Object[] strings = cachedArguments;

        if(strings==null || strings.length!=arguments.size()) {
            strings = new Object[arguments.size()];
            cachedArguments = strings;
        }

        for(int i=0;i<strings.length;i++) {
            Object arg=arguments.get(i);

            if(arg instanceof ExpressionValue) {
                // The numeric value is cast to long, truncating toward zero (3.9 becomes 3), so it
                // fits %d conversions.
                strings[i]=(long)((ExpressionValue)arg).value;
            } else if(arg instanceof StringExpression) {
                strings[i]=((StringExpression)arg).getValue();
            } else {
                strings[i]=null;
            }
        }

        return strings;
    }

    @Override
    public void onExpressionChange(String ID, float value) {
        update();
    }

    @Override
    public void onStringExpressionChange(String value) {
        update();
    }
}
