/*
 * Parses a text expression once, in the constructor, into one of five kinds: variable reference,
 * literal, string function, numeric expression or concatenation. refresh then recomputes the
 * string whenever a watched variable, a nested StringExpression or an ExpressionValue reports a
 * change. Nested parts are StringExpression objects wired to this one through innerListener, so a
 * change deep in the tree passes through each parent's refresh up to the outermost listener.
 * Numeric parts are ExpressionValue objects that call back through onExpressionChange. refresh
 * does nothing until the constructor has finished, release detaches the whole tree from the
 * VariableManager, and evaluate does all of this for one-shot use.
 */
package ralneRia.expression;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ralneRia.clock.ScriptContext;
import ralneRia.compat.Logger2;
import ralneRia.compat.Tracker;
import ralneRia.logging.ErrorLog;
import ralneRia.provider.Variable;
import ralneRia.provider.VariableChangeListener;
import ralneRia.provider.VariableManager;
import ralneRia.util.TextBuilder;
import ralneRia.util2.FontLoader;

/**
 * Evaluates a string expression (variables, concatenation and string functions)
 * and notifies its listener whenever the result changes.
 */
public class StringExpression implements VariableChangeListener, ExpressionValue.ExpressionListener {
    /**
     * Holds the trimmed source text, and refresh matches function expressions by its prefix. For a
     * variable reference it is replaced by the bare name without the leading '@' or '#', and
     * release clears it after unregistering that name.
     */
    public String expression;

    /**
     * Receives the recomputed string. refresh calls it after every recomputation, even when the
     * text is unchanged, and never passes null.
     */
    public interface Listener {
        void onStringExpressionChange(String value);
    }

    /**
     * Holds the parts of a concatenation in left-to-right order; refresh joins their values with
     * nothing between them.
     */
    private ArrayList<StringExpression> subExpressions;
    /**
     * Holds the numeric expression for type 3; refresh truncates its float value to an int before
     * turning it into text.
     */
    private ExpressionValue operand;
    /**
     * Holds the ifelse conditions in the order written; condition i selects params entry i.
     */
    private ArrayList<ExpressionValue> conditions;
    /**
     * Holds function arguments. Depending on the function and the shape of each argument, an entry
     * is a nested StringExpression, an ExpressionValue, a plain String or an Integer.
     */
    private ArrayList<Object> params;
    /**
     * Holds the last computed result. It can be null while refresh or formatDateTime works, but
     * getValue maps null to "" and refresh replaces null before notifying.
     */
    private String value;
    // 0: variable, 1: constant, 2: function, 3: numeric expression, 4: concatenation
    private int type;
    /**
     * Stays false until every part is built. Child StringExpressions call innerListener from their
     * own constructors, and this flag keeps those calls from running refresh on a half-built
     * parent.
     */
    private boolean initialized;
    private final VariableManager variableManager;
    private Listener listener;

    /**
     * Created as a field initializer, so it already exists when the constructor hands it to child
     * expressions. A change in any child simply recomputes this expression.
     */
    private Listener innerListener = new Listener() {
        @Override
        public void onStringExpressionChange(String value) {
            refresh();
        }
    };

    /**
     * Evaluates once with no listener, and releases the temporary expression right after reading
     * so none of its variable listeners stay registered. For example, "'a'+'b'" splits into two
     * literals and yields "ab".
     */
    public static String evaluate(VariableManager manager, String content) {
        StringExpression exp = new StringExpression(manager, content, null);
        String result = exp.getValue();
        exp.release();
        return result;
    }

    /**
     * Delegates to the main constructor, using the variable manager of the given script context.
     */
    public StringExpression(ScriptContext context, String content, Listener listener) {
        this(context.getVariableManager(), content, listener);
    }

