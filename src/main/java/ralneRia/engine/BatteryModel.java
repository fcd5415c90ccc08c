package ralneRia.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;

import ralneRia.host.IndexListener;
import ralneRia.compat.Logger2;

public class BatteryModel {
    private final HashSet<IndexListener> listeners = new HashSet<>();
    private BatteryReceiver receiver;
    private int chargeState = 0;
    private int batteryLevel = 100;
    private Context context;
    private Handler handler;
    private static BatteryModel instance;

    public static synchronized BatteryModel getInstance() {
        if (null == instance) {
            instance = new BatteryModel();
        }
        return instance;
    }
    private synchronized void postNotify(IndexListener listener) {
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    notifyListener(BatteryModel.this, (IndexListener) msg.obj);
                }
            };
        }
        if (handler.hasMessages(0, listener)) return;
        final Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    private BatteryModel() {}

    public void queryBatteryStatus() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        final Intent intent = context.registerReceiver(null, filter, Context.RECEIVER_EXPORTED);
        if (null != intent)handleBatteryIntent(intent);
    }

    public void handleBatteryIntent(Intent intent) {
        final int intPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        final boolean plugged = intPlugged!=0;
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        Logger2.getInstance().debug("DefaultBattery", "checkCurBatteryState, intent: " + intent
                + " intPlugged: " + intPlugged);
        // 现在的充电状态
        final int state = plugged ? (level >= 100 ? 3 : 1) : (level <= 20 ? 2 : 0);
        boolean changedLevel = false;
        synchronized (this) {
            if (state != -1 && this.chargeState != state) {
                this.chargeState = state;
                changedLevel = true;
            }
            if (level != -1 && this.batteryLevel != level) {
                this.batteryLevel = level;
                changedLevel = true;
            }
            if (changedLevel) {
                synchronized (this) {
                    for (IndexListener iBattery : listeners) {
                        postNotify(iBattery);
                    }
                }
            }
        }
    }

    class BatteryReceiver extends BroadcastReceiver {
        BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                handleBatteryIntent(intent);
            }else {
                queryBatteryStatus();
            }
        }
    }

    public synchronized void release() {
        Logger2.getInstance().debug("DefaultBattery", "onDestroy");
        instance = null;
        if (receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger2.getInstance().error("DefaultBattery", "unregisterReceiver failed! e=" + e.getMessage());
            }
            receiver = null;
        }
        listeners.clear();
        context = null;
        if (null == handler) return;
        handler.removeMessages(0);
        handler = null;
    }

    public synchronized void addListener(IndexListener listener) {
        listeners.add(listener);
        postNotify(listener);
    }

    public synchronized void attach(Context context) {
        if (this.context != null) return;
        this.context = context;
        if (receiver != null) return;
        // 注册接收系统充电信号广播
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        receiver = new BatteryReceiver();
        try {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }catch (Exception e) {
            e.printStackTrace();
            Logger2.getInstance().error("DefaultBattery", "registerReceiver failed! e=" + e.getMessage());
            receiver = null;
        }
    }

    public synchronized void removeListener(IndexListener listener) {
        listeners.remove(listener);
        try {
            Logger2.getInstance().debug("DefaultBattery", "needDestroy() mIBatterySet.size= " + listeners.size());
        }
        catch (Exception ignore) {
        }
        final boolean needDestroy = listeners == null || listeners.size() <= 0;
        if (needDestroy) release();
    }

    static void notifyListener(final BatteryModel model, final IndexListener l) {
        synchronized (model) {
            if (!model.listeners.contains(l)) return;
            l.onIndexSelected(model.chargeState);
            l.onIndexChanged(model.batteryLevel);
        }
    }
}
