/*
 * Returns y * f + f2; for example y = 2, f = 3, f2 = 1 gives 7.
 */
package ralneRia.math;

import com.google.android.filament.utils.Float4;

public final class Float4YScaleOffset {
    public static float scaleAndOffset(Float4 float4, float f, float f2) {
        return (float4.getY() * f) + f2;
    }
}
