/*
 * Turns an expression string into a tree of nodes once, folding parts built only from literals
 * into numbers, and keeps its current float result in value. Construction registers the instance
 * with the variable manager for each referenced name, so onVariableChange recomputes the tree and
 * notifies the primary listener and then the added ones when the result differs. While an
 * Animator2 runs, its frames write value directly and recomputes are only flagged, then made when
 * that animator ends. release undoes the registrations and drops the listeners. Static helpers
 * evaluate a string once and split comma lists.
 */
package ralneRia.expression;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ralneRia.animation.Animator2;
import ralneRia.clock.ScriptContext;
import ralneRia.element.Mapper;
import ralneRia.provider.VariableChangeListener;
import ralneRia.provider.VariableManager;

/**
 * A numeric expression over the script's variables: numbers, "#name" (number) and "@name" (text
 * read as a number) references, + - * / %, comparisons, && || !, parentheses and the functions of
 * the table below. The value is recomputed when a referenced variable changes, and a scaled value
 * is multiplied by the engine scale. The listener given to the constructor hears the first value
 * at once and every later change.
 */
public class ExpressionValue implements VariableChangeListener {

    /**
     * Hears the expression's name with each new value; the primary listener hears it before any
     * added with addListener.
     */
    public interface ExpressionListener {
        void onExpressionChange(String name, float value);
    }

    /** A listener that also names the expression it hears from (FormattedExpression, the AOD beans). */
    public interface ExpressionCallback extends ExpressionListener {
    }

    /**
     * Looked up by the parser when a word is followed by '('; filled once when the class loads,
     * shared by all instances, and matched case-sensitively on the exact name.
     */
    private static final HashMap<String, Mapper> FUNCTIONS = new HashMap<>();

    static {
        FUNCTIONS.put("abs", new AbsFunction());
        FUNCTIONS.put("acos", new AcosFunction());
        FUNCTIONS.put("asin", new AsinFunction());
        FUNCTIONS.put("atan", new AtanFunction());
        FUNCTIONS.put("cos", new CosFunction());
        FUNCTIONS.put("sin", new SinFunction());
        FUNCTIONS.put("tan", new TanFunction());
        FUNCTIONS.put("sqrt", new SqrtFunction());
        FUNCTIONS.put("ifelse", new ConditionalFunction());
        FUNCTIONS.put("digit", new DigitFunction());
        FUNCTIONS.put("eq", new EqualFunction());
        FUNCTIONS.put("equal", new EqualityFunction());
        FUNCTIONS.put("ne", new NotEqualFunction());
        FUNCTIONS.put("gt", new GreaterFunction());
        FUNCTIONS.put("ge", new GreaterEqualFunction());
        FUNCTIONS.put("lt", new LessFunction());
        FUNCTIONS.put("le", new LessEqualFunction());
        FUNCTIONS.put("max", new MaxFunction());
        FUNCTIONS.put("min", new MinFunction());
        FUNCTIONS.put("not", new NotFunction());
        FUNCTIONS.put("rand", new RandomFunction());
        FUNCTIONS.put("round", new RoundFunction());
        FUNCTIONS.put("int", new TruncateFunction());
    }

    /**
     * Passed to every listener along with the value, so one listener can tell several expressions
     * apart.
     */
    public final String name;
    /**
     * The trimmed text, or null when none or empty text was given; expressionText holds the same
     * string.
     */
    public String expression;
    public String expressionText;
    public float value;
    public final VariableManager manager;
    /**
     * Names the parser found after '#' or '@'; the constructor sets variableNames and
     * referencedNames to this same set object, not to copies.
     */
    public HashSet<String> dependencies;
    public HashSet<String> variableNames;
    /**
     * The names this instance is actually registered on with the manager, which release
     * unregisters; it stays empty for constant or unparsable expressions.
     */
    public HashSet<String> activeVariables;
    public HashSet<String> referencedNames;

