/*
 * Appends the throwable's message to the given builder and logs the result as an error under the
 * tag and msg. The caller's builder is changed in place.
 */
package ralneRia.logging;

import com.oplus.egview.util.LogUtil;

public final class ErrorLog {
    public static void logError(Throwable e, StringBuilder sb, String tag, String msg) {
        sb.append(e.getMessage());
        LogUtil.error(tag, msg, sb.toString());
    }
}
