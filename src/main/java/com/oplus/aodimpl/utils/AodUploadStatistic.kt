/*
 * Reports always-on display scene statistics. Each public method returns early when the context or
 * class loader is null, builds a string map of event fields, and passes it with an event id and a
 * code to sendEventDataNew. That helper delivers the event through reflection using the supplied
 * loader and only logs whether sending succeeded. Package and service names are hashed with
 * CommonUtils before they go into a map.
 */
package com.oplus.aodimpl.utils

import android.content.Context

import com.oplus.aodimpl.scene.bean.SceneUIData
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ReflectionUtils

object AodUploadStatistic {
    private const val TAG = "AodUploadStatistic"

    private const val AOD_APPID = "YOUR_APP_ID"
    private const val AOD_APK_CODE_NEW = "20220516"
    private const val AOD_LOG_TAG_SCENE = "aod_scene"
    private const val AOD_RECEIVE_CARD_SCENE = "2023725"

    private const val EVENT_AOD_EXPOSURE_STATIC = "aod_scene_service_show_time"

    private const val AOD_SCENES_EXPOSURE_SERVICE = "serviceName"
    private const val AOD_SCENES_EXPOSURE_TIME = "time"

    private const val EVENT_AOD_SCENES_RUNNING_STATIC = "aod_scenes_running_static"
    private const val AOD_SCENES_RUNNING_TAG = "aod_scenes_running_tag"
    private const val AOD_SCENES_RUNNING_TAG_START_TIME = "aod_scenes_running_tag_start_time"
    private const val AOD_SCENES_RUNNING_TAG_PACKAGE_NAME = "aod_scenes_running_tag_package_name"

    private const val EVENT_AOD_SCENES_TRIGGERED = "aod_scenes_triggered"
    private const val AOD_SCENES_RUNNING_TITLE = "aod_scenes_running_title"
    private const val AOD_SCENES_START_MODE = "aod_scenes_start_mode"

    private const val EVENT_AOD_SCENE_CLICK_EVENT = "aod_scene_click_event"
    private const val AOD_SCENE_SHOW_EVENT = "aod_scene_show_event"
    private const val SERVICE_ID = "service_id"
    private const val INTENT_ID = "intent_id"
    private const val CARD_ID = "card_id"
    private const val POLICY = "policy"
    private const val EXPOSURE_DURATION = "duration"

    /**
     * Also returns early when data is null. The intent, policy and card ids are converted to
     * strings, because every map value must be a String.
     */
    fun uploadAodSceneShowEvent(loader: ClassLoader?, context: Context?, data: SceneUIData?, exposureTime: String) {
        if (context == null || loader == null || data == null) {
            return
        }
        LogUtil.normal("Engine", TAG, " uploadAodSceneShowEvent uiData=$data exposureTime=$exposureTime")
        val eventMap: MutableMap<String, String> = HashMap()
        eventMap[SERVICE_ID] = data.mKey
        eventMap[INTENT_ID] = data.mIntentId.toString()
        eventMap[POLICY] = data.mPolicy.toString()
        eventMap[CARD_ID] = data.mCardId.toString()
        eventMap[EXPOSURE_DURATION] = exposureTime
        sendEventDataNew(loader, context, AOD_APK_CODE_NEW, AOD_SCENE_SHOW_EVENT, eventMap)
    }

    /**
     * Only the hashed package name is sent, under the running-package key, with the scene log tag
     * as the code.
     */
    fun uploadSceneClickEvent(loader: ClassLoader?, context: Context?, packageName: String) {
        if (context == null || loader == null) {
            return
        }
        val eventMap: MutableMap<String, String> = HashMap()
        val name = CommonUtils.getPackageNameHash(packageName)
        eventMap[AOD_SCENES_RUNNING_TAG_PACKAGE_NAME] = name
        sendEventDataNew(loader, context, AOD_LOG_TAG_SCENE, EVENT_AOD_SCENE_CLICK_EVENT, eventMap)
    }

    /**
     * The exposure time is passed through unchanged, while the service name is hashed before it is
     * stored.
     */
    fun uploadScenesMessageExposureTimeInfo(loader: ClassLoader?, context: Context?, serviceName: String, exposureTime: String) {
        if (context == null || loader == null) {
            return
        }
        LogUtil.normal("Engine", TAG, " uploadScenesMessageExposureTimeInfo serviceName=$serviceName exposureTime=$exposureTime")
        val eventMap: MutableMap<String, String> = HashMap()
        val name = CommonUtils.getPackageNameHash(serviceName)
        eventMap[AOD_SCENES_EXPOSURE_SERVICE] = name
        eventMap[AOD_SCENES_EXPOSURE_TIME] = exposureTime
        sendEventDataNew(loader, context, AOD_LOG_TAG_SCENE, EVENT_AOD_EXPOSURE_STATIC, eventMap)
    }

    /**
     * The start time is taken from CalendarUtils when this method runs, not supplied by the
     * caller.
     */
    fun uploadScenesRunningInfo(loader: ClassLoader?, context: Context?, tag: String, packageName: String) {
        if (context == null || loader == null) {
            return
        }
        val eventMap: MutableMap<String, String> = HashMap()
        eventMap[AOD_SCENES_RUNNING_TAG] = tag
        val time = CalendarUtils.getTime()
        eventMap[AOD_SCENES_RUNNING_TAG_START_TIME] = time
        val name = CommonUtils.getPackageNameHash(packageName)
        eventMap[AOD_SCENES_RUNNING_TAG_PACKAGE_NAME] = name
        sendEventDataNew(loader, context, AOD_APK_CODE_NEW, EVENT_AOD_SCENES_RUNNING_STATIC, eventMap)
    }

    /**
     * The start mode is always the fixed value 1, and the title is sent unhashed next to the
     * hashed package name.
     */
    fun uploadScenesTriggeredInfo(loader: ClassLoader?, context: Context?, packageName: String, title: String) {
        if (context == null || loader == null) {
            return
        }
        val eventMap: MutableMap<String, String> = HashMap()
        val name = CommonUtils.getPackageNameHash(packageName)
        eventMap[AOD_SCENES_RUNNING_TAG_PACKAGE_NAME] = name
        eventMap[AOD_SCENES_RUNNING_TITLE] = title
        eventMap[AOD_SCENES_START_MODE] = "1"
        sendEventDataNew(loader, context, AOD_RECEIVE_CARD_SCENE, EVENT_AOD_SCENES_TRIGGERED, eventMap)
    }

    /**
     * A failed send is only logged, and the result is not returned, so callers cannot tell whether
     * the event was delivered.
     */
    private fun sendEventDataNew(loader: ClassLoader, context: Context, apkCode: String, eventId: String, map: Map<String, String>) {
        val result: Boolean = ReflectionUtils.sendEventDataNew(loader, context, AOD_APPID, apkCode, eventId, map)
        LogUtil.normal("Engine", TAG, "success : $result, eventID : $eventId, eventMap : $map")
    }
}
