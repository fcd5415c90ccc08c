/*
 * Returns the product of three factors plus addend; 2 * 3 * 4 + 1 gives 25.
 */
package ralneRia.math;

public final class MulAdd {
    public static float multiplyAdd(float factor1, float factor2, float factor3, float addend) {
        return (factor1 * factor2 * factor3) + addend;
    }
}
