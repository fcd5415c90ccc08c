/*
 * Stand-in for the health SDK's data set, com.heytap.databaseengine.apiv3.data.DataSet, which no
 * registry serves; written from its callers (dataprovider Step/HeartRateDataProvider,
 * ralneRia.health.ReadDataTask, which appends the points of a continued set).
 */
package com.heytap.databaseengine.apiv3.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final List<DataPoint> mDataPoints = new ArrayList<>();

    public List<DataPoint> getDataPoints() {
        return mDataPoints;
    }

    @Override
    public String toString() {
        return "DataSet{points=" + mDataPoints.size() + "}";
    }
}
