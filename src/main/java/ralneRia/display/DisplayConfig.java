package ralneRia.display;

import android.content.Context;

/**
 * Whether the calendar feast display can be offered: only when the feast provider is installed.
 */
public final class DisplayConfig {
    private static final String FEAST_AUTHORITY = "com.android.calendar.CalendarFeastProvider";

    private DisplayConfig() {
    }

    public static boolean isEnabled(Context context) {
        try {
            return context.getPackageManager().resolveContentProvider(FEAST_AUTHORITY, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
