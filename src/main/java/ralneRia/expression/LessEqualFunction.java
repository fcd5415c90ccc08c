/*
 * Mapper returning 1.0 when the first array element is less than or equal to the second, else 0.0;
 * for example, (3, 3) gives 1.0.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class LessEqualFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];
        double secondArg = expressionArgs[1];

        double resultValue;

        if(firstArg <= secondArg) {
            resultValue = 1.0;
        } else {
            resultValue = 0.0;
        }

        return resultValue;
    }
}
