/*
 * Publishes clock, date and lunar-calendar values as named variables in the script's
 * VariableManager, computed from one shared Time object. bindFields checks which variables exist
 * and starts the matching updates. A broadcast receiver for minute ticks and time, date and
 * time-zone changes drives updateTimeFields, which writes the changed date and time parts and then
 * the lunar fields. A SecondTickHandler on the main looper updates the second value once refresh
 * posts its first message. unregisterTimeReceiver and cancelTick stop these updates.
 */
package ralneRia.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.oplus.engine.lk_calendar.LunarHelper;

import java.util.Calendar;

import ralneRia.util4.ContextUtils;
import ralneRia.compat.Tracker;
import ralneRia.text.ConcatBuilder;
import ralneRia.logging.ErrorLog;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;
import ralneRia.provider.VariableManager;

public class TimeInfoUpdater {
    private final Context context;
    /**
     * When false, registerTimeReceiver does nothing, so values change only through explicit calls
     * and the second handler.
     */
    private final boolean receiverEnabled;
    /**
     * Gates writing the plain hour variable in updateTimeFields and refreshTimeFormat.
     */
    private boolean secondsVisible = true;
    /**
     * Set by refreshTimeFormat from the system settings, and by updateTimeFormat while a
     * time_format variable exists; it selects the branch in updateHourFields.
     */
    private boolean is12HourFormat;
    private int lastMinute;
    private int lastWeekDay;
    private int lastMonthDay;
    private int lastMonth;
    private int lunarYear1864;
    private int lastYear;
    /**
     * Together with lunarMonth and lunarYear, this holds the last published lunar date; all three
     * start at 0.
     */
    private int lunarDay;
    private int lunarMonth;
    private int lunarYear;
    private Handler handler;
    private BroadcastReceiver timeReceiver;
    /**
     * Shared with SecondTickHandler, which calls setToNow on it every second; it is replaced with
     * a new Time on a time-zone change.
     */
    Time time;
    final VariableManager variableManager;

    public TimeInfoUpdater(ScriptContext scriptContext, boolean receiverEnabled) {
        this.context = scriptContext.getContext();
        this.variableManager = scriptContext.getVariableManager();
        this.receiverEnabled = receiverEnabled;
        // The -1 starting values make the first updateTimeFields write every date part and the
        // minute.
        this.lastMinute = -1;
        this.lastWeekDay = -1;
        this.lastMonthDay = -1;
        this.lastMonth = -1;
        this.lastYear = -1;
    }

    /**
     * Writes hour24 and hour12 from the current Time. hour12 maps 0 and 12 to 12, so outside
     * numeric mode hour 15 gives 03 and hour 0 gives 12. In 12-hour mode hour24 reads 12 at
     * midnight, where 24-hour mode writes 00.
     */
    private void updateHourFields() {
        if (this.is12HourFormat) {
            Time now = this.time;
            if (now.hour % 12 != 0) {
                this.variableManager.setValue("hour24", formatTwoDigits(now.hour));
                this.variableManager.setValue("hour12", formatTwoDigits(this.time.hour % 12));
                return;
            }
            this.variableManager.setValue("hour24", formatTwoDigits(12));
            this.variableManager.setValue("hour12", formatTwoDigits(12));
            return;
        }
        this.variableManager.setValue("hour24", formatTwoDigits(this.time.hour));
        Time now = this.time;
        if (now.hour % 12 != 0) {
            this.variableManager.setValue("hour12", formatTwoDigits(now.hour % 12));
        } else {
            this.variableManager.setValue("hour12", formatTwoDigits(12));
        }
    }

    /**
     * Outside numeric mode, pads by joining the tens digit and the units digit, so 7 gives 07 and
     * 42 gives 42. Numeric mode returns the plain number, so 7 gives 7. Values of 100 or more keep
     * all their leading digits.
     */
    final String formatTwoDigits(int value) {
        if (isNumericMode()) {
            return String.valueOf(value);
        }
        return ConcatBuilder.concat(ConcatBuilder.concat("", value / 10), value % 10);
    }

    /**
     * Returns false when the manager has no tracker.
     */
    private boolean isNumericMode() {
        Tracker tracker = this.variableManager.getTracker();
        return tracker != null && tracker.isNumericMode();
    }

