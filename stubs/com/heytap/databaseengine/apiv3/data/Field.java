/*
 * Stand-in for a named field of a health SDK data type (com.heytap.databaseengine.apiv3.data),
 * which no registry serves; written from its callers (dataprovider Step/HeartRateDataProvider).
 */
package com.heytap.databaseengine.apiv3.data;

public class Field {
    private final String mName;

    public Field(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
