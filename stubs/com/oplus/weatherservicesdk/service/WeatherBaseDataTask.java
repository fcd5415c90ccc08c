/*
 * Stand-in for the weather service SDK's request task,
 * com.oplus.weatherservicesdk.service.WeatherBaseDataTask, which no registry serves; written from
 * its caller (dataprovider WeatherServiceManager). The weather service is another app: this task
 * asks it through its provider's call(), the method being the request's method name, and reads
 * the answer, a JSON text under "result", into the requested class.
 */
package com.oplus.weatherservicesdk.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.oplus.servicesdk.WeatherRequest;
import com.oplus.weatherservicesdk.BaseCallBack;

public class WeatherBaseDataTask<T> {
    /** The weather service's provider. */
    public static final Uri SERVICE_URI = Uri.parse("content://com.coloros.weather.service.provider.data");
    public static final String KEY_PACKAGE = "package_name";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_RESULT = "result";

    private final Class<T> mClazz;
    private final Context mContext;
    private final WeatherRequest mRequest;
    private final BaseCallBack<T> mCallBack;

    public WeatherBaseDataTask(Class<T> clazz, Context context, WeatherRequest request, BaseCallBack<T> callBack) {
        mClazz = clazz;
        mContext = context;
        mRequest = request;
        mCallBack = callBack;
    }

    public void startServiceRequest() {
        Bundle extras = new Bundle();
        extras.putString(KEY_PACKAGE, mRequest.getPackageName());
        extras.putStringArrayList(KEY_PARAMS, mRequest.getParams());
        Bundle reply;
        try {
            reply = mContext.getContentResolver().call(SERVICE_URI, mRequest.getCallMethodName(),
                    mRequest.getRequestID(), extras);
        } catch (Exception e) {
            mCallBack.onFail("weather service call failed: " + e.getMessage());
            return;
        }
        if (reply == null) {
            mCallBack.onFail("weather service not available");
            return;
        }
        String json = reply.getString(KEY_RESULT);
        if (json == null) {
            mCallBack.onFail(reply.getString("error", "weather service returned no data"));
            return;
        }
        try {
            mCallBack.onSuccess(new Gson().fromJson(json, mClazz));
        } catch (RuntimeException e) {
            mCallBack.onFail("bad weather data: " + e.getMessage());
        }
    }
}
