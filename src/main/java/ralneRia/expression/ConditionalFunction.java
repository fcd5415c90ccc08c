package ralneRia.expression;

import ralneRia.element.Mapper;

class ConditionalFunction implements Mapper {
    // Arguments come as (condition, value) pairs; the last argument is the fallback value.
    @Override
    public Object apply(Object input) {
        double[] a = (double[])input;
        double resultValue;

        // With (0,10,1,20,30) the result is 20. With an even count, the last value doubles as the
        // fallback.
        int n=a.length-1;

        int lastedArgIndex=0;

        for(int i=0;i<n;i+=2) {
            lastedArgIndex=i+1;

            // Only strictly positive conditions count; negative ones and NaN skip the pair.
            if(a[i]>0) {
                resultValue=a[lastedArgIndex];
                return resultValue;
            }
        }

        lastedArgIndex=n;
        resultValue=a[lastedArgIndex];
        return resultValue;
    }
}
