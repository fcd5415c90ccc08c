/*
 * Drops the fraction of the first element through an int cast toward zero; for example, -2.7 gives
 * -2.0.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class TruncateFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[]) input;
        return (int) expressionArgs[0] * 1.0;
    }
}
