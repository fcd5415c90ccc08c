/*
 * Resolves a color attribute to an ARGB int. A literal is parsed once; any other non-empty text
 * becomes a StringExpression that calls onStringExpressionChange with new text. The constructor
 * computes the first color, then installs the listener and reports that color. Later values reach
 * the listener only when the parsed int differs, and parse falls back to the default color on
 * empty or unreadable text.
 */
package ralneRia.color;

import android.graphics.Color;
import android.text.TextUtils;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.StringExpression;

/**
 * A color attribute: a literal "#RRGGBB"/"#AARRGGBB", or a string expression ("@var", a function)
 * whose text is such a color or a number. The listener hears the first color at once and every
 * change after.
 */
public class ColorExpression implements StringExpression.Listener {

    public interface ColorListener {
        default void onColorChange(int color) {
        }

        default void onColorChanged(int color) {
        }
    }

    private final ThemeEngine engine;
    private final int defaultColor;
    private ColorListener listener;
    private StringExpression expression;
    private int color;

    public ColorExpression(ThemeEngine engine, String colorExpr, int defaultColor, ColorListener listener) {
        this.engine = engine;
        this.defaultColor = defaultColor;
        this.color = defaultColor;
        this.listener = null;
        String text = colorExpr == null ? null : colorExpr.trim();
        if (!TextUtils.isEmpty(text) && isColorLiteral(text)) {
            this.color = parse(text);
        } else if (!TextUtils.isEmpty(text) && engine != null) {
            // the first refresh happens in the constructor, before the listener is set
            this.expression = new StringExpression(engine.variableManager, text, this);
            this.color = parse(this.expression.getValue());
        }
        // Setting the listener only here means the first color is reported once, by the
        // notifyColor call below, however the expression behaved during construction.
        this.listener = listener;
        notifyColor();
    }

    private static boolean isColorLiteral(String text) {
        // Only 6 or 8 hex digits count as a literal, so "#FF0000" is parsed directly while "#F00"
        // goes to the expression path.
        if (text.charAt(0) != '#' || (text.length() != 7 && text.length() != 9)) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    private int parse(String text) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return this.defaultColor;
        }
        text = text.trim();
        try {
            // NumberFormatException extends IllegalArgumentException, so the catch below handles
            // failures from both Color.parseColor and Long.parseLong.
            if (text.charAt(0) == '#') {
                return Color.parseColor(text);
            }
            // The cast keeps the low 32 bits, so "4294901760" (0xFFFF0000) gives -65536.
            return (int) Long.parseLong(text);
        } catch (IllegalArgumentException e) {
            try {
                // Decimal text is truncated toward zero, so "12.7" gives 12.
                return (int) (long) Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
                if (this.engine != null) {
                    this.engine.logWarn("ColorExpression", "invalid color: " + text);
                }
                return this.defaultColor;
            }
        }
    }

    private void notifyColor() {
        if (this.listener != null) {
            this.listener.onColorChange(this.color);
            this.listener.onColorChanged(this.color);
        }
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public void onStringExpressionChange(String value) {
        int newColor = parse(value);
        // Different text with the same result, such as "#FF0000" and "4294901760", does not notify
        // the listener.
        if (newColor != this.color) {
            this.color = newColor;
            notifyColor();
        }
    }
}
