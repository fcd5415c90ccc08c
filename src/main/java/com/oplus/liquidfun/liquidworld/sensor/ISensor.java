package com.oplus.liquidfun.liquidworld.sensor;

import com.oplus.liquidfun.liquidworld.LiquidWorld;

/**
 * Call init before onResume. Otherwise GravitySensor has no manager and registers nothing.
 */
public interface ISensor {

    /**
     * Pass the liquidworld instance into the sensor
     */
    void init(LiquidWorld liquidWorld);

    void onPause();

    void onResume();

    void reset();
}
