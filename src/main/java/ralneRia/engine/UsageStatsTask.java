/*
 * Queries aggregated app usage stats for a list of usage entries and writes them into each entry's
 * variables. run reads the owner's context when it executes, not when the task was built, and does
 * nothing if that context has since been cleared. Each entry's window reaches back recentDay days
 * from now. Results are cached per window, so entries sharing a day count cost one query. Empty
 * stats make an entry reload its persisted variables, and found stats are mapped column by column.
 * In both cases countName, when set, becomes 1, while an entry whose package has no stats gets no
 * update.
 */
package ralneRia.engine;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.SparseArray;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ralneRia.text.ConcatBuilder;
import ralneRia.logging.ErrorLog;
import ralneRia.provider.VariableManager;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.SysApiCompat;
import ralneRia.util.TextBuilder;

class UsageStatsTask implements Runnable {
    final AppUsageModel owner;
    /**
     * Raw list of AppUsageModel.UsageEntry items, cast back in run.
     */
    final List entries;

    UsageStatsTask(AppUsageModel owner, final List entries) {
        this.owner = owner;
        this.entries = entries;
    }

    @Override
    public void run() {
        Context context = this.owner.context;
        if (context == null) {
            return;
        }
        try {
            // Usage stats are queried once per recent-day window and shared between entries
            SparseArray<Map<String, UsageStats>> aggregatedUsageStatsMap = new SparseArray<>();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            for (AppUsageModel.UsageEntry entry : (List<AppUsageModel.UsageEntry>) this.entries) {
                Map<String, UsageStats> statsMap = aggregatedUsageStatsMap.get(entry.recentDay);
                if (statsMap == null) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar field 6 is DAY_OF_YEAR, so recentDay 7 moves the start back seven
                    // days, and the window runs from there to the current time.
                    calendar.add(6, -entry.recentDay);
                    statsMap = usageStatsManager.queryAndAggregateUsageStats(calendar.getTimeInMillis(), System.currentTimeMillis());
                    // Cached even when empty, so later entries with the same window skip the query
                    // and take the fallback as well.
                    aggregatedUsageStatsMap.put(entry.recentDay, statsMap);
                }
                if (statsMap == null || statsMap.isEmpty()) {
                    entry.engine.getTracker().logError("AppUsageModel", "startQuery statsMap isEmpty! packageName=" + entry.packageName + " recentDay=" + entry.recentDay, null);
                    // The updates are handed to MultipleExecutor.postToMainDelayedOrRun with zero
                    // delay instead of being made inside this loop.
                    MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
                        @Override
                        public void run() {
                            VariableManager provider = entry.engine.getVariableManager();
                            // Loops over columns but reads variables at the same index, so the two
                            // arrays must line up.
                            for (int i = 0; i < entry.columns.length; i++) {
                                provider.loadPersisted(entry.variables[i]);
                            }
                            if (entry.countName != null) {
                                provider.setValue(entry.countName, "1");
                            }
                        }
                    }, 0L);
                } else {
                    // queryAndAggregateUsageStats keys its map by package name, so a package with
                    // no usage in the window gives null and nothing is posted.
                    final UsageStats usageStats = statsMap.get(entry.packageName);
                    if (usageStats != null) {
                        MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
                            @Override
                            public void run() {
                                String value;
                                VariableManager provider = entry.engine.getVariableManager();
                                for (int i = 0; i < entry.columns.length; i++) {
                                    String column = entry.columns[i];
                                    switch (column) {
                                        case "app_launch_count":
                                            // The launch count comes from
                                            // SysApiCompat.getAppLaunchCount2, not from a
                                            // UsageStats getter.
                                            value = String.valueOf(SysApiCompat.getAppLaunchCount2(usageStats));
                                            break;
                                        case "total_time_used":
                                            value = String.valueOf(usageStats.getTotalTimeInForeground());
                                            break;
                                        case "last_time_stamp":
                                            value = String.valueOf(usageStats.getLastTimeStamp());
                                            break;
                                        case "last_time_used":
                                            value = String.valueOf(usageStats.getLastTimeUsed());
                                            break;
                                        case "first_time_stamp":
                                            value = String.valueOf(usageStats.getFirstTimeStamp());
                                            break;
                                        // An unknown column gives null, and its variable is left
                                        // untouched.
                                        default:
                                            value = null;
                                            break;
                                    }
                                    if (value != null) {
                                        if (Logger2.debugEnabled) {
                                            entry.engine.getTracker().logDebug("AppUsageModel", ConcatBuilder.concat(ConcatBuilder.concat("updateInfo column=", column, " variable="), entry.variables[i], " value=", value));
                                        }
                                        // Written with setPersistentValue; the empty-stats branch
                                        // reads these same variables back with loadPersisted.
                                        provider.setPersistentValue(entry.variables[i], value);
                                    }
                                }
                                // Set only after every column has been written.
                                if (entry.countName != null) {
                                    provider.setValue(entry.countName, "1");
                                }
                            }
                        }, 0L);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole run, so entries after the failing one get no update.
            Logger2 tracker = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.create("startQuery error! "), "Engine", "AppUsageModel");
        }
    }
}
