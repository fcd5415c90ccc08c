package ralneRia.math;

/**
 * Small interpolation formulas shared by the interpolators and the bitmap fitting code.
 */
public final class InterpolationUtil {
    private InterpolationUtil() {
    }

    /**
     * c * (b - a * t); with a = 2, b = 3 and c = t * t this is smoothstep, t = 0.5 giving 0.5.
     */
    public static float evaluate(float t, float a, float b, float c) {
        return c * (b - a * t);
    }

    /**
     * The offset that centres size * scale inside target at the given fraction: (target - size *
     * scale) * fraction. A 200 px side at scale 1 in 100 px with 0.5 gives -50.
     */
    public static float interpolate(float size, float scale, float target, float fraction) {
        return (target - size * scale) * fraction;
    }
}
