package ralneRia.engine;

import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;

import ralneRia.host.WidgetListener;
import ralneRia.bridge.CallCountReporter;
import ralneRia.compat.Logger2;

/**
 * 将Settings中的call提示数和sms提示数提取出来
 */
public class CallAndMmsCounter {
    private Context context = null;
    private static CallAndMmsCounter instance;
    private final HashSet<WidgetListener> listeners = new HashSet<>();

    public static synchronized CallAndMmsCounter getInstance() {
        if (null == instance) {
            instance = new CallAndMmsCounter();
        }
        return instance;
    }

    public synchronized void notifyCounts(WidgetListener listener) {
        // 未接电话数量
        int missedCallCount;
        synchronized (this) {
            missedCallCount = Settings.System.getInt(context.getContentResolver(),
                    "oplus_customize_missed_calls_number", 0);
        }
        ((CallCountReporter)listener).setCallMissedCount(missedCallCount);
        // 未读短信数量
        int unreadMmsCount;
        synchronized (this) {
            unreadMmsCount = Settings.System.getInt(context.getContentResolver(),
                    "oplus_customize_unread_mms_number", 0);
        }
        ((CallCountReporter) listener).setSmsUnreadCount(unreadMmsCount);
    }

    public synchronized void addListener(WidgetListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        notifyCounts(listener);
    }

    public synchronized void setAppContext(Context context) {
        if (this.context != null) {
            Logger2.getInstance().debug("CallAndMmsModel", "context != null");
            return;
        }
        this.context = context;
    }

    public void removeListener(WidgetListener listener) {
        synchronized (this) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                synchronized (this) {
                    Logger2.getInstance().debug("CallAndMmsModel", "onDestroy");
                    context = null;
                    instance = null;
                }
            }
        }
    }
}
