/*
 * On each message, resets the updater's shared Time to now, publishes the second value, and
 * reschedules message 0 one second later.
 */
package ralneRia.clock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SecondTickHandler extends Handler {
    final TimeInfoUpdater updater;

    SecondTickHandler(TimeInfoUpdater timeInfoUpdater, Looper looper) {
        super(looper);
        this.updater = timeInfoUpdater;
    }

    @Override
    public void handleMessage(Message message) {
        this.updater.time.setToNow();
        String formatTwoDigits = this.updater.formatTwoDigits(this.updater.time.second);
        this.updater.variableManager.setValue("second", formatTwoDigits);
        // Dropping queued 0 messages first keeps a single tick pending, even when refresh also
        // posts one.
        removeMessages(0);
        sendEmptyMessageDelayed(0, 1000);
    }
}
