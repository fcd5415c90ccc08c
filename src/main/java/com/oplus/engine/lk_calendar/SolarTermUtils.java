package com.oplus.engine.lk_calendar;

import android.content.Context;

import com.belnevio.engine.R;

/**
 * The dates of the 24 solar terms of a year, by the usual day formula
 * day = [Y * 0.2422 + C] - [L / 4] (Y the year within its century, 1-100, C a constant per term
 * and century, L = Y - 1 for the terms of January and February, else Y), which holds for 1901-2100
 * to within a day.
 */
public final class SolarTermUtils {

    private static final int TERM_COUNT = 24;

    /** C for 2001-2100, from the first term of January (minor cold) on. */
    private static final double[] C_21ST = {
            5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04, 5.678, 21.37,
            7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94
    };

    /** C for 1901-2000. */
    private static final double[] C_20TH = {
            6.11, 20.84, 4.6295, 19.4599, 6.3826, 21.4155, 5.59, 20.888, 6.318, 21.86, 6.5, 22.2,
            7.928, 23.65, 8.35, 23.95, 8.44, 23.822, 9.098, 24.218, 8.218, 23.08, 7.9, 22.6
    };

    private static String[] sTermNames;

    private SolarTermUtils() {
    }

    /**
     * Reads the 24 term names, in the order of the year from January.
     */
    public static void init(Context context) {
        sTermNames = context.getResources().getStringArray(R.array.solar_term);
    }

    /**
     * The day of the month of term index (0-23) in a year; term 2k and 2k + 1 fall in month k + 1.
     */
    public static int getTermDay(int year, int index) {
        boolean twentyFirst = year > 2000;
        int y = twentyFirst ? year - 2000 : year - 1900;
        double c = (twentyFirst ? C_21ST : C_20TH)[index];
        int l = index < 4 ? y - 1 : y;
        return (int) Math.floor(y * 0.2422 + c) - (int) Math.floor(l / 4.0);
    }

    /**
     * Each term of the year as its date key (LunarUtils.dateToYMDString) followed by its name.
     */
    public static String[] getSolarTerms(int year) {
        String[] terms = new String[TERM_COUNT];
        for (int i = 0; i < TERM_COUNT; i++) {
            String name = sTermNames != null && i < sTermNames.length ? sTermNames[i] : "";
            terms[i] = LunarUtils.dateToYMDString(year, i / 2 + 1, getTermDay(year, i)) + name;
        }
        return terms;
    }
}
