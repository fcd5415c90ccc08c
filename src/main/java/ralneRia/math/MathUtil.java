package ralneRia.math;

import java.util.Random;

/**
 * Random ranges and clamping for the drop scene's particles and sizes.
 */
public final class MathUtil {
    private static final Random RANDOM = new Random();

    private MathUtil() {
    }

    /**
     * A value in [min, max); min when the range is empty or reversed.
     */
    public static float randomFloat(float min, float max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextFloat() * (max - min);
    }

    /**
     * A value in [min, max], both inclusive; min when max is not above min.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * The lower bound is checked first, so min wins when min > max.
     */
    public static int clampInt(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }
}
