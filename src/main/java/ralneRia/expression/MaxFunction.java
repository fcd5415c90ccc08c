/*
 * Mapper returning the larger of the first two array elements via Math.max, which gives NaN if
 * either element is NaN.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class MaxFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];
        double secondArg = expressionArgs[1];
        double resultValue;

        resultValue = Math.max(firstArg, secondArg);

        return resultValue;
    }
}
