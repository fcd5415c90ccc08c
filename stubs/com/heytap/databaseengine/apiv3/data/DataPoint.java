/*
 * Stand-in for a health SDK data point (com.heytap.databaseengine.apiv3.data), which no registry
 * serves; written from its callers (dataprovider Step/HeartRateDataProvider): one value per field
 * of its data type, in the same order.
 */
package com.heytap.databaseengine.apiv3.data;

import java.util.ArrayList;
import java.util.List;

public class DataPoint {
    private final DataType mDataType;
    private final List<Value> mValues = new ArrayList<>();

    public DataPoint(DataType dataType, float... values) {
        mDataType = dataType;
        for (float value : values) {
            mValues.add(new Value(value));
        }
    }

    public DataType getDataType() {
        return mDataType;
    }

    public List<Value> getValues() {
        return mValues;
    }
}
