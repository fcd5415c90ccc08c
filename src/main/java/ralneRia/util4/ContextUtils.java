/*
 * Static helpers: device-state queries that return 1/0 codes (airplane mode, network), grid item
 * width and column count from resources and screen width, Kotlin Result helpers and a close
 * helper, recursive delete, a check for hour variables, and two linear dial mappings.
 */
package ralneRia.util4;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.oplus.uiengine.R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import ralneRia.provider.VariableManager;

public class ContextUtils {

    /**
     * Check if device is in airplane mode using extension property.
     *
     * @receiver Context to check Settings.Global state
     * @return 1 if airplane mode is enabled, 0 otherwise
     */
    public static final int getAirplaneMode(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // Any nonzero setting counts as on; a missing setting defaults to 0.
        return Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0 ? 1 : 0;
    }

    /**
     * Grid utility to compute item width.
     * Margin type 2 uses the card margin; types 1 and 2 add both side margins back to the result.
     */
    public static float computeGridItemWidth(float arrayWidth, int spanSize, int spanCount, int marginType, Context appContext) {
        // A span outside 1..spanCount returns the full width unchanged.
        if (spanSize <= 0 || spanSize > spanCount) {
            return arrayWidth;
        }
        Resources controller = appContext.getResources();
        // Only margin types 1 and 2 add the margins back; any other type uses the default margin
        // and keeps it subtracted.
        int ctx = marginType == 1 || marginType == 2 ? 1 : 0;
        int cursor;
        if (marginType == 2) {
            cursor = controller.getDimensionPixelOffset(R.dimen.grid_guide_coulmn_card_margin_start);
        } else {
            cursor = controller.getDimensionPixelOffset(R.dimen.grid_guide_coulmn_default_margin_start);
        }
        int count = cursor * 2;
        float buffer = arrayWidth - count;
        // Width left for the columns after both margins and the spanCount-1 gaps are removed.
        float snapshot = buffer - appContext.getResources().getDimensionPixelOffset(R.dimen.grid_guide_coulmn_gap) * (spanCount - 1);
        float painter = spanCount;
        // For example, width 1080, margin 24, gap 16, 4 columns, span 2 and type 0: 1080-48=1032,
        // minus 48 for gaps gives 984, /4 = 246, times 2 = 492, plus one gap = 508; type 1 would
        // give 556.
        float layout = ((snapshot / painter) * (float) spanSize) + appContext.getResources().getDimensionPixelOffset(R.dimen.grid_guide_coulmn_gap) * Math.max(spanSize - 1, 0);
        if (ctx != 0) {
            layout += count;
        }
        return layout;
    }

    /**
     * Closes the closeable; a failure while closing is added as suppressed to the given cause.
     */
    public static final void closeQuietly(AutoCloseable closeable, Throwable cause) {
        try {
            // Without a cause, a close failure propagates as it is.
            if (cause == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeFailure) {
                // With a cause, a close failure is attached to it and not thrown, so the original
                // error stays the primary one.
                com.garberex.appcompat.cardlist.SharedHelpers.addSuppressed(cause, closeFailure);
            }
        } catch (Throwable throwable) {
            // Rethrows checked exceptions without wrapping or declaring them.
            throw rethrow(throwable);
        }
    }

    public static final Object createFailure(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "exception");
        // Wraps the throwable in Kotlin's Result failure form, which throwOnFailure unwraps.
        return kotlin.ResultKt.createFailure(throwable);
    }

    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error; in that case only the directory delete is
            // tried, and it fails if entries remain.
            if (files != null) {
                for (File file1 : files) {
                    deleteRecursively(file1);
                }
            }
            // Children are deleted first, because a directory must be empty before it can be
            // deleted; delete results are ignored.
            file.delete();
        } else {
            file.delete();
        }
    }

    public static int getGridColumnCount(Context context) {
        int screenDp = context.getResources().getConfiguration().screenWidthDp;
        int result;
        // Breakpoints in dp: below 640 gives 4, 640 to 839 gives 8, and 840 or more gives 12; for
        // example, 700 gives 8.
        if (screenDp < 640) {
            result = 4;
        } else if (screenDp < 840) {
            result = 8;
        } else if (screenDp >= 840) {
            result = 12;
        } else {
            result = 4;
        }
        return result;
    }

    public static boolean hasHourPattern(VariableManager manager) {
        // True when any of "hour", "hour24" or "hour12" is defined; "hour12" is looked up only if
        // the first two are absent.
        boolean h12Present = manager.findVariable("hour") != null
                || manager.findVariable("hour24") != null;
        if (!h12Present) {
            h12Present = manager.findVariable("hour12") != null;
        }
        return h12Present;
    }


    /**
     * Check network connectivity using ConnectivityManager.
     *
     * @param type Network type
     * @return 1 if connected, 0 if not connected, -1 if permission missing
     */
    public static final int getNetworkState(Context context, int type) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        int permissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        // Without ACCESS_NETWORK_STATE the state cannot be read, so -1 is returned, which keeps it
        // distinct from 0.
        if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
            Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager cm = (service instanceof ConnectivityManager) ? (ConnectivityManager) service : null;
            NetworkInfo networkInfo;
            // Connected requires a service, info for the given type, and that info being both
            // available and connected; a missing service or missing info gives 0.
            boolean connected = cm != null && (networkInfo = cm.getNetworkInfo(type)) != null
                    && (networkInfo.isAvailable() && networkInfo.isConnected());
            return connected ? 1 : 0;
        } else {
            return -1;
        }
    }


    /**
     * Unwrap a failed result from an inlined Result container.
     * Throws the exception if failed.
     */
    public static final void throwOnFailure(Object result) {
        try {
            // Throws the stored throwable when the result is a Result failure, and returns
            // normally otherwise.
            kotlin.ResultKt.throwOnFailure(result);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Linear mapping: 0 stays 0, else 25.0 + 3.0 * (angle - 8.0).
     */
    public static double mapDialValue(double angle) {
        // Exactly 0 maps to 0. Otherwise angle 10 gives 25 + 2*3 = 31, and angle 8 gives 25.
        return angle == 0.0 ? 0.0 : 25.0 + ((angle - 8.0) * 3.0);
    }

    /**
     * Linear mapping: 0 stays 0, else 194.0 + 3.62 * (angle - 30.0).
     */
    public static double mapDialValueAlt(double angle) {
        // Exactly 0 maps to 0. Otherwise angle 40 gives 194 + 10*3.62 = 230.2.
        return angle == 0.0 ? 0.0 : 194.0 + ((angle - 30.0) * 3.62);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets any Throwable be thrown as T. The RuntimeException return type
        // is never produced; it only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
