/*
 * Builds and coordinates the AOD scene layer: a process-wide singleton that injects an info scene
 * bean and a music scene bean into an AOD style's parsed view-bean tree, then drives the two scene
 * managers made by the factories. The expected order is this: configure flags with
 * setIsSceneFragment, registerFlashListener and setHideSceneView; call createAndAddSceneViewBean,
 * which resets per-style state and picks normal, insight or edge managers from the style folder;
 * then call initRootLayout. Its one-shot pre-draw listener passes layout info to both managers
 * once the root has a height. Show, hide, expand, data and direction calls are forwarded to the
 * manager they concern. destroyView tears everything down and clears the singleton.
 */
package com.oplus.aodimpl.scene

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import com.oplus.aodimpl.AodRootLayout
import com.oplus.aodimpl.engine.AodEngineDelegate
import com.oplus.aodimpl.scene.bean.SceneUIData
import com.oplus.aodimpl.scene.db.AodUploadStatisticDBManager
import com.oplus.aodimpl.scene.factory.InfoSceneFactory
import com.oplus.aodimpl.scene.factory.MusicSceneFactory
import com.oplus.aodimpl.scene.manager.info.BaseInfoSceneManager
import com.oplus.aodimpl.scene.manager.info.NormalInfoSceneManager
import com.oplus.aodimpl.scene.manager.music.BaseMusicSceneManager
import com.oplus.aodimpl.utils.AodSettingsValueProxy
import com.oplus.aodimpl.utils.CommonUtils
import com.oplus.egview.parse.MethodBean
import com.oplus.egview.parse.ViewBean
import com.oplus.egview.util.LogUtil
import com.oplus.egview.widget.AodTextView
import com.oplus.egview.widget.AodUvTextView
import com.oplus.egview.widget.BatteryView
import com.oplus.egview.widget.LunarView
import java.io.IOException
import java.util.Locale

/**
 * Used for manager aod scene management
 */
class AodSceneManager private constructor(private val mContext: Context) {

    private var hideViewAlphaAnimator: ValueAnimator? = null
    /**
     * Set by destroyView and cleared at the start of createAndAddSceneViewBean; a pending pre-draw
     * listener checks it and unregisters itself without touching the managers.
     */
    private var isDestroy = false
    /**
     * Passed to both factories and bean builders, so setIsSceneFragment must run before
     * createAndAddSceneViewBean for the chosen managers to match it.
     */
    private var isForPreview = false
    /**
     * Only a request flag: the actual registration on the info manager happens inside
     * createAndAddSceneViewBean, once a new manager exists.
     */
    private var isNeedRegisterFlashListener = false
    private var isRtl = false
    private var mAdditionalRootLayout: ViewGroup? = null
    private var mAdditionalViewParent: ViewGroup? = null
    private var mAnimatorSet: AnimatorSet? = null
    private var mAodRootLayout: AodRootLayout? = null
    private var mAodTextView: AodTextView? = null
    private var mAttributeHeightFixed = false
    private var mCanShowAnimator = false
    private var mConfidentialSceneView = false
    private var mCustomViewMarginStart = 0f
    /**
     * Becomes true when the pre-draw listener has finished its work; resetParameter clears it for
     * each new style.
     */
    private var mHasPreDraw = false
    /**
     * When true, createAndAddSceneViewBean and initRootLayout both return at once, so no scene
     * beans are injected; it is also pushed to both managers at pre-draw.
     */
    private var mHideSceneView = false
    private var mInfoSceneManager: BaseInfoSceneManager? = null
    private var mIsAodText = false
    private var mIsEdge = false
    private var mIsInsight = false
    private var mIsLeftLayout = false
    private var mIsPortrait = false
    private var mIsRightLayout = false
    private var mIsSceneExpanded = false
    private var mIsSceneInfoRealShow = false
    private var mMoveViewTranslationY = 0
    private var mMusicSceneManager: BaseMusicSceneManager? = null
    private var mNotificationTopMarin = 0
    private var mPortraitSceneParent: ViewGroup? = null
    private var mRootDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    private var mSceneBaseTopMargin = 0
    private var mSceneMusicDefaultTimeGroupLayout: ViewGroup? = null
    private var mSceneViewTranslationY = 0f
    private var moveViewAnimator: ValueAnimator? = null
    private var needSetSceneLp = false
    private var sceneViewAlphaAnimator: ValueAnimator? = null
    /**
     * Direction and alignment defaults apply when the style's date view declares none; they are
     * overwritten from that date view's method list and then shared with both managers and with
     * text-line updates.
     */
    private var mDirection = 1
    private var mTextAlignment = 2
    private var mCurrentMessageKey = ""
    private val mPanelHideViews = ArrayList<View>()
    /**
     * Recorded by initStyleType and read only by initSceneInterface for the edge lookup.
     */
    private var mCurrentStyleFolder = ""
    /**
     * Both support flags are computed once in init, so they stay fixed for the life of this
     * singleton instance.
     */
    private val isInforSceneSupport: Boolean
    private val isMusicSceneSupport: Boolean

