/*
 * Drives the info-scene capsule on the always-on display: it gathers messages from a FlashBack
 * monitor listener and from seedling data, keeps them keyed by mKey, and decides which one the
 * capsule shows and when it appears or disappears. Listener callbacks become SceneHandler
 * messages, so list changes, the 5-minute removal timers (what 0) and the 10-second rotation timer
 * (what 1) all run on the handler's looper. messageList holds every accepted message,
 * hideMessageList holds keys that seedling data marked hidden, and the inherited showMessageList
 * holds what the capsule cycles through, with currentMessageKey pointing at the visible entry.
 * createSceneViewBean must run before anything that reads context, and onAodDestroy sets isDestroy
 * so that queued handler messages are ignored until the next createSceneViewBean.
 */
package com.oplus.aodimpl.scene.manager.info

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.oplus.aodimpl.scene.*
import com.oplus.aodimpl.scene.AodSceneManager
import com.oplus.aodimpl.scene.BaseSceneMessage
import com.oplus.aodimpl.scene.bean.SceneUIData
import com.oplus.aodimpl.scene.db.AodUploadStatisticDBManager
import com.oplus.aodimpl.utils.AodFeatureOptions
import com.oplus.aodimpl.utils.AodUploadStatistic
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.R
import com.oplus.egview.layout.AodGroupLayout
import com.oplus.egview.parse.ViewBean
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.ReflectionUtils
import com.oplus.egview.widget.NotificationView
import com.oplus.flashbackmsgsdk.BasicMessage
import com.oplus.flashbackmsgsdk.MessageStub
import com.oplus.flashbackmsgsdk.MonitorClient
import com.oplus.flashbackmsgsdk.MonitorListener
import com.oplus.flashbackmsgsdk.MonitorOptions
import com.oplus.os.OplusBuild
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One shared instance comes from getInstance; isForPreview is passed to the base class and also
 * chooses the offset in getOffsetTranslationY.
 */
