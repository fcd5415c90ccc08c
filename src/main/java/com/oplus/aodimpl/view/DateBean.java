package com.oplus.aodimpl.view;

/**
 * One day cell of DetailDateView: which month it belongs to (0 the month before, 1 the month
 * shown, 2 the month after), its solar date {year, month, day}, its lunar date {month, day} as
 * text, and the solar holiday, lunar holiday and solar term of that day ("" when none).
 */
public class DateBean {

    private final int mType;

    private final int[] mSolar;

    private final String[] mLunar;

    private final String mSolarHoliday;

    private final String mLunarHoliday;

    private final String mTerm;

    public DateBean(int type, int[] solar, String[] lunar, String solarHoliday, String lunarHoliday,
            String term) {
        mType = type;
        mSolar = solar;
        mLunar = lunar;
        mSolarHoliday = solarHoliday;
        mLunarHoliday = lunarHoliday;
        mTerm = term;
    }

    public int getType() {
        return mType;
    }

    public int[] getSolar() {
        return mSolar;
    }

    public String[] getLunar() {
        return mLunar;
    }

    public String getSolarHoliday() {
        return mSolarHoliday;
    }

    public String getLunarHoliday() {
        return mLunarHoliday;
    }

    public String getTerm() {
        return mTerm;
    }
}
