/*
 * Reads a language tag, from a string resource named language_values_exam in the oplus package
 * when it exists or from the default Locale otherwise, and compares it with fixed tags.
 * isElegantText matches only my-MM.
 */
package com.oplus.egview.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class TimeUtils {

    private static String TAG = "TimeUtils";

    private static String getLanguage(Context context) {
        String language;
        int localVersion = context.getResources().getIdentifier("language_values_exam", "string", "oplus");
        // getIdentifier returns 0 when the resource does not exist
        if (localVersion != 0) {
            language = context.getResources().getString(localVersion);
        } else {
            // toLanguageTag gives a language-region form such as fi-FI, which is the form the
            // callers compare against.
            language = Locale.getDefault().toLanguageTag();
        }
        return language;
    }

    public static boolean isElegantText(Context context) {
        String language = getLanguage(context);
        LogUtil.normal("Engine", TAG, "isElegantText language = " + language);
        return TextUtils.equals(language, "my-MM");
    }

    public static boolean isTimeDotReveal(Context context) {
        String language = getLanguage(context);
        LogUtil.normal("Engine", TAG, "TimeView_language= " + language);
        // True for any of the five listed tags, or when both isOnePlusDevice and isExpDevice are
        // true.
        return TextUtils.equals(language, "fi-FI") || TextUtils.equals(language, "id-ID") || TextUtils.equals(language, "nb-NO") || TextUtils.equals(language, "de-CH") || TextUtils.equals(language, "da-DK") || (ProductFlavorOption.isOnePlusDevice() && ProductFlavorOption.isExpDevice());
    }

}
