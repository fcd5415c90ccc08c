/*
 * Contract for info scenes. Only createSceneViewBean, showScene, hideScene and onReceiveData are
 * abstract; every other member has an empty default body, so an implementer overrides just what it
 * supports.
 */
package com.oplus.aodimpl.scene.interface_

import android.content.Context
import com.oplus.aodimpl.scene.BaseSceneMessage
import com.oplus.aodimpl.scene.bean.SceneUIData
import com.oplus.egview.parse.ViewBean
import com.oplus.flashbackmsgsdk.BasicMessage
import java.io.IOException
import java.util.LinkedHashMap

/**
 * 信息类场景控制接口类
 *
 */
interface IInfoSceneControlInterface {


    /**
     * 加载场景View
     *
     */
    @Throws(IOException::class)
    fun createSceneViewBean(context: Context, width: Int, height: Int, isImageProtect: Boolean): ViewBean?

    /**
     * 显示场景
     *
     */
    fun showScene()

    /**
     * 隐藏场景
     *
     */
    fun hideScene()

    /**
     * 展开场景
     *
     */
    fun expandScene() {}

    /**
     * 收起场景
     *
     */
    fun shrinkScene() {}

    /**
     * This is a no-op by default, so calling it on a manager that does not override it has no
     * effect.
     */
    fun startPlay() {}

    /**
     * 刷新信息类场景视图
     *
     */
    fun onReceiveData(uiData: SceneUIData, type: Int, visibility: Boolean)

    /**
     * 用于刷新单条消息
     *
     */
    fun updateMessage(flashMessage: BasicMessage, message: BaseSceneMessage? = null) {}


    /**
     * 用于刷新场景消息
     *
     */
    fun updateMessage(
        uiData: SceneUIData,
        isShow: Boolean,
        isNeedCoverStatisticList: Boolean
    ){}

    /**
     * The map is a LinkedHashMap, so implementations can rely on the order in which the caller
     * inserted the entries.
     */
    fun onSeedlingSetChanged(newList: LinkedHashMap<String, Long>){}

    fun setSceneInfoMessage(message: SceneUIData, isShow: Boolean) {}

    /**
     * Both rotation hooks default to no-ops.
     */
    fun rotationMessage(){}

    fun setRotationMessage(){}

    /**
     * 用于超时后移除对应的消息
     *
     */
    fun removeMessageTimeOut(key: String, isNeedCoverStatisticList: Boolean = false){}
}
