/*
 * Tests numeric and string expressions evaluated against a ThemeEngine's VariableManager. Static
 * evaluate calls cover operators and the function table. ExpressionValue objects re-evaluate when
 * a variable they read changes and pass the new value to a listener. Further tests cover
 * formatting, string concatenation, the fallback for a blank color, and a change that arrives
 * mid-animation and is applied only after the animation ends.
 */
package ralneRia.expression;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ralneRia.animation.Animator2;
import ralneRia.animation.ValueAnimatorWrapper;
import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.color.ColorExpression;
import ralneRia.compat.Tracker;
import ralneRia.provider.VariableManager;

/** The theme's numeric and string expressions over variables. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionValueTest {
    private ThemeEngine engine;
    private VariableManager vars;

    @Before
    public void setUp() {
        // A new engine per test keeps variables set in one test from leaking into the next.
        engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs(720, 1280, null, null, 0));
        vars = engine.variableManager;
    }

    /**
     * -1 is the default handed back when evaluation fails, which the malformed-expression and
     * unknown-function cases rely on.
     */
    private double eval(String expression) {
        return ExpressionValue.evaluate(vars, expression, -1);
    }

    @Test
    public void operatorsFollowPrecedenceAndReadVariables() {
        vars.setValue("a", "2");
        assertEquals(7, eval("1+2*3"), 0);
        assertEquals(9, eval("(1+2)*3"), 0);
        assertEquals(2, eval("10 % 4"), 0);
        // With a = 2, unary minus binds first: -2 + 5 = 3.
        assertEquals(3, eval("-#a+5"), 0);
        assertEquals(1, eval("#a>1 && #a<=2"), 0);
        // #a==3 is false and !#a is !2, also false, so the result is 0.
        assertEquals(0, eval("#a==3 || !#a"), 0);
        // an unset variable reads as 0, a malformed expression gives the default
        assertEquals(0, eval("#unset*4"), 0);
        assertEquals(-1, eval("1+"), 0);
    }

    @Test
    public void functionsComeFromTheTable() {
        vars.setValue("a", "6");
        assertEquals(6, eval("max(#a, 4)"), 0);
        assertEquals(10, eval("ifelse(#a>5, 10, 20)"), 0);
        assertEquals(20, eval("ifelse(gt(#a,7), 10, 20)"), 0);
        // Counting from the right of 472 starting at 1, position 2 is 7.
        assertEquals(7, eval("digit(472, 2)"), 0);
        // Truncation toward zero gives -2, not the floor -3.
        assertEquals(-2, eval("int(-2.7)"), 0);
        assertEquals(-1, eval("nosuch(1)"), 0);
    }

    @Test
    public void valueFollowsItsVariablesAndScales() {
        vars.setValue("w", "10");
        final List<Float> heard = new ArrayList<>();
        // The final flag false leaves the value unscaled; with true, as at the end of this test,
        // it is multiplied by engine.scale: 100 × 1.5 = 150.
        ExpressionValue ev = new ExpressionValue(engine, "width", "#w*2", 0, new ExpressionValue.ExpressionListener() {
            @Override
            public void onExpressionChange(String name, float value) {
                heard.add(value);
            }
        }, false);
        vars.setValue("w", "15");
        assertEquals(30, ev.getValue(), 0);
        // Two notifications: 20 (10 × 2) at construction, then 30 after w becomes 15.
        assertEquals(2, heard.size());
        assertEquals(20, heard.get(0), 0);

        engine.scale = 1.5f;
        assertEquals(150, new ExpressionValue(engine, "x", "100", 0, null, true).getValue(), 0);
    }

    @Test
    public void stringsConcatenateAndFormat() {
        vars.setValue("n", "3");
        vars.setValue("who", "Ann");
        final String[] text = new String[1];
        // The comma-separated arguments fill the format in order, # reading a number and @ a
        // string, so %d gets 3 and %s gets Ann.
        new FormattedExpression(engine, "%d items for %s", "#n,@who", new StringExpression.Listener() {
            @Override
            public void onStringExpressionChange(String value) {
                text[0] = value;
            }
        });
        assertEquals("3 items for Ann", text[0]);
        vars.setValue("n", "4");
        assertEquals("4 items for Ann", text[0]);
        // + joins strings and single quotes mark a literal.
        assertEquals("Ann!", StringExpression.evaluate(vars, "@who+'!'"));
        assertEquals("big", StringExpression.evaluate(vars, "ifelse(#n>3,'big','small')"));
    }

    @Test
    public void blankColorFallsBackToTheDefault() {
        vars.setValue("c", " ");
        // A variable holding only a space does not parse as a color, so the default 5 is returned.
        assertEquals(5, new ColorExpression(engine, "@c", 5, null).getColor());
    }

    @Test
    public void quotedPlusStaysInTheLiteral() {
        // A + inside quotes is part of the literal, not a join.
        assertEquals("1+1", StringExpression.evaluate(vars, "'1+1'"));
    }

    @Test
    public void changeDuringAnimationAppliesAtItsEnd() {
        vars.setValue("w", "10");
        ExpressionValue ev = new ExpressionValue(engine, "width", "#w*2", 0, null, false);
        Animator2 animator = ValueAnimatorWrapper.ofFloat(0, 20);
        animator.setDuration(100);
        // The animation runs 0→20 over 100 ms.
        ev.startAnimation(animator, null);
        // This change arrives while the animation is running.
        vars.setValue("w", "15");
        // Idling one simulated second runs the 100 ms animation to its end, when the pending 30 is
        // applied.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(30, ev.getValue(), 0);
    }
}
