/*
 * Math.round of the first element, returned as a double; for example, 2.5 gives 3.0 and -2.5 gives
 * -2.0.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class RoundFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[]) input;
        return Math.round(expressionArgs[0]) * 1.0;
    }
}