    init {
        isInforSceneSupport = isInfoSceneSupport(mContext)
        isMusicSceneSupport = isMusicSceneSupport(mContext)
        LogUtil.normal("Engine", TAG, "init --> support scene info or not $isInforSceneSupport")
        LogUtil.normal("Engine", TAG, "init --> support scene music or not $isMusicSceneSupport")
        // When music scenes are reported unsupported but the music switch reads open, the switch
        // setting is written as 0 so that it does not stay on for a scene that cannot be created.
        if (!isMusicSceneSupport && isMusicSceneSwitchOpen(mContext)) {
            AodSettingsValueProxy.setAodSceneMusicSwitchEnable(mContext, 0)
        }
    }

    /**
     * Acts only for edge styles, whether set by flag or by the clock item in settings, and passes
     * getEdgeIndex the folder recorded by initStyleType.
     */
    private fun initSceneInterface(rootLayout: AodRootLayout) {
        if (isEdgeStyle()) {
            getEdgeIndex(mCurrentStyleFolder)
        }
    }

    /**
     * Mutates viewBean in place. It appends the default music bean first, then the info scene bean
     * and the music scene bean, to nodes chosen by layout type. It also replaces both managers
     * with new ones from the factories. initRootLayout and initView work through those managers,
     * so they must run after it.
     */
    @Throws(IOException::class)
    fun createAndAddSceneViewBean(
            context: Context,
            viewBean: ViewBean,
            delegate: AodEngineDelegate
    ) {
        if (mHideSceneView) {
            LogUtil.normal("Engine", TAG, "createAndAddSceneViewBean hide scene view")
            return
        }
        LogUtil.normal(
                "Engine",
                TAG,
                "createAndAddSceneViewBean " + viewBean.styleType + "  view type   " + viewBean.viewType
        )
        var type = TYPE_NORMAL
        isDestroy = false
        isRtl = CommonUtils.isRtl(context)
        // resetParameter nulls mAodRootLayout, so initRootLayout has to be called again afterwards
        // to attach a root.
        resetParameter()
        // The folder text selects the manager type, and the insight match wins over the edge match
        // because of the else-if. Here mIsInsight and mIsEdge can only become true; only
        // initStyleType sets them back to false.
        if (viewBean.folder.contains("0090011")) {
            mIsInsight = true
            type = TYPE_INSIGHT
        } else if (viewBean.folder.contains("edgeclocklayout_009000")) {
            mIsEdge = true
            type = TYPE_EDGE
        }
        LogUtil.normal("Engine", TAG, "createAndAddSceneViewBean: is insight $mIsInsight is edge style $mIsEdge")
        mInfoSceneManager =
                InfoSceneFactory.getInstance().createInfoSceneManager(isForPreview, type)
        // The flag is acted on here because registration needs the manager created just above.
        if (isNeedRegisterFlashListener) {
            (mInfoSceneManager as NormalInfoSceneManager).registerFlashListener(mContext)
        }
        mMusicSceneManager =
                MusicSceneFactory.getInstance().createMusicSceneManager(isForPreview, type)
        LogUtil.normal(
                "Engine",
                TAG,
                "createAndAddSceneViewBean ---> is support scene music $isMusicSceneSupport " +
                        "is in aod scene fragment or not $isForPreview, is rtl $isRtl, type is $type"
        )
        // Style type 2 marks the text style; like the insight and edge flags, it is never cleared
        // in this method.
        if (viewBean.styleType == 2) {
            mIsAodText = true
        }
        /*add default music scene view bean*/
        mMusicSceneManager?.createDefaultMusicViewBean(context, isForPreview, delegate)
                ?.also {
                    // A portrait layout gets the default music bean inside each direct child with
                    // id clock_layout: none if there is no such child, and one per match if
                    // several exist. Every other layout type appends it to the root list; the
                    // AodTextView branch behaves the same as else.
                    when (viewBean.viewType) {
                        "PortraitLayout" -> {
                            mIsPortrait = true
                            viewBean.viewList.forEach { child ->
                                if (child.id == "clock_layout") {
                                    child.viewList.add(it)
                                }
                            }
                        }
                        "AodTextView" -> {
                            viewBean.viewList.add(it)
                        }
                        else -> {
                            viewBean.viewList.add(it)
                        }
                    }
                }
        // Reads the first DateView found depth-first. Without one, direction stays 1, alignment
        // stays 2 and textWidget stays DEFAULT_TEXT_WIDGET (400). Direction and alignment values
        // are cast to Int, while textWidget is passed on untyped.
        val dateBeans = getPreviewDateViewBean(viewBean)
        var textWidget: Any? = DEFAULT_TEXT_WIDGET
        dateBeans?.forEach { methodBean ->
            when (methodBean.xmlAttribute) {
                "direction" -> mDirection = methodBean.value as Int
                "alignment" -> mTextAlignment = methodBean.value as Int
                "textWidget" -> textWidget = methodBean.value
            }
        }
        // Both scene beans are built with the direction and alignment just resolved;
        // addSceneViewBean then edits their method entries again with textWidget added.
        val sceneInfoBean =
                mInfoSceneManager?.createSceneViewBean(context, mDirection, mTextAlignment, isForPreview)
        val musicSceneBean =
                mMusicSceneManager?.createSceneViewBean(context, mDirection, mTextAlignment, isForPreview)
        addSceneViewBean(sceneInfoBean, musicSceneBean, viewBean, mDirection, textWidget, mTextAlignment)
        /*set aod style type too info and music*/
        mInfoSceneManager?.setAodStyleType(mIsInsight, mIsAodText, mIsEdge, mTextAlignment)
        mMusicSceneManager?.setAodStyleType(mIsInsight, mIsAodText, mIsEdge, mTextAlignment)
    }

