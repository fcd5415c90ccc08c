/*
 * Stand-in for the weather service SDK's request, com.oplus.servicesdk.WeatherRequest, which no
 * registry serves; written from its caller (dataprovider WeatherServiceManager): a fluent holder
 * of the request id, the service method to call, the calling package and the method's arguments.
 */
package com.oplus.servicesdk;

import java.util.ArrayList;

public class WeatherRequest {
    private String mRequestID;
    private String mCallMethodName;
    private String mPackageName;
    private ArrayList<String> mParams;

    public WeatherRequest setRequestID(String requestID) {
        mRequestID = requestID;
        return this;
    }

    public WeatherRequest setCallMethodName(String callMethodName) {
        mCallMethodName = callMethodName;
        return this;
    }

    public WeatherRequest setPackageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    public WeatherRequest setParams(ArrayList<String> params) {
        mParams = params;
        return this;
    }

    public String getRequestID() {
        return mRequestID;
    }

    public String getCallMethodName() {
        return mCallMethodName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public ArrayList<String> getParams() {
        return mParams;
    }
}
