/*
 * Holds one named string value that can be driven by a numeric ExpressionValue or a
 * StringExpression, animated through Animator2, and persisted either in the manager's store or in
 * a ralneRia.clock.GlobalSettingObserver. parseXml reads the element's attributes in a fixed
 * order, then consumes the element up to its closing Var tag. Every write path (expressions,
 * animation, setValue, the global observer) ends in setValueInternal, which ignores unchanged
 * values, persists only when asked to notify, caps recursive updates, and finally calls each
 * VariableChangeListener. The manager supplies the tracker, the host, dependency cycle checks and
 * the persistence store.
 */
package ralneRia.provider;

import android.animation.TimeInterpolator;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.animation.Animator2;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.Tracker;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.util.TextBuilder;

public class Variable implements ExpressionValue.ExpressionListener, StringExpression.Listener {
    private Animator2 animator;
    /**
     * A copy-on-write list, so listeners may add or remove themselves while notifyListeners is
     * iterating.
     */
    protected final CopyOnWriteArrayList<VariableChangeListener> listeners;
    protected final VariableManager manager;
    protected final String name;
    /**
     * Non-null only while globalPersist is enabled; setGlobalPersist creates and drops it.
     */
    protected ralneRia.clock.GlobalSettingObserver globalSetting;
    protected String value;
    /**
     * Set from the first non-empty value a constant variable receives; also used as the numeric
     * default when an expression is built.
     */
    protected String initialValue;

    public String type;
    public boolean persist = false;
    public boolean globalPersist = false;
    protected boolean constant = false;
    public ExpressionValue expression = null;
    public StringExpression expressionHolder = null;
    /**
     * True when the manager reported a dependency cycle for this variable's expression.
     */
    protected boolean recursive = false;
    /**
     * Counts changes of a recursive variable; it is only reset when it reaches the cap in
     * setValueInternal.
     */
    private int recursionCount = 0;

    public Variable(VariableManager manager, String name) {
        this.manager = manager;
        this.name = name;
        this.listeners = new CopyOnWriteArrayList();

        // A variable named point_count starts out persistent; parseXml later overwrites persist
        // from its attributes.
        if (!(name == null || !name.equals("point_count"))) {
            this.persist = true;
        }

    }

    public void addListener(VariableChangeListener listener) {
        // Adding the same listener twice has no effect.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public void animateTo(float farValue, long duration, long delayed, TimeInterpolator interpolator) {
        float cur = this.getFloatValue();
        // Skipped only when the target equals the current value and nothing is animating; a
        // running animation is always replaced, even by one to the same value.
        if (farValue != cur || this.animator != null) {
            Animator2 newAnimator = Animator2.ofFloat(manager.host, cur, farValue);
            newAnimator.setInterpolator(interpolator);
            newAnimator.setStartDelay(delayed);
            newAnimator.setDuration(duration);
            this.startAnimation(newAnimator);
        }

    }

    /**
     * The old animator's current value is taken before it is cancelled so the new duration can be
     * shortened to match how far the old one got.
     */
    public void startAnimation(Animator2 newAnimator) {
        float series;
        if (this.animator != null) {
            series = this.animator.getCurrentValue();
        } else {
            series = 0.0F;
        }

        long duration;
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }

