/*
 * Mapper returning a pseudo-random double in [0.0, 1.0) from a new java.util.Random created on
 * each call.
 */
package ralneRia.expression;

import java.util.Random;

import ralneRia.element.Mapper;

class RandomFunction implements Mapper {
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double resultValue;

        resultValue = new Random().nextDouble();

        return resultValue;
    }
}
