/*
 * Acts as the script context for an always-on-display engine hosted in a ViewGroup, holding the
 * variable, clickable, time and delayed-command managers. For each touch the host calls
 * onInterceptTouchEvent, which writes unscaled coordinates into script variables and passes the
 * event to the clickable manager, and dispatchTouchEvent, which tracks the first pointer and marks
 * a press on lift. A content-provider registry is created on the first registerContentProvider
 * call and destroyed, with the time receiver, in onDestroy.
 */
package com.oplus.aodimpl.engine

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.oplus.aodimpl.AodContentProviderModelManager
import com.oplus.egview.util.EgCommonHelper
import com.belnevio.engine.lk_command.BaseCommand
import com.belnevio.engine.lk_command.TriggerGroup
import com.renrenix.engine.model.ProviderRegistry
import ralneRia.animation.AnimationManager
import ralneRia.host.WidgetHost
import ralneRia.clock.ClickableManager
import ralneRia.clock.ClickableManager2
import ralneRia.clock.DelayCommandManager
import ralneRia.clock.ScriptContext
import ralneRia.clock.TimeInfoUpdater
import ralneRia.compat.Tracker
import ralneRia.provider.Variable
import ralneRia.provider.VariableManager
import ralneRia.element.TriggerListener

/**
 * 息屏引擎的脚本上下文
 */
class AodEngineDelegate(private val mContext: Context, private val viewGroup: ViewGroup) :
    ScriptContext {
    private var _contentProviderModelManager: ProviderRegistry? = null
    private val mTracker: Tracker = Tracker(0)
    /**
     * Every variable this manager creates is a plain Variable bound to this manager and the
     * requested name.
     */
    private val mVariableManager: VariableManager =
        VariableManager(this) { manager, name -> Variable(manager, name) }
    val clickableManager: ClickableManager

    val dateTimeManager: TimeInfoUpdater
    private val delayCommandManager: DelayCommandManager
    private val mTriggeAbles: HashMap<String, TriggerListener> = HashMap()
    private val mSwitchCommands: List<BaseCommand> = ArrayList()
    private var resDir: String? = null
    /**
     * Id of the pointer from the last ACTION_DOWN; later events are checked against it.
     */
    private var activePointerId = 0
    val contentView: View
        get() = viewGroup
    val contentProviderModelManager: ProviderRegistry?
        get() = _contentProviderModelManager
    var externalCommands: AodExternalCommands? = null

    /**
     * 判断引擎里面是否有touch_begin
     */
    private fun hasTouchBeginVar(): Boolean {
        // True when the script defines any of the three touch_begin variables, so they are written
        // only when at least one exists.
        return (variableManager.findVariable("touch_begin_x") != null
                || variableManager.findVariable("touch_begin_y") != null
                || variableManager.findVariable("touch_begin_time") != null)
    }

    private fun updateSingleClicked(event: MotionEvent) {
        clickableManager.markPressed(event)
    }

    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            activePointerId = ev.getPointerId(0)
        } else if (ev.action == MotionEvent.ACTION_UP) {
            // The press is recorded before the pointer check below, so it happens even for an up
            // event that is then swallowed.
            updateSingleClicked(ev)
        }
        // If the tracked pointer is not at index 0 (findPointerIndex gives -1 when it is absent),
        // the event is reported as consumed; only events whose index 0 is the tracked pointer go
        // on.
        return if (ev.findPointerIndex(activePointerId) != 0) {
            // 无效点事件返回true表示消耗掉
            true
        } else {
            // An ACTION_POINTER_UP with no index bits means the pointer at index 0, here the
            // tracked one, lifted, so it is rewritten as ACTION_UP for later handlers.
            if (ev.action == MotionEvent.ACTION_POINTER_UP) {
                ev.action = MotionEvent.ACTION_UP
            }
            false
        }
    }

    override fun getControl(): WidgetHost? = null

    override fun getContext(): Context = mContext

    override fun getTracker(): Tracker = mTracker

    override fun getVariableManager(): VariableManager = mVariableManager

    override fun getTriggeAbles(): HashMap<String, TriggerListener> = mTriggeAbles

    override fun getSwitchCommands(): List<BaseCommand> = mSwitchCommands

    override fun getResourceDir(): String? {
        return resDir
    }

    override fun getDataDir(): String? {
        return resDir
    }

    override fun getApplicationContext(): Context {
        return context.applicationContext ?: context
    }

    override fun isResume(): Boolean {
        return false
    }

    override fun getCommandManager(): DelayCommandManager = delayCommandManager

    override fun getScriptVersion(): Float {
        return 0f
    }

    override fun getGlobalTriggerGroup(): TriggerGroup? = null

    override fun getAnimationManager(): AnimationManager? = null

    override fun getScale(): Float = 1f

    fun onDestroy() {
        dateTimeManager.unregisterTimeReceiver()
        if (_contentProviderModelManager != null) {
            _contentProviderModelManager!!.onDestroy()
        }
    }

    fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        /**
         * 如果传递进来scale，则用传递进来的缩放，如果没有，则默认使用1
         */
        var mScale = 1f
        // A scale of 0 would divide by zero, so 1 is kept; getScale in this class returns 1f, so
        // mScale is 1.
        if (scale != 0f) {
            mScale = scale
        }

        //================== 更新touch相关变量 ========================
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val x = ev.x
            val y = ev.y
            // Example: with mScale 2, a touch at x = 300 px is stored as touch_x "150.0".
            val unscaledX = x / mScale
            val unscaledY = y / mScale
            variableManager.setValue("touch_x", "" + unscaledX)
            variableManager.setValue("touch_y", "" + unscaledY)
            if (hasTouchBeginVar()) {
                variableManager.setValue("touch_begin_x", "" + unscaledX)
                variableManager.setValue("touch_begin_y", "" + unscaledY)
                variableManager.setValue("touch_begin_time", "" + System.currentTimeMillis())
            }
        }
        //================== 更新点击事件 =====================
        clickableManager.onDown(ev, mScale)
        // Returning false never intercepts, so the event still reaches the children.
        return false
    }

    override fun registerContentProvider(
        className: String?,
        authorities: String?,
        consumedPath: Array<String>?,
        readPermission: String?,
        writePermission: String?,
        offerPaths: Array<String>?,
        mimeType: String?,
        authSchemes: String?,
        columns: Array<String>?,
        keys: Array<String>?,
        values: Array<String>?
    ) {
        // Created on the first registration and reused afterwards, so all providers share one
        // registry.
        if (_contentProviderModelManager == null) {
            _contentProviderModelManager = AodContentProviderModelManager(this)
        }
        _contentProviderModelManager?.registerContentProvider(
            className,
            authorities,
            consumedPath,
            readPermission,
            writePermission,
            offerPaths,
            mimeType,
            authSchemes,
            columns,
            keys,
            values
        )
    }

    fun setResourceDir(resourceDir: String?) {
        resDir = resourceDir
    }

    fun updateWH(engineW: Int, engineH: Int) {
        //dp计算
        val w = EgCommonHelper.pixelsToDp(context, engineW.toFloat()).toInt()
        val h = EgCommonHelper.pixelsToDp(context, engineH.toFloat()).toInt()
        //  设置宽高dp
        variableManager.setValue("screen_width", w.toString())
        variableManager.setValue("screen_height", h.toString())
    }

    /**
     * Runs after the property initializers above, so this.tracker already returns mTracker when
     * these managers are built with it.
     */
    init {
        clickableManager = ClickableManager2(context, this.tracker)
        dateTimeManager = TimeInfoUpdater(this, false)
        delayCommandManager = DelayCommandManager(this.tracker)
    }
}
