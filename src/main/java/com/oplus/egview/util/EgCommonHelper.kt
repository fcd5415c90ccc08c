/*
 * Gathers general helpers: unit and screen-size conversion, locale tests, network and package
 * checks, date and time formatting, and a keyboard heuristic. Most methods keep no state. The
 * exception is parentType, which is set either directly or from the simple class name of a Context
 * and read back through either getParentType overload.
 */
package com.oplus.egview.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.WindowManager
import com.oplus.egview.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 负责提供一些与业务本身无关的常用函数
 */
object EgCommonHelper {

    private const val TAG = "EgCommonHelper"
    const val COMPONENT_SAFE = "oplus.permission.OPLUS_COMPONENT_SAFE"
    private const val HOME_ACTIVITY = "AodHomeActivity"
    private const val SERVICE_TYPE = "AodSevice"
    private const val EDIT_TYPE = "AodEditActivity"
    private const val EDIT_TYPE_2 = "AodEditActivityNew"
    private const val EDIT_TYPE_PORTRAIT = "AodPortraitEditActivity"

    /**
     * Starts at 0 and changes only through the setParentType overloads.
     */
    private var parentType = 0

    /**
     * Convert string array to integer array
     */
    fun convertToIntArray(strArray: Array<String>): IntArray {
        val array = IntArray(strArray.size)
        for (i in strArray.indices) {
            // A non-numeric entry throws NumberFormatException and no array is returned; an empty
            // input gives an empty array.
            array[i] = Integer.parseInt(strArray[i])
        }
        return array
    }

    /**
     * Judge language is lang_Zg.
     */
    @SuppressLint("NewApi")
    fun isZGLanguage(): Boolean {
        val curLanguageTag = Locale.getDefault().toLanguageTag()
        // Only exact tag matches count, so a bare my tag returns false.
        return TextUtils.equals(curLanguageTag, "my-MM") ||
                TextUtils.equals(curLanguageTag, "my-ZG") ||
                TextUtils.equals(curLanguageTag, "my-CN")
    }

    /**
     * Judge network is connected
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        // With no active network, activeNetworkInfo is null and the result is false.
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * 获取当前分钟数,单位 min
     */
    fun getNowTimeInMinute(): Int {
        val currentTime = Calendar.getInstance()
        var hour = 0
        var minute = 0
        if (currentTime != null) {
            hour = currentTime[Calendar.HOUR_OF_DAY]
            minute = currentTime[Calendar.MINUTE]
        }
        // Gives minutes since local midnight, from 0 to 1439; for example, 14:05 gives 845.
        return hour * 60 + minute
    }

    // px转dp
    fun pixelsToDp(context: Context, pixelValue: Float): Float {
        val densityDpi = context.resources.displayMetrics.densityDpi
        // 160 dpi is the baseline, so at 480 dpi the ratio is 3 and 30 px becomes 10 dp.
        // dpToPixels below multiplies by the same ratio.
        val densityRatio = densityDpi / 160f
        // 进行px到dp的转换
        return pixelValue / densityRatio
    }

    // dp转px
    fun dpToPixels(context: Context, dpValue: Float): Float {
        val densityDpi = context.resources.displayMetrics.densityDpi
        val densityRatio = densityDpi / 160f
        // 进行dp到px的转换
        return dpValue * densityRatio
    }

    /**
     * Unlike dpToPixels, this uses the density field and truncates toward zero: at density 2.75, 3
     * dp gives 8.25 and returns 8.
     */
    fun getPxSize(context: Context, dpValue: Int): Int {
        // 获取DisplayMetrics
        val metrics = context.resources.displayMetrics
        // 计算dp到px的转换
        return (dpValue * metrics.density).toInt()
    }

