/*
 * Reports Uri resource package errors as statistics events, unless the tracker marks the resource
 * as existing; then it only logs a warning.
 */
package com.oplus.uiengine.res;

import android.content.ContentResolver;
import android.net.Uri;

import ralneRia.compat.Tracker;

public class CardUriResPackage extends UriResPackage {
    public static final String KEY_RES_EXISTS = "resExists";

    public CardUriResPackage(Tracker tracker, ContentResolver contentResolver, Uri uri) {
        super(tracker, contentResolver, uri);
    }

    @Override
    protected void statisticError(String errorMsg, Exception e) {
        // A missing extra, or any value other than "true" in any case, parses as false and falls
        // through to the parent's reporting.
        if (Boolean.parseBoolean(mTracker.getExtra(KEY_RES_EXISTS))) {
            mTracker.logWarn("CardUriResPackage",
                    "statisticError info=" + errorMsg + ", e=" + e.getMessage() + ", tracker=" + mTracker);
        } else {
            super.statisticError(errorMsg, e);
        }
    }

}
