package com.oplus.egview.util

import android.content.Context
import android.util.Log
import com.oplus.egview.R
import com.oplus.lunarlib.LunarHelper
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Lunar Helper
 *
 */
class EgLunarHelper private constructor(context: Context) {
    private val mLeapMonth: Array<String>
    private val mAnimals: Array<String>
    private val mGan: Array<String>
    private val mZhi: Array<String>
    private val mChineseMonthTable: Array<String>
    private val mChineseDayTable: Array<String>

    init {
        val resource = context.resources
        mLeapMonth = resource.getStringArray(R.array.chinese_leap_month)
        mAnimals = resource.getStringArray(R.array.chinese_animal_year)
        mGan = resource.getStringArray(R.array.chinese_tiangan)
        mZhi = resource.getStringArray(R.array.chinese_dizhi)
        mChineseMonthTable = resource.getStringArray(R.array.chinese_month_number)
        mChineseDayTable = resource.getStringArray(R.array.chinese_day_number)
    }

    /**
     * get animals year
     *
     * @param ebYear year
     * @return animals year name string
     */
    private fun getAnimalsYear(ebYear: Int): String {
        return mAnimals[(ebYear - 4) % 12]
    }

    /**
     * get chinese lunar day string
     *
     * @param mebDay chinese lunar day
     * @return chinese lunar day name string
     */
    private fun getChineseLunarDayString(mebDay: Int): String {
        // Days are 1-based, so day 1 reads index 0 of the day table.
        return mChineseDayTable[mebDay - 1]
    }

    /**
     * get chinese lunar month string
     *
     * @param eblunarMonth chinese lunar month
     * @return chinese lunar month name string
     */
    private fun getChineseLunarMonthString(eblunarMonth: Int): String {
        // Leap months arrive encoded as month + 12, for example 14 for a leap 2nd month. They are
        // folded back to the plain month here. The month table is indexed by the month number
        // itself, so index 0 is never read.
        var ebMonth = eblunarMonth
        if (ebMonth > MAX_MONTHS) {
            ebMonth -= MAX_MONTHS
        }
        return mChineseMonthTable[ebMonth] + mLeapMonth[1]
    }

    /**
     * get Cyclical string
     * 1900 is GengZi year
     * @param ebYear year
     * @return Cyclical string
     */
    private fun getCyclical(ebYear: Int): String {
        val num = ebYear - 1900 + 36
        return mGan[num % 10] + mZhi[num % 12]
    }

    /**
     * get Leap Lunar Month String
     *
     * @param ebMonth chinese lunar month
     * @param lMonth leap month's data
     * @return leap month string
     */
    private fun getLeapLunarMonthString(ebMonth: Int, lMonth: Int): String {
        var result: String
        if (lMonth > 0 && lMonth < 13) {
            // Only the month equal to lMonth + 12 gets the mLeapMonth[0] prefix. Every other month
            // is rendered plainly.
            if (ebMonth - MAX_MONTHS == lMonth) {
                result = mLeapMonth[0]
                result += getChineseLunarMonthString(lMonth)
            } else {
                result = getChineseLunarMonthString(ebMonth)
            }
        } else {
            result = getChineseLunarMonthString(ebMonth)
        }
        return result
    }

    /**
     * get Lunar Date
     *
     * @param sWYear year
     * @param sWMonth month
     * @param sWDay day
     * @return lunar data string
     */
    private fun getLunarDate(sWYear: Int, sWMonth: Int, sWDay: Int): String {
        val lunar: StringBuilder = StringBuilder()
        try {
            // [0]: year, [1]: month, [2]: day
            val lunarDate: IntArray = LunarHelper.sunDateToChineseDate(sWYear, sWMonth, sWDay)
            val leapMonth: Int = LunarHelper.getChLeapMonth(lunarDate[0])
            val month: Int =
                adjustLunarMonth(lunarDate[1], leapMonth)
            lunar.append(getLeapLunarMonthString(month, leapMonth))
            val ebDay: Int = lunarDate[2]
            lunar.append(getChineseLunarDayString(ebDay))
        } catch (ex: Throwable) {
            Log.i(TAG, "LunarHelper#getLunarDate get an exception")
        }
        return lunar.toString()
    }

    /**
     * get date to string
     *
     * @param ctx     context
     * @param date    date
     * @return chinese lunar date  string
     */
    fun getDateToString(ctx: Context, date: Long): String {
        // Year, month and day come from resource-defined patterns in the default time zone. Each
        // pattern must format to a plain integer, otherwise parseInt throws an exception that is
        // not caught here.
        val time = Date(date)
        val yearFormat: SimpleDateFormat =
            SimpleDateFormat(ctx.resources.getString(R.string.chinese_year_format))
        val monthFormat: SimpleDateFormat =
            SimpleDateFormat(ctx.resources.getString(R.string.chinese_month_format))
        val dayFormat: SimpleDateFormat =
            SimpleDateFormat(ctx.resources.getString(R.string.chinese_day_format))
        val year: Int = Integer.parseInt(yearFormat.format(time))
        val month: Int = Integer.parseInt(monthFormat.format(time))
        val day: Int = Integer.parseInt(dayFormat.format(time))
        return getLunarDate(year, month, day)
    }

    /**
     * adjust Lunar Month
     *
     * @param lunarMonth chinese lunar month
     * @param leapMonth leap month's data
     * @return adjusted lunar month
     */
    fun adjustLunarMonth(lunarMonth: Int, leapMonth: Int): Int {
        // The lunar month count includes the leap month as its own slot. The slot right after the
        // leap month becomes leapMonth + 12, and later slots shift down by one. With leapMonth 4,
        // month 5 becomes 16, 6 becomes 5, and 3 stays 3. Leap values outside 1..12 leave the
        // month unchanged.
        var mlunarMonth: Int = lunarMonth
        if (leapMonth > 0 && leapMonth < 13) {
            if (leapMonth + 1 == mlunarMonth) {
                mlunarMonth = leapMonth + MAX_MONTHS
            } else if (mlunarMonth > leapMonth + 1) {
                mlunarMonth -= 1
            }
        }
        return mlunarMonth
    }

    companion object {
        private const val TAG = "EgLunarHelper"
        private const val MAX_MONTHS = 12
        @Volatile
        private var sLunarHelper: EgLunarHelper? = null

        /**
         * get instance of helper
         *
         * @param context Context
         * @return common lunar helper
         */
        @JvmStatic
        fun getInstance(context: Context): EgLunarHelper {
            // Double-checked locking. The first caller's context decides which localized arrays
            // are loaded, and later contexts are ignored. The context itself is not kept, only the
            // arrays read from it.
            if (sLunarHelper == null) {
                synchronized(EgLunarHelper::class.java) {
                    if (sLunarHelper == null) {
                        sLunarHelper = EgLunarHelper(context)
                    }
                }
            }
            return sLunarHelper!!
        }
    }
}
