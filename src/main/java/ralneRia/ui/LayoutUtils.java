/*
 * Helpers for frame layout parameters and dp-to-pixel conversion.
 */
package ralneRia.ui;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.FrameLayout;

public abstract class LayoutUtils {

    /**
     * Width matches the parent and height wraps the content.
     */
    public static final FrameLayout.LayoutParams createFullWidthParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public static final int dpToPx(float dp, Resources resources) {
        // Multiplies by the display density and truncates; for example, 10 dp at density 2.75
        // gives 27.5, which becomes 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
