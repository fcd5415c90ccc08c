package ralneRia.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks whether an intent reaches an installed activity, and finds a stand-in for one that does
 * not. IntentCommand uses these for the system apps that differ between builds (dialer, contacts,
 * messages, calendar).
 */
public final class IntentUtils {
    public static final String PRIMARY_COMPAT_PACKAGE = "com.android.dialer";
    public static final String SECONDARY_COMPAT_PACKAGE = "com.android.calendar";

    private IntentUtils() {
    }

    public static boolean isIntentUsable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm != null && !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The same intent without its fixed component or package, so that any app handling the action
     * and data can take it; the original intent when no app can.
     */
    public static Intent getCompatIntent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        Intent compat = new Intent(intent);
        compat.setComponent(null);
        compat.setPackage(null);
        return isIntentUsable(context, compat) ? compat : intent;
    }
}
