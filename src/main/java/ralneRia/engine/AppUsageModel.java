/*
 * Collects usage-stats registrations and starts queries for them. registerEngine reads a package
 * name and a day window from the where text and stores a new entry. When a context is already set,
 * it queries that entry alone. updateAll queries a snapshot of every stored entry.
 * unregisterEngine drops the entries of one script context and forgets the context once none
 * remain, so no query starts until setContext is called again.
 */
package ralneRia.engine;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.renrenix.engine.model.ContentProviderInfo;
import ralneRia.clock.ScriptContext;
import ralneRia.expression.StringExpression;
import ralneRia.compat.MultipleExecutor;

/**
 * Keeps one usage entry per registration and queries their stats with UsageStatsTask on
 * MultipleExecutor.
 */
public class AppUsageModel implements Engine2 {

    /**
     * A concurrent key set, so the loops in updateAll and unregisterEngine do not fail if entries
     * are added or removed meanwhile.
     */
    protected final Set<UsageEntry> appEntries = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because UsageStatsTask reads it directly when it runs on MultipleExecutor.
     */
    protected volatile Context context;

    static class UsageEntry extends ContentProviderInfo {
        /**
         * Day window used when no valid recent_day is given.
         */
        int recentDay = 7;
        String packageName;

        public UsageEntry(ContentProviderInfo contentProviderInfo) {
            super(contentProviderInfo.engine, contentProviderInfo.uri, contentProviderInfo.condition,
                    contentProviderInfo.columns, contentProviderInfo.where, contentProviderInfo.whereExp,
                    contentProviderInfo.args, contentProviderInfo.order, contentProviderInfo.countName,
                    contentProviderInfo.variables, contentProviderInfo.variableColumns,
                    contentProviderInfo.columnTypes);
        }
    }

    @Override
    public void setContext(Context context) {
        if (this.context == context) {
            return;
        }
        this.context = context;
    }

    @Override
    public void updateAll() {
        if (context == null) {
            return;
        }
        if (appEntries.isEmpty()) {
            return;
        }
        // The task gets its own copy, so later changes to appEntries do not alter a query already
        // started.
        final List entries = new ArrayList(appEntries);
        MultipleExecutor.execute(new UsageStatsTask(this, entries));
    }

    @Override
    public void registerEngine(ScriptContext scriptContext, ContentProviderInfo providerInfo) {
        if (providerInfo == null || providerInfo.where == null) {
            return;
        }
        UsageEntry entry = new UsageEntry(providerInfo);
        // Evaluated once here with no listener attached, so the package and the window are fixed
        // at registration.
        String exp = new StringExpression(entry.engine, entry.where, null).getValue();
        // Example: package_name='x.y' and recent_day=3 becomes package_name=x.y and recent_day=3,
        // which splits into two params and sets packageName x.y and recentDay 3.
        exp = exp.replaceAll("'", "");
        final String[] params = exp.split(" and ");
        if (params == null || params.length == 0) {
            scriptContext.getTracker().logError("AppUsageModel", "registerEngine failed! params is empty! exp=" + exp, null);
            return;
        }
        for (String param : params) {
            // The value is only the text between the first and second "="; params without "=" are
            // ignored, and so are unknown keys.
            String[] kv = param.split("=");
            if (kv != null && kv.length >= 2) {
                if ("package_name".equals(kv[0])) {
                    entry.packageName = kv[1];
                } else if ("recent_day".equals(kv[0])) {
                    // A non-numeric day leaves the default of 7.
                    try {
                        entry.recentDay = Integer.parseInt(kv[1]);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        if (TextUtils.isEmpty(entry.packageName)) {
            scriptContext.getTracker().logError("AppUsageModel", "registerEngine failed! packageName is empty!", null);
            return;
        }
        // Every registration keeps its own entry, also when another one names the same package.
        appEntries.add(entry);
        // Without a context the stored entry waits for the next updateAll.
        if (context == null) {
            return;
        }
        final List entries = Collections.singletonList(entry);
        MultipleExecutor.execute(new UsageStatsTask(this, entries));
    }

    @Override
    public void unregisterEngine(ScriptContext scriptContext) {
        // With no context and no entries there is nothing to remove.
        if (context == null && appEntries.isEmpty()) {
            return;
        }
        ArrayList<UsageEntry> removed = new ArrayList<>();
        for (UsageEntry entry : appEntries) {
            // Matched by identity against the engine copied from the registration.
            if (entry.engine == scriptContext) {
                removed.add(entry);
            }
        }
        for (UsageEntry entry : removed) {
            appEntries.remove(entry);
        }
        if (appEntries.isEmpty()) {
            // With the context gone, updateAll and registerEngine skip querying until setContext
            // supplies one again.
            context = null;
        }
    }
}
