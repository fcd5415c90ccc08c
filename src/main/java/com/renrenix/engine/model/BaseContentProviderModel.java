/*
 * Binds script engines to content provider rows. Each registered ContentProviderInfo is queried,
 * the listed columns of one row are read as strings into the info's value map, and pushToEngine
 * writes them into the engine's variables on the main thread. With deepThinkerModel set, queries
 * go through the data provider SDK or a proxy provider and fall back to a direct resolver query.
 * Registration, updateAll, the content observer and watched "#" variables all lead to
 * queryAndUpdate, which refreshIfDue throttles in launcher contexts. setContext must be called
 * first; onDestroy runs when the last engine unregisters and drops the observer, listeners and
 * context.
 */
package com.renrenix.engine.model;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.dataprovider.DataProviderManager;
import com.oplus.dataprovider.base.Result;
import com.oplus.dataprovider.utils.DataProviderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import ralneRia.clock.ScriptContext;
import ralneRia.clock.ThemeEngine;
import ralneRia.engine.Engine2;
import ralneRia.provider.VariableChangeListener;
import ralneRia.provider.VariableManager;
import ralneRia.logging.ErrorLog;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.compat.LockUtil;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.Tracker;
import ralneRia.compat.TrackingSet;
import ralneRia.util.TextBuilder;
import ralneRia.util2.ColorParser;

public abstract class BaseContentProviderModel implements Engine2 {
    /**
     * Maps each registered info to its engine. It is a concurrent map because it is iterated
     * inside tasks handed to MultipleExecutor while registerEngine and unregisterEngine change it.
     * When unregisterEngine empties it, onDestroy runs.
     */
    protected final Map<ContentProviderInfo, ScriptContext> modelEngines = new ConcurrentHashMap();
    /**
     * Set only after registerContentObserver succeeds, so onDestroy unregisters only an observer
     * that was actually added, and setContext retries registration on a later context.
     */
    private final AtomicBoolean observerRegistered = new AtomicBoolean(false);
    /**
     * The 1-based row that queryAndUpdate reads; setRowLimit keeps it at least 1, so a value of 3
     * means the third row.
     */
    private int rowLimit;
    /**
     * Gates contentObserver: a change notification triggers a forced refresh only while this is
     * true, and the observer clears it before refreshing.
     */
    protected boolean pendingChange;
    /**
     * Throttle state for refreshIfDue: the time of the last allowed launcher refresh, and the
     * minimum gap once data has reached an engine (60 s by default).
     */
    protected long lastRefreshTime = 0;
    protected long refreshIntervalMillis = 60000;
    /**
     * Becomes true after pushToEngine runs and false again when onQueryFinished sees a null
     * cursor. refreshIfDue uses it to choose between refreshIntervalMillis and the 10 s retry gap.
     */
    private boolean engineBound = false;
    protected boolean deepThinkerModel;
    /**
     * Captured in setContext; addUserId prefixes it onto provider URIs for direct queries.
     */
    private int userId;
    protected volatile Context context;
    /**
     * Created on the first call to runOnMainThread from off the main thread; onDestroy removes its
     * pending messages.
     */
    protected Handler handler;
    protected final ContentObserver contentObserver;

    /**
     * When true, parseSelection attaches a VariableWatcher to each "#name" variable, so changes to
     * that variable re-run the query.
     */
    private boolean watchVarChanges;

