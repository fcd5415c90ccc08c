package ralneRia.math;

import com.google.android.filament.utils.Float3;

public final class Float3ZScaleOffset {
    /**
     * Returns z * scale + offset; for example z = 2, scale = 3, offset = 1 gives 7.
     */
    public static float scaleAndOffset(Float3 float3, float scale, float offset) {
        return (float3.getZ() * scale) + offset;
    }
}
