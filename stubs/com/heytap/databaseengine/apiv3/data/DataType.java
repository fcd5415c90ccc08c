/*
 * Stand-in for the health SDK's data type, com.heytap.databaseengine.apiv3.data.DataType, which no
 * registry serves; written from its callers (dataprovider Step/HeartRateDataProvider): a name and
 * the named fields of each data point.
 */
package com.heytap.databaseengine.apiv3.data;

import java.util.ArrayList;
import java.util.List;

public class DataType {
    public static final DataType TYPE_DAILY_ACTIVITY_COUNT = new DataType("daily_activity_count", "step");
    public static final DataType TYPE_HEART_RATE_COUNT = new DataType("heart_rate_count", "average", "max", "min");

    private final String mName;
    private final List<Field> mElements = new ArrayList<>();

    public DataType(String name, String... fieldNames) {
        mName = name;
        for (String fieldName : fieldNames) {
            mElements.add(new Field(fieldName));
        }
    }

    public String getName() {
        return mName;
    }

    public List<Field> getElements() {
        return mElements;
    }

    @Override
    public String toString() {
        return "DataType{" + mName + "}";
    }
}
