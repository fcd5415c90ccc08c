package ralneRia.ui;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.FrameLayout;

public abstract class LayoutUtils {

    public static final FrameLayout.LayoutParams createFullWidthParams() {
        // Width MATCH_PARENT (-1), height WRAP_CONTENT (-2).
        return new FrameLayout.LayoutParams(-1, -2);
    }

    public static final int dpToPx(float dp, Resources resources) {
        // Unit 1 is dip; the int cast truncates the fraction.
        return (int) TypedValue.applyDimension(1, dp, resources.getDisplayMetrics());
    }
}
