/*
 * Shared weather data source for script engines. Each registration adds a ContentProviderInfo; a
 * background HandlerThread queries the weather provider for it, fills its value map and passes it
 * to a main-thread handler, which writes the values into the engine's variables. setContext must
 * run first: it stores the context, registers the content observer and creates the main handler,
 * and postToWorker drops work until the context and worker handler exist. A provider change
 * re-queues every registered info. When the last engine unregisters, onDestroy tears down the
 * thread, handlers and observer.
 */
package com.renrenix.engine.model;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ralneRia.clock.ScriptContext;
import ralneRia.provider.Variable;
import ralneRia.compat.Logger2;
import ralneRia.compat.Tracker;

public class WeatherModel extends BaseContentProviderModel {
    private static final String SERVICE_NAME = "OplusWeatherModel";
    /**
     * Lets setContext register weatherObserver at most once and lets onDestroy unregister it only
     * when it was registered.
     */
    private final AtomicBoolean weatherObserverRegistered;
    private Context weatherContext;
    /**
     * Registrations from all engines; every method that touches the list is synchronized on this
     * object.
     */
    private final ArrayList<ContentProviderInfo> models;
    private Handler workHandler;
    private HandlerThread workThread;
    private final ContentObserver weatherObserver;

    /**
     * City row id shared by all instances and queries; 0 means not yet known and makes the next
     * weather query look up the city first.
     */
    private static int cityId;

    private static volatile WeatherModel sInstance;

