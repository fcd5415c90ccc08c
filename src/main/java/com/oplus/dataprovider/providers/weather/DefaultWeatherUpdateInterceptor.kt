/*
 * Decides whether a weather update may go ahead, spreading out the morning peak. init builds six
 * blocked windows in limitTimePeriod as millisecond offsets from the start of the day, and
 * intercept compares getCurrentTime against them. A call inside a window is refused and schedules
 * a five-minute opening 5 to 29 minutes later in allowTime, which is cleared once used. After the
 * last window, the manager's expiry check decides; outside the windows, calls pass. allowTime is
 * read and written only under the instance lock.
 */
package com.oplus.dataprovider.providers.weather

import com.oplus.dataprovider.utils.Logger
import com.oplus.dataprovider.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * 默认的天气更新拦截器
 */
open class DefaultWeatherUpdateInterceptor : WeatherUpdateInterceptor {
    companion object {
        private const val TAG = "DefaultWeatherUpdateInterceptor"

        const val HALF_HOUR: Long = 30 * 60 * 1000
        const val FIVE_MINUTES: Long = 5 * 60 * 1000
        /**
         * Random.nextLong excludes its upper bound, so the delay drawn is 5 to 29 whole minutes.
         */
        const val MIN_OFFSET_MINUTES: Long = 5
        const val MAX_OFFSET_MINUTES: Long = 30
        const val HOUR_SIX: Int = 6
    }

    /**
     * 限制时间段列表，包含了（拦截）此类型天气数据的限制时间段（相对于 0 时刻的时间），
     * 并且存放的数据格式是一个 Pair，其中以 [first, second] 来表示一个限制时间段，时间单位是 ms。
     */
    protected val limitTimePeriod: MutableList<Pair<Long, Long>> = mutableListOf()

    /**
     * 允许开放天气服务的开始时间（相对于 1970/1/1 0 时刻的时间偏移量），而结束时间（相对于 1970/1/1 0 时刻的时间偏移量） = allowTime + FIVE_MINUTES
     */
    protected var allowTime: Long = 0

    /**
     * Centres are 6:00 plus 30 minutes times index 0 to 5, so intercept treats 8:35 as the end of
     * limiting; entries must stay ascending for that check.
     */
    init {
        // 初始化时填入数据 [5:55 - 6:05], [6:25 - 6:35], [6:55 - 7:05] .... [8:25 - 8:35]
        repeat(HOUR_SIX) { index ->
            val centerTime = (HOUR_SIX * 60 * 60 * 1000L + HALF_HOUR * index)
            val first = centerTime - FIVE_MINUTES
            val second = centerTime + FIVE_MINUTES
            limitTimePeriod.add(Pair(first, second))
        }
    }

    /**
     * intercept reads the clock only through this, so a subclass can supply its own time.
     */
    protected open fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    /**
     * 判断此次天气更新是否放行（返回 true 表示放行），其中时间规则为
     * 1、限制时间段：从 6:00 起每半小时一个，共 HOUR_SIX 个，每个为该时刻前后各 5 分钟；当前时间落在限制时间段内时不放行，
     * 并随机生成 5 到 30 分钟之后的 allowTime，在 [allowTime, allowTime + FIVE_MINUTES] 内放行，主要是为了削峰；
     * 2、超过最后一个限制时间段后，只根据上次更新时间是否过期来判断，其余时段内不作限制
     */
    override fun intercept(manager: WeatherServiceManager, time: Long): Boolean {
        if (manager.isDestroyed) {
            Logger.w(TAG, "intercept manager is destroyed!")
            return false
        }

        val dayBaseTime = TimeUtils.getDayBaseTime()
        val currentTime = getCurrentTime()
        Logger.d(TAG, "intercept currentTime=$currentTime")
        val lastPeriod = limitTimePeriod.lastOrNull()
        // Example: at 9:00 the day offset exceeds 8:35, so no window or allowTime applies. This
        // check runs outside the lock.
        if (lastPeriod != null && currentTime > lastPeriod.second + dayBaseTime) {
            // 已超过当天最后一个限制时间段，只判断上次更新时间是否过期
            return manager.isLastTimeExpired()
        }

        synchronized(this) {
            // 开放天气服务的时间不为 0 时，如果满足 allowTime <= currentTime <= allowTime + FIVE_MINUTES，则允许访问；
            // 早于 allowTime 时不允许访问，但相差超过 HALF_HOUR 时视为无效并放行
            if (allowTime > 0) {
                if (currentTime < allowTime) {
                    // The delay drawn is at most 29 minutes, so an opening more than half an hour
                    // away is dropped and the call passes.
                    if (allowTime - currentTime > HALF_HOUR) {
                        Logger.d(TAG, "intercept invalid! allowTime: $allowTime, currentTime: $currentTime")
                        allowTime = 0
                        return true
                    }
                    Logger.d(TAG, "intercept not allow! allowTime: $allowTime, currentTime: $currentTime")
                    return false
                }
                // else 如果发现 currentTime 大于了 allowTime + FIVE_MINUTES，需要重新生成 allowTime，那么在外层继续判断。
                else if (currentTime in allowTime..(allowTime + FIVE_MINUTES)) {
                    Logger.d(TAG, "intercept allow! allowTime: $allowTime, currentTime: $currentTime")
                    allowTime = 0
                    return true
                }
            }
            // Reached with no opening or with one whose window has closed; either way it is
            // discarded before the windows are checked.
            allowTime = 0
            val currentTimeOfDay = currentTime - dayBaseTime
            repeat(limitTimePeriod.size) { index ->
                val (first, second) = limitTimePeriod[index]
                if (currentTimeOfDay in first..second) {
                    // Example: a call at 6:02 falls in [5:55, 6:05], and a draw of 12 sets
                    // allowTime to 6:14. A call at 6:10 is refused, and one at 6:16 passes and
                    // clears it. An unused opening closes at 6:19, so a call at 6:25 draws a new
                    // one.
                    allowTime = dayBaseTime + currentTimeOfDay + Random.nextLong(
                        MIN_OFFSET_MINUTES,
                        MAX_OFFSET_MINUTES
                    ) * 60 * 1000
                    if (Logger.isDebug()) {
                        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
                        Logger.d(
                            TAG, "intercept at limit time: ${formatter.format(Date(dayBaseTime + first))} - " +
                                    "${formatter.format(Date(dayBaseTime + second))}, allow time: " +
                                    "${formatter.format(Date(allowTime))} - ${formatter.format(Date(allowTime + FIVE_MINUTES))}"
                        )
                    }
                    return false
                }
            }
        }
        // Before 5:55 and in the gaps between windows, calls pass without asking the manager.
        return true
    }
}
