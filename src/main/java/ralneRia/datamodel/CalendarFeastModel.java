/*
 * Singleton model that fills engine variables with today's lunar festival, lunar month, lunar day
 * and solar term. Each registered engine is kept in modelEngines, keyed by its
 * ContentProviderInfo. Registration and any change under the calendar feast provider both go
 * through runOnMainThread, which runs updateFeastDate on the main thread, either at once or by
 * posting a message. setContext must succeed first, because without a context every refresh is
 * dropped. onDestroy unregisters the observer and clears the singleton, so the next getInstance
 * builds a fresh model.
 */
package ralneRia.datamodel;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;

import com.oplus.engine.lk_calendar.LunarHelper;
import com.renrenix.engine.model.BaseContentProviderModel;
import com.renrenix.engine.model.ContentProviderInfo;
import ralneRia.clock.ScriptContext;
import ralneRia.compat.Logger2;
import ralneRia.provider.VariableManager;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

public class CalendarFeastModel extends BaseContentProviderModel {

    /**
     * Cleared by onDestroy so that a later getInstance creates a new model.
     */
    private static CalendarFeastModel instance;

    public static synchronized CalendarFeastModel getInstance()
    {
        if (instance == null) {
            instance = new CalendarFeastModel();
        }
        return instance;
    }

    @Override
    protected void runOnMainThread(ContentProviderInfo info) {
        // A null context means setContext never succeeded or onDestroy already ran, so the update
        // is silently skipped.
        if (context == null) return;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updateFeastDate(info);
        }
        else {
            // Created lazily, only once, and bound to the main looper, so handleMessage always
            // runs updateFeastDate on the main thread.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        ContentProviderInfo info = (ContentProviderInfo) msg.obj;
                        updateFeastDate(info);
                    }
                };
            }
            // Drops any update still queued for this same info object, so a burst of changes
            // collapses to one pending message per info.
            handler.removeMessages(0, info);
            Message msg = Message.obtain();
            msg.obj = info;
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the model, so getInstance
     * must first be called on a thread that has a Looper.
     */
    private final ContentObserver contentObserver2 = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger2.getInstance().debug("CalendarFeastModel", "onChange update all");
            // notifyForDescendants is true at registration, so any change under the provider URI
            // refreshes every registered info, not only the one affected.
            for (ContentProviderInfo info : modelEngines.keySet()) {
                runOnMainThread(info);
            }
        }
    };

    @Override
    public void onDestroy() {
        Logger2.getInstance().debug("CalendarFeastModel", "onDestroy");
        if (context != null) {
            try {
                context.getContentResolver().unregisterContentObserver(contentObserver2);
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger2 logger = Logger2.getInstance();
                ErrorLog.logError(e, TextBuilder.create("onDestroy unregisterContentObserver failed! e="), "Engine", "CalendarFeastModel");
            }
            // With context null, later runOnMainThread and refreshForEngine calls become no-ops,
            // and setContext can register again.
            context = null;
        }
        super.onDestroy();
        instance = null;
    }

    @Override
    public void registerEngine(ScriptContext context, ContentProviderInfo info) {
        if (info == null) return;
        // A duplicate info keeps its first engine context, but the update below still runs.
        if (!modelEngines.containsKey(info)) {
            modelEngines.put(info, context);
        }
        runOnMainThread(info);
    }

    /**
     * Matches engines by identity (==), so only infos registered with this exact engine object are
     * refreshed.
     */
    public void refreshForEngine(ScriptContext engine) {
        if (context == null) return;
        for (ContentProviderInfo info : modelEngines.keySet()) {
            if (info.engine == engine) {
                runOnMainThread(info);
            }
        }
    }

    @Override
    public void setContext(Context context) {
        // The first non-null context wins and later calls are ignored, which keeps the observer
        // registered exactly once.
        if (this.context != null) {
            return;
        }
        if (context == null) {
            return;
        }
        this.context = context;
        try {
            this.context.getContentResolver().registerContentObserver(Uri.parse("content://com.android.calendar.CalendarFeastProvider"), true, contentObserver2);
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.create("setContext registerContentObserver failed! e="), "Engine", "CalendarFeastModel");
        }
    }

    protected void updateFeastDate(ContentProviderInfo info) {

        try {
            Time localTime = new Time();
            localTime.setToNow();
            // Time.month is zero-based, so June arrives as 5 and is passed as 6. The returned
            // array must have at least six entries: 0 to 2 are festival candidates, 3 is the solar
            // term, 4 the lunar day and 5 the lunar month. A shorter array throws and is caught
            // below.
            String[] feast = LunarHelper.getInstance(info.engine.getContext()).getFeastStrings(localTime.year, localTime.month + 1, localTime.monthDay);
            String var = "";
            // The first non-empty of the first three entries wins. For example, {"", "A", "B"}
            // gives "A", and all empty leaves "".
            for (int i = 0; i < 3; i++) {
                if (!TextUtils.isEmpty(feast[i])) {
                    var = feast[i];
                    break;

                }
            }
            VariableManager varManager = info.engine.getVariableManager();
            // variableColumns and variables are parallel arrays, so variables must be at least as
            // long as variableColumns. Any column not named below sets its variable to "".
            for (int i = 0; i < info.variableColumns.length; i++) {
                String column = info.variableColumns[i];
                String name = info.variables[i];
                String val = "";
                if ("festival".equals(column)) {
                    val = var;
                }
                else if ("lunar_month".equals(column)) {
                    val = feast[5];
                    // Also mirrored under a fixed variable name, so scripts can read it even if
                    // they never registered that column.
                    varManager.setValue("lunar_date_month", val);
                }
                else if ("lunar_day".equals(column)) {
                    val = feast[4];
                    varManager.setValue("lunar_date_day", val);
                }
                else if ("solar_term".equals(column)) {
                    val = feast[3];
                    varManager.setValue("lunar_date_solar_term", val);
                }
                varManager.setValue(name, val);
                info.engine.getTracker().logDebug("CalendarFeastModel", "updateCalendarFeastDate val name = " + name + " value = " + val);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            info.engine.getTracker().logWarn("CalendarFeastModel", TextBuilder.create("updateCalendarFeastDate failed! e=").append(e.getMessage()).toString());
        }
    }
}
