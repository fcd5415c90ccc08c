/*
 * Provides the weather slice by reading current weather from a content provider and turning it
 * into an icon, a primary text and a remark. startListening asks the invoke callback, via
 * reflection, for an active duration and arms an exact alarm to expire the data. It then requests
 * data and registers an observer that debounces provider changes into new requests. Each request
 * replaces the previous query thread, which waits up to QUERY_TIMEOUT seconds on a single-thread
 * executor. The result, or null on timeout, is posted to mHandler into updateWeatherData, which
 * sets mDataValid and notifies the listener. stopListening unregisters the observer, interrupts
 * the query thread and cancels the alarm.
 */
package com.oplus.egview.widget.slice;

import android.app.AlarmManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.oplus.egview.R;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.ReflectionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OpWeatherSlice extends OpSlice implements AlarmManager.OnAlarmListener {

    private static final String WEATHER_PKG_NAME = "net.oneplus.weather";
    private static final Uri WEATHER_CONTENT_URI = Uri.parse("content://com.oneplus.weather.ContentProvider/data");
    private static final String WEATHER_ACTIVE_END = "OpWeatherSlice#active_end";
    /**
     * Measured in seconds, because it is passed with TimeUnit.SECONDS.
     */
    private static final long QUERY_TIMEOUT = 3;

    private WeatherObserver mWeatherObserver;
    /**
     * The query thread clears this itself when it finishes, unless a newer request has already
     * replaced it.
     */
    private Thread mQueryTask; // thread to request new weather info
    private AlarmManager mAlarmManager;
    /**
     * Set only in updateWeatherData and true only after non-null data. isActive depends on it.
     */
    private boolean mDataValid; //the data is valid or not

    public OpWeatherSlice(Context context , OnActiveSliceChangeListener listener) {
        super(context, listener);
        // Provider changes re-run requestNewWeatherInfo through mHandler from the base class.
        mWeatherObserver = new WeatherObserver(context, mHandler, () -> requestNewWeatherInfo());

        try {
            // If this lookup fails, mAlarmManager stays null, and only the expiry alarm is
            // skipped.
            Context weatherContext = context.createPackageContext("com.android.systemui" , 0);

            mAlarmManager = (AlarmManager) weatherContext.getSystemService(Context.ALARM_SERVICE);
        } catch (Exception e) {
            Log.e(mTag,"context error" , e);
        }
    }

    @Override
    protected void startListening() {
        if (!isEnabled()) {
            return;
        }

        long diffTime = 0;
        // The callback's "onUserActive" result arms the expiry timer. A missing callback or a
        // non-Long result leaves diffTime at 0, so no alarm is set.
        Object result = getInvokeCallback() == null ? null : ReflectionUtils.methodInvoke(getInvokeCallback() , "invokeWeatherSliceMethod" , new Class[] { String.class , Object[].class } , "onUserActive" , null);
        if (result instanceof Long) {
            diffTime = (long) result;
        }

        if (diffTime > 0) {
            Log.d(mTag, "startListening: diffTime= " + diffTime + ", alarm: " + (mAlarmManager != null));
            if (mAlarmManager != null) {
                // Example: with diffTime 60000, onAlarm runs on mHandler 60 s of elapsed realtime
                // later, waking the device if it is asleep.
                mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + diffTime, WEATHER_ACTIVE_END, this, mHandler);
            }
        }

        // Fetches once immediately, then relies on the observer for later changes.
        requestNewWeatherInfo();
        mWeatherObserver.register();
    }

    @Override
    protected void stopListening() {
        mWeatherObserver.unregister();
        // A local copy is taken because the query thread may set the field to null concurrently.
        Thread queryTask = mQueryTask;
        if (queryTask != null) {
            queryTask.interrupt();
        }
        if (getInvokeCallback() != null) {
            ReflectionUtils.methodInvoke(getInvokeCallback() , "invokeWeatherSliceMethod" , new Class[] { String.class , Object[].class } , "onUserActive" , null);
        }
        if (mAlarmManager != null) {
            mAlarmManager.cancel(this);
        }
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isActive() {
        // Active only while enabled and holding data from a successful query.
        return isEnabled() && mDataValid;
    }

    private void requestNewWeatherInfo() {
        if (!EgCommonHelper.INSTANCE.isPackageInstalled(mContext , WEATHER_PKG_NAME)) {
            return;
        }

        if (getInvokeCallback() == null) {
            Log.d(mTag, "invokeCallback is null");
            return;
        }
        // if time is not valid, weather would not be shown.
        Object result = ReflectionUtils.methodInvoke(getInvokeCallback(),
                "invokeWeatherSliceMethod",
                new Class[]{String.class, Object[].class}, "timeValid", null);

        // A null reflection result means no query. Any other result is cast to boolean.
        if (result == null) {
            return;
        }

        boolean isTimeValid = (boolean) result;
        if (isTimeValid) {
            //interrupt the last thread if needed , then start a new one
            Thread queryTask = mQueryTask;
            if (queryTask != null) {
                queryTask.interrupt();
            }

            // Every accepted request starts a fresh thread, after interrupting the previous one.
            mQueryTask = new Thread(() -> queryWeatherInBackground());
            mQueryTask.start();

        } else {
            Log.d(mTag, "current time is not valid to show weather slice");
        }

    }

    private void queryWeatherInBackground() {
        // A new executor for each query lets a timeout cancel only this query's work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                WeatherData data = WeatherData.query(mContext);
                mHandler.post(() -> updateWeatherData(data));
            }
        });

        try {
            // Blocks the query thread for up to 3 s. On timeout, the worker is interrupted and
            // null is posted, clearing the slice. Other exceptions, such as an interrupt from a
            // newer request or from stopListening, are only logged and leave the data as it was.
            future.get(QUERY_TIMEOUT , TimeUnit.SECONDS);
        } catch (TimeoutException timeout) {
            future.cancel(true);
            executor.shutdownNow();
            Log.d(mTag, "Query weather info timeout: "+ QUERY_TIMEOUT +" seconds");
            mHandler.post(() -> updateWeatherData(null));
        } catch (Exception e) {
            Log.e(mTag, "Query weather info fail: " + e);
        }
        executor.shutdown();

        // Clears the field only if it still refers to this thread, so a newer request's thread
        // stays tracked.
        if (mQueryTask == Thread.currentThread()) {
            mQueryTask = null;
        }
    }

    @Override
    public void onAlarm() {
        // Expiry matters only while data is being shown. Otherwise, nothing changes.
        if (!isActive()) {
            return;
        }

        Log.d(mTag, "active duration was expired");
        updateWeatherData(null);
    }

    private void updateWeatherData(WeatherData data) {
        // Starts invalid and becomes valid only with data. Example: name "Sunny", temp "25", high
        // "30" and low "20" give "Sunny 25˚" and "30˚/ 20˚". Null data gives icon -1 with null
        // texts.
        mDataValid = false;
        int icon = -1;
        String primary = null;
        String remark = null;
        if (data != null) {
            icon = data.getWeatherIcon();
            primary = String.format("%s %s\u02da" , data.weatherName , data.temp);
            remark = String.format("%s\u02da/ %s\u02da" , data.tempHigh , data.tempLow);
            mDataValid = true;
        }
        mSliceInfo.update(icon , primary , remark , null);
        mListener.onActiveSliceChanged();
    }

    private static class WeatherObserver extends ContentObserver {

        private static final long REQUEST_DELAY_MILLS = 100;
        private Context mContext;
        private Handler mHandler;
        private Runnable mRequestRunnable;

        public WeatherObserver(Context context , Handler handler , Runnable r) {
            super(handler);
            mContext = context;
            mHandler = handler;
            mRequestRunnable = r;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Collapses a burst of changes into one request. Example: changes at 0 ms and 50 ms
            // produce a single request at 150 ms.
            mHandler.removeCallbacks(mRequestRunnable);
            mHandler.postDelayed(mRequestRunnable , REQUEST_DELAY_MILLS);
        }

        public void register() {
            if (EgCommonHelper.INSTANCE.isPackageInstalled(mContext, WEATHER_PKG_NAME)) {
                // Registered only when the weather package is installed. The true flag also
                // reports changes to descendant URIs.
                mContext.getContentResolver().registerContentObserver(WEATHER_CONTENT_URI , true , this);
            }
        }

        public void unregister() {
            mContext.getContentResolver().unregisterContentObserver(this);
        }
    }

    private static class WeatherData {
        private static final String TAG = "WeatherData";
        /**
         * Column indexes into the provider row that the constructor reads from.
         */
        private static final int TIMESTAMP = 0;
        private static final int WEATHER_CODE = 2;
        private static final int TEMP = 3;
        private static final int TEMP_HIGH = 4;
        private static final int TEMP_LOW = 5;
        private static final int WEATHER_NAME = 6;

        /**
         * Maps a weather code to a drawable. A code with no entry yields -1, which makes query
         * return null.
         */
        private static final SparseArray<Integer> sIconMap = new SparseArray<>();

        static {
            sIconMap.put(1001, R.drawable.op_ic_weather_sunny);
            sIconMap.put(1002, R.drawable.op_ic_weather_sunny);
            sIconMap.put(1003, R.drawable.op_ic_weather_cloudy);
            sIconMap.put(1004, R.drawable.op_ic_weather_overcast);
            sIconMap.put(1005, R.drawable.op_ic_weather_rain);
            sIconMap.put(1006, R.drawable.op_ic_weather_rain);
            sIconMap.put(1007, R.drawable.op_ic_weather_rain);
            sIconMap.put(1008, R.drawable.op_ic_weather_rain);
            sIconMap.put(1009, R.drawable.op_ic_weather_rain);
            sIconMap.put(1010, R.drawable.op_ic_weather_sleet);
            sIconMap.put(1011, R.drawable.op_ic_weather_snow);
            sIconMap.put(1012, R.drawable.op_ic_weather_snow);
            sIconMap.put(1013, R.drawable.op_ic_weather_snow);
            sIconMap.put(1014, R.drawable.op_ic_weather_hail);
            sIconMap.put(1015, R.drawable.op_ic_weather_rain);
            sIconMap.put(1016, R.drawable.op_ic_weather_sandstorm);
            sIconMap.put(1017, R.drawable.op_ic_weather_fog);
            sIconMap.put(1018, R.drawable.op_ic_weather_typhoon);
            sIconMap.put(1019, R.drawable.op_ic_weather_haze);
        }

        String temp;
        String tempHigh;
        String tempLow;
        String weatherCode;
        String weatherName;

        private WeatherData(Cursor cursor) {
            weatherCode = cursor.getString(WEATHER_CODE);
            weatherName = cursor.getString(WEATHER_NAME);
            temp = cursor.getString(TEMP);
            tempHigh = cursor.getString(TEMP_HIGH);
            tempLow = cursor.getString(TEMP_LOW);
        }

        public static WeatherData query(Context context) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(WEATHER_CONTENT_URI , null , null , null , null);
                // Only the first row is read.
                if (cursor != null && cursor.getCount() != 0) {
                    if (cursor.moveToNext()) {
                        WeatherData data = new WeatherData(cursor);

                        // A row with an unmapped code is dropped. A non-numeric code throws in
                        // parseInt, which the catch turns into null.
                        if (data.getWeatherIcon() != -1) {
                            return data;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "query occur error", e);
            } finally {
                // The cursor is closed on every path, including errors and early returns.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }

        private int getWeatherCode() {
            // Throws NumberFormatException for a null or non-numeric code. Callers inside query
            // catch it.
            return Integer.parseInt(weatherCode);
        }

        public int getWeatherIcon() {
            final int key = getWeatherCode();
            final Integer icon = sIconMap.get(key);

            return icon == null ? -1 : icon;
        }
    }
}
