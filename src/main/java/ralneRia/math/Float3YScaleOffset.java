package ralneRia.math;

import com.google.android.filament.utils.Float3;

public final class Float3YScaleOffset {
    /**
     * Returns y * f + f2; for example y = 2, f = 3, f2 = 1 gives 7.
     */
    public static float scaleAndOffset(Float3 float3, float f, float f2) {
        return (float3.getY() * f) + f2;
    }
}