    /** The process-wide model that the lock-screen engines share. */
    public static WeatherModel getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the lock stops two threads from both constructing one.
        if (sInstance == null) {
            synchronized (WeatherModel.class) {
                if (sInstance == null) {
                    sInstance = new WeatherModel();
                }
            }
        }
        return sInstance;
    }

    public WeatherModel() {
        this.models = new ArrayList<>();
        this.weatherObserverRegistered = new AtomicBoolean(false);
        // new Handler() binds to the looper of the constructing thread, so construction must
        // happen on a thread that has one; observer callbacks run there and only re-queue work.
        this.weatherObserver = new ContentObserver(new Handler()) { // from class: com.renrenix.engine.model.WeatherModel.1
            @Override // android.database.ContentObserver
            public void onChange(boolean selfChange) {
                Logger2.getInstance().debug(WeatherModel.SERVICE_NAME, "onChange");
                WeatherModel.this.postAllToHandler();
            }
        };
    }

    /**
     * Takes the character after weather_index= in whereExp. "weather_index=3" gives "3" and
     * "weather_index=-1" gives "-1", but "weather_index=12" gives only "1". A null info, an empty
     * whereExp or a missing key yields "0": indexOf returns -1, substring throws, and the catch
     * returns the default.
     */
    protected String getWeatherIndex(ContentProviderInfo info) {
        String weatherIndex = "0";
        if (info == null) {
            return weatherIndex;
        }
        String whereExp = info.whereExp;
        if (TextUtils.isEmpty(whereExp)) {
            return weatherIndex;
        }
        try {
            int index = whereExp.indexOf("weather_index");
            String weatherIndexStr = whereExp.substring(index);

            if (TextUtils.isEmpty(weatherIndexStr)) {
               return weatherIndex;
            }
            String indexText = weatherIndexStr.split("=")[1];
            char firstChar = indexText.charAt(0);
            boolean negative = firstChar == '-';
            if (negative) {
                weatherIndex = indexText.substring(0, 2);
            } else {
                weatherIndex = indexText.substring(0, 1);
            }
            return weatherIndex;
        } catch (Throwable th) {
            return weatherIndex;
        }
    }

    @Override // com.renrenix.engine.model.BaseContentProviderModel
    protected void runOnMainThread(ContentProviderInfo info) {
        Tracker tracker = info.engine.getTracker();
        try {
            for (Map.Entry<String, String> entry : info.variableColumnsValueMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Variable variable = info.engine.getVariableManager().findVariable(key);
                if (variable != null && variable.expression != null && !TextUtils.isEmpty(variable.expression.expressionText)) {
                    variable.expression.onVariableChange(null, null);
                    value = "" + variable.expression.evaluate();
                } else if (variable != null && variable.expressionHolder != null && !TextUtils.isEmpty(variable.expressionHolder.expression)) {
                    variable.expressionHolder.refresh();
                    value = variable.expressionHolder.getValue();
                }
                tracker.logDebug(SERVICE_NAME, "post2Engine key=" + key + ",value=" + value);
                info.engine.getVariableManager().setValue(key, value);
            }
            // countName becomes 1 when the map has any entry and 0 otherwise, so scripts can test
            // whether data exists.
            if (info.variableColumnsValueMap.size() > 0) {
                info.engine.getVariableManager().setValue(info.countName, "1");
            } else {
                info.engine.getVariableManager().setValue(info.countName, "0");
            }
        } catch (Throwable th) {
            // A failure stops the remaining entries for this info but is only logged.
            tracker.logWarn(SERVICE_NAME, "post2Engine failed! e=" + th.getMessage() + " info=" + info);
        }
    }

    /**
     * Synchronized so the models list cannot change while every info is queued again.
     */
    private synchronized void postAllToHandler() {
        for (int i = 0; i < this.models.size(); i++) {
            postToWorker(this.models.get(i));
        }
    }

    private void postToWorker(ContentProviderInfo info) {
        if (info == null || this.weatherContext == null || this.workHandler == null) {
            return;
        }
        // First removes a still-pending query for the same info object, so a burst of change
        // notifications ends in one query per info.
        this.workHandler.removeMessages(0, info);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = info;
        this.workHandler.sendMessage(msg);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override 
    public void refreshAll() {
        postAllToHandler();
    }

    @Override
    public synchronized void onDestroy() {
        if (this.weatherContext == null) {
            return;
        }
        this.models.clear();
        if (this.handler != null) {
            this.handler.removeMessages(0);
        }
        if (this.workHandler != null) {
            this.workHandler.removeMessages(0);
            this.workHandler = null;
        }
        if (this.workThread != null) {
            // Quitting drops pending queries; the next registerEngine recreates the thread and
            // worker handler.
            this.workThread.quit();
            this.workThread = null;
        }
        if (this.weatherObserverRegistered.get()) {
            try {
                this.weatherContext.getContentResolver().unregisterContentObserver(this.weatherObserver);
                this.weatherObserverRegistered.set(false);
            } catch (Exception e) {
                Log.e(SERVICE_NAME, "Unregister content observer exception: " + e);
            }
        }
        // Clearing the context is what lets a later setContext initialise everything again.
        this.weatherContext = null;
    }

    @Override
    public synchronized void setContext(Context context) {
        // Only the first call after construction or onDestroy takes effect; later contexts are
        // ignored.
        if (this.weatherContext != null) {
            return;
        }
        Logger2.getInstance().debug(SERVICE_NAME, "setContext");
        this.weatherContext = context;
        if (!this.weatherObserverRegistered.get()) {
            try {
                // Descendant notifications are on, so a change to any table under this base URI
                // triggers a full re-query.
                this.weatherContext.getContentResolver().registerContentObserver(Uri.parse("content://com.oplusos.weather.service.provider.data"), true, this.weatherObserver);
                this.weatherObserverRegistered.set(true);
            } catch (Exception e) {
                Log.e(SERVICE_NAME, "Register content observer exception: " + e);

            }
        }
        // dispatchToMain posts nothing until this handler exists; exceptions from applying values
        // are swallowed here.
        this.handler = new Handler(Looper.getMainLooper()) { // from class: com.renrenix.engine.model.WeatherModel.3
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    WeatherModel.this.runOnMainThread((ContentProviderInfo) msg.obj);
                } catch (Throwable th) {
                }
            }
        };
    }

    @Override
    public synchronized void registerEngine(ScriptContext engine, ContentProviderInfo info) {

        // ContentProviderInfo does not override equals, so only the very same object is skipped; a
        // new info with identical fields is added again.
        if (!this.models.contains(info)) {
            this.models.add(info);
        }

        // The thread and worker handler are created lazily, both on first registration and after
        // onDestroy has cleared them, so queries never run on the caller's thread.
        if (this.workThread == null) {
            this.workThread = new HandlerThread("oplus_weather");
            this.workThread.start();
        }
        if (this.workHandler == null) {
            this.workHandler = new Handler(this.workThread.getLooper()) { // from class: com.renrenix.engine.model.WeatherModel.2
                @Override // android.os.Handler
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        WeatherModel.queryWeatherInfo(WeatherModel.this, (ContentProviderInfo) msg.obj);
                    } catch (Throwable th) {
                    }
                }
            };
        }
        // Queued at once so a new engine gets data without waiting for a change notification;
        // dropped if setContext has not run yet.
        postToWorker(info);
    }

    @Override
    public synchronized void unregisterEngine(ScriptContext engine) {
        if (this.weatherContext == null && this.models.isEmpty()) {
            return;
        }
        Iterator<ContentProviderInfo> iterator = this.models.iterator();
        while (iterator.hasNext()) {
            // Engines are compared by identity, and every info belonging to that engine is
            // removed.
            if (iterator.next().engine == engine) {
                iterator.remove();
            }
        }
        Tracker tracker = engine.getTracker();
        tracker.logDebug(SERVICE_NAME, "unregisterEngine list size=" + this.models.size());
        if (this.models.isEmpty()) {
            onDestroy();
        }
    }

    /**
     * Worker-thread query for one info. Infos that target the city table, or that request _id or a
     * city-name column, are answered from the city table. All others read the weather row for the
     * cached city and the index from getWeatherIndex, converting each requested column by its
     * declared type. Results land in info.variableColumnsValueMap and reach the engine through
     * dispatchToMain.
     */
    static void queryWeatherInfo(WeatherModel model, ContentProviderInfo info) {

        if (info == null || model.weatherContext == null) {
            return;
        }
        //不是天气城市地址时，先检查是否查询城市相关的列
        if (!"content://com.oplusos.weather.service.provider.data/attent_city".equals(info.uri)) {
            boolean hasCityColumn = false;
            String[] columns = info.columns;
            try {
                if (columns != null && columns.length > 0) {
                    for (int i = 0; i < columns.length; i++) {
                        if (columns[i].equals("_id") || columns[i].equals("city_name")
                                || columns[i].equals("city_name_en")
                                || columns[i].equals("city_name_tw")) {
                            hasCityColumn = true;
                            break;
                        }
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            if (!hasCityColumn) {
                //没有城市相关的列，查询天气详细信息
                Log.e(SERVICE_NAME, "rightWeatherInfoUri =" + "content://com.oplusos.weather.service.provider.data/oplus_weather_info");

                Context context = model.weatherContext;
                String[] variables = info.variables;
                String[] variableColumns = info.variableColumns;
                String[] columnTypes = info.columnTypes;
                String weatherInfoUri = "content://com.oplusos.weather.service.provider.data/oplus_weather_info";

                // The city id is looked up once and then cached. For example, 0 triggers a city
                // query whose first row has _id 42, and the weather query then binds city_id to
                // "42".
                if (cityId == 0) {
                    // With null variableColumns, queryCityInfo stores no values and only updates
                    // cityId.
                    model.queryCityInfo(context, "content://com.oplusos.weather.service.provider.data/attent_city", null, null, null, null, info);
                }

                Cursor cursor = null;
                try {

                    Tracker tracker = info.engine.getTracker();
                    String index = model.getWeatherIndex(info);
                    cursor = context.getContentResolver().query(Uri.parse(weatherInfoUri), null, "city_id=? and weather_index==?", new String[]{"" + cityId, "" + index}, null);
                    boolean rightWeatherInfoUri;
                    // A cursor without rows leaves the value map as it was, but dispatchToMain
                    // still runs and re-sends any earlier values.
                    if (cursor != null && !cursor.moveToFirst()) {
                        tracker.logInfo(SERVICE_NAME, "handleWeatherInfoQuery, cursor is empty, weather uri: " + weatherInfoUri);
                        rightWeatherInfoUri = false;
                    } else {
                        rightWeatherInfoUri = true;
                    }
                    if (rightWeatherInfoUri) {
                        if (variableColumns != null) {
                            for (int i = 0; i < variableColumns.length; i++) {
                                String column = variableColumns[i];
                                String type = columnTypes[i];
                                // weather_id without a type reads as int, and any other untyped
                                // column as string. An unknown type leaves value null, and that
                                // column is skipped.
                                if (TextUtils.isEmpty(type) && "weather_id".equals(column)) {
                                    type = "int";
                                } else if (TextUtils.isEmpty(type)) {
                                    type = "string";
                                }
                                // Each column is read in its own try, so a missing column only
                                // drops that one variable.
                                try {
                                    String value = null;
                                    if (type.equals("int")) {
                                        value = "" + cursor.getInt(cursor.getColumnIndex(column));
                                    } else if (type.equals("string")) {
                                        value = cursor.getString(cursor.getColumnIndex(column));
                                    } else if (type.equals("double")) {
                                        value = "" + cursor.getDouble(cursor.getColumnIndex(column));
                                    } else if (type.equals("float")) {
                                        value = "" + cursor.getFloat(cursor.getColumnIndex(column));
                                    } else if (type.equals("long")) {
                                        value = "" + cursor.getLong(cursor.getColumnIndex(column));
                                    }
                                    if (Logger2.debugEnabled) {
                                        tracker.logDebug(SERVICE_NAME, "queryAndUpdate value=" + value + " type=" + type + " column=" + column);
                                    }
                                    if (value != null) {
                                        // variables[i] names the engine variable for
                                        // variableColumns[i].
                                        info.variableColumnsValueMap.put(variables[i], value);
                                    }
                                } catch (Throwable th) {
                                }
                            }
                        }
                    }
                    model.dispatchToMain(info);
                    cursor.close();
                } catch (Throwable th) {
                    try {
                        th.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
                return;
            }
        }
        //天气城市地址或查询城市相关的列时，直接查询城市信息
        model.queryCityInfo(model.weatherContext, "content://com.oplusos.weather.service.provider.data/attent_city", info.where, info.variables, info.variableColumns, info.columnTypes, info);
    }

    /**
     * Reads the first matching city row, stores the requested columns in the info's map and
     * updates the cached cityId. With no where clause the selection is current=1. A where of
     * "city_name=Paris" becomes selection "city_name=?" with argument "Paris". A where without '='
     * still becomes "<where>=?" but keeps argument 1, because the split throws only after the
     * selection has been set.
     */
    private void queryCityInfo(Context context, String uri, String where, String[] variables, String[] variableColumns, String[] columnTypes, ContentProviderInfo info) {
        Cursor cursor = null;
        try {
            Tracker tracker = info.engine.getTracker();
            String[] selectionArgs = {"1"};
            String selection = "current=?";
            if (!TextUtils.isEmpty(where)) {
                try {
                    String column = where.split("=")[0];
                    selection = column + "=?";
                    selectionArgs = new String[]{where.split("=")[1]};
                } catch (Throwable th) {
                }
            }
            cursor = context.getContentResolver().query(Uri.parse(uri), null, selection, selectionArgs, null);

            int index = 0;
            if (!(cursor != null ? cursor.moveToFirst() : false)) {
                tracker.logInfo(SERVICE_NAME, "handleCityInfoQuery, cursor is empty, city uri: " + uri);
            }
            int cityId = 0;
            if (variableColumns != null) {
                int i = 0;
                while (i < variableColumns.length) {
                    String column = variableColumns[i];
                    // _id is read as int whatever its declared type and is also remembered as the
                    // city id.
                    if (column.equals("_id")) {
                        cityId = cursor.getInt(cursor.getColumnIndex("_id"));
                        info.variableColumnsValueMap.put(variables[i], "" + cityId);
                    } else {
                        String type = columnTypes[i];
                        if (TextUtils.isEmpty(type)) {
                            type = "string";
                        }
                        String value = null;
                        try {
                            if (type.equals("int")) {
                                value = "" + cursor.getInt(cursor.getColumnIndex(column));
                            } else if (type.equals("string")) {
                                value = cursor.getString(cursor.getColumnIndex(column));
                            } else if (type.equals("double")) {
                                value = "" + cursor.getDouble(cursor.getColumnIndex(column));
                            } else if (type.equals("float")) {
                                value = "" + cursor.getFloat(cursor.getColumnIndex(column));
                            } else if (type.equals("long")) {
                                value = "" + cursor.getLong(cursor.getColumnIndex(column));
                            }
                            if (value != null) {
                                info.variableColumnsValueMap.put(variables[i], value);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    i++;
                }
                index = cityId;
            } else {
                index = 0;
            }
            // If _id was requested and non-zero, that value is used; otherwise _id is read
            // straight from the row.
            if (index == 0) {
                cityId = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                cityId = index;
            }
            // this.cityId resolves to the static field, so the id is shared across all infos and
            // instances, while the local of the same name holds only this call's result.
            this.cityId = cityId;
            dispatchToMain(info);
            cursor.close();
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Posts only when the main handler exists and at least one value is stored, so an info whose
     * queries never produced values leaves its engine variables, countName included, untouched.
     */
    private void dispatchToMain(ContentProviderInfo info) {
        if (info.variableColumnsValueMap.size() > 0 && this.handler != null) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = info;
            this.handler.sendMessage(msg);
        }
    }
}
