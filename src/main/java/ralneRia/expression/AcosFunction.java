/*
 * Mapper returning Math.acos of the first array element in radians; inputs outside [-1, 1] give
 * NaN.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class AcosFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];
        double resultValue;

        resultValue = Math.acos(firstArg);

        return resultValue;
    }
}
