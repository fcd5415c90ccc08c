/*
 * Decodes image files into bitmaps and answers feature-flag questions by querying an app-feature
 * content provider, where any row for a feature name counts as supported. isPacManVersion runs
 * that query once per process and keeps the answer in two static fields, so later calls never
 * reach the provider again.
 */
package com.oplus.aodimpl.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ralneRia.util.TextBuilder;

public class OpUtils {
    private static final String IS_SUPPORT_PACMAN = "com.android.systemui.support_pmf";
    public static final String TAG = "OpUtils";
    private static final Uri URI = Uri.parse("content://com.oplus.customize.coreapp.configmanager.configprovider.AppFeatureProvider").buildUpon().appendPath("app_feature").build();
    /**
     * Set before the first query runs, so if that query throws, every later call returns the
     * default false without retrying.
     */
    private static boolean sPacManInited = false;
    private static boolean sPacManSupport = false;

    public static Bitmap getBitmap(File file) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The file is decoded as 32-bit ARGB; the result is null when the file cannot be opened or
        // decoding fails, and the path is logged either way.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "getBitmap exception:" + e.getMessage());
        } finally {
            // Covers the case where decoding threw before the close inside try; a second close of
            // an already closed stream has no effect.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, TextBuilder.start("getBitmap finaly exception:").append(e.getMessage()).toString());
                }
            }
        }
        Log.e(TAG, TextBuilder.start("getBitmap: ").append(file.getAbsolutePath()).toString());
        return bitmap;
    }

    /**
     * Any matching row in the feature provider means supported. With no rows or a null cursor, the
     * caller's defaultValue is returned unchanged.
     */
    public static boolean isFeatureSupport(ContentResolver contentResolver, String featureName, boolean defaultValue) {
        Cursor cursor = contentResolver.query(URI, null, "featurename=?", new String[]{featureName}, null);
        if (cursor != null && cursor.getCount() > 0) {
            // The flag can only be raised, never lowered, so passing true as defaultValue always
            // yields true.
            defaultValue = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return defaultValue;
    }

    public static boolean isPacManVersion(Context context) {
        // A null context returns false without filling the cache, so a later call with a real
        // context still performs the lookup.
        if (context != null) {
            if (!sPacManInited) {
                sPacManInited = true;
                sPacManSupport = isFeatureSupport(context.getContentResolver(), IS_SUPPORT_PACMAN, false);
                Log.e(TAG, TextBuilder.start("isPacManVersion sPacManSupport:").append(sPacManSupport).toString());
            }
            return sPacManSupport;
        }
        return false;
    }
}