    private final boolean scaled;
    private final float defaultValue;
    /**
     * Null when there is no text or parsing failed, in which case computeValue returns
     * defaultValue.
     */
    private Node root;
    /**
     * True when the whole tree folded into one number, as "2 * 3" does into 6; no variable
     * listeners are then registered.
     */
    private boolean constant;
    private ExpressionListener listener;
    /**
     * Copy-on-write, so notifyListeners iterates over a snapshot and a listener may add or remove
     * listeners while being notified.
     */
    private final CopyOnWriteArrayList<ExpressionListener> listeners = new CopyOnWriteArrayList<>();
    private VariableWatcher scaleWatcher;
    /**
     * Non-null while an animation owns the value; variable changes are then only flagged in
     * changedWhileAnimating.
     */
    private Animator2 animator;
    /**
     * The manager's scale when the value was last computed or applied; the scale watcher reads and
     * updates it through the static accessors below.
     */
    private float initScale;
    private boolean initialized;
    private boolean changedWhileAnimating;

    /**
     * With a null owner there is no manager: no listeners are registered, every variable reads as
     * 0 and scaling is skipped.
     */
    public ExpressionValue(ScriptContext owner, String name, String expression, float defaultValue,
                           ExpressionListener listener, boolean scaled) {
        this(owner == null ? null : owner.getVariableManager(), name, expression, defaultValue, listener, scaled);
    }

    /**
     * A fixed value with no expression and no listener: root stays null, so the value is the one
     * given.
     */
    public ExpressionValue(ScriptContext owner, String name, float value) {
        this(owner == null ? null : owner.getVariableManager(), name, null, value, null, false);
    }

    public ExpressionValue(VariableManager manager, String name, String expression, float defaultValue,
                           ExpressionListener listener, boolean scaled) {
        this.manager = manager;
        this.name = name;
        this.scaled = scaled;
        this.defaultValue = defaultValue;
        this.listener = listener;
        // Null and empty text both end as null, which leaves root null.
        this.expression = TextUtils.isEmpty(expression) ? null : expression.trim();
        this.expressionText = this.expression;
        this.dependencies = new HashSet<>();
        this.variableNames = this.dependencies;
        this.referencedNames = this.dependencies;
        this.activeVariables = new HashSet<>();
        if (this.expression != null) {
            try {
                // parseAll adds every referenced name to dependencies as it goes, and folds
                // literal-only parts into numbers.
                this.root = new Parser(this.expression).parseAll(this.dependencies);
                this.constant = this.root instanceof Num;
            } catch (Exception e) {
                // A failed parse may already have added names to dependencies, but with root null
                // none are registered below, and the value falls back to defaultValue.
                this.root = null;
                if (manager != null && manager.getTracker() != null) {
                    manager.getTracker().logWarn("ExpressionValue", "invalid expression \"" + this.expression + "\": " + e.getMessage());
                }
            }
        }
        if (manager != null) {
            this.initScale = manager.getScale();
            // One registration per distinct name, since dependencies is a set: "#a + #a" registers
            // on a once.
            if (this.root != null && !this.constant) {
                for (String dep : this.dependencies) {
                    manager.addListener(dep, this);
                    this.activeVariables.add(dep);
                }
            }
            if (scaled) {
                // The view size variable changes with the scale, so scaled values follow it.
                this.scaleWatcher = new VariableWatcher(this);
                manager.addListener("screen_width", this.scaleWatcher);
            }
        }
        // The first value goes through onVariableChange like every later one, so a subclass that
        // overrides it hears it too; NaN makes it count as a change.
        this.value = Float.NaN;
        // Set before the first computation, so isInitialized is already true while listeners hear
        // the first value.
        this.initialized = true;
        // This first call always notifies, because NaN compares unequal to any result, NaN
        // included.
        onVariableChange(null, null);
    }

    /** Accessors for the watcher of the scale: whether construction ended, and the scale then. */
    static boolean isInitialized(ExpressionValue ev) {
        return ev.initialized;
    }

    static float getInitScale(ExpressionValue ev) {
        return ev.initScale;
    }

    static void setInitScale(ExpressionValue ev, float scale) {
        ev.initScale = scale;
    }