    /**
     * Does a depth-first search through the container types GroupLayout, PortraitLayout and
     * InsightLayout only, and stops at any other type. It returns the method list of the first
     * DateView reached in list order. Example: Group[Text, Portrait[DateView A], DateView B]
     * yields A, because the portrait child comes before B.
     */
    private fun getPreviewDateViewBean(viewBean: ViewBean): MutableList<MethodBean>? {
        if (viewBean.viewType == "GroupLayout" ||
                viewBean.viewType == "PortraitLayout" ||
                viewBean.viewType == "InsightLayout") {
            val viewList = viewBean.viewList
            viewList?.forEach {
                val dateViewBean = getPreviewDateViewBean(it)
                if (dateViewBean != null) {
                    return dateViewBean
                }
            }
        } else if (viewBean.viewType == DATE_VIEW) {
            return viewBean.methodBeanList
        }
        return null
    }

    // Edge clock styles selected in settings
    private fun isEdgeStyle(): Boolean {
        // The clock item is read from settings on every call, so a settings change is seen without
        // re-creating the beans.
        val clockSelectItem = AodSettingsValueProxy.getAodClockSelectItem(mContext)
        return mIsEdge || clockSelectItem == 589829
                || clockSelectItem == 589830
                || clockSelectItem == 589831
    }

    // Insight clock style selected in settings
    private fun isInsightStyle(): Boolean {
        val clockSelectItem = AodSettingsValueProxy.getAodClockSelectItem(mContext)
        return mIsInsight || clockSelectItem == 589841
    }

