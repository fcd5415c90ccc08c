/*
 * Reports the screen orientation as a Configuration orientation constant, derived from the
 * display's real pixel size rather than from the current resources configuration.
 */
package ralneRia.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtil {
    /**
     * 获取当前屏幕方向，1代表竖屏，2代表横屏
     *
     * @param context 上下文
     * @return 1代表竖屏，2代表横屏
     */
    public static int getOrientation(final Context context) {
        int orientation;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        boolean isInMultiWindowMode = (context instanceof Activity) && ((Activity) context).isInMultiWindowMode();
        // Landscape requires width strictly greater than height outside multi-window mode. For
        // example, 2400x1080 gives landscape, the same size in split screen gives portrait, and a
        // square display gives portrait.
        if (point.x > point.y && !isInMultiWindowMode) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return orientation;
    }
}
