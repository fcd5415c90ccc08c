package ralneRia.interpolation;

/**
 * This abstract class is responsible for interpolating multiple one dimensional
 * values over a parameter.
 */
public abstract class CurveInterpolator {

    /**
     * Interpolate the value of one dimension for a given value of x.
     *
     * @param x     input value
     * @param dim   index of the dimension
     * @return interpolated value at position x
     */
    public abstract double interpolate(double x, int dim);


    /**
     * Interpolate the values of all dimensions for a given value of x.
     *
     * @param x     input value
     */
    public abstract void interpolateInto(double x, double[] data);



    /**
     * Interpolate the values of all dimensions for a given value of x as floats.
     *
     * @param x     input value
     */
    public abstract void interpolateFloats(double x, float[] data);

    /**
     * Get the slope of one dimension for a given value of x.
     *
     * @param x   input value
     * @param dim index of the dimension
     * @return interpolated slope at position x
     */
    public abstract double derivative(double x, int dim);

    /**
     * Get the slope for x value in each dimension
     *
     * @param x
     * @param data
     */
    public abstract void derivativeInto(double x, double[] data);

    /**
     * @return the parameter points of the curve
     */
    public abstract double[] getValues();

    /**
     * A single time point always gives a constant interpolator, whatever the type. Type 0 is
     * smooth, 2 is constant, and any other value is linear.
     */
    public static CurveInterpolator create(int type, final double[] inputTime,double[][] inputValue) {
        if(inputTime.length == 1) {
            type = 2;
        }
        switch (type) {
            case 0:
                return new SmoothCurveInterpolator(inputTime, inputValue);
            case 2:
                // Only the first time point and the first value row are used.
                return new ConstantInterpolator(inputTime[0], inputValue[0]);
            default:
                return new LinearCurveInterpolator(inputTime, inputValue);
        }
    }

    public static CurveInterpolator createSpline(int[] splineType,final double[] time,double [][] points) {
        return new PiecewiseCurveInterpolator(splineType, time, points);
    }

     /**
      * Values do not depend on x, and every derivative is 0.
      */
     static class ConstantInterpolator extends CurveInterpolator {
        double value;
        double[] values;

        ConstantInterpolator(double value, double[] values) {
            this.value = value;
            this.values = values;
        }

        @Override
        public double interpolate(double x, int dim) {
            return values[dim];
        }

        @Override
        public void interpolateInto(double x, double[] data) {
            // data must be at least values.length long.
            System.arraycopy(values, 0, data, 0, values.length);
        }

        @Override
        public void interpolateFloats(double x, float[] data) {
            for (int i = 0; i < values.length; i++) {
                data[i] = (float) values[i];
            }
        }

        @Override
        public double derivative(double x, int dim) {
            return 0;
        }

        @Override
        public void derivativeInto(double x, double[] data) {
            for (int i = 0; i < values.length; i++) {
                data[i] = 0;
            }
        }

        @Override
        public double[] getValues() {
            // Returns the single time point in a new array, not the stored values.
            return new double[]{value};
        }
    }
}
