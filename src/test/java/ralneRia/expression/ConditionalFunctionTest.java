/*
 * Checks ConditionalFunction on arguments laid out as condition/value pairs followed by one
 * fallback.
 */
package ralneRia.expression;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The theme expression ifelse(cond, value, ..., fallback): the first strictly positive condition wins. */
@RunWith(RobolectricTestRunner.class)
public class ConditionalFunctionTest {
    private static double eval(double... args) {
        return (Double) new ConditionalFunction().apply(args);
    }

    @Test
    public void firstPositiveConditionPicksItsValueElseFallback() {
        // 0 is not positive, so the pair 1,20 wins; below, -1 and NaN also fail the
        // strictly-positive test, leaving 30.
        assertEquals(20.0, eval(0, 10, 1, 20, 30), 0);
        assertEquals(30.0, eval(0, 10, -1, 20, 30), 0);
        assertEquals(30.0, eval(Double.NaN, 10, 30), 0);
    }
}
