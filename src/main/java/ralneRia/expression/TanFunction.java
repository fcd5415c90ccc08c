/*
 * Mapper returning Math.tan of the first array element, read as radians; later elements are not
 * read.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class TanFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];
        double resultValue;

        resultValue = Math.tan(firstArg);

        return resultValue;
    }
}
