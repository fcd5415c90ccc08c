/*
 * Stand-in for the health SDK's read options, com.heytap.databaseengine.option.DataReadOption,
 * which no registry serves; written from its subclass DataReadOptionV2: a Parcelable base that
 * adds nothing of its own to the parcel.
 */
package com.heytap.databaseengine.option;

import android.os.Parcel;
import android.os.Parcelable;

public class DataReadOption implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