    /**
     * 解析表达式
     * 如果是function，则进行解析
     * 数学运算，直接解析求值
     *
     * @param listener 监听
     * @param expression  表达式
     */
    public StringExpression(VariableManager manager, String expression, Listener listener) {
        this.variableManager = manager;
        this.expression = expression;
        this.listener = listener;
        // Null or empty text sets the result to "" without parsing anything.
        if (TextUtils.isEmpty(expression)) {
            value = "";
        } else {
            expression = expression.trim();
            this.expression = expression;
            // The first character later decides between a quoted literal, a variable reference and
            // other text.
            char ch = expression.charAt(0);
            // The first pass records only the '+' signs that join top-level parts. It skips any
            // '+' inside quotes, variable subscripts or call parentheses, so
            // "ifelse(#a+1>2,'x','y')" stays whole: the scan jumps from the name to its matching
            // ')' and records nothing.
            if (expression.contains("+")) {
                // collect the '+' positions that are concatenation operators
                ArrayList<Integer> indexes = new ArrayList<>();
                int length = expression.length();
                int next;
                for (next = 0; next < length; next++) {
                    // '@' and '#' start a variable name, which the else branch handles. Any other
                    // character begins a literal, a function call or a parenthesized group.
                    if (expression.charAt(next) != '@' && expression.charAt(next) != '#') {
                        // Quotes do not nest, so the first following quote closes the literal and
                        // any '+' inside it is ignored.
                        if (expression.charAt(next) == '\'') {
                            int level = 1;
                            do {
                                ++next;
                                if (expression.charAt(next) == '\'') {
                                    --level;
                                }
                            } while (level != 0);
                        } else {
                            // Known function names are skipped so the scan lands on their '('.
                            // Other names are stepped one character per loop turn, which still
                            // reaches their '(' on a later turn; for example, "substr(" is walked
                            // letter by letter.
                            if (expression.startsWith("ifelse", next)) {
                                next = next + 6;
                            } else if (expression.startsWith("plus", next)) {
                                next = next + 4;
                            } else if (expression.startsWith("int", next)) {
                                next = next + 3;
                            } else if (expression.startsWith("eq", next)) {
                                next = next + 2;
                            }

                            // Leaves next on the ')' that balances the opening one. The catch
                            // absorbs the index error from the charAt below when a skipped name
                            // such as "int" ends the text, which puts next at the length.
                            try {
                                if (expression.charAt(next) == '(') {
                                    next = next + 1;
                                    int level = 1;
                                    while (next < expression.length()) {
                                        if (expression.charAt(next) == ')') {
                                            --level;
                                        } else if (expression.charAt(next) == '(') {
                                            ++level;
                                        }

                                        if (level == 0) {
                                            break;
                                        }
                                        next = next + 1;
                                    }
                                }
                            } catch (Throwable ignored) {
                            }

                            // A '+' at this position separates top-level parts; the for-loop
                            // increment then moves past it.
                            if (next < length && expression.charAt(next) == '+') {
                                indexes.add(next);
                            }
                        }
                    } else {
                        // Walks the variable name until a '+', a '[' subscript or the end of the
                        // text.
                        while (true) {
                            ++next;
                            if (next >= length || expression.charAt(next) == '+' || expression.charAt(next)
                                    == '[') {
                                if (next < length && expression.charAt(next) == '+') {
                                    indexes.add(next);
                                } else if (next < length && expression.charAt(next) == '[') {
                                    // Skips a bracketed subscript, counting nested brackets, so
                                    // this pass does not record a '+' inside it. next ends on the
                                    // closing ']', and the for-loop increment reaches a following
                                    // '+' on the next turn.
                                    int level = 1;
                                    do {
                                        ++next;
                                        if (expression.charAt(next) == '[') {
                                            ++level;
                                        } else if (expression.charAt(next) == ']') {
                                            --level;
                                        }
                                    } while (level != 0);

                                    if (expression.charAt(next) == '+') {
                                        indexes.add(next);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                // Only the recorded separators become '~', so splitParts can cut on that character
                // while other '+' signs stay in the parts' text. For example, "@name+' km'"
                // records index 5 and becomes "@name~' km'", which splits into "@name" and "'
                // km'".
                if (!indexes.isEmpty()) {
                    type = 4;
                    char[] chars = expression.toCharArray();
                    for (Iterator<Integer> iterator = indexes.iterator(); iterator.hasNext(); ) {
                        next = iterator.next();
                        if (chars[next] == '+') {
                            chars[next] = '~';
                        }
                    }

                    this.subExpressions = splitParts(new String(chars));
                }
            }

            // No separator was found, so the text is a single term, classified by its leading
            // function name or its first character.
            if (this.subExpressions == null) {
                String function;
                ArrayList<String> parts;
                if (expression.startsWith("ifelse")) {
                    // The arguments are the text after index top without the final character,
                    // split by ExpressionValue.splitArguments.
                    int top = expression.indexOf(40);
                    function = expression.substring(0, top);
                    parts = ExpressionValue.splitArguments(expression.substring(
                        top + 1, expression.length() - 1));
                    // ifelse needs an odd argument count: condition/value pairs plus one default.
                    // For example, ifelse(#a>1,'big',#a>0,'small','none') gives conditions #a>1
                    // and #a>0 and values 'big', 'small' and 'none'. Any other shape, including an
                    // even count, is kept as literal text.
                    if (function.equals("ifelse") && parts.size() % 2 == 1) {
                        type = 2;
                        int len = parts.size() - 1;
                        conditions = new ArrayList();
                        params = new ArrayList();

                        for (int i = 0; i < len; ++i) {
                            String part = parts.get(i);
                            if (i % 2 == 0) {
                                // Tab characters are removed from conditions only; value arguments
                                // keep them.
                                part = part.replaceAll("\\t", "");
                                conditions.add(new ExpressionValue(variableManager, null, part, 0.0F, this, false));
                            } else {
                                params.add(new StringExpression(variableManager, part, innerListener));
                            }
                        }

                        // The default is appended last, so params holds one more entry than
                        // conditions and refresh finds the default at the end.
                        function = parts.get(parts.size() - 1);
                        params.add(new StringExpression(variableManager, function, innerListener));
                    } else {
                        type = 1;
                        this.value = expression;
                    }
                } else if (expression.startsWith("substr")) {
                    // substr keeps its first argument as a string expression and classifies the
                    // rest one by one. Quoted text becomes a String without its quotes, plain
                    // digits become an Integer, '@' references become a StringExpression, and
                    // anything else becomes a numeric ExpressionValue. For example,
                    // substr(@title,0,5) gives a StringExpression, 0 and 5.
                    type = 2;
                    int top = expression.indexOf(40);
                    parts = ExpressionValue.splitArguments(expression.substring(top + 1, expression.length() - 1));
                    params = new ArrayList();
                    params.add(new StringExpression(variableManager, parts.get(0), innerListener));

                    for (int i = 1; i < parts.size(); ++i) {
                        if (parts.get(i).contains("'")) {
                            params.add(parts.get(i).substring(1, parts.get(i).length() - 1));
                        } else if (parts.get(i).matches("\\d+")) {
                            params.add(Integer.parseInt(parts.get(i)));
                        } else if (parts.get(i).startsWith("@")) {
                            params.add(new StringExpression(variableManager, parts.get(i), innerListener));
                        } else {
                            params.add(new ExpressionValue(variableManager, null, parts.get(i),
                                0.0F, this, false));
                        }
                    }
                } else if (!expression.startsWith("replace") &&
                    !expression.startsWith("strReplaceAll") && !expression.startsWith("strReplaceFirst")) {
                    // This point is reached only for text that is none of replace, strReplaceAll
                    // or strReplaceFirst; those three go to the last else branch, which needs
                    // exactly three arguments.
                    if (expression.startsWith("arrayGet")) {
                        int top = expression.indexOf(40);
                        parts = ExpressionValue.splitArguments(expression.substring(top + 1, expression.length() - 1));
                        // arrayGet needs exactly two arguments: the JSON array text and a numeric
                        // index. With any other count, the whole text stays a literal.
                        if (parts.size() == 2) {
                            type = 2;
                            params = new ArrayList();
                            params.add(new StringExpression(variableManager, parts.get(0), innerListener));
                            params.add(new ExpressionValue(variableManager, null, parts.get(1), 0.0F, this, false));
                        } else {
                            type = 1;
                            this.value = expression;
                        }
                    } else if (expression.startsWith("mapGet")) {
                        int top = expression.indexOf(40);
                        parts = ExpressionValue.splitArguments(expression.substring(top + 1, expression.length() - 1));
                        // mapGet takes the JSON object text and the key, and treats both as string
                        // expressions so either can come from a variable.
                        if (parts.size() == 2) {
                            type = 2;
                            params = new ArrayList();
                            params.add(new StringExpression(variableManager, parts.get(0), innerListener));
                            params.add(new StringExpression(variableManager, parts.get(1), innerListener));
                        } else {
                            type = 1;
                            this.value = expression;
                        }
                    } else if (!expression.startsWith("formatDate") && !expression.startsWith("formatTime")) {
                        // Text starting with int or digit skips this branch and becomes a numeric
                        // expression in the matching else.
                        if (!expression.startsWith("int") && !expression.startsWith("digit")) {
                            // Reaching here, the first pass found no top-level '+'; unless the text
                            // is a quoted literal or contains '(', all spaces are removed and every
                            // '+' is treated as a separator.
                            if (expression.contains("+") && ch != '\'' && expression.indexOf('(') < 0) {
                                type = 4;
                                expression = expression.replace(" ", "");
                                expression = expression.replace("+", "~");
                                this.subExpressions = splitParts(expression);
                            } else if (ch == '\'') {
                                type = 1;
                                this.value = expression.substring(1, expression.length() - 1);
                            } else if (ch != '#' && ch != '@') {
                                // A '#' anywhere marks a numeric expression such as 2*#n, which
                                // ExpressionValue computes.
                                if (expression.contains("#")) {
                                    type = 3;
                                    operand = new ExpressionValue(variableManager, null, expression, 0.0F, this, false);
                                } else {
                                    // Text of the form name(...) is numeric only when
                                    // ExpressionValue recognises the name; any other text stays a
                                    // literal exactly as written.
                                    int top = expression.indexOf("(");
                                    boolean isFunction = false;
                                    if (top > 0 && expression.contains(")")) {
                                        function = expression.substring(0, top);
                                        isFunction = ExpressionValue.isFunctionName(function);
                                    }

                                    if (isFunction) {
                                        type = 3;
                                        operand = new ExpressionValue(variableManager, null, expression, 0.0F, this, false);
                                    } else {
                                        type = 1;
                                        this.value = expression;
                                    }
                                }
                            } else {
                                // On the theme-card path, the variable is created with default "0"
                                // for '#' or "" for '@', and this object listens on the Variable
                                // itself. Otherwise it registers with the manager by name, which
                                // is what release undoes.
                                type = 0;
                                this.expression = expression.substring(1);
                                String defaultValue = ch == '#' ? "0" : "";
                                Tracker tracker = variableManager.getTracker();
                                if (tracker != null && tracker.isThemeCard()) {
                                    variableManager.getOrCreateWithValue(this.expression, defaultValue).addListener(this);
                                } else {
                                    variableManager.addListener(this.expression, this);
                                }
                            }
                        } else {
                            type = 3;
                            operand = new ExpressionValue(variableManager, null,
                                expression, 0.0F, this, false);
                        }
                    } else {
                        // formatDate and formatTime take a format and a time. A quoted format is
                        // stored as a String and any other format as a StringExpression; an
                        // all-digit time stays a String to be parsed as a long later, and anything
                        // else becomes an ExpressionValue.
                        int top = expression.indexOf(40);
                        parts = ExpressionValue.splitArguments(expression.substring(top + 1, expression.length() - 1));
                        if (parts.size() == 2) {
                            type = 2;
                            params = new ArrayList();
                            function = parts.get(0);
                            if (function.startsWith("'")) {
                                params.add(function.substring(1, function.length() - 1));
                            } else {
                                params.add(new StringExpression(variableManager, function, innerListener));
                            }

                            String two = parts.get(1);
                            if (two.matches("\\d+")) {
                                params.add(two);
                            } else {
                                params.add(new ExpressionValue(variableManager, null, two, 0.0F, this, false));
                            }
                        } else {
                            type = 1;
                            this.value = expression;
                        }
                    }
                } else {
                    int top = expression.indexOf(40);
                    parts = ExpressionValue.splitArguments(expression.substring(top + 1, expression.length() - 1));
                    // The three replace functions take the text, the target or pattern, and the
                    // replacement, each as a string expression. Any other argument count leaves
                    // the whole text as a literal.
                    if (parts.size() == 3) {
                        type = 2;
                        params = new ArrayList();

                        for (int i = 0; i < parts.size(); ++i) {
                            params.add(new StringExpression(variableManager, parts.get(i), innerListener));
                        }
                    } else {
                        type = 1;
                        this.value = expression;
                    }
                }
            }
        }

        // Only now may refresh run; this first computation also notifies the listener given to the
        // constructor.
        initialized = true;
        refresh();
    }

    /**
     * Computes a date (isDate true) or time string from params[0] as the format and params[1] as
     * the time. With fewer than two params, the value is left unchanged.
     */
    private void formatDateTime(boolean isDate) {
        String format;
        if (this.params != null && this.params.size() >= 2) {
            Object paramObj = this.params.get(0);
            Object timeObj = this.params.get(1);

            try {
                if (paramObj instanceof String) {
                    format = (String)paramObj;
                } else if (paramObj instanceof StringExpression) {
                    format = ((StringExpression)paramObj).getValue();
                } else {
                    format = null;
                }

                long time = 0L;
                if (timeObj instanceof ExpressionValue) {
                    // The time is re-evaluated from the ExpressionValue's source text on each call
                    // instead of reading its cached value.
                    time = ExpressionValue.evaluate(this.variableManager, ((ExpressionValue)timeObj).expression, 0.0D).longValue();
                } else if (timeObj instanceof String) {
                    time = Long.parseLong(String.valueOf(timeObj));
                }

                if (isDate) {
                    // The time is used as epoch milliseconds in the default locale, so format
                    // "HH:mm" gives the local hour and minute of that instant. An empty format
                    // gives null, which refresh turns into "".
                    this.value = TextUtils.isEmpty(format) ? null : (new SimpleDateFormat(format, Locale.getDefault())).format(new Date(time));
                } else {
                    this.value = FontLoader.formatTemplate(time, format);
                }
            } catch (Throwable e) {
                // Any failure, such as a bad pattern or an unparsable number, is logged and leaves
                // a null result, shown as "".
                variableManager.getTracker().logWarn(
                    "StringExpression",
                    "formatDateTime failed! isDate=" + isDate + " paramOne=" + timeObj + " paramTwo=" + paramObj + " err=" + e.getMessage());
                this.value = null;
            }
        }
    }

    @Override
    public void onExpressionChange(String id, float value) {
        // Both change callbacks ignore their arguments and recompute from current state.
        refresh();
    }

    @Override
    public void onVariableChange(String key, String value) {
        refresh();
    }

    public String getValue() {
        // Never returns null; an unset or failed result reads as "".
        return this.value == null ? "" : this.value;
    }

    public static boolean isFunction(String content) {
        // Returns true only for these six prefixes; formatDate, formatTime and ifelse are not
        // included.
        return content.startsWith("substr") || content.startsWith("replace") ||
            content.startsWith("strReplaceFirst") || content.startsWith("strReplaceAll") ||
            content.startsWith("arrayGet") || content.startsWith("mapGet");
    }

    private ArrayList<StringExpression> splitParts(String expression) {
        ArrayList<StringExpression> parts = new ArrayList();
        // String.split drops trailing empty segments, so "a~b~" yields two parts. Each part
        // reports its changes through innerListener.
        String[] segments = expression.split("~");
        for (int i = 0; i < segments.length; i++) {
            parts.add(new StringExpression(variableManager, segments[i], innerListener));
        }
        return parts;
    }

    /**
     * 释放所有注册的变量监听。该变量监听是注册到VariableManager中的
     */
    public void release() {
        // Clearing the listener first stops any later refresh from notifying the old owner.
        listener = null;
        if (this.operand != null) {
            this.operand.release();
            this.operand = null;
        }

        if (this.subExpressions != null) {
            Iterator subIterator = this.subExpressions.iterator();

            while (subIterator.hasNext()) {
                StringExpression item = (StringExpression)subIterator.next();
                // Skipping this object avoids endless recursion if it ever appears among its own
                // parts or params.
                if (item != this) {
                    item.release();
                }
            }

            this.subExpressions = null;
        }

        ExpressionValue value;
        Iterator iterator;
        if (this.conditions != null) {
            iterator = this.conditions.iterator();

            while (iterator.hasNext()) {
                value = (ExpressionValue)iterator.next();
                value.release();
            }

            this.conditions = null;
        }

        Object param;
        if (this.params != null) {
            iterator = this.params.iterator();

            while (iterator.hasNext()) {
                param = iterator.next();
                if (param != this) {
                    if (param instanceof ExpressionValue) {
                        ((ExpressionValue)param).release();
                    } else if (param instanceof StringExpression) {
                        ((StringExpression)param).release();
                    }
                }
            }

            this.params = null;
        }

        // Only variable references registered with the manager by name. Clearing the name makes a
        // second release skip this step.
        if (expression != null && type == 0) {
            variableManager.removeListener(expression, this);
            expression = null;
        }

    }

    /**
     * Recomputes value according to type, replaces null with "", and notifies the listener. It is
     * called from the constructor and from every change callback.
     */
    public void refresh() {
        // Ignores calls that child expressions make while the constructor is still building parts.
        if (!this.initialized) {
            return;
        }

        switch (this.type) {
            case 0:
                Variable v = variableManager.getOrCreate(this.expression);
                this.value = v.getValue();
                // Numeric variables drop a trailing ".0", so 12.0 shows as "12". Text containing
                // ':' is left alone, and replace removes every ".0" occurrence in the string.
                if (v.isNumberType() && this.value != null && this.value.endsWith(".0") && !this.value.contains(":")) {
                    this.value = this.value.replace(".0", "");
                }
                break;
            case 1:
                // nothing
                break;
            case 2:
                // The default is taken first, then replaced by the value paired with the first
                // condition whose value is above zero. With
                // ifelse(#a>1,'big',#a>0,'small','none'), #a=2 gives 'big', #a=0.5 gives 'small'
                // and #a=0 gives 'none'.
                if (expression.startsWith("ifelse")) {
                    int count = conditions.size();
                    Object param = params.get(params.size() - 1);
                    if (param instanceof String) {
                        value = (String)param;
                    } else {
                        value = ((StringExpression)param).getValue();
                    }

                    for (int i = 0; i < count; ++i) {
                        ExpressionValue condition = conditions.get(i);
                        if (condition.value > 0.0F) {
                            param = params.get(i);
                            if (param instanceof String) {
                                value = (String)param;
                            } else {
                                value = ((StringExpression)param).getValue();
                            }
                            break;
                        }
                    }
                } else if (expression.startsWith("substr")) {
                    calculateSubStr();
                } else if (expression.startsWith("replace")) {
                    // replace substitutes every literal occurrence of the target, while
                    // strReplaceAll and strReplaceFirst below treat it as a regular expression.
                    // Fewer than three params, or any exception, gives "".
                    if (params != null && params.size() >= 3) {
                        try {
                            StringExpression textExp = (StringExpression) params.get(0);
                            StringExpression targetExp = (StringExpression) params.get(1);
                            StringExpression replacementExp = (StringExpression) params.get(2);
                            value = textExp.getValue().replace(targetExp.getValue(), replacementExp.getValue());
                        } catch(Throwable e) {
                            e.printStackTrace();
                            value = "";
                        }
                    } else {
                        value = "";
                    }
                } else if (expression.startsWith("strReplaceAll")) {
                    if (params != null && params.size() >= 3) {
                        try {
                            StringExpression textExp = (StringExpression) params.get(0);
                            StringExpression regexExp = (StringExpression) params.get(1);
                            StringExpression replacementExp = (StringExpression) params.get(2);
                            value = textExp.getValue().replaceAll(regexExp.getValue(), replacementExp.getValue());
                        } catch(Throwable e) {
                            e.printStackTrace();
                            value = "";
                        }
                    } else {
                        value = "";
                    }
                } else if (expression.startsWith("strReplaceFirst")) {
                    if (params != null && params.size() >= 3) {
                        try {
                            StringExpression textExp = (StringExpression) params.get(0);
                            StringExpression regexExp = (StringExpression) params.get(1);
                            StringExpression replacementExp = (StringExpression) params.get(2);
                            value = textExp.getValue().replaceFirst(regexExp.getValue(), replacementExp.getValue());
                        } catch(Throwable e) {
                            e.printStackTrace();
                            value = "";
                        }
                    } else {
                        value = "";
                    }
                } else if (expression.startsWith("formatDate")) {
                    formatDateTime(true);
                } else if (expression.startsWith("formatTime")) {
                    formatDateTime(false);
                } else if (expression.startsWith("arrayGet")) {
                    if (params != null && params.size() >= 2) {
                        try {
                            StringExpression exp = (StringExpression)params.get(0);
                            // An empty array text gives null without trying to parse it.
                            if (!TextUtils.isEmpty(exp.getValue())) {
                                ExpressionValue index = (ExpressionValue)params.get(1);
                                if (Logger2.debugEnabled) {
                                    variableManager.getTracker().logDebug("StringExpression", "arrayGet jsonArray=" + exp.getValue());
                                }

                                // The array is parsed again on every refresh. For example,
                                // '["a","b"]' with index 1 gives "b".
                                JSONArray jsonArray = new JSONArray(exp.getValue());
                                // The index is re-evaluated from its expression text instead of
                                // reading the cached value of the stored ExpressionValue.
                                int i = ExpressionValue.evaluate(variableManager, index.expression, 0.0D).intValue();
                                // An index outside the array gives null, which is shown as "".
                                value = jsonArray.optString(i, null);
                                if (Logger2.debugEnabled) {
                                    variableManager.getTracker().logDebug("StringExpression", "arrayGet index=" + i + " value=" + value);
                                }
                            } else {
                                variableManager.getTracker().logInfo("StringExpression", "arrayGet first param is empty!");
                                value = null;
                            }
                        } catch (Exception e) {
                            Tracker tracker = variableManager.getTracker();
                            ErrorLog.logError(e, TextBuilder.newBuilder("arrayGet failed! err="),
                                "Engine", "StringExpression");
                            // Any JSON or cast error is logged and the result becomes "".
                            value = null;
                        }
                    } else {
                        value = null;
                    }
                } else if (expression.startsWith("mapGet")) {
                    if (params != null && params.size() >= 2) {
                        try {
                            StringExpression mapExp = (StringExpression)params.get(0);
                            if (!TextUtils.isEmpty(mapExp.getValue())) {
                                StringExpression keyExp = (StringExpression) params.get(1);
                                if (!TextUtils.isEmpty(keyExp.getValue())) {
                                    JSONObject jsonObject = new JSONObject(mapExp.getValue());
                                    // optString returns "" for a missing key, so an absent key and
                                    // an empty value look the same.
                                    value = jsonObject.optString(keyExp.getValue());
                                    if (Logger2.debugEnabled) {
                                        variableManager.getTracker().logDebug("StringExpression", "mapGet param1=" + mapExp.getValue() + " param2=" + keyExp.getValue() + " value=" + value);
                                    }
                                } else {
                                    variableManager.getTracker().logInfo("StringExpression", "mapGet second param is empty! exp=" + expression);
                                    value = null;
                                }
                            } else {
                                variableManager.getTracker().logInfo("StringExpression", "mapGet first param is empty! exp=" + expression);
                                value = null;
                            }
                        } catch (Exception e) {
                            Tracker tracker = variableManager.getTracker();
                            ErrorLog.logError(e, TextBuilder.newBuilder("mapGet failed! err="),
                                "Engine", "StringExpression");
                            value = null;
                        }
                    } else {
                        value = null;
                    }
                }
                break;
            case 3:
                // The cast truncates toward zero, so 3.9 gives "3" and -2.7 gives "-2".
                this.value = TextBuilder.newBuilder("").append((int) operand.value).toString();
                break;
            case 4:
                // The parts are rejoined from their current values; each part keeps itself up to
                // date through its own refresh.
                value = "";
                for (StringExpression e : subExpressions) {
                    value = value + e.getValue();
                }
                break;
        }

        // This keeps null from reaching the listener or the value read by getValue.
        if (value == null) {
            value = "";
        }

        // The listener is notified on every refresh, even when the text is unchanged.
        if (listener != null) {
            listener.onStringExpressionChange(value);
        }
    }

    /**
     * Uses params[0] as the text, params[1] as the start index and params[2] as the length. With
     * fewer than three params, the value is left unchanged.
     */
    private void calculateSubStr() {
        if (this.params != null && this.params.size() >= 3) {
            Object textParam = this.params.get(0);
            String oneValue = null;

            try {
                if (textParam instanceof ExpressionValue) {
                    oneValue = String.valueOf(((ExpressionValue)textParam).value);
                } else if (textParam instanceof StringExpression) {
                    oneValue = ((StringExpression)textParam).getValue();
                } else if (textParam instanceof String) {
                    oneValue = String.valueOf(textParam);
                }
            } catch (Throwable ignore) {
            }

            if (Logger2.debugEnabled) {
                variableManager.getTracker().logDebug("StringExpression", "calculateSubStr oneValue=" + oneValue);
            }

            // Empty text gives "" without reading the start or length.
            if (TextUtils.isEmpty(oneValue)) {
                this.value = "";
            } else {
                int twoValue = 0;
                try {
                    // If reading the start throws, the start keeps the value it had at that point,
                    // which is 0 when the parse fails.
                    Object startParam = this.params.get(1);
                    if (startParam instanceof ExpressionValue) {
                        twoValue = (int)((ExpressionValue)startParam).value;
                    } else if (startParam instanceof String) {
                        twoValue = Integer.parseInt((String)startParam);
                    } else if (startParam instanceof Integer) {
                        twoValue = (Integer)startParam;
                    }

                    if (Logger2.debugEnabled) {
                        variableManager.getTracker().logDebug("StringExpression", "calculateSubStr twoValue=" + twoValue);
                    }

                    // A start past the end gives "". A start equal to the length passes here and
                    // later yields "" from substring.
                    if (twoValue > oneValue.length()) {
                        this.value = "";
                        return;
                    }
                } catch (Throwable ignore) {
                }

                try {
                    Object lengthParam = this.params.get(2);
                    int threeValue = 0;
                    if (lengthParam instanceof ExpressionValue) {
                        threeValue = (int)((ExpressionValue)lengthParam).value;
                    } else if (lengthParam instanceof String) {
                        threeValue = Integer.parseInt((String)lengthParam);
                    } else if (lengthParam instanceof Integer) {
                        threeValue = (Integer) lengthParam;
                    }

                    if (Logger2.debugEnabled) {
                        variableManager.getTracker().logDebug("StringExpression", "calculateSubStr threeValue=" + threeValue);
                    }

                    // twoValue is the start index, threeValue the length
                    int endIndex = threeValue + twoValue;
                    // A zero or negative length gives "", and so does an int overflow of start
                    // plus length, because the sum then wraps below the start. For example,
                    // "HelloWorld" with start 5 and length 3 gives "Wor"; start 8 and length 10
                    // gives end 18, capped to 10, which yields "ld".
                    if (endIndex <= twoValue) {
                        this.value = "";
                    } else {
                        this.value = oneValue.substring(twoValue, endIndex > oneValue.length() ? oneValue.length() : endIndex);
                    }
                } catch (Throwable ignore) {
                    // A negative start makes substring throw, which also gives "".
                    this.value = "";
                }
            }
        }
    }

    public void setListener(Listener listener) {
        // Does not notify; the current result can be read with getValue.
        this.listener = listener;
    }

    public void setListenerAndNotify(Listener listener, boolean notify) {
        this.listener = listener;
        // With notify true, the new listener gets the current value at once, so the listener must
        // be non-null in that case.
        if (notify) {
            listener.onStringExpressionChange(getValue());
        }
    }
}