open class NormalInfoSceneManager(private val isForPreview: Boolean) : BaseInfoSceneManager(isForPreview){
    companion object {
        /**
         * Tag keys for the capsule view: the first holds the click target (intent list, intent or
         * package) and the second holds the message key; both are written in setSceneInfoMessage.
         */
        private const val VIEW_TAG_ID = 0x7F000001
        private const val VIEW_TAG_SERVICE_ID = 0x7F000002
        /**
         * Bundle key for the elapsedRealtime value stored when a removal timer is armed;
         * handlerTimeUpdate reads it back to measure how long the timer has been pending.
         */
        private const val KEY_REMOVE_START_TIME = "remove_start_time"
        private const val TAG = "AodSceneManager--NormalInfoSceneManager"
        private const val TAG_SEEDLING = "panta-sugg-"

        /**
         * Volatile so the double-checked locking in getInstance sees an instance that is fully
         * constructed.
         */
        @Volatile
        private var instance: NormalInfoSceneManager? = null

        /**
         * The flag only matters on the first call; later calls return the same instance whatever
         * isForPreview they pass.
         */
        fun getInstance(isForPreview: Boolean): NormalInfoSceneManager {
            if (instance == null) {
                synchronized(NormalInfoSceneManager::class) {
                    if (instance == null) {
                        instance = NormalInfoSceneManager(isForPreview)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs this
     * manager, so every message-list change done in handleMessage runs on that thread.
     */
    private var handler: SceneHandler? = SceneHandler()
    /**
     * True between onAodDestroy and the next createSceneViewBean; while it is set, SceneHandler
     * drops every message it receives.
     */
    private var isDestroy = false
    /**
     * Assigned in createSceneViewBean; onReceiveData, registerFlashListener's unregister path and
     * the layout helpers read it and throw UninitializedPropertyAccessException if they run first.
     */
    internal lateinit var context: Context

    /**
     * 已接收的场景消息，key为消息的mKey
     */
    private val messageList = LinkedHashMap<String, SceneUIData>()
    /**
     * Keys that seedling data sent with type 0; later type -1 updates for these keys are ignored
     * until a type 1 update removes the key.
     */
    private val hideMessageList = LinkedHashMap<String, SceneUIData>()
    /**
     * Key of the message the capsule shows now; rotationMessage moves to the entry after it in
     * showMessageList's insertion order.
     */
    private var currentMessageKey = ""
    private var panelTranslationAnimator: ValueAnimator? = null
    /**
     * Captured at the start of expandScene and read by every animation frame in
     * moveSceneAndPanelHideView; shrinkScene reuses the last captured value.
     */
    private var sceneMusicNeededTranY = 0
    /**
     * notifyAodSceneViewShow needs this and hasStartedPlay both true, so the plugin is told only
     * once a first scene message was set and startPlay has run.
     */
    private var canNotifyAodSceneViewShow = false
    /**
     * True when updateMessage adds the first entry to an empty showMessageList with the window
     * requested; setSceneInfoMessage reads it to enable the show notification.
     */
    private var firstShowSceneView = false
    private var flashListener: MonitorListener? = null
    private var hasStartedPlay = false
    /**
     * Pending removal Message per key; handlerTimeUpdate scans it, and each removal path drops the
     * key so a finished timer is not examined again.
     */
    private val mTimeOutRemoveMap = HashMap<String, Message>()

    @Throws(IOException::class)
    override fun createSceneViewBean(context: Context, zOrder: Int, flags: Int, hasBackgroundBlur: Boolean): ViewBean? {
        // Storing the context here is what makes the lateinit property usable; clearing isDestroy
        // lets SceneHandler process messages again after an earlier destroy.
        this.context = context
        this.isDestroy = false
        return super.createSceneViewBean(context, zOrder, flags, hasBackgroundBlur)
    }

    /**
     * A non-service layout shows the template message when scene info is enabled; a service layout
     * restores the first queued message without animation.
     */
    override fun initSceneLayout(hasBackgroundBlur: Boolean, context: Context) {
        super.initSceneLayout(hasBackgroundBlur, context)
        this.infoSceneView?.visibility = if (isShowSceneInfo()) View.VISIBLE else View.GONE
        if (!isServiceType(aodRootLayout)) {
            if(isShowSceneInfo()){
                val beanTemplate = getTemplateMessage()
                setSceneInfoMessage(SceneUIData(beanTemplate.mIcon, beanTemplate.mTitle, beanTemplate.mMessage, beanTemplate.mKey), false)
            }
        } else if (showMessageList.isNotEmpty()) {
            // The break means only the earliest inserted entry of showMessageList is used, and it
            // becomes the current key.
            for ((key, value) in showMessageList) {
                currentMessageKey = key
                setSceneInfoMessage(value, false)//只更新，不启动动画
                break
            }
        }
    }

    /**
     * 模板场景消息
     */
    private fun getTemplateMessage(): BaseSceneMessage {
        // Title and body are looked up by resource name and formatted for the default locale; the
        // result always uses the package name "com.template".
        val title = getTemplateString(context, CommonUtils.getStringeResourceId(context, "aod_scene_info_template_taxi_title"), Locale.getDefault())
        val message = getTemplateString(context, CommonUtils.getStringeResourceId(context, "aod_scene_info_template_taxi_message"), Locale.getDefault())
        return BaseSceneMessage(0, "com.template", 0, title, message, 1)
    }

    /**
     * 将FlashBack消息转换为场景消息
     */
    private fun getMessageFromFlash(flashMessage: BasicMessage, preBean: BaseSceneMessage? = null): BaseSceneMessage {
        // A supplied preBean wins outright and the flash message is not read at all.
        if (preBean != null) {
            return preBean
        }
        // A null icon counts as size 0, so the icon-less constructor is used; BitmapFactory
        // returns null for bytes it cannot decode, which is passed on as the icon.
        val iconSize = flashMessage.icon?.size ?: 0
        LogUtil.normal("Engine", TAG, "getMessageFromFlash icon array=$flashMessage.icon iconSize=$iconSize")
        return if (iconSize != 0 && flashMessage.icon != null) {
            val bitmap = BitmapFactory.decodeByteArray(flashMessage.icon, 0, iconSize)
            // Null title or text become empty strings, so SceneUIData never receives null text
            // from here.
            BaseSceneMessage(flashMessage.tag, flashMessage.packageName, flashMessage.uid, flashMessage.title ?: "",
                flashMessage.textContent ?: "", flashMessage.status, bitmap, mIntent = flashMessage.returnIntent)
        } else {
            BaseSceneMessage(flashMessage.tag, flashMessage.packageName, flashMessage.uid, flashMessage.title ?: "",
                flashMessage.textContent ?: "", flashMessage.status, mIntent = flashMessage.returnIntent)
        }
    }

    /**
     * 通知aod scene view已显示
     */
    private fun notifyAodSceneViewShow() {
        // Both flags are needed: the first is set by setSceneInfoMessage and the second by
        // startPlay, so this runs successfully only from whichever of those two comes last.
        if (canNotifyAodSceneViewShow && hasStartedPlay) {
            ReflectionUtils.notifyAodSceneViewShow(pluginCallback)
        }
    }
    /**
    展开收起时，设置场景气泡view及其他view的位移
     */
    private fun moveSceneAndPanelHideView(widthAnimatedValue: Float, isExpand: Boolean, notificationIsEmpty: Boolean) {
        // The animated value runs 1→0 when expanding and 0→1 when shrinking. With notifications
        // empty, translationY = -N - (S - N)(1 - v) for S = sceneMusicNeededTranY and N =
        // notificationTopMargin: S=200, N=40, v=0.5 gives -40 - 80 = -120, ending at -200 when v=0
        // and -40 when v=1.
        val marginNotification = context.findDimenResource(R.dimen.aod_scene_capsule_margin_notification)// 通知跟scene之间的距离
        if (notificationIsEmpty) {
            infoSceneView?.let {
                it.translationY = -notificationTopMargin - (sceneMusicNeededTranY - notificationTopMargin - (sceneMusicNeededTranY - notificationTopMargin)  * widthAnimatedValue)
            }
        } else {
            // This formula reduces to -S(1 - v), so with S=200 it goes from -200 fully expanded to
            // 0 fully shrunk; v=0.25 gives -150.
            if (isExpand) {
                infoSceneView?.let {
                    it.translationY = -(sceneMusicNeededTranY - marginNotification - (sceneMusicNeededTranY - marginNotification)  * widthAnimatedValue) - (marginNotification - marginNotification * widthAnimatedValue)
                }
            } else {
                // When shrinking in the export region the capsule returns to
                // -notificationTopMargin, as in the empty-notification case, instead of 0.
                if (AodFeatureOptions.getInstance(context).isExpRegion) {
                    infoSceneView?.let {
                        it.translationY = -notificationTopMargin - (sceneMusicNeededTranY - notificationTopMargin - (sceneMusicNeededTranY - notificationTopMargin)  * widthAnimatedValue)
                    }
                } else {
                    infoSceneView?.let {
                        it.translationY = -(sceneMusicNeededTranY - marginNotification - (sceneMusicNeededTranY - marginNotification)  * widthAnimatedValue) - (marginNotification - marginNotification * widthAnimatedValue)
                    }
                }
            }
        }
        this.infoSceneView?.updateWidth(widthAnimatedValue)

        // With a fixed-height attribute the scene's own offset is added on top of the animated
        // value on every frame.
        if (isNeedSetSceneLp() && isAttributeHeightFixed()) {
            infoSceneView!!.translationY += -getSceneViewTranslationY()
        }
        // Margins interpolate between dp_16 when expanded and sceneMarginStart when shrunk:
        // sceneMarginStart=48, dp_16=16 and v=0.5 give 32. The width update above has already run
        // when a layout without margins returns early.
        if (isNeedSetSceneLeftRight()) {
            val lp = infoSceneView?.layoutParams
            if (lp !is ViewGroup.MarginLayoutParams) {
                return
            }

            val value = (sceneMarginStart * widthAnimatedValue + context.resources.getDimensionPixelSize(R.dimen.dp_16) * (1 - widthAnimatedValue)).toInt()
            // Left or right layouts change only the leading margin; a centred layout changes both
            // sides so the capsule stays symmetric.
            if (isRightLayout || isLeftLayout) {
                lp.leftMargin = value
                lp.marginStart = value
            } else {
                lp.leftMargin = value
                lp.rightMargin = value
                lp.marginStart = value
                lp.marginEnd = value
            }
        }
    }

    /**
     * Null is possible only if the field is cleared elsewhere; callers must check it.
     */
    fun getHandler(): SceneHandler? {
        return this.handler
    }

    /**
     * what 0 removes the message whose key is in obj after its timeout, what 1 advances the
     * rotation, and what 3 takes a BasicMessage from the flash listener; other codes are ignored.
     */
    inner class SceneHandler: Handler() {
        override fun handleMessage(msg: Message) {
            if (isDestroy) {
                LogUtil.normal("Engine", TAG, "aod view has been destroy when scene handler message come.")
                return
            }
            when (msg.what) {
                0 -> {//超时后移除场景消息的处理
                    LogUtil.normal("Engine", TAG, "MESSAGE_REMOVE_SCENE_MESSAGE")
                    // The key is dropped from the timer map before removal, so handlerTimeUpdate
                    // will not try to remove it a second time.
                    mTimeOutRemoveMap.remove(msg.obj as String)
                    removeMessageTimeOut(msg.obj as String)
                    isInfoRealShown = false
                }
                1 -> {//轮播场景消息的处理
                    LogUtil.normal("Engine", TAG, "MESSAGE_ROTATION_SCENE_MESSAGE")
                    isInfoRealShown = true
                    rotationMessage()
                }
                3 -> {//aod->添加场景
                    LogUtil.normal("Engine", TAG, "MESSAGE_ADD_SCENE_MESSAGE")
                    isInfoRealShown = true
                    // Goes through the BasicMessage overload, which turns the flash message into
                    // SceneUIData and stores it in messageList.
                    updateMessage((msg.obj as BasicMessage))
                }
            }
        }

        /**
         * Removes a key early when its timer started more than 240000 ms and less than 360000 ms
         * ago, before the 300000 ms delayed message fires. A timer armed at 1,000,000 is removed
         * at 1,250,000 (diff 250,000) but kept at 1,200,000. The map is copied so entries can be
         * removed while looping.
         */
        fun handlerTimeUpdate() {
            val realTime = SystemClock.elapsedRealtime()
            for ((key, value) in HashMap(mTimeOutRemoveMap)) {
                val diffTime = realTime - value.data.getLong(KEY_REMOVE_START_TIME)
                if (diffTime > 240_000L && diffTime < 360_000L) {
                    LogUtil.normal("Engine", TAG, "time out remove key=$key")
                    removeMessageTimeOut(key)
                    isInfoRealShown = false
                    // Handler.removeMessages with an object compares by reference, so the interned
                    // key is needed to match the interned obj stored in setHideMessage.
                    removeMessages(0, key.intern())
                    mTimeOutRemoveMap.remove(key)
                }
            }
        }
    }

    /**
     * Pending timeouts and rotations stay in the queue, but SceneHandler drops them because
     * isDestroy is set here.
     */
    override fun onAodDestroy() {
        super.onAodDestroy()
        unRegisterFlashListener()
        this.panelTranslationAnimator = null
        this.isDestroy = true
        this.firstShowSceneView = false
        this.mTimeOutRemoveMap.clear()
        messageList.clear()
        hideMessageList.clear()
        showMessageList.clear()
    }

    /**
     * Unregister MonitorListener
     */
    private fun unRegisterFlashListener() {
        LogUtil.normal("Engine", TAG, "unRegisterFlashListener")
        // Reads context, so this fails if createSceneViewBean never ran.
        MonitorClient.getInstance().unregisterListener(context, flashListener)
        flashListener = null
    }

    /**
     * Register MonitorListener
     */
    fun registerFlashListener(context: Context) {
        // The listener is built once and reused, but it is registered again on every call that
        // passes the load check.
        setShowScene(context)
        if (!isSceneInfoShouldLoad(context)) {
            LogUtil.normal("Engine", TAG, "scene info should not load, return it.")
            return
        }
        LogUtil.normal("Engine", TAG, "registerFlashListener")
        if (flashListener == null) {
            flashListener = MonitorListener { stub: MessageStub, action: Int ->
                val basicMessage = stub.message
                if (basicMessage != null) {
                    // Only message types 0 and 1 are forwarded; posting them as what 3 moves the
                    // work from the SDK callback thread to the handler's looper.
                    if (handler != null && (basicMessage.type == 0 || basicMessage.type == 1)) {
                        val msg = handler!!.obtainMessage()
                        msg.what = 3
                        msg.obj = basicMessage
                        handler!!.sendMessage(msg)
                    }
                }
            }
        }
        val monitorOptions = MonitorOptions.makeBasic()
        monitorOptions.setMonitorTarget(2)
        MonitorClient.getInstance().registerListenerWithOption(context, flashListener, monitorOptions.toBundle())
    }

    /**
     * The type selects the hide state: -1 is an update ignored for hidden keys, 0 hides the key
     * and removes any shown copy, and 1 unhides it. After that a known key is replaced, while an
     * unknown key is stored only if shouldShow is true, which also requests the opening animation.
     * Example: a new key with shouldShow false is dropped; the same key later with shouldShow true
     * is stored and needStartAnimation becomes true.
     */
    override fun onReceiveData(uiData: SceneUIData, type: Int, shouldShow: Boolean) {
        if(!isInfoSceneSupport(context) || !isInfoSceneSwitchOpen(context)){
            LogUtil.error("Engine", TAG, "panta-sugg-onReceiveData mIsSceneInfoSupport is false return")
            return
        }
        LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}receiveData data=${uiData},isMilestone=${shouldShow},shouldShow=${type}")
        var needStartAnimation = false
        when (type) {
            -1 -> {
                if (hideMessageList.containsKey(uiData.mKey)) {
                    LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}message key=${uiData.mKey},hide message not need update")
                    return
                }
            }
            0 -> {
                LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}add hide message key=${uiData.mKey}")
                if(hideMessageList.containsKey(uiData.mKey)){
                    hideMessageList.replace(uiData.mKey, uiData)
                }else{
                    hideMessageList[uiData.mKey] = uiData
                }
                if (messageList.containsKey(uiData.mKey)) {
                    LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}remove message key=${uiData.mKey} because of not should show")
                    // Cancels the pending timer by interned identity, then removes with
                    // isFromDestroy true so the key also leaves messageList.
                    handler?.removeMessages(0, uiData.mKey.intern())
                    removeMessageTimeOut(uiData.mKey, true)
                    mTimeOutRemoveMap.remove(uiData.mKey)
                }
                return
            }
            1 -> {
                if (hideMessageList.containsKey(uiData.mKey)) {
                    hideMessageList.remove(uiData.mKey)
                }
            }
            else -> {}
        }

        if (messageList.containsKey(uiData.mKey) || shouldShow) {
            if (messageList.containsKey(uiData.mKey)) {
                messageList.replace(uiData.mKey, uiData)
            } else {
                messageList[uiData.mKey] = uiData
                needStartAnimation = true
            }
        } else if (!messageList.containsKey(uiData.mKey) && !shouldShow) {
            LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}message key=${uiData.mKey},dont show first not milestone message")
            return
        }

        updateMessage(uiData, shouldShow, needStartAnimation)
    }

