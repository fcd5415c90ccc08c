/*
 * Mapper returning the absolute value of the first element of its double array argument, boxed as
 * a Double.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class AbsFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];

        double resultValue;

        resultValue = Math.abs(firstArg);

        return resultValue;
    }
}
