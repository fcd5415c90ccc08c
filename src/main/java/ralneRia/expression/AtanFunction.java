/*
 * Mapper returning Math.atan of the first array element, an angle in radians between -pi/2 and
 * pi/2.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class AtanFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];
        double resultValue;

        resultValue = Math.atan(firstArg);

        return resultValue;
    }
}
