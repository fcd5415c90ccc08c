/*
 * Mapper for logical negation: any nonzero first element, including negatives and NaN, gives 0.0,
 * and only zero or -0.0 gives 1.0.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class NotFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double firstArg = expressionArgs[0];

        double resultValue;

        if(firstArg != 0){
            resultValue = 0.0;
        } else {
            resultValue = 1.0;
        }

        return resultValue;
    }
}