    /**
     * Evaluates the tree against the manager and multiplies by the current scale when scaled: with
     * scale 1.5, "#w / 2" and w = "300" give 150 * 1.5 = 225. The default is returned unscaled,
     * both when there is no tree and when evaluation throws. Division by zero does not throw on
     * doubles, so "1 / 0" gives infinity rather than the default.
     */
    private float computeValue() {
        if (this.root == null) {
            return this.defaultValue;
        }
        double result;
        try {
            result = this.root.eval(this.manager);
        } catch (Exception e) {
            return this.defaultValue;
        }
        float computed = (float) result;
        if (this.scaled && this.manager != null) {
            computed *= this.manager.getScale();
        }
        return computed;
    }

    /**
     * These four getters all return the stored value, which during an animation is the latest
     * frame rather than the expression's result.
     */
    public float getValue() {
        return this.value;
    }

    public float getFloatValue() {
        return this.value;
    }

    public float floatValue() {
        return this.value;
    }

    public float getCurrentValue() {
        return this.value;
    }

    /** The value the expression gives now, ignoring a running animation. */
    public float getEndFloatValue() {
        // Includes scaling, but neither stores the result nor notifies.
        return computeValue();
    }

    /** Recomputes the value from the variables and returns it, notifying when it changed. */
    public float evaluate() {
        // While an animation runs this only flags the change, so the animated value is returned.
        onVariableChange(null, null);
        return this.value;
    }

    public boolean isScaled() {
        return this.scaled;
    }

    /**
     * Also true when there is no expression or it failed to parse.
     */
    public boolean isConstant() {
        return this.root == null || this.constant;
    }

    /**
     * Notifies only when the value differs; unlike applyValue it leaves initScale alone, and the
     * next variable change replaces the value with the computed one.
     */
    public void setValue(float v) {
        if (this.value != v) {
            this.value = v;
            notifyListeners();
        }
    }

    public void setDefault(float v) {
        // Only an expression-less or unparsable value takes it; it sets the current value, not
        // defaultValue.
        if (this.root == null) {
            setValue(v);
        }
    }

    /** Sets the value from outside (animation, rescale) and notifies. */
    public void applyValue(float v) {
        this.value = v;
        if (this.manager != null) {
            this.initScale = this.manager.getScale();
        }
        notifyListeners();
    }

    /**
     * Replaces the primary listener without notifying it; listeners added with addListener are
     * kept.
     */
    public void setListener(ExpressionListener listener) {
        this.listener = listener;
    }

    public void attach(ExpressionListener listener) {
        this.listener = listener;
    }

    public void setListenerAndNotify(ExpressionListener listener) {
        setListenerAndNotify(listener, true);
    }

    public void setListenerAndNotify(ExpressionListener listener, boolean notify) {
        // The new listener hears the current value at once unless notify is false or the listener
        // is null.
        this.listener = listener;
        if (notify && listener != null) {
            listener.onExpressionChange(this.name, this.value);
        }
    }

    public void addListener(ExpressionListener l) {
        addListener(l, false);
    }

    /**
     * A listener is stored once and never when it is already the primary one; notifyNow still
     * calls it either way.
     */
    public void addListener(ExpressionListener l, boolean notifyNow) {
        if (l == null) {
            return;
        }
        if (!this.listeners.contains(l) && l != this.listener) {
            this.listeners.add(l);
        }
        if (notifyNow) {
            l.onExpressionChange(this.name, this.value);
        }
    }

    public void removeListener(ExpressionListener l) {
        // Removes the listener from both the added list and the primary slot.
        this.listeners.remove(l);
        if (this.listener == l) {
            this.listener = null;
        }
    }

    private void notifyListeners() {
        // The primary listener is told first, then the added ones in the order they were added.
        ExpressionListener l = this.listener;
        if (l != null) {
            l.onExpressionChange(this.name, this.value);
        }
        for (ExpressionListener other : this.listeners) {
            other.onExpressionChange(this.name, this.value);
        }
    }

    @Override
    public void onVariableChange(String key, String newValue) {
        if (this.animator != null) {
            this.changedWhileAnimating = true;
            return;
        }
        float v = computeValue();
        if (v != this.value || (Float.isNaN(v) != Float.isNaN(this.value))) {
            this.value = v;
            if (this.manager != null) {
                // Records the scale this value was computed at, for the watcher of the scale.
                this.initScale = this.manager.getScale();
            }
            notifyListeners();
        }
    }

