package ralneRia.util2;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns a theme's xfermode name (a PorterDuff.Mode name in any case, such as "dst_in" or
 * "SRC_ATOP") into the transfer mode a Paint draws with.
 */
public final class XferModeUtils {
    private XferModeUtils() {
    }

    /**
     * Returns null for an empty or unknown name, which leaves a Paint on plain source-over drawing.
     */
    public static PorterDuffXfermode parse(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            return new PorterDuffXfermode(PorterDuff.Mode.valueOf(name.trim().toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
