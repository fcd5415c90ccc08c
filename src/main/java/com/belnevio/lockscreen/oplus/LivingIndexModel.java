/*
 * Weather model for the LivingIndexUri source with a refresh interval of 5 * 60 * 1000 = 300000
 * ms. Like the other models, it sets deepThinkerModel to true and uses the argument for
 * registered. Unlike them, it keeps no shared instance and adds no refresh throttle.
 */
package com.belnevio.lockscreen.oplus;

import ralneRia.compat.LockUtil;
import ralneRia.datamodel.LivingIndexUri;
import ralneRia.datamodel.ObservableWeatherModel;

public class LivingIndexModel extends ObservableWeatherModel {
    public LivingIndexModel() {
        this(false);
    }

    public LivingIndexModel(boolean deepThinkerModel) {
        this.deepThinkerModel = true;
        this.registered = deepThinkerModel;
        this.refreshIntervalMillis = 5 * 60 * 1000;
    }

    @Override
    protected String getObserverUri() {
        return LivingIndexUri.URI;
    }

    @Override
    protected String transformValue(String s, String key, String type, String val) {
        // Only date values of type long from this source are formatted. Unlike the actual-weather
        // model, this one appends no "000"; every other value is returned as given.
        if (s != null && s.contains(LivingIndexUri.URI)) {
            if (key.equals("date") && type.equals("long")) {
                return LockUtil.formatTime(val, context);
            }
        }
        return val;
    }
}