    /**
     * The info bean receives direction, textWidget and alignment. The music bean's text views
     * receive direction and textWidget, with a null alignment that leaves their alignment entries
     * as declared. Targets are: each clock_layout child for portrait; for insight with two or more
     * children, the second child's first child, or the root when the second child is empty;
     * otherwise the root.
     */
    private fun addSceneViewBean(
            sceneViewBean: ViewBean?,
            musicViewBean: ViewBean?,
            viewBean: ViewBean,
            direction: Any,
            widgetToRight: Any?,
            alignment: Any
    ) {
        modifySceneViewBean(sceneViewBean, direction, widgetToRight, alignment)
        modifyMusicBean(musicViewBean, direction, widgetToRight, null)
        if (viewBean.viewType == "PortraitLayout") {
            mIsPortrait = true
            viewBean.viewList.forEach {
                if (it.id == "clock_layout") {
                    addSceneBean(sceneViewBean, musicViewBean, it)
                }
            }
        } else if (viewBean.viewType == "InsightLayout" && viewBean.viewList.size > 1) {
            if (viewBean.viewList[1].viewList.isNotEmpty()) {
                addSceneBean(sceneViewBean, musicViewBean, viewBean.viewList[1].viewList[0])
            } else {
                addSceneBean(sceneViewBean, musicViewBean, viewBean)
            }
        } else {
            addSceneBean(sceneViewBean, musicViewBean, viewBean)
        }
    }

    /**
     * Appends at the end of the target list, info first, so a music bean always follows an info
     * bean in that list.
     */
    private fun addSceneBean(
            sceneViewBean: ViewBean?,
            musicViewBean: ViewBean?,
            viewBean: ViewBean
    ) {
        sceneViewBean?.also {
            viewBean.viewList.add(it)
        }
        musicViewBean?.also {
            viewBean.viewList.add(it)
        }
    }

    private fun modifySceneViewBean(
            viewBean: ViewBean?,
            direction: Any?,
            textWidget: Any?,
            textAlignment: Any?
    ) {
        // Only a bean whose type is SCENE_INFO_VIEW is edited; any other type, or null, passes
        // through unchanged.
        if (viewBean?.viewType == SCENE_INFO_VIEW) {
            modifyViewBeanInternal(viewBean, direction, textWidget, textAlignment)
        }
    }

    // Apply direction, text width and alignment to the music text views in the tree.
    private fun modifyMusicBean(
            viewBean: ViewBean?,
            direction: Any?,
            textWidget: Any?,
            textAlignment: Any?
    ) {
        // A null tree leaves nothing to edit.
        if (viewBean == null) {
            return
        }
        // Only descendants are checked, not the root itself; the search recurses into non-empty
        // child lists and edits every AodSceneMusicTextView it meets.
        viewBean.viewList?.forEach {
            if (it.viewType == "AodSceneMusicTextView") {
                modifyViewBeanInternal(it, direction, textWidget, textAlignment)
            } else {
                if (it.viewList != null) {
                    if (it.viewList!!.size > 0) {
                        modifyMusicBean(it, direction, textWidget, textAlignment)
                    }
                }
            }
        }
    }

    /**
     * Writes both xmlValue and value of matching entries so that both fields carry the same value.
     * A null argument leaves that attribute as the style declared it, and entries with other
     * attributes are ignored.
     */
    private fun modifyViewBeanInternal(
            viewBean: ViewBean?,
            direction: Any?,
            textWidget: Any?,
            textAlignment: Any?
    ) {
        viewBean?.methodBeanList?.forEach { methodBean ->
            when (methodBean.xmlAttribute) {
                "direction" -> {
                    direction?.also {
                        methodBean.xmlValue = it
                        methodBean.value = it
                    }
                }
                "textWidget" -> {
                    textWidget?.also {
                        methodBean.xmlValue = it
                        methodBean.value = it
                    }
                }
                "alignment" -> {
                    textAlignment?.also {
                        methodBean.xmlValue = it
                        methodBean.value = it
                    }
                }
            }
        }
    }