    // 获取真实屏幕
    fun getRealScreenSize(context: Context): IntArray {
        var screenWidth = 0
        var screenHeight = 0
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The size comes from the bounds of the current window metrics and is returned as [width,
        // height].
        val windowMetrics = windowManager.currentWindowMetrics
        screenWidth = windowMetrics.bounds.width()
        screenHeight = windowMetrics.bounds.height()
        return intArrayOf(screenWidth, screenHeight)
    }

    // 计算字体像素大小
    fun getTextSize1(context: Context, dpValue: Int): Int {
        // 获取DisplayMetrics
        val metrics = context.resources.displayMetrics

        // 计算dp到px的转换
        return (dpValue * metrics.scaledDensity).toInt()
    }

    /**
     * 获取app Icon
     */
    fun getApplicationIcon(context: Context, packageName: String): Drawable? {
        // Any exception, such as one for an unknown package name, is logged and gives null. An
        // OutOfMemoryError requests garbage collection and also gives null.
        try {
            val packageMgr = context.packageManager
            val applicationInfo = packageMgr.getApplicationInfo(packageName, 0)
            return packageMgr.getApplicationIcon(applicationInfo)
        } catch (e: Exception) {
            Log.e(TAG, "getApplicationIcon() Exception packageName: $packageName")
        } catch (error: OutOfMemoryError) {
            System.gc()
            Log.e(TAG, "getApplicationIcon() OutOfMemoryError packageName: $packageName")
        }
        return null
    }

    /**
     * 判断软键盘是否显示
     */
    fun isShowKeyboard(activity: Activity): Boolean {
        val rootDecorView = activity.window.decorView

        // The keyboard counts as shown when the bottom of the visible frame lies above two thirds
        // of the decor view height. With a height of 2400 the cut-off is 1600, so a visible bottom
        // of 1500 returns true.
        val discrepancy = rootDecorView.height
        var screenHeight = 0

        val rect = Rect()

        rootDecorView.getWindowVisibleDisplayFrame(rect)
        screenHeight = rect.bottom // 获取可见区域的底部

        // 比例可以修改
        return discrepancy * 2f / 3 > screenHeight
    }

    /**
     * 获取时间
     */
    fun getDate(context: Context): String {
        var formatDateTime: String
        val currentDate = Date()
        // Chinese locales use a date pattern from resources, with a second pattern when
        // ProductFlavorOption.isOnePlusDevice() is true. Uyghur has its own pattern, and every
        // other locale goes through DateUtils.formatDateTime with a fixed flag value. The zh
        // checks cannot match ug_CN, so the order of the branches does not hide the Uyghur case.
        if (isChinese(context)) {
            formatDateTime = if (ProductFlavorOption.isOnePlusDevice()) {
                SimpleDateFormat(context.resources.getString(R.string.abbrev_day_month_day_no_year_alarm_oneplus)).format(
                    currentDate)
            } else {
                SimpleDateFormat(context.resources.getString(R.string.abbrev_day_month_day_no_year_alarm)).format(
                    currentDate)
            }
        } else if (isUgChinese(context)) {
            // 维吾尔语使用自定义的日期格式
            formatDateTime = SimpleDateFormat(
                context.resources.getString(R.string.chinese_ug_date)
            ).format(
                currentDate
            )
        } else {
            formatDateTime = DateUtils.formatDateTime(context, currentDate.time, 98330)
        }
        return formatDateTime
    }

    /**
     * 获取时间
     */
    fun getNextRtcTime(): Long {
        val calendar = Calendar.getInstance()
        // Moves forward to the start of the next minute: 10:15:42.300 gives 10:16:00.000. Even
        // 10:15:00.000 gives 10:16:00.000, a full minute ahead.
        calendar.add(Calendar.MINUTE, 1)
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * 获取父类型
     */
    fun getParentType(): Int {
        return parentType
    }

    /**
     * 获取用户设置的时间
     */
    fun getUserSetTime(startTimeHour: Int, startTimeMin: Int, endTimeHour: Int, endTimeMin: Int): String {
        // Values are not zero-padded, so 7, 5, 22, 0 gives 7:5 --> 22:0.
        return "$startTimeHour:$startTimeMin --> $endTimeHour:$endTimeMin"
    }

    /** *
     * 判断系统语言是否为*维吾尔阿拉伯语系统语言
     * @param context 上下文
     * @return 是否是*维吾尔阿拉伯语系统语言
     */
    fun isUgChinese(context: Context): Boolean {
        val language = context.resources.configuration.locale.toString()
        // Locale.toString joins language and country with an underscore, and this prefix test
        // ignores case.
        return language.startsWith("ug_CN", true)
    }

    /**
     * 判断系统语言是否为中文的
     * */
    fun isChinese(context: Context): Boolean {
        val language = context.resources.configuration.locale.toString().lowercase()
        // This is a contains test, so forms with a script suffix, such as zh_CN_#Hans, also match.
        return language.contains("zh_cn")
            || language.contains("zh_tw")
            || language.contains("zh_hk")
    }

    /**
     * Returns the same stored value as the no-argument overload; the context is not read.
     */
    fun getParentType(context: Context): Int {
        return parentType
    }

    fun setParentType(context: Context) {
        val simpleName = context.javaClass.simpleName
        // Matches the exact simple class name, so any unlisted class, including a subclass with
        // another name, leaves parentType unchanged. Both AodHomeActivity and AodEditActivityNew
        // map to 2.
        when (simpleName) {
            HOME_ACTIVITY -> {
                parentType = 2
            }

            SERVICE_TYPE -> {
                parentType = 1
            }

            EDIT_TYPE_2 -> {
                parentType = 2
            }

            EDIT_TYPE -> {
                parentType = 3
            }

            EDIT_TYPE_PORTRAIT -> {
                parentType = 4
            }
        }
    }

    fun setParentType(mParentType: Int) {
        parentType = mParentType
    }

    fun isSameDay(year: Int, month: Int, day: Int): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val curYear = calendar[Calendar.YEAR]
        val curMonth = calendar[Calendar.MONTH]
        val curDay = calendar[Calendar.DAY_OF_MONTH]
        // Calendar.MONTH counts from 0, so callers pass month as 1 to 12.
        return curYear == year && curMonth + 1 == month && curDay == day
    }

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        try {
            // getPackageInfo throws for a package that is not installed; the exception is logged
            // as a warning and the result is false.
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            return packageInfo != null
        } catch (e: Exception) {
            Log.w(TAG, "$packageName is not installed.", e)
        }
        return false
    }
}
