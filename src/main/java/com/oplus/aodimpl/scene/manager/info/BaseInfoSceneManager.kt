/*
 * Builds the AOD info scene's view tree from a packaged XML layout, and tells a plugin callback
 * through reflection when to show or hide it. createSceneViewBean checks device features and the
 * info scene switch before it parses anything. pluginCallback is the target of showScene and
 * hideScene until onAodDestroy clears it. Most control methods go to the
 * IInfoSceneControlInterface defaults.
 */
package com.oplus.aodimpl.scene.manager.info

import android.content.Context
import com.oplus.aodimpl.LayoutXmlParseImpl
import com.oplus.aodimpl.scene.BaseSceneMessage
import com.oplus.aodimpl.scene.isInfoSceneSupport
import com.oplus.aodimpl.scene.isInfoSceneSwitchOpen
import com.oplus.aodimpl.scene.bean.SceneUIData
import com.oplus.aodimpl.scene.interface_.IInfoSceneControlInterface
import com.oplus.aodimpl.scene.manager.base.BaseSceneManager
import com.oplus.aodimpl.utils.AodFeatureOptions
import com.oplus.egview.parse.ViewBean
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ReflectionUtils
import com.oplus.flashbackmsgsdk.BasicMessage
import java.io.IOException
import java.util.LinkedHashMap

/**
 *@Desc 信息面板管理基类
 */
open class BaseInfoSceneManager(private val isForPreview: Boolean) : BaseSceneManager(isForPreview),
    IInfoSceneControlInterface {
    /**
     * Passed to ReflectionUtils on each show and hide; it is null until set from outside and reset
     * to null on destroy.
     */
    var pluginCallback: Any? = null

    companion object {
        private const val TAG = "AodSceneManager--BaseInfoSceneManager"
    }

    @Throws(IOException::class)
    override fun createSceneViewBean(
        context: Context,
        aodType: Int,
        themeType: Int,
        isSleep: Boolean
    ): ViewBean? {
        // Direction is recorded before any early return, so it updates even when no view bean is
        // produced.
        setAodDirection(aodType)
        // Ramless or light devices get no info scene; a null result means the caller builds
        // nothing.
        if (AodFeatureOptions.getInstance(context).isSupportRamlessOrLight(context)) {
            LogUtil.normal("Engine", TAG, "createSceneViewBean null")
            return null
        }
        // Preview skips the user switch check, so it builds whenever the feature is supported; the
        // live AOD also needs the switch open.
        if (!isInfoSceneSupport(context) || (!isForPreview && !isInfoSceneSwitchOpen(context))) {
            return null
        }
        // aodType 2 selects the vertical layout; any other value, such as 0 or 1, uses the default
        // layout.
        val layoutFile = if (aodType == 2) {
            "aod/aod_layout_scene_vertical.xml"
        } else {
            "aod/aod_layout_scene.xml"
        }
        // An IOException from opening the asset propagates to the caller, as the @Throws declares.
        return context.assets.open(layoutFile).let {
            LayoutXmlParseImpl.getInstance()
                .parseXml(it, "", "", context)
        }
    }

    override fun onReceiveData(mData: SceneUIData, keyguardState: Int, aodType: Boolean) {

    }

    override fun onAodDestroy() {
        // Base cleanup runs first, then the plugin reference is dropped.
        super.onAodDestroy()
        pluginCallback = null
    }

    /**
     *@Desc 显示随航功能
     */
    override fun showScene() {
        // true asks the plugin side to show the scene view; hideScene sends false through the same
        // call.
        ReflectionUtils.notifyAodSceneViewSeedling(pluginCallback, true)
    }

    /**
     *@Desc 隐藏随航功能
     */
    override fun hideScene() {
        ReflectionUtils.notifyAodSceneViewSeedling(pluginCallback, false)
    }

    /**
     * super<IInfoSceneControlInterface> explicitly picks the interface's default body; the
     * overrides below all follow this pattern.
     */
    override fun startPlay() {
        super<IInfoSceneControlInterface>.startPlay()
    }

    override fun updateMessage(
        data: SceneUIData,
        isIncomingMessage: Boolean,
        isTiclMessage: Boolean
    ) {
        super<IInfoSceneControlInterface>.updateMessage(data, isIncomingMessage, isTiclMessage)
    }

    /**
     *@Desc 更新随航消息
     */
    override fun updateMessage(basicMessage: BasicMessage, sceneMessage: BaseSceneMessage?) {
        super<IInfoSceneControlInterface>.updateMessage(basicMessage, sceneMessage)
    }

    /**
     *@Desc 设置推荐消息
     */
    override fun setSceneInfoMessage(sceneData: SceneUIData, isIncomingMessage: Boolean) {
        super<IInfoSceneControlInterface>.setSceneInfoMessage(sceneData, isIncomingMessage)
    }

    /**
     *@Desc 收起消息
     */
    override fun shrinkScene() {
        super<IInfoSceneControlInterface>.shrinkScene()
    }

    /**
     *@Desc 展开消息
     */
    override fun expandScene() {
        super<IInfoSceneControlInterface>.expandScene()
    }

    /**
     *@Desc 移除消息显示时间
     */
    override fun removeMessageTimeOut(tag: String, pushAction: Boolean) {
        super<IInfoSceneControlInterface>.removeMessageTimeOut(tag, pushAction)
    }

    override fun setRotationMessage() {
        super<IInfoSceneControlInterface>.setRotationMessage()
    }

    override fun rotationMessage() {
        super<IInfoSceneControlInterface>.rotationMessage()
    }

    override fun onSeedlingSetChanged(map: LinkedHashMap<String, Long>) {
        super<IInfoSceneControlInterface>.onSeedlingSetChanged(map)
    }

}