    public BaseContentProviderModel() {
        this.rowLimit = 1;
        this.pendingChange = false;
        // Notifications arrive on the main looper. A null uri or a false pendingChange is ignored;
        // otherwise the flag is consumed and a forced refresh bypasses the throttle.
        this.contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null && BaseContentProviderModel.this.pendingChange) {
                    BaseContentProviderModel.this.pendingChange = false;
                    BaseContentProviderModel.this.refreshIfDue(true);
                }
            }
        };
    }

    /**
     * Receives the cursor from every theme-card query, null or not. A null cursor clears
     * engineBound, so refreshIfDue falls back to the 10 s retry gap, and for a ThemeEngine it asks
     * the engine to prompt for permission.
     */
    public static void onQueryFinished(BaseContentProviderModel model, Cursor cursor, ContentProviderInfo info) {
        if (model.engineBound && cursor == null) {
            model.engineBound = false;
        }
        if (info.engine instanceof ThemeEngine && cursor == null) {
            ((ThemeEngine) info.engine).clickToRequestPermission();
        }
    }

    /**
     * A URI carries a user id when its authority has a non-empty user-info part before "@"; a null
     * URI gives false.
     */
    public static boolean uriHasUserId(Uri uri) {
        if (uri == null) {
            return false;
        }
        return !TextUtils.isEmpty(uri.getUserInfo());
    }

    public static Uri addUserId(Uri uri, int userId) {
        if (uri == null) {
            return null;
        }
        if (!uriHasUserId(uri)) {
            Uri.Builder builder = uri.buildUpon();
            builder.encodedAuthority(TextBuilder.start("", userId, "@").append(uri.getEncodedAuthority()).toString());
            uri = builder.build();
        }
        return uri;
    }

    /**
     * Makes one ContentProvider call with method and extras through a freshly acquired client,
     * closing the client on both success and failure. Returns null when no provider matches uri or
     * when the call throws an Exception, which is logged. The name argument is not used.
     */
    private Bundle callProvider(Context context, Uri uri, String method, String name, Bundle extras) {
        ContentResolver resolver = context.getContentResolver();
        try {
            ContentProviderClient client = resolver.acquireContentProviderClient(uri);
            if (client == null) {
                if (client != null) {
                    client.close();
                }
                return null;
            }
            Bundle bundle;
            try {
                bundle = client.call(method, null, extras);
            } catch (Throwable th) {
                // On failure the client is closed, but the call's exception is the one rethrown;
                // any error from close is attached to it as suppressed.
                try {
                    client.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
                throw th;
            }
            client.close();
            return bundle;
        } catch (Exception e) {
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, new StringBuilder().append("callProvider error uri = ").append(uri).append("errorMsg = "), "Engine", "BaseContentProviderModel");
            return null;
        }
    }

    /** Removes the listener that parseSelection put on the where expression's variable, if any. */
    private static void removeVariableListener(ContentProviderInfo info) {
        // Does nothing when parseSelection attached no listener. Errors from the lookup or removal
        // are printed and swallowed, so unregistering continues.
        VariableBinding varRecord = info.variableRecord;
        if (varRecord != null) {
            try {
                info.engine.getVariableManager().findVariable(varRecord.key).removeListener(varRecord.listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Turns the where expression into a selection with "?" placeholders; "#name" parts take their value from engine variables.
    private void parseSelection(ContentProviderInfo info) {
        String[] splitSelection;
        // Any listener from an earlier parse is dropped first, so re-parsing the same info does
        // not leave an old watcher re-running its query.
        removeVariableListener(info);
        info.variableRecord = null;
        String selection = info.whereExp;
        // Quotes are stripped and the text is split on " and ". For example, a='x' and b=+#v
        // becomes the parts a=x and b=+#v, which yield the clause a=? and b=? with args x and the
        // current value of v.
        String[] parts = selection.replaceAll("'", "").split(" and ");
        StringBuilder whereClause = new StringBuilder();
        String[] args = new String[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                // All spaces inside a part are removed, so a value can contain none. A leading and
                // trailing '+' is trimmed before the split on '+'.
                String part = parts[i].replaceAll(" ", "");
                if (part.startsWith("+")) {
                    part = part.substring(1);
                }
                if (part.endsWith("+")) {
                    part = part.substring(0, part.length() - 1);
                }
                // A part without '+' is a literal: everything up to and including the last '='
                // stays in the clause and the rest becomes the arg. So a=x gives a=? with arg x.
                if ((splitSelection = part.split("\\+")).length == 1) {
                    if (!splitSelection[0].contains("=")) {
                        throw new IllegalArgumentException("come across illegal expression:" + selection);
                    }
                    int index = splitSelection[0].lastIndexOf("=") + 1;
                    whereClause.append(splitSelection[0].substring(0, index));
                    whereClause.append("?");
                    args[i] = splitSelection[0].substring(index);
                } else {
                    // A part with one inner '+' must read column + #variable, as in b=+#v. More
                    // pieces, a missing '#', an empty name or a second '#' throws, and the catch
                    // below turns that into a null whereExpEntity.
                    if (splitSelection.length != 2) {
                        throw new IllegalArgumentException("come across illegal expression:" + selection);
                    }
                    whereClause.append(splitSelection[0]);
                    whereClause.append("?");
                    if (!splitSelection[1].startsWith("#")) {
                        throw new IllegalArgumentException("come across illegal expression:" + selection);
                    }
                    final String variable = splitSelection[1].substring(1);
                    if (variable.contains("#") || variable.length() == 0) {
                        throw new IllegalArgumentException("come across illegal expression:" + selection);
                    }
                    // The arg holds the variable's value at parse time. The watcher below writes
                    // later values into this same args array, which ParsedSelection keeps, and
                    // then re-runs the query.
                    args[i] = info.engine.getVariableManager().getStringValue(variable);
                    if (watchVarChanges) {
                        VariableWatcher listener = new VariableWatcher(this, variable, info, args, i);
                        info.engine.getVariableManager().addListener(variable, listener);
                        info.variableRecord = new VariableBinding(variable, listener);
                    }
                }
                if (i != parts.length - 1) {
                    whereClause.append(" and ");
                }
            }
        } catch (Exception e) {
            // Any failure leaves whereExpEntity null, which makes queryAndUpdate skip an info that
            // has only a whereExp.
            e.printStackTrace();
            info.whereExpEntity = null;
            return;
        }
        info.whereExpEntity = new ParsedSelection(whereClause.toString(), args);
    }

    /**
     * Picks one of four query routes and returns the cursor or null; the caller closes it.
     * Theme-card engines with deepThinkerModel and permission use the SDK, then the card provider.
     * Colorful engines use their provider when it is enabled. Other deepThinkerModel engines use
     * the SDK with a direct-query fallback. Everything else queries info.uri directly with the
     * user id added.
     */
    private Cursor queryCursor(Context context, ContentProviderInfo info, String selection, String[] selectionArgs) throws Exception {
        Tracker tracker = info.engine.getTracker();
        boolean isThemeCard = tracker != null ? tracker.isThemeCard() : false;
        Tracker engineTracker = info.engine.getTracker();
        boolean colorfulEngine = info.engine instanceof ThemeEngine && ((ThemeEngine) info.engine).isColorfulEngine();
        boolean themeStoreEnableDeepthinker = ColorParser.isThemeCardPermitted(info.engine.getContext());
        // This bundle carries the selection only on the proxy-provider routes; direct queries pass
        // selection and selectionArgs separately.
        Bundle queryArgs = new Bundle();
        if (selection != null) {
            queryArgs.putString("android:query-arg-sql-selection", selection);
        }
        if (selectionArgs != null) {
            queryArgs.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
        }
        Cursor cursor;
        if (isThemeCard && this.deepThinkerModel && themeStoreEnableDeepthinker) {
            Uri uri = Uri.parse(info.uri);
            String[] requiredPermissions = DataProviderUtils.getRequiredPermissionByUri(uri, selection, selectionArgs);
            boolean weatherUri = DataProviderUtils.isDeepThinkerWeatherUri(info.uri);
            int deepThinkerVersion;
            // The SDK is tried only when no permission list comes back for the URI, or when it is
            // a weather URI. Otherwise the request goes straight to the card provider with version
            // 1000.
            if (requiredPermissions == null || weatherUri) {
                Result result = DataProviderManager.get(context).queryDeepThinkerData(uri, null, selection, selectionArgs, null);
                engineTracker.logDebug("BaseContentProviderModel", TextBuilder.build("handleThemeCardQuery query by sdk, isSuccess=").append(result.isSuccess()).append(", uri=").append(uri).toString());
                if (result.isSuccess()) {
                    cursor = result.getCursor();
                    deepThinkerVersion = 1000;
                } else {
                    // The card provider receives deepthinker_version 0 only after a failed SDK
                    // query on a non-weather URI; every other path sends 1000.
                    if (!weatherUri) {
                        deepThinkerVersion = 0;
                    } else {
                        deepThinkerVersion = 1000;
                    }
                    cursor = null;
                }
            } else {
                deepThinkerVersion = 1000;
                cursor = null;
            }
            // A null cursor here means the SDK was either skipped or failed.
            if (cursor == null) {
                // Fall back to querying through the theme store card provider.
                queryArgs.putInt("deepthinker_version", deepThinkerVersion);
                queryArgs.putString("deepthinker_uri", info.uri);
                queryArgs.putString("request_id", engineTracker.getRequestId());
                Uri cardUri = Uri.parse("content://com.heytap.themespace.CARD_PROVIDER/deepthinker");
                cursor = null;
                // An unstable client is used and closed by try-with-resources. A missing client
                // yields null, while a query exception is logged and rethrown so queryAndUpdate
                // reports it.
                try (ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(cardUri)) {
                    if (client != null) {
                        cursor = client.query(cardUri, null, queryArgs, null);
                    } else {
                        engineTracker.logInfo("BaseContentProviderModel", "queryProviderSafely failed: client is null! uri=" + cardUri);
                        cursor = null;
                    }
                } catch (Exception e) {
                    engineTracker.logWarn("BaseContentProviderModel", TextBuilder.build("queryProviderSafely query error: ").append(e.getMessage()).append(", uri=").append(cardUri).toString());
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ignored) {
                        }
                    }
                    throw e;
                }
            }
            Cursor queriedCursor = cursor;
            // Every theme-card result, null or not, goes to onQueryFinished through
            // MultipleExecutor.postToMainDelayed with zero delay.
            MultipleExecutor.postToMainDelayed(() -> onQueryFinished(this, queriedCursor, info), 0L);
        } else if (colorfulEngine && this.deepThinkerModel) {
            // When the colorful provider is not enabled, this falls back to a direct query on
            // info.uri, as the default route does.
            if (ColorParser.isColorfulEngineEnabled(info.engine.getContext())) {
                queryArgs.putInt("deepthinker_version", 1000);
                queryArgs.putString("deepthinker_uri", info.uri);
                queryArgs.putString("request_id", engineTracker.getRequestId());
                Uri uri = Uri.parse("content://com.heytap.colorfulengine.ColorfulProvider/deepthinker");
                cursor = context.getContentResolver().query(uri, null, queryArgs, null);
            } else {
                cursor = context.getContentResolver().query(addUserId(Uri.parse(info.uri), userId), null, selection, selectionArgs, null);
            }
        } else if (this.deepThinkerModel) {
            // The debug and experiment flags are pushed into the SDK before each query.
            DataProviderManager.setDebug(Logger2.debugEnabled);
            DataProviderManager.setIsExp(engineTracker.isExp());
            Uri uri = Uri.parse(info.uri);
            Result result = DataProviderManager.get(context).queryDeepThinkerData(uri, null, selection, selectionArgs, null);
            Logger2.getInstance().debug("BaseContentProviderModel", "queryBySdk result=" + result + " uri=" + uri);
            // A failed or cursor-less SDK result is reported as a DATA ThemeError and then
            // dropped, so the direct query below runs instead.
            if (!result.isSuccess() || result.getCursor() == null) {
                Tracker statisticsTracker = info.engine.getTracker();
                ErrorLevel errorLevel = ErrorLevel.NORMAL;
                String errorMessage;
                // Codes 1001 to 1006 map to fixed messages. 1002, 1004 and 1005 are WARNING; 1001,
                // 1003 and 1006 stay NORMAL. Any other code is FATAL with dataprovider_exception.
                if (result.getCode() == 1001) {
                    errorMessage = "dataprovider_data_empty";
                } else if (result.getCode() == 1002) {
                    errorMessage = "dataprovider_invalid_uri";
                    errorLevel = ErrorLevel.WARNING;
                } else if (result.getCode() == 1003) {
                    errorMessage = "dataprovider_not_support";
                } else if (result.getCode() == 1004) {
                    errorMessage = "dataprovider_no_permission";
                    errorLevel = ErrorLevel.WARNING;
                } else if (result.getCode() == 1005) {
                    errorMessage = "dataprovider_invalid_selection";
                    errorLevel = ErrorLevel.WARNING;
                } else if (result.getCode() == 1006) {
                    errorMessage = "dataprovider_timeout";
                } else {
                    errorMessage = "dataprovider_exception";
                    errorLevel = ErrorLevel.FATAL;
                }
                int code = result.getCode();
                String message = result.getMessage();
                Tracker extTracker = info.engine.getTracker();
                JSONObject ext = null;
                // The ext JSON wraps the query inputs and the SDK code and message under
                // queryResult. If building it fails, ext stays null and the error is still sent
                // without data.
                try {
                    String argsText = selectionArgs != null ? Arrays.toString(selectionArgs) : null;
                    String[] columns = info.columns;
                    String columnsText = columns != null ? Arrays.toString(columns) : null;
                    ext = new JSONObject().put("queryResult", new JSONObject().put("uri", info.uri).put("selection", selection).put("args", argsText).put("code", code).put("msg", message).put("order", info.order).put("columns", columnsText));
                    extTracker.logDebug("BaseContentProviderModel", "createExtData ext=" + ext);
                } catch (Exception e) {
                    extTracker.logDebug("BaseContentProviderModel", TextBuilder.build("createExtData create ext failed! ").append(e.getMessage()).toString());
                }
                statisticsTracker.logDebug("BaseContentProviderModel", "statisticsDataProviderResult ext=" + ext);
                int defaultCode = StatisticsUtils.defaultCode;
                ThemeError themeError = new ThemeError(ErrorType.DATA, errorLevel);
                themeError.setMessage(errorMessage);
                themeError.setDetail("DataProvider SDK query failed!");
                themeError.setData(ext);
                StatisticsUtils.sendThemeErrEvent(statisticsTracker, themeError);
                result = null;
            }
            // A successful SDK cursor is used; otherwise info.uri is queried directly with the
            // user id added.
            if (result != null && result.getCursor() != null) {
                cursor = result.getCursor();
            } else {
                cursor = context.getContentResolver().query(addUserId(Uri.parse(info.uri), userId), null, selection, selectionArgs, null);
            }
        } else {
            cursor = context.getContentResolver().query(addUserId(Uri.parse(info.uri), userId), null, selection, selectionArgs, null);
        }
        engineTracker.logDebug("BaseContentProviderModel", "queryCursor isThemeCard=" + isThemeCard + " themeStoreEnableDeepthinker=" + themeStoreEnableDeepthinker + " queryUri=" + null + " originalUri=" + info.uri + " cursor=" + cursor);
        return cursor;
    }

    /**
     * Delivers info's values to its engine on the main thread: directly when already on it,
     * otherwise through a lazily created main-looper handler. Does nothing once context is null,
     * as it is after onDestroy.
     */
    protected void runOnMainThread(ContentProviderInfo info) {
        if (this.context == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            pushToEngine(info);
            return;
        }
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    BaseContentProviderModel.this.pushToEngine((ContentProviderInfo) message.obj);
                }
            };
        }
        Handler handler = this.handler;
        // Pending pushes for the same info (what 0, obj info) are removed first, so a burst of
        // queries leaves only one queued. pushToEngine reads the value map when it runs, so the
        // latest values still arrive.
        handler.removeMessages(0, info);
        Message message = Message.obtain();
        message.obj = info;
        handler.sendMessage(message);
    }

    /**
     * Subclasses return the URI that setContext watches with contentObserver; the default is
     * empty.
     */
    protected String getObserverUri() {
        return "";
    }

    /**
     * Setting the same context again does nothing. A new context updates userId. While no observer
     * is registered yet, it tries to register one and then calls onContextSet; a failed
     * registration is swallowed and retried on the next different context.
     */
    @Override
    public void setContext(Context context) {
        if (this.context == context) {
            return;
        }
        this.context = context;
        this.userId = ColorParser.getUserIdSafe();
        if (!this.observerRegistered.get()) {
            try {
                context.getContentResolver().registerContentObserver(Uri.parse(getObserverUri()), false, this.contentObserver);
                this.observerRegistered.set(true);
            } catch (Throwable th) {
            }
            onContextSet(context);
        }
    }

    public boolean isIsDeepThinkerModel() {
        return this.deepThinkerModel;
    }

    /**
     * Ignores a null info, an empty URI and an info that is already registered, so this path
     * queries each info once. The where expression is parsed before the first query is handed to
     * MultipleExecutor, so that query sees whereExpEntity.
     */
    @Override
    public void registerEngine(final ScriptContext engine, final ContentProviderInfo info) {
        if (info == null || TextUtils.isEmpty(info.uri) || this.modelEngines.containsKey(info)) {
            return;
        }
        this.modelEngines.put(info, engine);
        if (!TextUtils.isEmpty(info.whereExp)) {
            parseSelection(info);
        }
        onEngineRegistered(info);
        MultipleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseContentProviderModel.this.queryAndUpdate(info);
            }
        });
    }

    /**
     * Removes every info bound to this engine along with its variable listener, collecting the
     * matches first and removing them afterwards. When no infos remain, onDestroy drops the
     * observer and the context, so the model needs setContext again before it can query.
     */
    @Override
    public void unregisterEngine(ScriptContext engine) {
        if (this.context == null && this.modelEngines.isEmpty()) {
            return;
        }
        ArrayList<ContentProviderInfo> tmpList = new ArrayList<>();
        for (ContentProviderInfo key : this.modelEngines.keySet()) {
            if (key.engine == engine) {
                tmpList.add(key);
            }
        }
        for (ContentProviderInfo o : tmpList) {
            this.modelEngines.remove(o);
            removeVariableListener(o);
        }
        if (this.modelEngines.isEmpty()) {
            onDestroy();
        }
    }

    /**
     * Queries info once, reads the row at rowLimit, converts the listed columns to strings in
     * variableColumnsValueMap, then pushes them to the engine. Returns without pushing when
     * variableColumns is null, no context is set, the cursor is null or empty, or there are too
     * few rows.
     */
    protected void queryAndUpdate(ContentProviderInfo info) {
        String selection;
        String[] args;
        if (info.variableColumns == null) {
            return;
        }
        Tracker tracker = info.engine.getTracker();
        // The selection comes from one of three sources: info.where with info.args; info.where
        // parsed like a where expression when deepThinkerModel has no args; or the pre-parsed
        // whereExpEntity. With none of these the query is unfiltered.
        if (!TextUtils.isEmpty(info.where)) {
            selection = info.where;
            if (isIsDeepThinkerModel()) {
                String[] givenArgs = info.args;
                if (givenArgs == null || givenArgs.length == 0) {
                    ParsedSelection item;
                    try {
                        String originWhere = info.whereExp;
                        // parseSelection reads whereExp, so where is swapped in for the parse and
                        // the original is restored afterwards; the result is left in
                        // whereExpEntity. If parsing fails, info.where is used as is with null
                        // args.
                        info.whereExp = info.where;
                        parseSelection(info);
                        item = info.whereExpEntity;
                        info.whereExp = originWhere;
                    } catch (Exception e) {
                        Logger2 logger = Logger2.getInstance();
                        ErrorLog.logError(e, TextBuilder.build("Failed to parse where expression: "), "Engine", "BaseContentProviderModel");
                        item = null;
                    }
                    if (item != null) {
                        selection = item.whereClause;
                        args = item.args;
                    } else {
                        args = null;
                    }
                } else {
                    args = info.args;
                }
            } else {
                args = info.args;
            }
        } else if (!TextUtils.isEmpty(info.whereExp)) {
            ParsedSelection parsed = info.whereExpEntity;
            // A where expression that failed to parse stops the query.
            if (parsed == null) {
                return;
            }
            selection = parsed.whereClause;
            args = parsed.args;
        } else {
            args = null;
            selection = null;
        }
        Cursor cursor = null;
        try {
            // The field is read once into a local, so the null check and the query use the same
            // value even if onDestroy clears the field in between.
            Context context = this.context;
            if (context == null) {
                return;
            }
            cursor = queryCursor(context, info, selection, args);
            if (cursor == null || !cursor.moveToFirst()) {
                tracker.logInfo("BaseContentProviderModel", "cursor is null or empty, uri: " + info.uri);
                return;
            }
            boolean moved = true;
            // Moves from the first row to row rowLimit. For example, rowLimit 3 calls moveToNext
            // twice; with only two rows the second call fails and nothing is pushed.
            for (int i = 1; i < this.rowLimit && moved; i++) {
                moved = cursor.moveToNext();
            }
            if (!moved) {
                tracker.logInfo("BaseContentProviderModel", "cursor is already past the last entry, uri: " + info.uri);
                return;
            }
            // variableColumns, columnTypes and variables are parallel arrays indexed by i. A
            // failure on one column is logged, and the remaining columns still run.
            for (int i = 0; i < info.variableColumns.length; i++) {
                String columnName = info.variableColumns[i];
                String columnType = info.columnTypes[i];
                try {
                    String value = null;
                    char c = 65535;
                    // columnType is matched against int, string, double, float and long. Any other
                    // type leaves c at 65535 and value null, so that column is skipped without
                    // error.
                    switch (columnType.hashCode()) {
                        case -891985903:
                            if (columnType.equals("string")) {
                                c = 1;
                                break;
                            } else {
                                break;
                            }
                        case 104431:
                            if (columnType.equals("int")) {
                                c = 0;
                                break;
                            } else {
                                break;
                            }
                        case 3327612:
                            if (columnType.equals("long")) {
                                c = 4;
                                break;
                            } else {
                                break;
                            }
                        case 97526364:
                            if (columnType.equals("float")) {
                                c = 3;
                                break;
                            } else {
                                break;
                            }
                        case -1325958191:
                            if (columnType.equals("double")) {
                                c = 2;
                                break;
                            } else {
                                break;
                            }
                    }
                    // Numbers become decimal strings: an int 5 gives "5" and a double 5 gives
                    // "5.0". getColumnIndex returns -1 for a missing column, and any resulting
                    // exception is caught for that column alone.
                    if (c == 0) {
                        value = "" + cursor.getInt(cursor.getColumnIndex(columnName));
                    } else if (c == 1) {
                        value = cursor.getString(cursor.getColumnIndex(columnName));
                    } else if (c == 2) {
                        value = "" + cursor.getDouble(cursor.getColumnIndex(columnName));
                    } else if (c == 3) {
                        value = "" + cursor.getFloat(cursor.getColumnIndex(columnName));
                    } else if (c == 4) {
                        value = "" + cursor.getLong(cursor.getColumnIndex(columnName));
                    }
                    if (Logger2.debugEnabled) {
                        tracker.logDebug("BaseContentProviderModel", "queryAndUpdate value=" + value + " type=" + columnType + " column=" + columnName);
                    }
                    // A null string value is not stored, so the engine variable keeps its earlier
                    // value. Other values pass through transformValue and are keyed by the
                    // variable name at the same index.
                    if (value != null) {
                        String transformed = transformValue(info.uri, columnName, columnType, value);
                        info.variableColumnsValueMap.put(info.variables[i], transformed);
                    }
                } catch (Exception e) {
                    tracker.logWarn("BaseContentProviderModel", "queryAndUpdate error! column=" + columnName + " type=" + columnType + " e=" + e.getMessage());
                }
            }
            // Values are pushed only once a row was read; failures on single columns still let the
            // other columns through.
            runOnMainThread(info);
        } catch (Exception e) {
            // Query-level failures go to reportQueryError with code -1. It sends an error for a
            // given query only while TrackingSet reports that query as stale.
            tracker.logWarn("BaseContentProviderModel", "queryAndUpdate error! e=" + e.getMessage() + " info=" + info);
            try {
                reportQueryError(tracker, new JSONObject().put("uri", info.uri).put("columns", Arrays.toString(info.columns)).put("selection", selection).put("args", Arrays.toString(args)).put("order", info.order).put("code", -1).put("msg", e.getMessage()), e);
            } catch (JSONException ex) {
                tracker.logInfo("BaseContentProviderModel", "queryAndUpdate json put error: " + e.getMessage());
            }
        } finally {
            // The cursor is closed here on every path, including a cursor taken from an SDK
            // Result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the provider side to refresh its data. It routes through the card provider when the
     * card is permitted and some registered engine is a theme card; otherwise it calls
     * method_data_refresh on the provider's own URI. Does nothing without a context or engines,
     * and the result is only logged.
     */
    public void refreshDeepthinkerData() {
        boolean themeStoreEnableDeepthinker;
        boolean isThemeCard = false;
        if (this.context != null && !this.modelEngines.isEmpty()) {
            themeStoreEnableDeepthinker = ColorParser.isThemeCardPermitted(this.context);
            if (themeStoreEnableDeepthinker) {
                // The loop stops at the first engine whose tracker reports a theme card.
                Iterator<ScriptContext> it = this.modelEngines.values().iterator();
                while (true) {
                    if (it.hasNext()) {
                        ScriptContext value = it.next();
                        if (value != null) {
                            Tracker tracker = value.getTracker();
                            if (tracker != null && tracker.isThemeCard()) {
                                isThemeCard = true;
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            Bundle result = null;
            if (isThemeCard) {
                Bundle bundle = new Bundle();
                bundle.putString("deepthinker_uri", "content://deepthinker_data_expositor");
                bundle.putString("deepthinker_method", "method_data_refresh");
                result = callProvider(this.context, Uri.parse("content://com.heytap.themespace.CARD_PROVIDER/deepthinker"), "call_deepthinker", null, bundle);
            } else {
                result = callProvider(this.context, Uri.parse("content://deepthinker_data_expositor"), "method_data_refresh", null, new Bundle());
            }
            Logger2 logger = Logger2.getInstance();
            logger.debug("BaseContentProviderModel", "refreshDeepthinkerData hasThemeCard=" + isThemeCard + " themeStoreEnableDeepthinker=" + themeStoreEnableDeepthinker + " result=" + result);
        }
    }

    /**
     * Re-queries every registered info in one MultipleExecutor task, after onBeforeRefresh.
     * Context and engines are checked again inside the task because onDestroy may have run by
     * then.
     */
    protected void refreshAll() {
        MultipleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (BaseContentProviderModel.this.context == null || BaseContentProviderModel.this.modelEngines.isEmpty()) {
                    return;
                }
                BaseContentProviderModel.this.onBeforeRefresh();
                Set<ContentProviderInfo> keys = BaseContentProviderModel.this.modelEngines.keySet();
                Iterator<ContentProviderInfo> it = keys.iterator();
                while (it.hasNext()) {
                    BaseContentProviderModel.this.queryAndUpdate(it.next());
                }
            }
        });
    }

    /**
     * This is the periodic entry point. Only deepThinkerModel models that have a context and
     * engines refresh, and never with force, so the throttle applies.
     */
    @Override
    public void updateAll() {
        if (!this.deepThinkerModel) {
            return;
        }
        if (this.context != null && !this.modelEngines.isEmpty()) {
            refreshIfDue(false);
        }
    }

    /**
     * force bypasses the throttle. The throttle applies only when LockUtil.isLauncher reports a
     * launcher context; elsewhere every call refreshes. For example, with engineBound true and the
     * last refresh 30 s ago, diff 30000 is below 60000 and the call returns.
     */
    protected void refreshIfDue(boolean force) {
        if (this.context != null && LockUtil.isLauncher(this.context)) {
            // Taking the absolute value means a backwards clock jump larger than the interval does
            // not block refreshes until the clock catches up.
            long diff = Math.abs(System.currentTimeMillis() - this.lastRefreshTime);
            // Until data has reached an engine, retry after a shorter interval.
            long interval = this.engineBound ? this.refreshIntervalMillis : 10000L;
            if (!force && diff < interval) {
                return;
            }
            // The time is stamped before the refresh task runs, so calls that arrive while it is
            // still queued are throttled.
            this.lastRefreshTime = System.currentTimeMillis();
        }
        refreshAll();
    }

    /**
     * Unregisters the observer, clears pending handler messages and variable listeners, empties
     * modelEngines and drops the context. It returns early when the context is already null, so a
     * second call does nothing.
     */
    public void onDestroy() {
        Context context = this.context;
        if (context == null) {
            return;
        }
        if (this.observerRegistered.get()) {
            try {
                context.getContentResolver().unregisterContentObserver(this.contentObserver);
                this.observerRegistered.set(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!this.modelEngines.isEmpty()) {
            Set<ContentProviderInfo> keys = this.modelEngines.keySet();
            for (ContentProviderInfo key : keys) {
                removeVariableListener(key);
            }
            this.modelEngines.clear();
        }
        this.context = null;
    }

    public void setWatchVarChanges(boolean watchVarChanges) {
        this.watchVarChanges = watchVarChanges;
    }

    /**
     * A value of 0 or less becomes 1, the first row.
     */
    protected void setRowLimit(int rowLimit) {
        if (rowLimit <= 0) {
            this.rowLimit = 1;
        } else {
            this.rowLimit = rowLimit;
        }
    }

    /**
     * Copies every stored column value into the engine's variables, then sets countName to "1".
     * engineBound is set before any check, so even a skipped push switches refreshIfDue to the
     * longer interval. An info removed by unregisterEngine is skipped, and a setValue failure is
     * logged and stops the remaining values.
     */
    protected void pushToEngine(ContentProviderInfo info) {
        this.engineBound = true;
        ScriptContext scriptContext = info.engine;
        if (scriptContext == null) {
            return;
        }
        Tracker tracker = scriptContext.getTracker();
        if (!this.modelEngines.containsKey(info)) {
            tracker.logInfo("BaseContentProviderModel", "set2Engine not containsKey! info=" + info);
            return;
        }
        try {
            VariableManager engine = info.engine.getVariableManager();
            Map<String, String> columnsValueMap = info.variableColumnsValueMap;
            for (Map.Entry<String, String> entry : columnsValueMap.entrySet()) {
                engine.setValue(entry.getKey(), entry.getValue());
                tracker.logDebug("ContentProviderModel", "Var name = " + entry.getKey() + " value = " + entry.getValue());
            }
            engine.setValue(info.countName, "1");
        } catch (Exception t) {
            tracker.logInfo("BaseContentProviderModel", TextBuilder.build("set2Engine failed! e=").append(t.getMessage()).append(" info=").append(info).toString());
        }
    }

    /**
     * Hook for subclasses to rewrite a column value before it is stored; the default returns the
     * value unchanged.
     */
    protected String transformValue(String uri, String column, String type, String value) {
        return value;
    }

    /**
     * Called from registerEngine after the where expression is parsed and before the first query.
     */
    protected void onEngineRegistered(ContentProviderInfo info) {
    }

    /**
     * Called from setContext while no observer is registered yet, after the registration attempt.
     */
    protected void onContextSet(Context context) {
    }

    /**
     * Called inside the refreshAll task, just before the infos are re-queried.
     */
    protected void onBeforeRefresh() {
    }

    /**
     * Sends one FATAL DATA ThemeError per distinct failure. The string hash of the wrapped JSON is
     * the key: the event is sent only while TrackingSet.isStale reports that hash, and the hash is
     * tracked afterwards. The stack trace is cut to 1000 characters.
     */
    protected void reportQueryError(Tracker tracker, JSONObject queryResult, Throwable error) {
        String key;
        JSONObject json = null;
        try {
            json = new JSONObject().put("queryResult", queryResult);
        } catch (JSONException e) {
            tracker.logInfo("BaseContentProviderModel", TextBuilder.build("getErrorStatisticsInfoExt create ext failed! ").append(e.getMessage()).toString());
        }
        if (json != null) {
            key = json.toString();
        } else {
            key = null;
        }
        if (key == null || key.isEmpty()) {
            return;
        }
        int hash = key.hashCode();
        if (!TrackingSet.isStale(hash)) {
            return;
        }
        ErrorLevel errorLevel = ErrorLevel.FATAL;
        StringBuilder errorDetail = TextBuilder.build("Provider query failed! ");
        int defaultCode = StatisticsUtils.defaultCode;
        String es = Log.getStackTraceString(error);
        if (es != null && es.length() > 1000) {
            es = es.substring(0, 1000);
        } else if (es == null) {
            es = "";
        }
        String detail = errorDetail.append(es).toString();
        ThemeError themeError = new ThemeError(ErrorType.DATA, errorLevel);
        themeError.setMessage(null);
        themeError.setDetail(detail);
        themeError.setData(json);
        StatisticsUtils.sendThemeErrEvent(tracker, themeError);
        TrackingSet.track(hash);
    }

    /**
     * A parsed where expression: the clause with "?" placeholders, plus the args array that
     * VariableWatcher updates in place.
     */
    protected static class ParsedSelection {
        public String whereClause;
        public String[] args;

        ParsedSelection(String whereClause, String[] args) {
            this.whereClause = whereClause;
            this.args = args;
        }
    }

    /**
     * Records which variable parseSelection listened to and with which listener, so
     * removeVariableListener can detach it.
     */
    protected static class VariableBinding {
        private final String key;
        private final VariableChangeListener listener;

        public VariableBinding(String key, VariableChangeListener listener) {
            this.key = key;
            this.listener = listener;
        }
    }
}