    /**
     * Stores the root, replaces any earlier listener, and registers a pre-draw listener that
     * removes itself the first time it runs.
     */
    fun initRootLayout(rootLayout: AodRootLayout) {
        if (mHideSceneView) {
            LogUtil.normal("Engine", TAG, "initRootLayout hide scene view")
            return
        }
        mAodRootLayout = rootLayout
        // Dropping the previous listener keeps at most one listener from this manager pending.
        if (mRootDrawListener != null) {
            LogUtil.normal("Engine", TAG, "init rootDrawListener :$mRootDrawListener")
            mAodRootLayout?.viewTreeObserver?.removeOnPreDrawListener(mRootDrawListener)
            mRootDrawListener = null
        }
        initSceneInterface(rootLayout)
        LogUtil.normal("Engine", TAG, "initRootLayout onPreDraw rootLayout=$rootLayout")
        mRootDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // If the manager is destroyed or the root has no height yet, the listener
                // unregisters and lets the frame draw; in the zero-height case the managers get no
                // layout info from this listener.
                if (isDestroy || rootLayout.height == 0) {
                    mAodRootLayout?.viewTreeObserver?.removeOnPreDrawListener(this)
                    return true
                }
                // Flags go to the managers before they read layout info and build scene layouts,
                // because those steps run with the flags already set.
                mInfoSceneManager?.setHideSceneView(mHideSceneView)
                mMusicSceneManager?.setHideSceneView(mHideSceneView)
                mInfoSceneManager?.setConfidentialSceneView(mConfidentialSceneView)
                mMusicSceneManager?.setConfidentialSceneView(mConfidentialSceneView)
                mMusicSceneManager?.getAodStyleLayoutInfo(rootLayout)
                mInfoSceneManager?.getAodStyleLayoutInfo(rootLayout)
                mInfoSceneManager?.initSceneLayout(false, mContext)
                mMusicSceneManager?.initSceneLayout(false, mContext)
                // The visible scene count (0 to 2) is taken at this moment, after both scene
                // layouts have been initialised.
                mMusicSceneManager?.aodTextViewLineNumberUpdate(mDirection, mAodTextView, getVisibleSceneViewCount(), mContext)
                mMusicSceneManager?.aodTextViewForceAlignmentLeft(null, mContext)
                // requestLayout makes the scene changes take effect before drawing; returning true
                // lets the current frame proceed.
                rootLayout.requestLayout()
                mHasPreDraw = true
                mAodRootLayout?.viewTreeObserver?.removeOnPreDrawListener(this)
                return true
            }
        }
        mAodRootLayout?.viewTreeObserver?.addOnPreDrawListener(mRootDrawListener)
    }

    /**
     * Clears per-style layout state and view references. The support flags, style flags,
     * direction, alignment, preview and hide flags, and both managers survive it.
     */
    private fun resetParameter() {
        LogUtil.normal("Engine", TAG, "resetParameter")
        mCanShowAnimator = false
        mIsPortrait = false
        mHasPreDraw = false
        mIsLeftLayout = false
        mIsRightLayout = false
        needSetSceneLp = false
        mAttributeHeightFixed = false
        mMoveViewTranslationY = 0
        mSceneViewTranslationY = 0f
        mNotificationTopMarin = 0
        mSceneBaseTopMargin = 0
        mCustomViewMarginStart = 0f
        mCurrentMessageKey = ""
        mPanelHideViews.clear()
        mAodRootLayout = null
        mAdditionalRootLayout = null
        mAdditionalViewParent = null
        mSceneMusicDefaultTimeGroupLayout = null
        mPortraitSceneParent = null
    }

    /**
     * Tears down in a set order. Statistics are cleared only for a service-type root, the managers
     * are notified, and the listener is removed. Only then is the root reference dropped, followed
     * by the animators, the singleton and the shared scene state.
     */
    fun destroyView() {
        LogUtil.normal("Engine", TAG, "destroyView")
        // Checked before resetParameter, which sets mAodRootLayout to null.
        if (isServiceType(mAodRootLayout)) {
            AodUploadStatisticDBManager.destroy()
        }
        mMusicSceneManager?.onAodDestroy()
        mInfoSceneManager?.onAodDestroy()
        isDestroy = true
        mIsSceneInfoRealShow = false
        mIsSceneExpanded = false
        // Must come before resetParameter, or the root's observer would no longer be reachable.
        mRootDrawListener?.let {
            mAodRootLayout?.viewTreeObserver?.removeOnPreDrawListener(it)
        }
        resetParameter()
        hideViewAlphaAnimator = null
        sceneViewAlphaAnimator = null
        moveViewAnimator = null
        mAnimatorSet = null
        // Clearing the singleton makes the next getInstance build a new manager, which recomputes
        // the support flags.
        instance = null
        // Resets the shared service flags and message map that hasSceneView and the scene managers
        // read.
        hasServiceMusic = false
        hasServiceInfo = false
        isInfoRealShown = false
        showMessageList = linkedMapOf()
    }

    fun hasSceneSwitchVisible(): Boolean {
        // True if either the info switch or the music switch reads open.
        return isInfoSceneSwitchOpen(mContext) || isMusicSceneSwitchOpen(mContext)
    }

    fun setIsSceneFragment(isForPreview: Boolean) {
        this.isForPreview = isForPreview
    }

    fun setConfidentialSceneView(mConfidentialSceneView: Boolean) {
        this.mConfidentialSceneView = mConfidentialSceneView
    }

    fun setHideSceneView(mHideSceneView: Boolean) {
        this.mHideSceneView = mHideSceneView
    }

    fun getCustomViewMarginStart(): Float {
        return mCustomViewMarginStart
    }

    fun setCustomViewMarginStart(mCustomViewMarginStart: Float) {
        this.mCustomViewMarginStart = mCustomViewMarginStart
    }

    /**
     * Sets the insight, text and edge flags both ways from the folder, unlike
     * createAndAddSceneViewBean, and records the folder for the edge lookup in initSceneInterface.
     */
    fun initStyleType(folder: String) {
        mIsInsight = folder.contains("0090011")
        mIsAodText = folder.contains("00400")
        mIsEdge = folder.contains("edgeclocklayout_009000")
        mCurrentStyleFolder = folder
    }

    fun initView(view: View) {
        // Visibility is captured before the music manager parses the view. LunarView, BatteryView
        // and AodUvTextView then get it restored, with INVISIBLE or GONE both becoming GONE. The
        // info manager parses last.
        var isTextAodPanelShow = view.visibility == View.VISIBLE
        mMusicSceneManager?.parseViewTree(view, mContext)
        if (view is LunarView || view is BatteryView || view is AodUvTextView) {
            view.visibility = if (isTextAodPanelShow) View.VISIBLE else View.GONE
        }
        mInfoSceneManager?.parseViewTree(view, mContext)
    }

    fun registerFlashListener() {
        isNeedRegisterFlashListener = true
    }

    fun setPluginCallback(callback: Any?) {
        // Has no effect until createAndAddSceneViewBean has created an info manager.
        mInfoSceneManager?.pluginCallback = callback
    }

    fun updateAttributeVisible() {
        mMusicSceneManager?.updateAttributeVisible()
    }

    fun showMusicSceneCapsule(isShow: Boolean) {
        LogUtil.normal("Engine", TAG, "show music capsule is show or not $isShow")
        // While the stored animator set is running, the request is dropped rather than queued.
        if (mAnimatorSet != null && mAnimatorSet!!.isRunning) {
            LogUtil.normal("Engine", TAG, "animation is running, you have to wait last animation end")
            return
        }
        if (isShow) {
            mMusicSceneManager?.showScene()
        } else {
            mMusicSceneManager?.hideScene()
        }
    }

    fun showOrHideScenesView(isShow: Boolean, mode: Int) {
        LogUtil.normal("Engine", TAG, "showOrHideScenesView, isShow=${isShow}, type=${mode}")
        // Mode TYPE_AOD_TX_TO (0) targets the info scene; every other value, including
        // TYPE_AOD_MUSIC, targets the music scene.
        if (mode == TYPE_AOD_TX_TO) {
            if (isShow) {
                mInfoSceneManager?.showScene()
            } else {
                mInfoSceneManager?.hideScene()
            }
        } else {
            if (isShow) {
                mMusicSceneManager?.showScene()
            } else {
                mMusicSceneManager?.hideScene()
            }
        }
    }

    fun moveAodMusicToPosibaleShowArea() {
        mMusicSceneManager?.moveSceneToDefaultLocation()
    }

    fun getInfoSceneManager(): BaseInfoSceneManager? {
        return mInfoSceneManager
    }

    fun getIsSceneMusicSupport(): Boolean {
        return isMusicSceneSupport
    }

    fun getIsSceneInfoSupport(): Boolean {
        return isInforSceneSupport
    }

    fun portraitPreviewSceneAnimator(
            isShow: Boolean,
            duration: Long,
            interpolator: Interpolator
    ) {
        // Fades whichever scene views exist to full or zero alpha; ViewPropertyAnimator starts
        // these animations without an explicit start call.
        val alpha = if (isShow) {
            SCENE_ALPHA_MAX
        } else {
            0f
        }
        val scenes = arrayListOf<View?>().apply {
            add(mMusicSceneManager?.musicSceneView)
            add(mInfoSceneManager?.infoSceneView)
        }
        scenes.filterNotNull().forEach {
            it.animate().alpha(alpha).setDuration(duration).setInterpolator(interpolator)
        }
    }

    fun expandMusicSceneCapsule(isExpand: Boolean) {
        LogUtil.normal(
                "Engine",
                TAG,
                "expand or shrink music scene capsule, expandOrNot $isExpand"
        )
        if (isExpand) {
            mMusicSceneManager?.expandScene()
            // The info scene follows the music scene only while info is really shown and the style
            // is neither insight nor edge, checked through flags and the current settings.
            if (isInfoRealShown && !isInsightStyle() && !isEdgeStyle()) {
                mInfoSceneManager?.expandScene()
            }
        } else {
            mMusicSceneManager?.shrinkScene()
            if (isInfoRealShown && !isInsightStyle() && !isEdgeStyle()) {
                mInfoSceneManager?.shrinkScene()
            }
        }
    }

    /**
     * Counts the music and info scene views whose visibility is VISIBLE, giving 0, 1 or 2; a
     * missing manager or view counts as not visible.
     */
    fun getVisibleSceneViewCount(): Int {
        var count = 0
        var visible = mMusicSceneManager?.musicSceneView?.visibility == View.VISIBLE
        if (visible) {
            count++
        }
        visible = mInfoSceneManager?.infoSceneView?.visibility == View.VISIBLE
        if (visible) {
            count++
        }
        return count
    }

    fun onReceiveData(uiData: SceneUIData, setSceneText: Int, isResetHideRunnable: Boolean) {
        mInfoSceneManager?.onReceiveData(uiData, setSceneText, isResetHideRunnable)
    }

    fun getTemplateMessage(): BaseSceneMessage {
        // The title and message come from string resources looked up by name in the default locale
        // and are packed under TEMPLATE_PACKAGE_NAME.
        val mTitle = getTemplateString(
                mContext,
                CommonUtils.getStringeResourceId(mContext, "aod_scene_info_template_taxi_title"),
                Locale.getDefault()
        )

        val mMessage = getTemplateString(
                mContext,
                CommonUtils.getStringeResourceId(mContext, "aod_scene_info_template_taxi_message"),
                Locale.getDefault()
        )

        return BaseSceneMessage(0, TEMPLATE_PACKAGE_NAME, 0, mTitle, mMessage, 1)
    }

    fun onSeedlingSetChanged(newList: LinkedHashMap<String, Long>) {
        mInfoSceneManager?.onSeedlingSetChanged(newList)
    }

    fun hasSceneView(): Boolean {
        // Visible scene views answer first; otherwise the result falls back to the shared service
        // flags, which destroyView resets to false.
        val visible = mMusicSceneManager?.musicSceneView?.visibility == View.VISIBLE
                || mInfoSceneManager?.infoSceneView?.visibility == View.VISIBLE
        if (visible) {
            LogUtil.normal(
                    "Engine",
                    TAG,
                    "hasSceneView, music scene view is visible or info scene view is visible."
            )
            return visible
        }
        LogUtil.normal("Engine", TAG, "hasServiceInfo:$hasServiceInfo,hasServiceMusic:$hasServiceMusic")
        return hasServiceInfo || hasServiceMusic
    }

    fun directionChanged(changeDirection: Int, vertical: Boolean = false) {
        mMusicSceneManager?.directionChanged(changeDirection, vertical)
        // The line count is recomputed with the stored mDirection and the current visible count
        // after the music manager applies the change.
        mMusicSceneManager?.aodTextViewLineNumberUpdate(mDirection, mAodTextView, getVisibleSceneViewCount(), mContext)
    }

    fun startPlay() {
        LogUtil.normal("Engine", TAG, "startPlay")
        mInfoSceneManager?.startPlay()
    }

    fun setTemplateMessage() {
        // Converts the template message into SceneUIData and hands it to the info manager.
        val message = getTemplateMessage()
        val data = SceneUIData(message.mIcon, message.mTitle, message.mMessage, message.mKey)
        mInfoSceneManager?.setSceneInfoMessage(data, false)
    }

    companion object {
        const val AOD_LAYOUT_SCENE_INFO = "aod/aod_layout_scene.xml"
        const val AOD_LAYOUT_SCENE_INFO_VERTICAL = "aod/aod_layout_scene_vertical.xml"
        const val AOD_LAYOUT_SCENE_MUSIC_DEFAULT_TIME = "aod/aod_layout_scene_music_default_time.xml"
        const val AOD_LAYOUT_SCENE_MUSIC_TAMP = "aod/aod_layout_scene_music_temp.xml"
        const val AOD_LAYOUT_SCENE_MUSIC_TAMP_VERTICAL = "aod/aod_layout_scene_music_temp_vertical.xml"
        const val AOD_TEXT_MAX_LINE_ONE = 1
        const val AOD_TEXT_MAX_LINE_TWO = 2
        const val DATE_VIEW = "DateView"
        /**
         * The textWidget value used when the style's date view supplies none.
         */
        const val DEFAULT_TEXT_WIDGET = 400
        const val MESSAGE_ADD_SCENE_MESSAGE = 3
        const val MESSAGE_NOTIFICATION_SHOW = 5
        const val MESSAGE_REMOVE_SCENE_MESSAGE = 0
        const val MESSAGE_REMOVE_SCENE_MESSAGE_DELAY = 300000L
        const val MESSAGE_ROTATION_SCENE_MESSAGE = 1
        const val MESSAGE_ROTATION_SCENE_MESSAGE_DELAY = 10000L
        const val NORMAL_ANIMATOR_DELAY = 100L
        const val NORMAL_ANIMATOR_DURATION = 333L
        const val PANEL_MOVE_DELAY = 133L
        const val PANEL_MOVE_DURATION = 200L
        const val PANEL_MOVE_SCALE_HALF = 0.5f
        const val SCENE_ALPHA_MAX = 1.0f
        const val SCENE_ALPHA_MIN = 0.8f
        const val SCENE_ANIMATOR_HIDE_DURATION = 250L
        const val SCENE_INFO_FEATURE = "com.oplus.aod.scene_info_enable"
        const val SCENE_INFO_VIEW = "AodSceneView"
        const val SCENE_MUSIC_MOVE_Y = 78.0f
        const val SCENE_VIEW_CARD_STATUS = "cardLargeState"
        const val SCREEN_OFF_NORMAL_ANIMATOR_DURATION = 500L
        const val SCREEN_OFF_SCENE_ANIMATOR_HIDE_DURATION = 333L
        const val SHOW_SCENE_CARD_NUMBER_ONE = 1
        const val SHOW_SCENE_CARD_NUMBER_TWO = 2
        const val SHOW_SCENE_CARD_NUMBER_ZERO = 0
        private const val TAG = "AodSceneManager"
        const val TEMPLATE_PACKAGE_NAME = "com.template"
        /**
         * TYPE_AOD_* values are modes for showOrHideScenesView; TYPE_NORMAL, TYPE_INSIGHT and
         * TYPE_EDGE select manager types in the factories.
         */
        const val TYPE_AOD_MUSIC = 1
        const val TYPE_AOD_TX_TO = 0
        const val TYPE_EDGE = 2
        const val TYPE_INSIGHT = 1
        const val TYPE_NORMAL = 0

        @Volatile
        private var instance: AodSceneManager? = null

        /**
         * Cubic Bezier control points as (x1, y1, x2, y2) for the scene animation curves.
         */
        val NORMAL_ANIMATOR_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        val SCENE_ANIMATOR_HIDE_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 1.0f, 1.0f)
        val SCENE_ANIMATOR_SHOW_INTERPOLATOR = PathInterpolator(0.0f, 0.0f, 0.1f, 1.0f)

        /**
         * Uses double-checked locking on the volatile field, so a single instance is created under
         * concurrent first calls. The application context is preferred so the singleton does not
         * hold a shorter-lived context; the passed context is used when that is null.
         */
        fun getInstance(context: Context): AodSceneManager {
            if (instance == null) {
                synchronized(AodSceneManager::class) {
                    if (instance == null) {
                        instance = AodSceneManager(context.applicationContext ?: context)
                    }
                }
            }
            return instance!!
        }
    }
}
