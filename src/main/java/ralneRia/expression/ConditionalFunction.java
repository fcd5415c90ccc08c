/*
 * Mapper that checks condition/value pairs in order and returns the value of the first pair whose
 * condition is greater than zero, otherwise the last element.
 */
package ralneRia.expression;

import ralneRia.element.Mapper;

class ConditionalFunction implements Mapper {
    // Arguments come as (condition, value) pairs; the last argument is the fallback value.
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[])input;
        double resultValue;

        int n=expressionArgs.length-1;

        int lastedArgIndex=0;

        // Example: for (0, 5, 1, 7, 9) the pair (0, 5) is skipped and 7 is returned at i=2; if no
        // condition is positive, 9 is returned.
        for(int i=0;i<n;i+=2) {
            lastedArgIndex=i+1;

            if(expressionArgs[i]>0) {
                resultValue=expressionArgs[lastedArgIndex];
                return resultValue;
            }
        }

        lastedArgIndex=n;
        resultValue=expressionArgs[lastedArgIndex];
        return resultValue;
    }
}
