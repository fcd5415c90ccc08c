/*
 * Measures each scene's frame rate on a private worker thread and reports scenes that fall outside
 * their limits to listeners on the main thread. Callers register a scene with initScene, call
 * recordFrame on each frame, and call removeScene or reset when done. Each of these calls only
 * posts work to the executor, so the scene map and every SceneInfo's mutable fields are changed on
 * that one thread. Once a scene has run for at least one second since its last sample, a new
 * sample is computed, the median and average are refreshed, and the list of non-standard scenes is
 * posted to the main thread for broadcast.
 */
package ralneRia.compat

import androidx.annotation.MainThread
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * FPS监控管理器 - 负责统计每个场景的实际FPS并分发结果
 */
class Controller(key: String) {
    
    data class FpsStatistics(
        val sceneId: String,
        val sceneName: String,
        val averageFps: Float,
        val minFps: Int,
        val maxFps: Int,
        val medianFps: Float
    )
    
    interface StatisticsListener {
        fun onStatisticsUpdated(statisticsList: List<FpsStatistics>)
    }
    
    private val executorTag = "FpsMonitor@$key"
    private val executor = HandlerThreadExecutor(executorTag)
    /**
     * Keyed by scene id; it is written only from tasks run on the executor.
     */
    private val sceneMap = ConcurrentHashMap<String, SceneInfo>()
    private val listeners = CopyOnWriteArrayList<StatisticsListener>()

    companion object {
        private fun doAddScene(controller: Controller, sceneId: String, sceneName: String, minFps: Int, maxFps: Int) {
            // Replaces any existing entry with the same id, which discards its samples and
            // restarts its timing baseline.
            controller.sceneMap[sceneId] = SceneInfo(
                sceneId = sceneId,
                sceneName = sceneName,
                startTime = System.currentTimeMillis(),
                minFps = minFps,
                maxFps = maxFps
            )
            Logger2.getInstance().error(controller.executorTag, "initScene sceneId=$sceneId, sceneName=$sceneName, minFps=$minFps, maxFps=$maxFps")
        }

        private fun doBroadcast(controller: Controller, statisticsList: List<FpsStatistics>) {
            for (listener in controller.listeners) {
                listener.onStatisticsUpdated(statisticsList)
            }
        }

        private fun doClearScenes(controller: Controller) {
            controller.sceneMap.clear()
            // Release is posted to main after the clear, so it runs after this task. It drops any
            // tasks still queued and stops the thread; the next post starts a new one.
            MultipleExecutor.postToMain { doRelease(controller) }
        }

        private fun doRemoveScene(controller: Controller, sceneId: String) {
            controller.sceneMap.remove(sceneId)
            Logger2.getInstance().error(controller.executorTag, "removeScene sceneId=" + sceneId)
        }

        private fun doRelease(controller: Controller) {
            controller.executor.release()
        }

        private fun doUpdateFps(controller: Controller, sceneId: String, currentTime: Long) {
            controller.sceneMap[sceneId]?.run {
                // The first frame only sets the baseline, and frameCount counts the frames after
                // it.
                if (lastStatisticsTime == 0L) {
                    lastStatisticsTime = currentTime
                    frameCount = 0
                } else {
                    frameCount++
                    if (currentTime - lastStatisticsTime >= 1000000000L) {
                        val timeDiff = (currentTime - lastStatisticsTime).toDouble()
                        val sampledFrameCount = frameCount
                        // Example: 57 frames over 1,020,000,000 ns gives 1e9 / 1.02e9 * 57, about
                        // 55.9 fps.
                        val currentFps: Number = if (timeDiff > 0) 1000000000L / timeDiff * frameCount else 0.0f
                        fpsSamples.add(currentFps.toFloat())
                        // Keeps at most the 60 most recent samples by dropping the oldest.
                        if (fpsSamples.size > 60) {
                            fpsSamples.removeAt(0)
                        }
                        medianFps = if (fpsSamples.isEmpty()) {
                            0.0f
                        } else {
                            val sorted = fpsSamples.sorted()
                            val size = sorted.size
                            // Example: four samples sorted as 50, 55, 58, 60 give a median of (58
                            // + 55) / 2 = 56.5.
                            if (size % 2 == 0) {
                                (sorted[size / 2] + sorted[size / 2 - 1]) / 2.0f
                            } else {
                                sorted[size / 2]
                            }
                        }
                        averageFps = if (fpsSamples.isEmpty()) 0.0f else fpsSamples.average().toFloat()
                        frameCount = 0
                        lastStatisticsTime = currentTime
                        // A limit of zero or less turns that check off, so the default maxFps of
                        // -1 never flags a scene for running too fast.
                        val isStandard = !((minFps > 0 && medianFps < minFps) || (maxFps > 0 && averageFps > maxFps))
                        if (this.isStandard != isStandard) {
                            this.isStandard = isStandard
                        }
                        Logger2.getInstance().error(controller.executorTag, "updateSceneFpsStatistics scene=$sceneId averageFps=$averageFps medianFps=$medianFps frameCount=$sampledFrameCount timeDiff=${timeDiff / 1000000L}")
                        // Collects every non-standard scene, not just this one, into new
                        // FpsStatistics objects before leaving the worker thread. An empty list is
                        // still broadcast when all scenes are within their limits.
                        val abnormalList = controller.sceneMap.values.filter { !it.isStandard }.map { sceneInfo ->
                            FpsStatistics(
                                sceneId = sceneInfo.sceneId,
                                sceneName = sceneInfo.sceneName,
                                averageFps = sceneInfo.averageFps,
                                minFps = sceneInfo.minFps,
                                maxFps = sceneInfo.maxFps,
                                medianFps = sceneInfo.medianFps
                            )
                        }
                        MultipleExecutor.postToMain { doBroadcast(controller, abnormalList) }
                    }
                }
            }
        }
    }
    
    data class SceneInfo(
        val sceneId: String,
        val sceneName: String,
        var frameCount: Int = 0,
        val fpsSamples: MutableList<Float> = mutableListOf(),
        var averageFps: Float = 0.0f,
        var medianFps: Float = 0.0f,
        var lastStatisticsTime: Long = 0L,
        val startTime: Long = 0L,
        val minFps: Int = 30,
        val maxFps: Int = -1,
        var isStandard: Boolean = true
    )

    @MainThread
    fun reset() {
        /**
         * Listeners are dropped at once, so a broadcast already posted to main but not yet run
         * reaches nobody.
         */
        listeners.clear()
        executor.post { doClearScenes(this) }
    }
    
    fun recordFrame(sceneId: String) {
        // The timestamp is taken on the caller's thread, so queueing delay on the worker does not
        // skew the measured interval.
        val currentTime = System.nanoTime()
        executor.post { doUpdateFps(this, sceneId, currentTime) }
    }
    
    fun initScene(sceneId: String, sceneName: String, minFps: Int, maxFps: Int) {
        executor.post { doAddScene(this, sceneId, sceneName, minFps, maxFps) }
    }
    
    @MainThread
    fun addListener(callback: StatisticsListener) {
        // Duplicate registrations are ignored, so a listener is called at most once per broadcast.
        if (!listeners.contains(callback)) {
            listeners.add(callback)
        }
    }

    fun removeScene(sceneId: String) {
        executor.post { doRemoveScene(this, sceneId) }
    }
}
