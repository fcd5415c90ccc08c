/*
 * Stand-in for the weather service SDK's callback, com.oplus.weatherservicesdk.BaseCallBack,
 * which no registry serves; written from its caller (dataprovider WeatherServiceManager).
 */
package com.oplus.weatherservicesdk;

public interface BaseCallBack<T> {
    void onSuccess(T data);

    void onFail(String message);
}