    /**
     * Registers at most one receiver, and only when enabled. The field is assigned before
     * registering, so later calls do nothing even if there was no context or registration threw.
     */
    private void registerTimeReceiver() {
        if (this.receiverEnabled) {
            if (this.timeReceiver == null) {
                this.timeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // A time-zone change swaps in a new Time, which takes the current default
                        // zone, before the fields are recomputed.
                        if ("android.intent.action.TIMEZONE_CHANGED".equals(action)) {
                            TimeInfoUpdater.this.variableManager.getTracker().logVerbose("DateTimeManager", "timeZone changed");
                            TimeInfoUpdater.this.time = new Time();
                            TimeInfoUpdater.this.updateTimeFields();
                        }
                        if ("android.intent.action.TIME_TICK".equals(action) || "android.intent.action.TIME_SET".equals(action) || "android.intent.action.DATE_CHANGED".equals(action)) {
                            TimeInfoUpdater.this.updateTimeFields();
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.TIME_TICK");
                intentFilter.addAction("android.intent.action.TIME_SET");
                intentFilter.addAction("android.intent.action.DATE_CHANGED");
                intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
                if (this.context != null) {
                    try {
                        this.context.registerReceiver(this.timeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Publishes ampm only if that variable is declared, as a number read from a calendar set to
     * the current moment; any failure is printed and ignored.
     */
    private void updateAmPm() {
        try {
            if (this.variableManager.findVariable("ampm") != null) {
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(System.currentTimeMillis());
                int amPmIndex = instance.get(9);
                this.variableManager.setValue("ampm", "" + amPmIndex);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Converts today's solar date to the lunar calendar. Only when the lunar date differs from the
     * cached one does it publish each declared lunar variable: years, month and day as numbers or
     * names, the leap flags, the first non-empty feast and the solar term. ampm and the time
     * format are refreshed on every call.
     */
    private void updateLunarFields() {
        String monthText;
        if (this.time == null) {
            this.time = new Time();
        }
        this.time.setToNow();
        LunarCalendar.SolarDate solarDate = new LunarCalendar.SolarDate();
        LunarCalendar.LunarDate lunarDate = new LunarCalendar.LunarDate();
        Time now = this.time;
        solarDate.year = now.year;
        // Time.month counts from 0, so the conversion receives months 1 to 12.
        solarDate.month = now.month + 1;
        solarDate.day = now.monthDay;
        LunarCalendar.solarToLunar(solarDate, lunarDate);
        if (!(this.lunarYear == lunarDate.year && this.lunarMonth == lunarDate.month && this.lunarDay == lunarDate.day)) {
            this.lunarYear = lunarDate.year;
            this.lunarYear1864 = lunarDate.year - 1864;
            // year_lunar_leap is 1 or 0 from LunarCalendar.isLeapYear applied to the solar year
            // held in Time.
            int leapYear = LunarCalendar.isLeapYear(this.time.year) ? 1 : 0;
            if (this.variableManager.findVariable("year_lunar") != null) {
                this.variableManager.setValue("year_lunar", TextBuilder.newBuilder("").append(this.lunarYear).toString());
            }
            if (this.variableManager.findVariable("year_lunar1864") != null) {
                this.variableManager.setValue("year_lunar1864", TextBuilder.newBuilder("").append(this.lunarYear1864).toString());
            }
            if (this.variableManager.findVariable("year_lunar_leap") != null) {
                this.variableManager.setValue("year_lunar_leap", "" + leapYear);
            }
            this.lunarMonth = lunarDate.month;
            if (this.variableManager.findVariable("month_lunar") != null) {
                // Numeric mode writes the month name followed by 月; otherwise it writes the month
                // number.
                if (isNumericMode()) {
                    monthText = PathHelper.concat(new StringBuilder(), lunarDate.monthName, "月");
                } else {
                    monthText = String.valueOf(lunarDate.month);
                }
                this.variableManager.setValue("month_lunar", monthText);
            }
            if (this.variableManager.hasVariable("lunarMonth")) {
                this.variableManager.setValue("lunarMonth", String.valueOf(lunarDate.month));
            }
            if (this.variableManager.hasVariable("lunarMonthStr")) {
                this.variableManager.setValue("lunarMonthStr", lunarDate.monthName + "月");
            }
            if (this.variableManager.findVariable("month_lunar_leap") != null) {
                int leapMonth = lunarDate.isLeapMonth ? 1 : 0;
                this.variableManager.setValue("month_lunar_leap", "" + leapMonth);
            }
            this.lunarDay = lunarDate.day;
            if (this.variableManager.findVariable("date_lunar") != null) {
                String dayText = isNumericMode() ? lunarDate.dayName : String.valueOf(this.lunarDay);
                this.variableManager.setValue("date_lunar", dayText);
            }
            if (this.variableManager.hasVariable("lunarDay")) {
                this.variableManager.setValue("lunarDay", String.valueOf(this.lunarDay));
            }
            if (this.variableManager.hasVariable("lunarDayStr")) {
                this.variableManager.setValue("lunarDayStr", lunarDate.dayName);
            }
            // The helper must return at least four strings. The first non-empty one of the first
            // three becomes feast, or null when all three are empty, and the fourth becomes
            // lunar_solar_term.
            String[] feastStrings = LunarHelper.getInstance(this.context).getFeastStrings(solarDate.year, solarDate.month, solarDate.day);
            String feast = null;
            int i = 0;
            while (true) {
                if (i >= 3) {
                    break;
                } else if (!TextUtils.isEmpty(feastStrings[i])) {
                    feast = feastStrings[i];
                    break;
                } else {
                    i++;
                }
            }
            this.variableManager.setValue("feast", feast);
            this.variableManager.setValue("lunar_solar_term", feastStrings[3]);
        }
        updateAmPm();
        updateTimeFormat();
    }

    /**
     * time_format becomes 1 for 24-hour and 0 for 12-hour, and is12HourFormat is updated only
     * while that variable exists. date_format copies the system setting, giving the text null when
     * the setting is unset.
     */
    private void updateTimeFormat() {
        try {
            if (this.variableManager.findVariable("time_format") != null) {
                int is24HourFormat = DateFormat.is24HourFormat(this.context) ? 1 : 0;
                this.is12HourFormat = is24HourFormat == 0;
                this.variableManager.setValue("time_format", "" + is24HourFormat);
            }
            if (this.variableManager.findVariable("date_format") != null) {
                String string = Settings.System.getString(this.context.getContentResolver(), "date_format");
                this.variableManager.setValue("date_format", "" + string);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reloads the current time. It writes year, month, date and day_of_week only when they
     * changed, and hour with the hour24/hour12 pair on every call. It writes minute when it
     * changed, then refreshes ampm, the time format and the lunar fields.
     */
    private void updateTimeFields() {
        if (this.time == null) {
            this.time = new Time();
        }
        this.time.setToNow();
        if (this.lastYear != this.time.year) {
            this.lastYear = this.time.year;
            this.variableManager.setValue("year", TextBuilder.newBuilder("").append(this.time.year).toString());
        }
        if (this.lastMonth != this.time.month) {
            this.lastMonth = this.time.month;
            // month is written as Time holds it, from 0 for January to 11.
            this.variableManager.setValue("month", TextBuilder.newBuilder("").append(this.time.month).toString());
        }
        if (this.lastMonthDay != this.time.monthDay) {
            this.lastMonthDay = this.time.monthDay;
            this.variableManager.setValue("date", TextBuilder.newBuilder("").append(this.time.monthDay).toString());
        }
        if (this.lastWeekDay != this.time.weekDay) {
            this.lastWeekDay = this.time.weekDay;
            // day_of_week is shifted to 1..7, with Sunday as 1.
            this.variableManager.setValue("day_of_week", TextBuilder.newBuilder("").append(this.time.weekDay + 1).toString());
        }
        int hour = this.time.hour;
        if (this.secondsVisible) {
            this.variableManager.setValue("hour", TextBuilder.newBuilder("").append(this.time.hour).toString());
        }
        updateHourFields();
        if (this.lastMinute != this.time.minute) {
            this.lastMinute = this.time.minute;
            String formatTwoDigits = formatTwoDigits(this.lastMinute);
            this.variableManager.setValue("minute", formatTwoDigits);
        }
        updateAmPm();
        updateTimeFormat();
        updateLunarFields();
    }

    /**
     * Decides 12-hour mode from the time_12_24 system setting. A null value or 24 defers to
     * DateFormat.is24HourFormat, falling back to 24-hour if that throws; any other value, such as
     * 12, forces 12-hour. It then publishes hour when secondsVisible, ishour12 as true or false,
     * and the hour24/hour12 pair.
     */
    public void refreshTimeFormat() {
        boolean hour12;
        String string = Settings.System.getString(this.context.getContentResolver(), "time_12_24");
        if (string == null || string.equals("24")) {
            try {
                hour12 = !DateFormat.is24HourFormat(this.context);
            } catch (Exception e) {
                Tracker tracker = this.variableManager.getTracker();
                ErrorLog.logError(e, TextBuilder.newBuilder("check is24HourFormat error! e: "), "Engine", "DateTimeManager");
                hour12 = false;
            }
        } else {
            hour12 = true;
        }
        // An existing Time is not reset here, so the hours come from its last setToNow.
        if (this.time == null) {
            this.time = new Time();
            this.time.setToNow();
        }
        if (this.secondsVisible) {
            this.variableManager.setValue("hour", TextBuilder.newBuilder("").append(this.time.hour).toString());
        }
        int hour = this.time.hour;
        this.is12HourFormat = hour12;
        this.variableManager.setValue("ishour12", "" + hour12);
        updateHourFields();
    }

    public boolean is12Hour() {
        return this.is12HourFormat;
    }

    /**
     * Stops pending second ticks and unregisters the receiver. The receiver field is cleared only
     * after a successful unregister, while handler is always dropped, so a later bindFields can
     * build a new one.
     */
    public void unregisterTimeReceiver() {
        if (this.handler != null) {
            this.handler.removeMessages(0);
        }
        if (this.context != null && this.timeReceiver != null) {
            try {
                this.context.unregisterReceiver(this.timeReceiver);
                this.timeReceiver = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        this.handler = null;
    }

    /**
     * Removes only the queued tick; the handler stays, so the next refresh restarts it.
     */
    public void cancelTick() {
        if (this.handler != null) {
            this.handler.removeMessages(0);
        }
    }

    /**
     * Re-reads the 12/24-hour setting when a second handler exists or the hour-pattern check
     * passes. It refreshes ampm and the time format, then restarts second ticks by dropping any
     * queued message 0 and posting one at once.
     */
    public void refresh() {
        if (this.handler != null || ContextUtils.hasHourPattern(this.variableManager)) {
            refreshTimeFormat();
        }
        updateAmPm();
        updateTimeFormat();
        if (this.handler != null) {
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessage(0);
        }
    }

    public void setSecondsVisible(boolean visible) {
        this.secondsVisible = visible;
    }

    /**
     * Calls startTicking when any date, clock, ampm or format variable is declared, or when
     * ContextUtils.hasHourPattern passes. Lunar variables alone register the receiver and publish
     * the lunar fields. A second variable creates the SecondTickHandler and writes the current
     * second, but ticking begins only when refresh posts the first message.
     */
    public void bindFields() {
        boolean hasDateVariable = this.variableManager.findVariable("year") != null
                || this.variableManager.findVariable("month") != null
                || this.variableManager.findVariable("date") != null;
        if (hasDateVariable || ContextUtils.hasHourPattern(this.variableManager)) {
            startTicking();
        } else {
            boolean hasClockVariable = this.variableManager.findVariable("day_of_week") != null
                    || this.variableManager.findVariable("minute") != null;
            if (hasClockVariable || this.variableManager.findVariable("ampm") != null) {
                startTicking();
            } else {
                boolean hasFormatVariable = this.variableManager.findVariable("time_format") != null
                        || this.variableManager.findVariable("date_format") != null;
                if (hasFormatVariable) {
                    startTicking();
                }
            }
        }
        boolean hasLunarVariable = this.variableManager.hasVariable("date_lunar")
                || this.variableManager.hasVariable("lunarDay")
                || this.variableManager.hasVariable("lunarDayStr")
                || this.variableManager.findVariable("year_lunar") != null
                || this.variableManager.findVariable("year_lunar1864") != null
                || this.variableManager.findVariable("year_lunar_leap") != null
                || this.variableManager.hasVariable("month_lunar")
                || this.variableManager.hasVariable("lunarMonth")
                || this.variableManager.hasVariable("lunarMonthStr")
                || this.variableManager.hasVariable("month_lunar_leap")
                || this.variableManager.findVariable("feast") != null
                || this.variableManager.findVariable("lunar_solar_term") != null;
        if (hasLunarVariable) {
            if (this.time == null) {
                this.time = new Time();
                this.time.setToNow();
            }
            registerTimeReceiver();
            refreshTimeFormat();
            updateLunarFields();
        }
        if (this.variableManager.findVariable("second") != null && this.handler == null) {
            // A fresh Time replaces any existing one, and the handler reads this same object.
            this.time = new Time();
            this.time.setToNow();
            this.handler = new SecondTickHandler(this, Looper.getMainLooper());
            this.variableManager.setValue("second", formatTwoDigits(this.time.second));
        }
    }

    /**
     * Like startTicking, but writes only the lunar fields together with ampm and the time format,
     * not the plain date and time parts.
     */
    public void start() {
        if (this.time == null) {
            this.time = new Time();
            this.time.setToNow();
        }
        registerTimeReceiver();
        refreshTimeFormat();
        updateLunarFields();
    }

    /**
     * Ensures a Time exists, registers the receiver if enabled, applies the 12/24-hour setting and
     * writes every date and time field once.
     */
    public void startTicking() {
        if (this.time == null) {
            this.time = new Time();
            this.time.setToNow();
        }
        registerTimeReceiver();
        refreshTimeFormat();
        updateTimeFields();
    }
}
