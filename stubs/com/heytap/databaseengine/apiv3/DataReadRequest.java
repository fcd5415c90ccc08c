/*
 * Stand-in for the health SDK's read request, com.heytap.databaseengine.apiv3.DataReadRequest,
 * which no registry serves; written from its callers (dataprovider Step/HeartRateDataProvider,
 * ralneRia.health.ReadDataTask): a data type and a time range, set through the builder's d() and
 * e().
 */
package com.heytap.databaseengine.apiv3;

import com.heytap.databaseengine.apiv3.data.DataType;

public class DataReadRequest {
    private final DataType mDataType;
    private final long mStartTime;
    private final long mEndTime;

    public DataReadRequest(Builder builder) {
        mDataType = builder.mDataType;
        mStartTime = builder.mStartTime;
        mEndTime = builder.mEndTime;
    }

    public static Builder b() {
        return new Builder();
    }

    public DataType getDataType() {
        return mDataType;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public static class Builder {
        private DataType mDataType;
        private long mStartTime;
        private long mEndTime;

        /** The data type to read. */
        public Builder d(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        /** The time range to read, in epoch milliseconds. */
        public Builder e(long startTime, long endTime) {
            mStartTime = startTime;
            mEndTime = endTime;
            return this;
        }
    }
}
