/*
 * Samples this process's memory when startTrack and endTrack are called, and checks total PSS
 * against an absolute cap and an increase cap taken from config. Each sample is built from the
 * Debug.MemoryInfo summary stats. getUsedMem moves the previous snapshot into oldMemData before
 * taking a new one, so after endTrack the pair holds the start and end samples. When tracking is
 * enabled, a limit breach is sent to ReportMgr under trackTag. memDiffCallback gets the pair
 * whether or not tracking is enabled. Call startTrack before endTrack so the baseline is set.
 */
package com.oplus.apm.memory

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import com.oplus.apm.ApmManager
import com.oplus.apm.abs.ITracker
import com.oplus.apm.config.BaseConfig
import com.oplus.apm.report.ReportMgr
import com.oplus.apm.util.Logger
import com.oplus.apm.util.safeToInt

/**
 * Tracks memory usage between startTrack and endTrack and reports when the
 * allocation exceeds the configured limits.
 */
class MemoryTracker: ITracker {
    /**
     * The monitoring configuration items.
     * Currently, the monitoring is performed based on the memory allocation amount and allocation increase.
     * @property maxAllocMemory The maximum allowed pss value, DEFAULT_MAX_ALLOC by default.
     * @property maxIncreaseMemory The maximum allowed pss increase, DEFAULT_MAX_INCREASE by default.
     */
    class Config(var maxAllocMemory: Int = DEFAULT_MAX_ALLOC, var maxIncreaseMemory: Int = DEFAULT_MAX_INCREASE,
                 def: Int = 0, remote: Int = 0,
                 filter: String? = null, hasFilter: Boolean = false)
        : BaseConfig(def, remote, filter, hasFilter) {
        /**
         * Adds the two limits in front of the BaseConfig string, so logs show the limits and the
         * base switches together.
         */
        override fun toString(): String {
            return "Config(maxAllocMemory=$maxAllocMemory, maxIncreaseMemory=$maxIncreaseMemory) - ${super.toString()}"
        }
    }

    companion object {
        private const val TAG = "MemTracker"
        /**
         * Upper limit for the end-of-track total PSS; a sample strictly above it counts as a
         * breach.
         */
        private const val DEFAULT_MAX_ALLOC = 768_000

        /**
         * Increase limit of 204800, compared with greater-or-equal against the PSS change between
         * the two samples.
         */
        private const val DEFAULT_MAX_INCREASE = 200 * 1024
        /**
         * The default configuration.
         */
        var defaultConfig = Config()

        /**
         * Each memory entry holds "current,old", for example javaHeap 5000 now and 4000 before
         * gives "5000,4000". The system-wide figures are added as plain numbers.
         */
        @JvmStatic
        fun getReportData(context: Context, old: MemoryData, current: MemoryData): MutableMap<String, String> {
            val mem = getUsedMemByAM(context)

            val temp = HashMap<String, String>()
            temp["java"] = "${current.javaHeap},${old.javaHeap}"
            temp["native"] = "${current.nativeHeap},${old.nativeHeap}"
            temp["code"] = "${current.code},${old.code}"
            temp["graphic"] = "${current.graphics},${old.graphics}"
            temp["pss"] = "${current.pss},${old.pss}"
            // ActivityManager reports bytes, so 4294967296 becomes "4194304" after the division;
            // availMem is scaled the same way.
            temp["totalMem"] = (mem.totalMem / 1024).toString()
            temp["availableMem"] = (mem.availMem / 1024).toString()
            // Encoded as "1" or "0" rather than "true" or "false".
            temp["isLowMem"] = if (mem.lowMemory) 1.toString() else 0.toString()

            return temp

        }

        /**
         * Device-wide memory state from ActivityManager, not figures for this process.
         */
        @JvmStatic
        fun getUsedMemByAM(context: Context): ActivityManager.MemoryInfo {
            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo
        }
    }

