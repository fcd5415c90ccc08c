/*
 * Keeps the last missed-call and unread-SMS counts and writes each to the engine's variable
 * manager only when it changes.
 */
package ralneRia.bridge;

import ralneRia.host.WidgetListener;
import ralneRia.clock.ThemeEngine;

public class CallCountReporter implements WidgetListener {


    private final ThemeEngine engine;

    /**
     * -1 is the starting value, so the first call with any other count always writes the variable.
     */
    private int callMissedCount = -1;
    private int smsUnreadCount = -1;

    public CallCountReporter(ThemeEngine engine) {
        this.engine = engine;
    }

    public void setCallMissedCount(int count) {
        // Repeating the same count returns early and leaves the variable untouched.
        if (callMissedCount == count) {
            return;
        }
        callMissedCount = count;
        engine.variableManager.setValue("call_missed_count", "" + count);
    }

    public void setSmsUnreadCount(int count) {
        if (smsUnreadCount == count) {
            return;
        }
        smsUnreadCount = count;
        engine.variableManager.setValue("sms_unread_count", "" + count);
    }
}
