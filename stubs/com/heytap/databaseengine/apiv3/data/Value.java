/*
 * Stand-in for a health SDK field value (com.heytap.databaseengine.apiv3.data), which no registry
 * serves; written from its callers (dataprovider Step/HeartRateDataProvider).
 */
package com.heytap.databaseengine.apiv3.data;

public class Value {
    private final float mValue;

    public Value(float value) {
        mValue = value;
    }

    public int asInt() {
        return (int) mValue;
    }

    public float asFloat() {
        return mValue;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