    /**
     * Rotated by getUsedMem: memData is always the newest sample and oldMemData the one before it.
     */
    private var oldMemData = MemoryData()
    private var memData = MemoryData()
    /**
     * PSS of the last sample, used as the baseline that endTrack compares against.
     */
    private var currentMem = 0
    /**
     * The monitoring switch determines whether to enable the memory monitoring.
     *
     * @see [ITracker]
     */
    override fun enableTrack(): Boolean = config.basicEnable(ApmManager.getInstance().context, ApmManager.getInstance().realPackage)
    /**
     * Monitoring configuration.
     */
    var config = defaultConfig
    /**
     * Optional callback receiving the previous and current memory data when tracking ends.
     */
    var memDiffCallback: IMemDiffCallback? = null
    /**
     * Set even when startTrack returns early, and sent as the report tag.
     */
    var trackTag: String = ""

    fun startTrack(tag: String) {
        trackTag = tag
        val enable = enableTrack()
        // Continues if either monitoring is enabled or a callback is waiting, so the callback
        // still gets data when reporting is off.
        if (!enable && null == memDiffCallback) {
            Logger.i(TAG, "MemoryTracker disable and memDiffCallback = null")
            return
        }

        Logger.i(TAG, "startTrack, enable $enable")

        currentMem = getUsedMem()
    }

    fun endTrack() {
        val enable = enableTrack()
        if (!enable && null == memDiffCallback) {
            Logger.i(TAG, "MemoryTracker disable and memDiffCallback = null")
            return
        }

        Logger.i(TAG, "endTrack, enable $enable")

        // Saves the baseline before getUsedMem replaces currentMem and shifts memData into
        // oldMemData.
        val oldMem = currentMem
        currentMem = getUsedMem()
        if (isAllocOutOfLimit(oldMem, currentMem)) {
            if (enable) {
                ReportMgr.getInstance().reportMemoryException(trackTag, oldMemData, memData)
            }
            Logger.i(TAG, "memory exception happened, report = $enable")
        } else {
            Logger.i(TAG, "memory alloc has not exceeded the limit, old $oldMem now $currentMem")
        }

        // Runs for both outcomes, after any report, with the start and end snapshots.
        memDiffCallback?.onResult(oldMemData, memData)

        Logger.i(TAG, "memory diff ${currentMem - oldMem}, limited alloc ${config.maxAllocMemory}, limited increase ${config.maxIncreaseMemory}")
    }

    private fun isAllocOutOfLimit(old: Int, now: Int): Boolean {
        // With the defaults, old 300000 and now 520000 gives a rise of 220000, which is at least
        // 204800, so this is true. A single sample of 800000 is also true, since it exceeds
        // 768000.
        return (now > config.maxAllocMemory) || (now - old) >= config.maxIncreaseMemory
    }

    private fun getUsedMem(): Int {
        val timeNow = System.currentTimeMillis()
        // Must come before the new sample, or the previous snapshot would be lost.
        oldMemData = memData
        memData = getCoreMemUsage()
        val usedCost = System.currentTimeMillis() - timeNow
        Logger.i(TAG, "memory usage: $memData, cost ${usedCost} ms")

        return memData.pss
    }

    /**
     * getMemoryStat needs API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun getCoreMemUsage(): MemoryData {
        val memoryInfo = Debug.MemoryInfo().apply {
            Debug.getMemoryInfo(this)
        }

        val javaHeap = memoryInfo.getMemoryStat("summary.java-heap")
        val nativeHeap = memoryInfo.getMemoryStat("summary.native-heap")
        val code = memoryInfo.getMemoryStat("summary.code")
        val stack = memoryInfo.getMemoryStat("summary.stack")
        val graphics = memoryInfo.getMemoryStat("summary.graphics")
        val privateOther = memoryInfo.getMemoryStat("summary.private-other")
        val system = memoryInfo.getMemoryStat("summary.system")
        val swap = memoryInfo.getMemoryStat("summary.total-swap")
        val pss = memoryInfo.getMemoryStat("summary.total-pss")


        // unknown is not filled in here and stays at 0.
        val memData = MemoryData().apply {
            this.javaHeap = javaHeap.safeToInt()
            this.nativeHeap = nativeHeap.safeToInt()
            this.code = code.safeToInt()
            this.stack = stack.safeToInt()
            this.graphics = graphics.safeToInt()
            this.privateOther = privateOther.safeToInt()
            this.system = system.safeToInt()
            this.swap = swap.safeToInt()

            this.pss = pss.safeToInt()

        }

        return memData
    }
}