    /** Runs the animator over this value; each frame sets the value and notifies. */
    public void startAnimation(Animator2 newAnimator, Animator2.EndListener endListener) {
        // Any animation already running is cancelled first; each frame of the new one writes value
        // directly, without scaling or the equality check, and notifies.
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        if (newAnimator == null) {
            // With null the call ends after cancelling the running animation.
            return;
        }
        this.animator = newAnimator;
        newAnimator.setUpdateListener(new Animator2.UpdateListener() {
            @Override
            public void onUpdate(float v) {
                ExpressionValue.this.value = v;
                notifyListeners();
            }
        });
        // Kept so the end callback can tell whether this animator is still the current one.
        final Animator2 running = newAnimator;
        newAnimator.setEndListener(new Animator2.EndListener() {
            @Override
            public void onAnimationEnd() {
                // Only the current animator clears the state; an end callback that arrives after a
                // newer animator took over skips this part. If a variable changed meanwhile, the
                // value is then recomputed, so it jumps to the expression's result.
                if (ExpressionValue.this.animator == running) {
                    ExpressionValue.this.animator = null;
                    if (ExpressionValue.this.changedWhileAnimating) {
                        ExpressionValue.this.changedWhileAnimating = false;
                        onVariableChange(null, null);
                    }
                }
                // The caller's end listener is called in both cases.
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        newAnimator.start();
    }

    public void applyTo(Animator2 newAnimator, Animator2.EndListener endListener) {
        startAnimation(newAnimator, endListener);
    }

    /** Unregisters from the variables; the value stays. */
    public void release() {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        if (this.manager != null) {
            // Only the names registered in the constructor are removed; activeVariables is then
            // cleared, so a second release unregisters no variable names again.
            for (String dep : this.activeVariables) {
                this.manager.removeListener(dep, this);
            }
            if (this.scaleWatcher != null) {
                this.manager.removeListener("screen_width", this.scaleWatcher);
            }
        }
        this.activeVariables.clear();
        this.listener = null;
        this.listeners.clear();
    }

    @Override
    public String toString() {
        return "ExpressionValue{" + this.name + "=" + this.value + ", " + this.expression + "}";
    }

    // ---------------------------------------------------------------- static helpers

    public static Double evaluate(VariableManager manager, String expression, double defaultValue) {
        // Parses the text on every call and discards the names it references, so nothing is
        // registered or scaled; any parse or evaluation error returns defaultValue. With a null
        // manager each variable reads as 0.
        if (TextUtils.isEmpty(expression)) {
            return defaultValue;
        }
        try {
            Node node = new Parser(expression.trim()).parseAll(new HashSet<String>());
            return node.eval(manager);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * This and evaluateDouble are other names for evaluate.
     */
    public static Double evaluateNumber(VariableManager manager, String expression, double defaultValue) {
        return evaluate(manager, expression, defaultValue);
    }

    public static Double evaluateDouble(VariableManager manager, String expression, double defaultValue) {
        return evaluate(manager, expression, defaultValue);
    }

    public static boolean isNumber(String text) {
        // True for any text Double.parseDouble accepts after trimming, including "1e3" and "NaN";
        // null and empty give false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumeric(String text) {
        return isNumber(text);
    }

    public static boolean isOperator(char c) {
        // Single characters only; the parser's two-character operators such as "&&" and ">=" are
        // built from these, and the comma is not included.
        return c == '+' || c == '-' || c == '*' || c == '/' || c == '%' || c == '(' || c == ')'
                || c == '<' || c == '>' || c == '=' || c == '!' || c == '&' || c == '|';
    }

    public static boolean isFunctionName(String text) {
        // Trims before the lookup, which is case-sensitive: "max" matches, "MAX" does not.
        return text != null && FUNCTIONS.containsKey(text.trim());
    }

    public static boolean isValidExpression(String text) {
        // Checks syntax and function names: variables are not read, but literal-only parts are
        // still folded while parsing, so a function call that throws on its literal arguments also
        // makes the text invalid.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new Parser(text.trim()).parseAll(new HashSet<String>());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Splits at the commas outside parentheses, brackets and quotes; each part is trimmed. */
    public static ArrayList<String> splitArguments(String text) {
        // For example "a, f(b, c), 'x,y'" gives "a", "f(b, c)" and "'x,y'"; the quotes stay in the
        // part.
        ArrayList<String> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted) {
                if (c == '(' || c == '[') {
                    depth++;
                } else if (c == ')' || c == ']') {
                    depth--;
                } else if (c == ',' && depth == 0) {
                    parts.add(text.substring(start, i).trim());
                    start = i + 1;
                }
            }
        }
        String last = text.substring(start).trim();
        // Empty or blank text gives an empty list, but a trailing comma keeps its empty last part:
        // "a," gives "a" and "".
        if (!last.isEmpty() || !parts.isEmpty()) {
            parts.add(last);
        }
        return parts;
    }

    /**
     * These four are other names for splitArguments.
     */
    public static ArrayList<String> parseArguments(String text) {
        return splitArguments(text);
    }

    public static ArrayList<String> parseValues(String text) {
        return splitArguments(text);
    }

    public static List<String> parseList(String text) {
        return splitArguments(text);
    }

    public static List<String> toStringList(String text) {
        return splitArguments(text);
    }

    // ---------------------------------------------------------------- parse tree

    private interface Node {
        /**
         * manager may be null: folding while parsing evaluates with null, and so does an
         * expression built without a manager.
         */
        double eval(VariableManager manager);
    }

    private static final class Num implements Node {
        final double v;

        Num(double v) {
            this.v = v;
        }

        @Override
        public double eval(VariableManager manager) {
            return v;
        }
    }

    private static final class Var implements Node {
        final String name;

        Var(String name) {
            this.name = name;
        }

        @Override
        public double eval(VariableManager manager) {
            // Without a manager every variable reads as 0.
            if (manager == null) {
                return 0;
            }
            // Both '#' and '@' references read the text value and parse it as a number, so "12.5"
            // gives 12.5 and empty text gives 0.
            String s = manager.getStringValue(name);
            if (TextUtils.isEmpty(s)) {
                return 0;
            }
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                // "true"/"false" texts count as 1/0, any other text as 0
                return "true".equalsIgnoreCase(s.trim()) ? 1 : 0;
            }
        }
    }

    private static final class Unary implements Node {
        final char op;
        final Node a;

        Unary(char op, Node a) {
            this.op = op;
            this.a = a;
        }

        @Override
        public double eval(VariableManager manager) {
            double x = a.eval(manager);
            // '-' negates; any other op is '!', which maps 0 to 1 and any other number to 0, NaN
            // included.
            return op == '-' ? -x : (x == 0 ? 1 : 0);
        }
    }

    private static final class Binary implements Node {
        final String op;
        final Node a;
        final Node b;

        Binary(String op, Node a, Node b) {
            this.op = op;
            this.a = a;
            this.b = b;
        }

        @Override
        public double eval(VariableManager manager) {
            double x = a.eval(manager);
            // For && and || the right side is evaluated only when needed and the result is 1 or 0,
            // so "0 && #a" does not read a.
            switch (op) {
                case "&&":
                    return x != 0 && b.eval(manager) != 0 ? 1 : 0;
                case "||":
                    return x != 0 || b.eval(manager) != 0 ? 1 : 0;
                default:
                    break;
            }
            double y = b.eval(manager);
            switch (op) {
                case "+": return x + y;
                case "-": return x - y;
                case "*": return x * y;
                case "/": return x / y;
                // Java's remainder keeps the dividend's sign: -7 % 3 gives -1.
                case "%": return x % y;
                case ">": return x > y ? 1 : 0;
                case "<": return x < y ? 1 : 0;
                case ">=": return x >= y ? 1 : 0;
                case "<=": return x <= y ? 1 : 0;
                case "==": return x == y ? 1 : 0;
                case "!=": return x != y ? 1 : 0;
                // The parser builds no other operator, so parsed text does not reach this.
                default: throw new IllegalStateException(op);
            }
        }
    }

    private static final class Call implements Node {
        final Mapper function;
        final Node[] args;

        Call(Mapper function, Node[] args) {
            this.function = function;
            this.args = args;
        }

        @Override
        public double eval(VariableManager manager) {
            // All arguments are evaluated first, then the function gets them as a double array;
            // its result must be a Number, and anything thrown here makes computeValue return the
            // default.
            double[] values = new double[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = args[i].eval(manager);
            }
            return ((Number) function.apply(values)).doubleValue();
        }
    }

    /** Recursive-descent parser; the lowest precedence first: || && (== !=) (< > <= >=) (+ -) (* / %) unary. */
    private static final class Parser {
        private final String s;
        private int pos;
        /**
         * The caller's set; each variable name is added as it is parsed.
         */
        private HashSet<String> deps;

        Parser(String s) {
            this.s = s;
        }

        Node parseAll(HashSet<String> deps) {
            this.deps = deps;
            Node n = parseOr();
            skip();
            // Any leftover text is an error: "1 2" fails at the '2'.
            if (pos < s.length()) {
                throw new IllegalArgumentException("unexpected '" + s.charAt(pos) + "' at " + pos);
            }
            return n;
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private boolean eat(String op) {
            // Leading whitespace is skipped and the operator matched literally; on no match pos
            // stays after the skipped whitespace.
            skip();
            if (s.startsWith(op, pos)) {
                pos += op.length();
                return true;
            }
            return false;
        }

        private Node fold(Node n) {
            // Folds only a node whose direct children are all numbers: in "#a + 2 * 3" the product
            // becomes 6, but "#a + 1 + 2" parses as (#a + 1) + 2 and keeps both additions.
            if (n instanceof Binary && ((Binary) n).a instanceof Num && ((Binary) n).b instanceof Num
                    || n instanceof Unary && ((Unary) n).a instanceof Num) {
                return new Num(n.eval(null));
            }
            return n;
        }

        private Node parseOr() {
            Node n = parseAnd();
            // Each level loops, so operators of equal precedence group to the left, and fold is
            // applied to each new node.
            while (eat("||")) {
                n = fold(new Binary("||", n, parseAnd()));
            }
            return n;
        }

        private Node parseAnd() {
            Node n = parseEquality();
            while (eat("&&")) {
                n = fold(new Binary("&&", n, parseEquality()));
            }
            return n;
        }

        private Node parseEquality() {
            Node n = parseRelation();
            while (true) {
                if (eat("==")) {
                    n = fold(new Binary("==", n, parseRelation()));
                } else if (eat("!=")) {
                    n = fold(new Binary("!=", n, parseRelation()));
                } else {
                    return n;
                }
            }
        }

        private Node parseRelation() {
            Node n = parseSum();
            while (true) {
                // Two-character operators are tried first, so ">=" is not read as '>' followed by
                // a stray '='.
                if (eat(">=")) {
                    n = fold(new Binary(">=", n, parseSum()));
                } else if (eat("<=")) {
                    n = fold(new Binary("<=", n, parseSum()));
                } else if (eat(">")) {
                    n = fold(new Binary(">", n, parseSum()));
                } else if (eat("<")) {
                    n = fold(new Binary("<", n, parseSum()));
                } else {
                    return n;
                }
            }
        }

        private Node parseSum() {
            Node n = parseProduct();
            while (true) {
                // Left grouping makes "8 - 3 - 2" give 3.
                if (eat("+")) {
                    n = fold(new Binary("+", n, parseProduct()));
                } else if (eat("-")) {
                    n = fold(new Binary("-", n, parseProduct()));
                } else {
                    return n;
                }
            }
        }

        private Node parseProduct() {
            Node n = parseUnary();
            while (true) {
                if (eat("*")) {
                    n = fold(new Binary("*", n, parseUnary()));
                } else if (eat("/")) {
                    n = fold(new Binary("/", n, parseUnary()));
                } else if (eat("%")) {
                    n = fold(new Binary("%", n, parseUnary()));
                } else {
                    return n;
                }
            }
        }

        private Node parseUnary() {
            // Unary minus binds tighter than * and /: "-2 * 3" is (-2) * 3, and "--5" folds to 5;
            // a unary plus is dropped.
            if (eat("-")) {
                return fold(new Unary('-', parseUnary()));
            }
            if (eat("+")) {
                return parseUnary();
            }
            skip();
            // A '!' that starts "!=" is not a not; it falls to parsePrimary, which rejects it.
            if (pos < s.length() && s.charAt(pos) == '!' && !s.startsWith("!=", pos)) {
                pos++;
                return fold(new Unary('!', parseUnary()));
            }
            return parsePrimary();
        }

        private Node parsePrimary() {
            skip();
            if (pos >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = s.charAt(pos);
            if (c == '(') {
                pos++;
                Node n = parseOr();
                // Parentheses return the inner node itself, so no extra node is made.
                if (!eat(")")) {
                    throw new IllegalArgumentException("missing ')'");
                }
                return n;
            }
            if (Character.isDigit(c) || c == '.') {
                int start = pos;
                // Digits and dots are taken together, so "1.2.3" reaches Double.parseDouble and
                // throws, failing the parse; a lone "." fails the same way.
                while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                    pos++;
                }
                // An exponent counts only with at least one digit after the e and an optional
                // sign; in "2e" pos goes back, the number is 2, and the stray 'e' fails the parse.
                if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                    int save = pos;
                    pos++;
                    if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                        pos++;
                    }
                    if (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                        while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                            pos++;
                        }
                    } else {
                        pos = save;
                    }
                }
                return new Num(Double.parseDouble(s.substring(start, pos)));
            }
            if (c == '#' || c == '@') {
                pos++;
                // The name may include dots and bracketed index text, so "#list[#i]" depends on
                // "list[#i]" as one name and i is not registered separately.
                String varName = readName();
                if (varName.isEmpty()) {
                    throw new IllegalArgumentException("empty variable name at " + pos);
                }
                deps.add(varName);
                return new Var(varName);
            }
            if (c == '\'') {
                // a quoted number, such as '5', counts as that number
                int end = s.indexOf('\'', pos + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("unclosed quote");
                }
                String text = s.substring(pos + 1, end).trim();
                pos = end + 1;
                // Quoted text that is not a number counts as 0: 'abc' gives 0.
                return new Num(isNumber(text) ? Double.parseDouble(text) : 0);
            }
            if (Character.isLetter(c) || c == '_') {
                String word = readName();
                // A name followed by '(' must be a known function; "f()" with no arguments is
                // allowed.
                if (eat("(")) {
                    Mapper function = FUNCTIONS.get(word);
                    if (function == null) {
                        throw new IllegalArgumentException("unknown function " + word);
                    }
                    ArrayList<Node> args = new ArrayList<>();
                    if (!eat(")")) {
                        do {
                            args.add(parseOr());
                        } while (eat(","));
                        if (!eat(")")) {
                            throw new IllegalArgumentException("missing ')' after arguments of " + word);
                        }
                    }
                    Node call = new Call(function, args.toArray(new Node[0]));
                    // Except for rand, a call whose arguments are all numbers is run once while
                    // parsing, so "max(2, 5)" is stored as a number; rand stays a call and runs on
                    // every evaluation.
                    if (!"rand".equals(word)) {
                        boolean allConstant = true;
                        for (Node arg : args) {
                            allConstant &= arg instanceof Num;
                        }
                        if (allConstant) {
                            return new Num(call.eval(null));
                        }
                    }
                    return call;
                }
                // Bare true and false are the only other words, and they are case-sensitive:
                // "TRUE" fails the parse.
                if ("true".equals(word)) {
                    return new Num(1);
                }
                if ("false".equals(word)) {
                    return new Num(0);
                }
                throw new IllegalArgumentException("unknown name " + word);
            }
            throw new IllegalArgumentException("unexpected '" + c + "' at " + pos);
        }

        /**
         * Takes letters, digits, '_' and '.', plus any '[...]' as written; a '[' with no closing
         * ']' ends the name before it.
         */
        private String readName() {
            int start = pos;
            while (pos < s.length()) {
                char ch = s.charAt(pos);
                if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.') {
                    pos++;
                } else if (ch == '[') {
                    // an array item such as name[2] keeps its index text in the name
                    int close = s.indexOf(']', pos);
                    if (close < 0) {
                        break;
                    }
                    pos = close + 1;
                } else {
                    break;
                }
            }
            return s.substring(start, pos);
        }
    }
}