    /**
     * A message is kept only if newList has the same key with the same time; a copy of messageList
     * is iterated because removeMessageTimeOut removes from it. Example: stored "a" with mTime 5
     * and newList "a"→6 means "a" is removed.
     */
    override fun onSeedlingSetChanged(newList: LinkedHashMap<String, Long>) {
        super.onSeedlingSetChanged(newList)
        if(!isInfoSceneSupport(context) || !isInfoSceneSwitchOpen(context)){
            LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}onSeedlingSetChanged mIsSceneInfoSupport is false return")
            return
        }
        LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}onSeedlingSetChanged newList = ${newList.size}")
        newList.forEach {
            LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}key = ${it.key},value=${it.value.toLong()}")
        }
        LinkedHashMap(messageList).forEach { item ->
            var hasItem = false
            newList.forEach { newItem ->
                if(item.key == newItem.key && item.value.mTime == newItem.value.toLong()){
                    hasItem = true
                }
            }
            if(!hasItem){
                LogUtil.normal("Engine", TAG, "${TAG_SEEDLING}remove message key=${item.key}")
                handler?.removeMessages(0, item.key.intern())
                removeMessageTimeOut(item.key, true)
                mTimeOutRemoveMap.remove(item.key)
            }
        }
    }

    /**
     * Fixed height gives -getSceneViewTranslationY(). Otherwise && binds before ||, so the result
     * is 0 when (isNeedSetSceneLp and preview) or when notifications are present, and
     * -notificationTopMargin only when neither holds.
     */
    internal fun getOffsetTranslationY(): Float {
        return if (this.isAttributeHeightFixed()) {
            -getSceneViewTranslationY()
        } else {
            if (isNeedSetSceneLp() && isForPreview || !isNotificationViewEmpty()) {
                0f
            } else {
                -notificationTopMargin.toFloat()
            }
        }
    }

    /**
     * 展开场景气泡的实现
     */
    override fun expandScene() {
        LogUtil.normal("Engine", TAG, "expandScene ----> expand scene info capsule.")
        // Recomputed here only, so a shrink without a prior expand uses the initial 0.
        sceneMusicNeededTranY = initSceneMusicTranslationY()
        // A new animator per call; the 1→0 range feeds moveSceneAndPanelHideView, and the scene
        // view is marked expanded as soon as the animation starts.
        panelTranslationAnimator = ValueAnimator()
        panelTranslationAnimator?.let {
            it.duration = 333
            it.interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
            it.setFloatValues(1f, 0f)
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            addPanelTranslationAnimatorListener(it, true)
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    setSceneViewStatus(true, infoSceneView)
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            it.start()
        }
    }

    /**
     * 收起场景气泡的实现
     */
    override fun shrinkScene() {
        super.shrinkScene()
        // Runs 0→1 over 333 ms, and the collapsed status is set only when the animation ends, so
        // the view counts as expanded until the animation finishes.
        this.panelTranslationAnimator = ValueAnimator()
        panelTranslationAnimator?.let {
            it.duration = 333
            it.interpolator = AodSceneManager.NORMAL_ANIMATOR_INTERPOLATOR
            it.setFloatValues(0f, 1f)
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            addPanelTranslationAnimatorListener(it, false)
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    setSceneViewStatus(false, infoSceneView)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            it.start()
        }
    }
    /**
     * panel展开收起必须1比1，所以通过动画监听设置所有动画
     */
    private fun addPanelTranslationAnimatorListener(animator: ValueAnimator, isExpand: Boolean) {
        LogUtil.normal("Engine", TAG, " start animation is open $isExpand")
        animator.addUpdateListener {
            val widthAnimatedValue = it.animatedValue as Float
            // 以最后一个通知view的状态为准
            var notificationIsEmpty = true
            for (view in moveViews) {
                if (view is AodGroupLayout) {
                    if (view.getChildCount() == 1) {
                        notificationIsEmpty = (view.getChildAt(0) as NotificationView).isNotificationEmpty()
                    }
                } else if (view is NotificationView) {
                    notificationIsEmpty = view.isNotificationEmpty()
                }
            }
            moveSceneAndPanelHideView(widthAnimatedValue, isExpand, notificationIsEmpty)
        }
    }

    /**
     * shouldShowWindow adds the key to showMessageList, arms its timeout and the rotation timer,
     * and makes it current. The first entry sets text without animation and then runs showScene;
     * later entries animate only if shouldShow. Example: empty list plus a new window message sets
     * firstShowSceneView true and leads to setSceneInfoMessage(false) and showScene.
     */
    override fun updateMessage(uiData: SceneUIData, shouldShow: Boolean, shouldShowWindow: Boolean) {
        isInfoRealShown = true
        // Computed before the insertion below, so it is true only for the entry that takes the
        // list from 0 to 1.
        firstShowSceneView = showMessageList.size == 0 && shouldShowWindow
        AodUploadStatistic.uploadScenesTriggeredInfo(aodRootLayout?.mAodClockLayout?.javaClass?.classLoader, context, uiData.mPackage.toString(), uiData.mTitle)
        if (shouldShowWindow) {
            //显示info_scene弹窗
            showMessageList[uiData.mKey] = uiData
            setHideMessage(uiData)
            setRotationMessage()
            currentMessageKey = uiData.mKey
            if(showMessageList.size == 1){
                setSceneInfoMessage(uiData, false)
                showScene()
            }else{
                setSceneInfoMessage(uiData, shouldShow)
            }
        } else {
            // On OS version 27 or later every update restarts that key's 5-minute timeout, even
            // for keys not shown.
            if (OplusBuild.getOplusOSVERSION() >= 27) {
                setHideMessage(uiData)
            }
            if (showMessageList.containsKey(uiData.mKey)) {
                showMessageList.replace(uiData.mKey, uiData)
                if (shouldShow) {//更新弹窗
                    setHideMessage(uiData)
                    setRotationMessage()
                    currentMessageKey = uiData.mKey
                    setSceneInfoMessage(uiData, true)
                } else {
                    // Only the visible message's text is refreshed in place; updates to other
                    // queued keys are stored and shown when rotation reaches them.
                    if (currentMessageKey == uiData.mKey) {
                        setSceneInfoCurrentMessage(uiData)
                    }
                }
            } else if (shouldShow) {
                showMessageList[uiData.mKey] = uiData
                setHideMessage(uiData)
                setRotationMessage()
                currentMessageKey = uiData.mKey
                // For the first entry only showScene runs here, unlike the window branch above,
                // which sets the text first.
                if(showMessageList.size == 1){
                    showScene()
                }else {
                    setSceneInfoMessage(uiData, true)
                }
            }
        }
    }

    /**
     * Messages with a null or empty title are dropped before anything is stored.
     */
    override fun updateMessage(flashMessage: BasicMessage, preBean: BaseSceneMessage?) {
        LogUtil.normal("Engine", TAG, "updateMessage")
        if (flashMessage.title == null || flashMessage.title.isEmpty()) {
            LogUtil.normal("Engine", TAG, "updateMessage flash message is null")
            return
        }
        val recBean = getMessageFromFlash(flashMessage, preBean)
        LogUtil.normal("Engine", TAG, "updateMessage message status=${recBean.mStatus} type=${recBean.mType}")
        val uiData = SceneUIData(recBean.mIcon, recBean.mTitle, recBean.mMessage, recBean.mKey, -1, recBean.mIntent, recBean.mPackageName)

        var isAdd = false//是否是新增的消息
        var messageHide = false//是否是消息缩略
        var messageDestroy = false//是否是消息销毁
        // Status 3 and 4 are checked only for keys already in messageList; a new key is stored,
        // marked isAdd, and reported as a running scene.
        if (messageList.containsKey(recBean.mKey)) {
            messageHide = recBean.mStatus == 3
            messageDestroy = recBean.mStatus == 4
            messageList.replace(recBean.mKey, uiData)
        } else {
            messageList[recBean.mKey] = uiData
            isAdd = true
            AodUploadStatistic.uploadScenesRunningInfo(aodRootLayout?.mAodClockLayout?.javaClass?.classLoader, context, recBean.mType.toString(), recBean.mPackageName)
        }
        LogUtil.normal("Engine", TAG, "updateMessage isAdd=$isAdd messageHide=$messageHide  messageDestroy=$messageDestroy")
        // shouldShow is true only for status 2, and shouldShowWindow only for a new key.
        updateMessage(uiData,recBean.mStatus == 2, isAdd)
        // The destroy cleanup runs after updateMessage, so a status-4 message may first re-arm its
        // timer and is then cancelled and removed here.
        if (messageDestroy) {
            handler?.removeMessages(0, recBean.mKey.intern())
            removeMessageTimeOut(recBean.mKey, true)
            mTimeOutRemoveMap.remove(recBean.mKey)
        }
    }

    /**
     * 设置场景消息缩略更新计时器
     */
    private fun setHideMessage(uiData: SceneUIData) {
        // Any earlier timer for the key is cancelled first, so each key has at most one pending
        // removal, due 300000 ms after the latest call.
        handler?.let {
            it.removeMessages(0, uiData.mKey.intern())
            val delayMillis = 5 * 60 * 1000L//5分钟
            val msg = Message.obtain()
            msg.target = handler
            msg.what = 0
            // Interned so the reference-based removeMessages(0, key.intern()) calls elsewhere
            // match this exact object.
            msg.obj = uiData.mKey.intern()
            val bundle = Bundle()
            bundle.putLong(KEY_REMOVE_START_TIME, SystemClock.elapsedRealtime())
            msg.data = bundle
            it.sendMessageDelayed(msg, delayMillis)
            // Replaces the previous entry for the key, so handlerTimeUpdate measures from the
            // newest arming.
            mTimeOutRemoveMap[uiData.mKey] = msg
        }
    }

    /**
     * 更新场景信息气泡信息
     */
    override fun setSceneInfoMessage(message: SceneUIData, isStartAni: Boolean) {
        LogUtil.normal("Engine", TAG, "setSceneInfoMessage")
        // Setting canNotifyAodSceneViewShow here means the plugin is told once startPlay has also
        // run.
        if (firstShowSceneView) {
            canNotifyAodSceneViewShow = true
            notifyAodSceneViewShow()
        }
        //service 类型的才设置
        if(isServiceType(aodRootLayout)) {
            // For service layouts the shown message is stored for statistics and the exposure
            // clock restarts; removeMessageTimeOut measures duration from this time.
            AodUploadStatisticDBManager.initData(aodRootLayout?.mAodClockLayout?.context?.applicationContext, aodRootLayout?.mAodClockLayout?.javaClass?.classLoader)
            AodUploadStatisticDBManager.storeUploadData(message)
            sceneExposureStartTime = SystemClock.uptimeMillis()
        }

        this.infoSceneView?.run {
            // The click target is the intent list when it is non-empty, otherwise mIntent,
            // otherwise mPackage; a null or empty list both fall back the same way.
            setTag(VIEW_TAG_ID, message.mIntentList?.ifEmpty { message.mIntent ?: message.mPackage } ?: message.mIntent ?: message.mPackage)
            if (OplusBuild.getOplusOSVERSION() >= 27) {
                setTag(VIEW_TAG_SERVICE_ID, message.mKey)
            }
            setMessage(message.mIcon, message.mTitle, message.mMessage)
            if (isStartAni) {
                startAnimator()
            }
        }
    }

    /**
     * 更新场景信息气泡信息
     */
    private fun setSceneInfoCurrentMessage(data: SceneUIData) {
        LogUtil.normal("Engine", TAG, "setSceneInfoCurrentMessage")
        // Changes the shown content in place without the switch animation started by
        // setSceneInfoMessage.
        this.infoSceneView?.setCurrentMessage(data.mIcon, data.mTitle, data.mMessage)
    }

    /**
     * 循环播放
     */
    override fun rotationMessage() {
        LogUtil.normal("Engine", TAG, "rotationMessage size=${showMessageList.size}")
        // With 0 or 1 messages there is nothing to rotate to, and no timer is re-armed here.
        if(showMessageList.size < 2){//少于两个消息时直接返回
            return
        }
        var updateMessage: SceneUIData? = null
        var firstKey: CharSequence? = null
        var isCurrent = false
        // Picks the entry after currentMessageKey in insertion order. With keys A, B, C: current B
        // selects C, and current C ends the loop with nothing picked, so the first key A is used.
        // If the current key is absent, nothing changes.
        for (item in showMessageList) {
            val key = item.key
            val value = item.value
            if (firstKey == null || firstKey.isEmpty()) {
                firstKey = key
            }
            if (isCurrent) {
                updateMessage = value
                break
            }
            if (key == currentMessageKey) {
                isCurrent = true
            }
        }
        if (isCurrent && updateMessage == null && !(firstKey == null || firstKey.isEmpty())) {
            updateMessage = showMessageList[firstKey.toString()]
        }
        if (updateMessage != null) {
            LogUtil.normal("Engine", TAG, "rotationMessage start rotation")
            currentMessageKey = updateMessage.mKey
            setSceneInfoMessage(updateMessage, true)
            // Re-arming after each switch keeps the 10-second cycle going.
            setRotationMessage()
        }
    }

    /**
     * 设置场景消息轮播计时器
     */
    override fun setRotationMessage() {
        // Cancelling first keeps one pending rotation at most; with one message or none this call
        // stops rotation.
        handler?.removeMessages(1)
        if (showMessageList.size > 1) {
            handler?.sendEmptyMessageDelayed(1, 10 * 1000L)
        }
    }

    /**
     * 显示场景业务气泡
     */
    override fun showScene() {
        super.showScene()
        // Flags are set before the layout work so that other views reading them see the scene as
        // shown.
        isInfoRealShown = true
        hasServiceInfo = true
        setSceneLayoutParams(false)
        aodTextViewForceAlignmentLeft(true, context)
        LogUtil.normal("Engine", TAG, "showScene ----> hasScenesViewVisible：${hasScenesViewVisible()}, hasOtherSceneViewVisible：${hasOtherSceneViewVisible(0)}")
        // When other scene views are already visible, the capsule uses the move-and-fade animation
        // instead of the shared animator set.
        if (hasScenesViewVisible() && hasOtherSceneViewVisible(0)) {
            showOrHideSceneViewInteractive(true)
            return
        }

        val margin = infoSceneView?.layoutParams as? ViewGroup.MarginLayoutParams

        // Direction 2 sets the right margin to 0 when notifications are empty and to dp_16
        // otherwise, and always sets the top margin to 0.
        if (direction == 2 && margin != null) {
            if (isNotificationViewEmpty()) {
                margin.rightMargin = 0
            } else {
                margin.rightMargin = context.resources.getDimensionPixelSize(R.dimen.dp_16)
            }
            margin.topMargin = 0
        }

        setIsShowScene(true)

        hideViewAlphaAnimator?.run {
            setFloatValues(1f, 0f)
        }
        // The value runs 0→1 and the update listener maps it to alpha 0→1 and scale 0.8→1: at 0.5
        // alpha is 0.5 and scale (1 - 0.8)·0.5 + 0.8 = 0.9.
        sceneViewAlphaAnimator?.run {
            setFloatValues(0f, 1f)
            duration = if(isServiceType(aodRootLayout)) 500 else 333
            startDelay = 100
            interpolator = AodSceneManager.SCENE_ANIMATOR_SHOW_INTERPOLATOR
            addSceneViewAlphaAnimatorListener(this)
        }

        moveViewAnimator?.run {
            setFloatValues(0f, -1f)
        }
        // On end this removes every listener of the alpha animator, including those added by
        // addSceneViewAlphaAnimatorListener; the next showScene or hideScene adds them again.
        sceneViewAlphaAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                aodTextViewShowOrHide(true, 0)
                animation.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animatorSet?.start()

    }

    /**
     * 隐藏场景业务气泡
     */
    override fun hideScene() {
        super.hideScene()
        isInfoRealShown = false
        hasServiceInfo = false
        LogUtil.normal("Engine", TAG, "hideScene")
        aodTextViewForceAlignmentLeft(false, context)
        // Same split as showScene: with other scene views visible, the interactive animation hides
        // the capsule and the shared set is not started.
        if (hasScenesViewVisible() && hasOtherSceneViewVisible(0)) {
            showOrHideSceneViewInteractive(false)
            return
        }

        val margin = infoSceneView?.layoutParams as? ViewGroup.MarginLayoutParams

        if (direction == 2 && margin != null) {
            if (isNotificationViewEmpty()) {
                margin.rightMargin = 0
            } else {
                margin.rightMargin = context.resources.getDimensionPixelSize(R.dimen.dp_16)
            }
            margin.topMargin = 0
        }

        // Must come before the animators start, because their listeners read isShowScene to pick
        // the alpha and scale direction.
        setIsShowScene(false)
        hideViewAlphaAnimator?.run {
            setFloatValues(0f, 1f)
            this.startDelay = 100
        }
        // The range stays 0→1 while isShowScene is false, so the listener sets alpha = 1 - value
        // and scale 1→0.8: at 0.5, alpha 0.5 and scale 0.9.
        sceneViewAlphaAnimator?.run {
            setFloatValues(0f, 1f)
            duration = if(isServiceType(aodRootLayout)) 333 else 250
            interpolator = AodSceneManager.SCENE_ANIMATOR_HIDE_INTERPOLATOR
            addSceneViewAlphaAnimatorListener(this)
        }

        moveViewAnimator?.run {
            setFloatValues(-1f, 0f)
            this.startDelay = 100
        }

        // Text is hidden as the fade starts; the end handler removes this animator's listeners, as
        // in showScene.
        sceneViewAlphaAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                aodTextViewShowOrHide(false, 0, true)
            }

            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        animatorSet?.start()

    }

    /**
     * 隐藏场景view，直接触发显示和隐藏的动画接口
     */
    private fun showOrHideSceneViewInteractive(shouldShow: Boolean) {

        LogUtil.normal("Engine", TAG, "showOrHideSceneViewInteractive")
        // Showing moves from yTranslation - moveY to getOffsetTranslationY(); hiding runs the
        // reverse. Example: not fixed height, moveY 60, offset -40 gives a show from -60 to -40.
        initSceneInteractiveAnimator()

        val yTranslation =
            if (isAttributeHeightFixed()) {
                -getSceneViewTranslationY()
            } else {
                0f
            }

        val start = if (shouldShow) {//需要展示view
            yTranslation - context.resources.getDimensionPixelSize(R.dimen.aod_spotify_scene_music_move_y)
        } else {
            getOffsetTranslationY()
        }

        val end = if (shouldShow) {
            getOffsetTranslationY()
        } else {
            yTranslation - context.resources.getDimensionPixelSize(R.dimen.aod_spotify_scene_music_move_y)
        }

        LogUtil.normal("Engine", TAG, "showOrHideSceneViewInteractive start is $start end is   $end")
        sceneMoveViewAnimator?.run {
            setFloatValues(start, end)
            startDelay = if (shouldShow) 0 else 100
        }
        sceneMoveAlphaAnimator?.run {
            setFloatValues(if (shouldShow) 0f else 1f, if (shouldShow) 1f else 0f)
            startDelay = if (shouldShow) 100 else 0
            duration = if (shouldShow) 333 else 250
            interpolator = if (shouldShow) AodSceneManager.SCENE_ANIMATOR_SHOW_INTERPOLATOR
            else AodSceneManager.SCENE_ANIMATOR_HIDE_INTERPOLATOR
            removeAllUpdateListeners()
            // The scale direction comes from isShowScene at frame time, so it has to be set before
            // the set starts.
            addUpdateListener {
                val alph = it.animatedValue as Float
                val start = if (isShowScene) 0.8f else 1f
                val end = if (isShowScene) 1f else 0.8f
                infoSceneView?.run {
                    this.alpha = alph
                    val scale = (end - start) * alph + start
                    scaleX = scale
                    scaleY = scale
                    requestLayout()
                }
            }
        }

        val set = AnimatorSet()
        // The start delay set above is cleared, so alpha and movement begin together in the set.
        sceneMoveAlphaAnimator?.startDelay = 0
        set.play(sceneMoveAlphaAnimator).with(sceneMoveViewAnimator)
        addSceneInteractiveAnimatorListener(set, shouldShow, start)
        set.start()
    }

    private fun addSceneInteractiveAnimatorListener(animatorSet: AnimatorSet, shouldShow: Boolean, start: Float) {
        animatorSet.addListener(object : Animator.AnimatorListener {
            // The view is made visible at alpha 0 so the fade starts from transparent and not from
            // its last alpha.
            override fun onAnimationStart(animation: Animator) {
                if (shouldShow) {
                    aodTextViewShowOrHide(true, 0)
                    infoSceneView?.visibility = View.VISIBLE
                    infoSceneView?.alpha = 0f
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!shouldShow) {
                    aodTextViewShowOrHide(false, 0)
                    // The view stays visible if another alpha animation is still running.
                    if (sceneMoveAlphaAnimator?.isRunning != true) {//消失的时候animate有冲突，此时不应该将view隐藏
                        infoSceneView?.visibility = View.GONE
                    }
                } else {
                    if (!isNotificationViewEmpty()) {
                        infoSceneView?.translationY = 0f
                    }
                }
                if (isNeedSetSceneLp() && !isPortraitLayout()) {
                    val music = musicSceneView
                    val lp = music?.layoutParams
                    var mlp: ViewGroup.MarginLayoutParams? = null
                    if (lp is ViewGroup.MarginLayoutParams) {
                        mlp = lp
                    }
                    // In landscape with scene layout params, hiding lowers the music view's top
                    // margin by the move distance and places it at this animation's start offset.
                    if (!shouldShow) {
                        mlp?.topMargin = (mlp?.topMargin
                            ?: 0) - context.resources.getDimensionPixelSize(R.dimen.aod_spotify_scene_music_move_y)
                        music?.translationY = start
                    }
                }

                // Direction 2 moves the music view on X, using the fixed-height offset,
                // notificationTopMargin with empty notifications, or 0; other directions use the
                // vertical offset.
                if (direction == 2) {
                    musicSceneView?.translationX =
                        if (isAttributeHeightFixed()) -getSceneViewTranslationY() else if (isNotificationViewEmpty()) {
                            notificationTopMargin.toFloat()
                        } else {
                            0f
                        }
                } else {
                    musicSceneView?.translationY = getOffsetTranslationY()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

    }
    /**
     * Clearing old listeners first stops repeated show and hide calls from adding up; scale uses
     * 0.8→1 when showing and 1→0.8 when hiding.
     */
    private fun addSceneViewAlphaAnimatorListener(animator: ValueAnimator) {
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animo ->
            val start = if (isShowScene) 0.8f else 1f
            val end = if (isShowScene) 1f else 0.8f
            val alpha = animo.animatedValue as Float
            infoSceneView?.alpha = if (isShowScene) alpha else 1 - alpha
            val scale = (end - start) * alpha + start
            infoSceneView?.scaleX = scale
            infoSceneView?.scaleY = scale
            infoSceneView?.requestLayout()
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Final visibility follows isShowScene at the end, so a show or hide requested during
            // the animation decides the result.
            override fun onAnimationEnd(animation: Animator) {
                if (isShowScene)
                    infoSceneView?.visibility = View.VISIBLE
                else
                    infoSceneView?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    override fun startPlay() {
        setShowScene(context)
        // Nothing happens without a message. With a single message already visible, it returns
        // before hasStartedPlay is set.
        if (!isSceneInfoShouldLoad(context) || showMessageList.size == 0) {
            return
        }
        // With several messages only rotation is armed, because the capsule already shows the
        // current one.
        when (showMessageList.size) {
            1 -> {
                if (infoSceneView?.visibility == View.VISIBLE) {
                    return
                }
                for ((key, value) in showMessageList) {
                    currentMessageKey = key
                    setSceneInfoMessage(value, false)//只更新，不启动动画
                    showScene()
                    break
                }
            }
            else -> {
                setRotationMessage()
            }
        }
        // Set here so the notification sent by setSceneInfoMessage or below can go through; this
        // is the only place it becomes true.
        hasStartedPlay = true
        notifyAodSceneViewShow()
    }

    /**
     * 删除message消息
     */
    override fun removeMessageTimeOut(key: String, isFromDestroy: Boolean) {
        LogUtil.normal("Engine", TAG, "removeMessageTimeOut, is from destroy $isFromDestroy, key is $key")
        // Exposure time is measured from the last service-type setSceneInfoMessage, whichever
        // message that was.
        val exposureDuration = SystemClock.uptimeMillis() - sceneExposureStartTime
        val keyMessage = messageList[key]
        // Timeout removals keep the key in messageList, so a later update for it counts as known
        // and does not reopen the window.
        if (isFromDestroy) {
            messageList.remove(key)
        }
        // Statistics upload runs in a coroutine so the handler thread does not wait; the message
        // is captured first because messageList may already have dropped it.
        GlobalScope.launch {
            if(keyMessage == null){
                LogUtil.normal("Engine", TAG, "removeMessageTimeOut, messageList[$key] is null")
            }else {
                if (isOnDisplay) {//仅当service显示的时候需要上报时长
                    AodUploadStatistic.uploadAodSceneShowEvent(
                        aodRootLayout?.mAodClockLayout?.javaClass?.classLoader,
                        aodRootLayout?.mAodClockLayout?.context?.applicationContext,
                        keyMessage,
                        exposureDuration.toString()
                    )
                }
            }
            coroutineContext.cancel()
        }
        // A non-current key is simply dropped; one entry left stops rotation, and none left hides
        // the scene.
        if (key != currentMessageKey) {
            //如果需要销毁的message不是当前的message，直接将message从列表中移除，不用重新播放
            showMessageList.remove(key)
            if(showMessageList.size == 1){
                setRotationMessage()
            }else if(showMessageList.size == 0){
                hideScene()
            }
        } else {
            // For the visible key, a single message hides the scene, while several rotate to the
            // next one before the key is removed.
            if (showMessageList.size == 1) {
                setRotationMessage()
                hideScene()
            } else {//确定需要重新播放
                rotationMessage()
            }
            showMessageList.remove(key)
            // Example: A and B with current A removes A after rotating to B; size 1 then cancels
            // the rotation timer just armed.
            if (showMessageList.size <= 1) {
                handler?.removeMessages(1)
            }
        }
        // When the last shown message goes, the view data is cleared and the collected records are
        // reported.
        if (showMessageList.size == 0) {
            infoSceneView?.clearData()
            AodUploadStatisticDBManager.report() //all scene remove after, report record
        }
    }

}
