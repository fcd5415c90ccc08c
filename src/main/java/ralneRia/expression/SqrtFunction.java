/*
 * Mapper returning Math.sqrt of the first array element; negative inputs give NaN, and -0.0 gives
 * -0.0.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class SqrtFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];
        double resultValue;

        resultValue = Math.sqrt(firstArg);

        return resultValue;
    }
}
