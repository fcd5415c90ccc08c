/*
 * Appends the user handle to the caller's builder, logs the text as an error, then returns
 * PlayServiceUtils.checkServiceEnable().
 */
package ralneRia.util3;

import android.os.UserHandle;

import com.oplus.music.utils.MyLog;
import com.oplus.music.utils.PlayServiceUtils;

public final class ServiceLogger {
    public static boolean logAndCheckService(StringBuilder sb, UserHandle userHandle,String TAG) {
        sb.append(userHandle);
        MyLog.e(TAG, sb.toString());
        return PlayServiceUtils.checkServiceEnable();
    }
}
