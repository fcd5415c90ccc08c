/*
 * Computes pixel sizes for bottom sheets and panels from the display, the status bar, the
 * navigation bar and the configuration. getPanelMaxHeight chains the others: it looks for an
 * Activity behind the context and takes its visible window height in multi-window mode, or else
 * the content height from getContentHeight. It then subtracts the margin from getBottomSheetMargin
 * and caps the result at a panel-max-height resource. getContentHeight combines the real display
 * size, a top padding and the navigation bar height. All methods are static, and the class keeps
 * only one constant.
 */
package ralneRia.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oplus.uiengine.R;

public class NavigationBarUtils {
    /**
     * Width in dp at or above which a configuration counts as wide in getBottomSheetMargin,
     * getContentHeight and isSmallScreen.
     */
    private static final int DOUBLE_NAVIGATION_BAR_WIDTH_INT = 640;

    /**
     * Returns 0 for a null context or configuration, and for narrow screens that are small or not
     * landscape. For example, a 600dp normal landscape layout gets a margin, while a 600dp
     * portrait layout gets 0. Otherwise the margin is the no-status-bar value when the status bar
     * height is 0, and the default bottom margin otherwise.
     */
    public static int getBottomSheetMargin(Context context, Configuration configuration) {
        if (!(context == null || configuration == null)) {
            boolean isWideScreen = configuration.screenWidthDp >= DOUBLE_NAVIGATION_BAR_WIDTH_INT;
            boolean isSmallLayout = false;
            if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                isSmallLayout = true;
            }
            boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (!isWideScreen && (isSmallLayout || !isLandscape)) {
                return 0;
            }
            if (getStatusBarHeight(context) == 0) {
                // Reading through a context built for the given configuration makes the dimension
                // resolve against that configuration rather than the context's current one.
                return context.createConfigurationContext(configuration).getResources().getDimensionPixelOffset(R.dimen.coui_bottom_sheet_margin_vertical_without_status_bar);
            }
            return context.createConfigurationContext(configuration).getResources().getDimensionPixelOffset(R.dimen.coui_bottom_sheet_margin_bottom_default);
        }
        return 0;
    }

    public static int getPanelMaxHeight(@NonNull Context context, Configuration configuration) {
        Context baseContext = context;
        Activity activity;
        // Unwrap the context chain until an Activity is found
        while (true) {
            // Activity is itself a ContextWrapper, so reaching a non-wrapper means no Activity
            // exists in the chain and the search stops.
            if (!(baseContext instanceof ContextWrapper)) {
                activity = null;
                break;
            }
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
                break;
            }
            baseContext = ((ContextWrapper) baseContext).getBaseContext();
        }
        Configuration currentConfiguration = configuration != null ? configuration : context.getResources().getConfiguration();
        int height;
        if (activity != null) {
            int windowHeight = 0;
            // In multi-window mode the decor view's visible rectangle gives the actual window
            // height. A zero height, or not being in multi-window mode, falls back to the
            // display-based content height.
            if (activity.isInMultiWindowMode()) {
                View decorView = activity.getWindow().getDecorView();
                Rect rect = new Rect();
                decorView.getGlobalVisibleRect(rect);
                windowHeight = rect.bottom - rect.top;
            }
            if (windowHeight == 0) {
                windowHeight = getContentHeight(activity, currentConfiguration);
            }
            height = windowHeight - getBottomSheetMargin(context, currentConfiguration);
        } else {
            height = getContentHeight(context, currentConfiguration) - getBottomSheetMargin(context, currentConfiguration);
        }
        return Math.min(height, context.getResources().getDimensionPixelOffset(R.dimen.coui_panel_max_height));
    }

    /**
     * Returns 0 for a null context. Otherwise it takes the real display height and subtracts a top
     * padding, which is the no-status-bar margin when the status bar height is 0. It also
     * subtracts the navigation bar height when the bar counts as shown for this layout. For
     * example, a 2400 px display with 100 px padding and a 126 px bar gives 2174.
     */
    public static int getContentHeight(Context context, Configuration configuration) {
        boolean navigationBarShown;
        boolean isNormalLandscape;
        int navigationBarHeight = 0;
        if (context == null) {
            return 0;
        }
        if (configuration == null) {
            configuration = context.getResources().getConfiguration();
        }
        Point realDisplaySize = getRealDisplaySize(context);
        int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.coui_panel_min_padding_top);
        if (getStatusBarHeight(context) == 0) {
            dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.coui_bottom_sheet_margin_vertical_without_status_bar);
        }
        int immersiveDefault = NavBarConstants.IMMERSIVE_DEFAULT;
        Resources resources = context.getResources();
        // Starts from the framework's config_showNavigationBar flag; an identifier of 0 means the
        // resource is absent and leaves the flag false.
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (identifier > 0) {
            hasNavigationBar = resources.getBoolean(identifier);
        }
        try {
            // SystemProperties is read by reflection. A qemu.hw.mainkeys value of "1" forces no
            // navigation bar and "0" forces one; any other value, or a failed lookup, keeps the
            // resource flag.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            String mainKeys = (String) cls.getMethod("get", String.class).invoke(cls, new Object[]{"qemu.hw.mainkeys"});
            if ("1".equals(mainKeys)) {
                hasNavigationBar = false;
            } else if ("0".equals(mainKeys)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.d("NavigationBarUtils", "fail to get navigation bar status message is " + e.getMessage());
        }
        if (hasNavigationBar) {
            int hideEnable = Settings.Secure.getInt(context.getContentResolver(), "hide_navigationbar_enable", 0);
            int manualHide = Settings.Secure.getInt(context.getContentResolver(), "manual_hide_navigationbar", 0);
            // The bar counts as shown when hiding is off, or on but not manually applied; on any
            // SDK newer than R it counts as shown whatever the settings say.
            if (hideEnable == 0 || (hideEnable == 1 && manualHide == 0) || Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                navigationBarShown = true;
            } else {
                navigationBarShown = false;
            }
        } else {
            navigationBarShown = false;
        }
        boolean isNormalLayout = true;
        int hideNavigationBarEnable = Settings.Secure.getInt(context.getContentResolver(), "hide_navigationbar_enable", 0);
        boolean isWideScreen = configuration.screenWidthDp >= DOUBLE_NAVIGATION_BAR_WIDTH_INT;
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            isNormalLayout = false;
        }
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!isNormalLayout || !isLandscape) {
            isNormalLandscape = false;
        } else {
            isNormalLandscape = true;
        }
        // The bar height is subtracted only when the screen is wide or in portrait,
        // hide_navigationbar_enable is not 3, and the layout is not a normal-size landscape one.
        if (navigationBarShown && (isWideScreen || (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) && hideNavigationBarEnable != 3 && !isNormalLandscape) {
            Resources navigationResources = context.getResources();
            navigationBarHeight = navigationResources.getDimensionPixelSize(navigationResources.getIdentifier("navigation_bar_height", "dimen", "android"));
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            DisplayMetrics realMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(realMetrics);
            float realDensity = realMetrics.density;
            float density = displayMetrics.density;
            // Scale the navigation bar height when the display density differs from the real one
            if (realDensity != density) {
                // Rounds to the nearest pixel: 126 px at density 2.0 with a real density of 3.0
                // gives 126 * 1.5 + 0.5 = 189.5, which truncates to 189.
                navigationBarHeight = (int) ((((float) navigationBarHeight) * (realDensity / density)) + 0.5f);
            }
        }
        return (realDisplaySize.y - dimensionPixelOffset) - navigationBarHeight;
    }

    /**
     * Returns a zero Point for a null context or when no window manager or display is available.
     * Otherwise getRealSize fills in the full display size, including system decorations.
     */
    public static Point getRealDisplaySize(Context context) {
        Point point = new Point();
        Display display = null;
        if (context == null) {
            return point;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        if (display != null) {
            display.getRealSize(point);
        }
        return point;
    }

    /**
     * Returns 0 when the platform status_bar_height dimension is absent; a 0 here switches the
     * other methods to the no-status-bar margin.
     */
    public static int getStatusBarHeight(Context context) {
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * Decides from the context's current screen width: below 640dp counts as small, so 411dp
     * returns true and 800dp returns false.
     */
    public static boolean isSmallScreen(Context context, Configuration configuration) {
        if (context.getResources().getConfiguration().screenWidthDp >= DOUBLE_NAVIGATION_BAR_WIDTH_INT) {
            return false;
        }
        return true;
    }
}
