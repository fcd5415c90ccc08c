/*
 * Returns z * f + f2; for example z = 2, f = 3, f2 = 1 gives 7.
 */
package ralneRia.math;

import com.google.android.filament.utils.Float4;

public final class Float4ZScaleOffset {

    public static float scaleAndOffset(Float4 float4, float f, float f2) {
        return (float4.getZ() * f) + f2;
    }
}
