package ralneRia.math;

/**
 * Two linear helpers of the entrance circle and the water ripple.
 */
public final class FloatMath {
    private FloatMath() {
    }

    /**
     * base plus the step from 'from' to 'to' taken 'fraction' of the way: interpolate(75, 50, 0.5,
     * 50) gives 62.5.
     */
    public static float interpolate(float to, float from, float fraction, float base) {
        return base + (to - from) * fraction;
    }

    /**
     * Scales a value's distance from 'origin' by 'scale' and places it around 'pivot':
     * scaleFrom(110, 100, 2, 100) gives 120.
     */
    public static float scaleFrom(float value, float origin, float scale, float pivot) {
        return pivot + (value - origin) * scale;
    }
}