        duration = newAnimator.getDuration();
        // A zero or negative duration applies the new animator's animated fraction at once and
        // keeps no animator.
        if (duration <= 0L) {
            this.setValueInternal(String.valueOf(newAnimator.getAnimatedFraction()), true);
        } else {
            this.animator = newAnimator;
            // Example with a 1000 ms duration: a current value of 0.3 gives 1000 * 0.7 = 700 ms,
            // and 0.8 gives 800 ms; values at 0 or at or above 1 leave the duration unchanged.
            if (series > 0.0F && series < 1.0F) {
                if (series < 0.5F) {
                    duration = (long) (duration * (1.0F - series));
                } else {
                    duration = (long) (duration * series);
                }

                newAnimator.setDuration(duration);
            } else {
                newAnimator.setDuration(duration);
            }

            this.animator.setUpdateListener(new Animator2.UpdateListener() {
                @Override
                public void onUpdate(float value) {
                    // Each frame is written with notify set, so a persistent variable stores every
                    // intermediate value.
                    Variable.this.setValueInternal(String.valueOf(value), true);
                }
            });
            this.animator.setEndListener(new Animator2.EndListener() {
                @Override
                public void onAnimationEnd() {
                    // Clearing the field lets a later animateTo to the current value be skipped.
                    Variable.this.animator = null;
                }
            });
            this.animator.start();
        }
    }

    public boolean isConstant() {
        return this.constant;
    }

    public float getFloatValue() {
        float result = 0.0F;

        try {
            // A null or non-numeric value throws here; the error is logged and 0 is returned.
            result = Float.parseFloat(this.value);
        } catch (Exception e) {
            this.manager.getTracker().logError("Var",
                    TextBuilder.begin("getFloatValue failed! name=").append(this.name).append(", value=")
                            .append(this.value).append(", err=").append(e.getMessage()).toString(), null);
        }

        return result;
    }

    public String getValue() {
        return this.value;
    }

    public void setExpression(String expressionStr) {
        // Null or empty text leaves any existing expression in place.
        if (!TextUtils.isEmpty(expressionStr)) {
            if (this.expression != null) {
                this.expression.release();
            }

            if (this.expressionHolder != null) {
                this.expressionHolder.release();
            }

            try {
                // Only a type other than empty or "number" takes the string-expression path.
                if (!this.isNumberType()) {
                    // Matches this variable's name prefixed by @ or #, as a whole word after a
                    // word boundary.
                    Pattern pattern = Pattern.compile("\\b[@#]" + this.name + "\\b");
                    Matcher matcher = pattern.matcher(expressionStr);

                    // An expression that refers to this variable itself gets no listener
                    while (matcher.find()) {
                        // A match right after a '.' (character code 46) is skipped and the search
                        // continues; any other match builds the StringExpression with a null
                        // listener.
                        if (matcher.start() <= 0 || expressionStr.charAt(matcher.start() - 1) != 46) {
                            this.expressionHolder = new StringExpression(this.manager, expressionStr, null);
                            return;
                        }
                    }

                    // No self-reference was found, so string results flow back through
                    // onStringExpressionChange.
                    this.expressionHolder = new StringExpression(this.manager, expressionStr, this);
                    return;
                }

                float defaultValue = 0.0F;
                // A numeric initial value becomes the expression's default; anything else leaves
                // 0.
                if (!TextUtils.isEmpty(this.initialValue) && ExpressionValue.isNumber(this.initialValue)) {
                    try {
                        defaultValue = Float.parseFloat(this.initialValue);
                    } catch (Exception e) {
                    }
                }

                this.expression = new ExpressionValue(this.manager, this.name, expressionStr, defaultValue, null, false);
                // A null or empty name skips dependency tracking entirely.
                if (TextUtils.isEmpty(this.name)) {
                    this.expression.setListener(this);
                } else if (this.name != null) {
                    // A false result from the manager marks the variable as part of a reference
                    // cycle.
                    boolean added = this.manager.addDependency(this.name, this.expression.dependencies);
                    this.recursive = !added;
                    // Cyclic expressions other than ifelse ones are attached with
                    // setListenerAndNotify; the rest use setListener.
                    if (this.recursive && !expressionStr.startsWith("ifelse")) {
                        this.expression.setListenerAndNotify(this);
                    } else {
                        this.expression.setListener(this);
                        if (!this.recursive) {
                            // The variable starts at its expression's value.
                            this.setValueInternal(String.valueOf(this.expression.getValue()), false);
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure while building the expression is reported as a parse failure tagged
                // "Var." plus the name, and the variable keeps its old value.
                StatisticsUtils.sendParseFailedEvent(this.manager.getTracker(),
                        TextBuilder.begin("Var.").append(this.name).toString(), e);
            }

        }
    }

    public boolean isNumberType() {
        // A missing type counts as numeric.
        return TextUtils.isEmpty(this.type) || "number".equals(this.type);
    }

    /**
     * Empty hook called for each nested start tag; subclasses can read child elements here.
     */
    protected void parseChild(XmlPullParser parser) {
    }

    protected void notifyListeners(String old, String _new) {
        try {
            // Each listener receives the name and the new value; the old value is not passed on. A
            // listener that throws stops the loop, so later listeners miss this change.
            for (int i = 0; i < this.listeners.size(); ++i) {
                (this.listeners.get(i)).onVariableChange(this.name, _new);
            }
        } catch (Throwable e) {
            this.manager.getTracker().logDebug("Var",
                    "variable change calculate error e: " + e);
        }

    }

    public boolean parseXml(XmlPullParser parser) {
        String tag = parser.getName();
        // The type must be read before setExpression, because isNumberType chooses between
        // ExpressionValue and StringExpression.
        this.type = parser.getAttributeValue(null, "type");
        String exp = parser.getAttributeValue(null, "expression");
        this.setExpression(exp);
        String constValue = parser.getAttributeValue(null, "const");
        boolean attrGlobalPersist;
        String storeValue;
        if ("true".equalsIgnoreCase(constValue)) {
            this.constant = true;
        } else if ("false".equalsIgnoreCase(constValue)) {
            this.constant = false;
        } else {
            // Any other const text, including a missing attribute, is evaluated as an expression;
            // only a result of exactly 1.0 makes the variable constant.
            this.constant = (new ExpressionValue(this.manager, "const", constValue, 0.0F,
                    null, false)).getFloatValue() == 1.0F;
        }

        attrGlobalPersist = Boolean.parseBoolean(parser.getAttributeValue(null, "globalPersist"));
        // Global persistence turns local persistence off, so at most one of the two is active.
        if (attrGlobalPersist) {
            this.persist = false;
        } else {
            this.persist = Boolean.parseBoolean(parser.getAttributeValue(null, "persist"));
        }

        storeValue = null;
        // A plain substring test: any expression text containing rand, screen_width or
        // screen_height disables both kinds of persistence.
        if (exp != null && (exp.indexOf("rand") != -1 || exp.indexOf("screen_width") != -1
                || exp.indexOf("screen_height") != -1)) {
            this.persist = false;
            attrGlobalPersist = false;
        }

        this.setGlobalPersist(attrGlobalPersist);
        // The stored value is read after the expression was set, so a persisted value overrides
        // the expression's starting value.
        if (attrGlobalPersist) {
            if (this.globalSetting != null) {
                storeValue = this.globalSetting.getValue(null);
            }
        } else if (this.persist) {
            storeValue = this.manager.getPersistedValue(this.name, null);
        }

        if (storeValue != null) {
            // Applied without notify so it is not written straight back to the store it came from.
            this.setValueInternal(storeValue, false);
        }

        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        this.parseChild(parser);
                        break;
                    case XmlPullParser.END_TAG: {
                        // Reading stops at the first closing tag named Var (case-insensitive);
                        // other closing tags are passed over.
                        if ("Var".equalsIgnoreCase(parser.getName())) {
                            return true;
                        }
                        break;
                    }
                }
            }
            // Reaching the end of the document without a closing Var tag counts as failure.
            return false;
        } catch (Throwable e) {
            // Parser errors are reported with the tag and variable name, and the method returns
            // false.
            StatisticsUtils.sendParseFailedEvent(this.manager.getTracker(),
                    TextBuilder.start(tag, " ").append(this.name).toString(), e);
        }

        return false;
    }

    public void removeListener(VariableChangeListener listener) {
        this.listeners.remove(listener);
    }

    public void reset() {
        // Unregisters any global observer, stops persistence and drops all listeners; the current
        // value itself is kept.
        this.setGlobalPersist(false);
        this.persist = false;
        this.listeners.clear();
    }

    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    @Override
    public void onExpressionChange(String name, float result) {
        // Example: a result of 3f is stored as "3.0".
        this.setValueInternal(String.valueOf(result), true);
    }

    @Override
    public void onStringExpressionChange(String result) {
        this.setStringValue(result);
    }

    public void setGlobalPersist(boolean globalPersist) {
        // Calls that do not change the flag do nothing.
        if (this.globalPersist != globalPersist) {
            this.globalPersist = globalPersist;
            if (globalPersist) {
                if (this.globalSetting != null) {
                    this.manager.getTracker().logVerbose("Var",
                            "registerGlobalPersistObserver observer has registered!");
                } else {
                    // The observer is keyed by this variable's name in the host's context, and the
                    // adapter feeds changes back through setValueInternal.
                    this.globalSetting = new ralneRia.clock.GlobalSettingObserver(this.manager.host.getContext(), this.name);
                    this.globalSetting.registerObserver(new GlobalSettingObserver(this));
                }
            } else if (this.globalSetting == null) {
                this.manager.getTracker().logVerbose("Var",
                        "unregisterGlobalPersistObserver observer has unregistered!");
            } else {
                this.globalSetting.unregisterObserver();
                this.globalSetting = null;
            }

        }
    }

    public void setStringValue(String value) {
        this.setValueInternal(value, true);
    }

    public void setValueInternal(String value, boolean notify) {
        Tracker t = this.manager.getTracker();
        // When tracker flag bit 64 is set, a constant that already has an initial value rejects
        // every write.
        if (t != null && (t.getFlag() & 64) != 0 && this.constant && this.initialValue != null) {
            return;
        }

        // Proceeds only if the value actually changes; null to null and equal strings are ignored.
        if ((this.value != null || value != null) && (this.value == null || !this.value.equals(value))) {
            if (this.constant && TextUtils.isEmpty(this.initialValue)) {
                this.initialValue = value;
            }

            String old = this.value;
            this.value = value;
            if (notify) {
                // Global persistence takes priority over the local store.
                if (this.globalPersist && this.globalSetting != null) {
                    this.globalSetting.putValue(value);
                } else if (this.persist) {
                    this.manager.storeValue(this.name, value);
                }
            }

            // The value has already been assigned and stored at this point; on the 21st change the
            // listeners are skipped, the counter is reset and the expression stops feeding this
            // variable.
            if (this.recursive && this.recursionCount >= 20) {
                ThemeError error = new ThemeError(ErrorType.SCRIPT, ErrorLevel.NORMAL);
                error.setMessage("variable_recursive_reference");
                error.setDetail("variable " + this.name + " call setValue recursively more than 20 times");
                StatisticsUtils.sendThemeErrEvent(this.manager.getTracker(), error);
                this.recursionCount = 0;
                this.expression.setListener(null);
                this.manager.getTracker().logVerbose("Var",
                        TextBuilder.begin("Recursion var name = ").append(this.name)
                                .append(", calculated 20 times return").toString());
                return;
            }

            if (this.recursive) {
                ++this.recursionCount;
            }

            this.notifyListeners(old, value);
        }
    }

    public void setValue(String value) {
        // Only applies when the expression is more than a plain number literal.
        if (this.expression != null && !ExpressionValue.isNumber(this.expression.expressionText)) {
            if (ExpressionValue.isNumber(value)) {
                float f = Float.parseFloat(value);
                // Example: with an expression currently evaluating to 5, setValue("0") stores
                // "5.0" instead; non-zero numbers pass through unchanged.
                if (f == 0.0F) {
                    value = this.expression.getFloatValue() + "";
                }
            } else if (TextUtils.isEmpty(value)) {
                // Null or empty input also falls back to the expression's current value; non-empty
                // non-numeric text is kept.
                value = this.expression.getFloatValue() + "";
            }
        }

        this.setValueInternal(value, true);
    }

}
