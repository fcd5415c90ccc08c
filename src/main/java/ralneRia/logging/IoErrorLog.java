/*
 * Appends the IOException's message to the given builder and logs it as an error. The caller's
 * builder is changed in place.
 */
package ralneRia.logging;

import com.oplus.egview.util.LogUtil;

import java.io.IOException;

public final class IoErrorLog {
    public static void logError(IOException e, StringBuilder sb, String tag, String msg) {
        sb.append(e.getMessage());
        LogUtil.error(tag, msg, sb.toString());
    }
}
