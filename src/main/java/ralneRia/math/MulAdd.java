package ralneRia.math;

public final class MulAdd {
    /**
     * Multiplies the first three values and adds the fourth; 2, 3, 4, 1 gives 25.
     */
    public static float multiplyAdd(float f, float f2, float f3, float f4) {
        return (f * f2 * f3) + f4;
    }
}
