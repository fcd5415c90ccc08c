/*
 * Mapper returning 1.0 when the first two array elements are exactly equal as doubles, else 0.0; a
 * NaN argument always gives 0.0.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class EqualFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];
        double secondArg = expressionArgs[1];

        double resultValue;

        if(firstArg==secondArg) {
            resultValue = 1.0;
        } else {
            resultValue = 0.0;
        }

        return resultValue;
    }
}
