/*
 * Shows an always-on-display homeland scene: an animal image picked from weather and action state,
 * with a Background object drawn on top of the image the superclass draws. In service mode,
 * setImageName ignores its argument, registers this view as the temperature listener and starts
 * weather queries. The answers arrive in onChange, which composes the image and gif names, marks
 * the builder stale through setGif and setBackgroundType, and rebuilds. mIsBuild makes
 * createBackground build at most once until releaseBackground or a changed name or type clears it.
 * Attaching builds the background; detaching releases it, drops the listener and resets the last
 * temperature and action states held by the utilities.
 */
package com.oplus.egview.widget.multimage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import com.oplus.egview.util.AodActionUtil
import com.oplus.egview.util.EgCommonHelper
import com.oplus.egview.util.LogUtil
import com.oplus.egview.util.OnTemperatureStateListener
import com.oplus.egview.util.WeatherUtil
import com.oplus.egview.widget.AodImageView
import com.oplus.egview.widget.view.AnimationUtils

class AodHomelandImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AodImageView(context, attrs, defStyleAttr), OnTemperatureStateListener {
    /**
     * Builds the image name "aod_homeland_<animal>_bg_<state>" and is passed to AodActionUtil for
     * the gif name; the value "fish" skips the top-margin change.
     */
    private var mAnimalName: String? = null
    private var mBackground: Background? = null
    private var mBackgroundName: String? = null
    private var mBackgroundType: String? = null
    /**
     * Kept after releaseBackground, so values set on it earlier carry over into every later build.
     */
    private var mBuilder: Background.Builder? = null
    /**
     * True while mBackground matches the builder's current name and type; releaseBackground,
     * setGif and setBackgroundType set it back to false when a rebuild is needed.
     */
    private var mIsBuild = false
    /**
     * When true, onChange swaps the scene without the fade-out and fade-in animations.
     */
    private var isSceneCapsuleExpand = false

    fun init() {
        setIsRestoreSize(true)
    }

    private fun createBackground() {
        // A null or empty type falls back to "pic"; onChange switches it to "gif".
        mBackgroundType =
            if (TextUtils.isEmpty(mBackgroundType)) "pic" else mBackgroundType
        if (null == mBuilder) {
            mBuilder = Background.Builder.createBuilder()
        }
        // Reconfigured on every call, even when no build follows, so mResName and mResType hold
        // the latest values that setGif and setBackgroundType compare against.
        mBuilder!!.setResPath(imageFileParentPath)
            .setCustomResPath(customImageFileParentPath)
            .setResName(mBackgroundName)
            .setResType(mBackgroundType)
        LogUtil.normal(
            "Engine", TAG, "create background builder:$mBuilder"
        )
        if (!mIsBuild) {
            mIsBuild = true
            // The lambdas let the Background load bitmaps and their initial sizes through this
            // view's inherited getBitmap and getBitmapInitSize.
            mBackground = mBuilder!!.build(
                this, { getBitmap(it) }, { getBitmapInitSize(it) }, true
            )
        } else {
            LogUtil.normal(
                "Engine", TAG, "create background builded"
            )
        }
    }

    private fun releaseBackground() {
        if (mBackground != null) {
            // Clearing the flag lets the next createBackground build a fresh Background.
            mIsBuild = false
            mBackground!!.release()
            mBackground = null
        }
    }

    fun getBackgroundName(): String? {
        return mBackgroundName
    }

    override fun getCustomizeRect(): Rect? {
        // With customizing off there is no area to report; otherwise the view's visible area in
        // global coordinates is returned.
        if (!supportCustomize) {
            return null
        }
        val globalVisibleRect = Rect()
        this.getGlobalVisibleRect(globalVisibleRect)
        LogUtil.normal(
            "Engine", TAG,
            StringBuilder().append("getCustomizeRect:").append(globalVisibleRect.width())
                .append("--").append(globalVisibleRect.height()).toString()
        )
        return globalVisibleRect
    }

    override fun hasCustomizeChange(): Boolean {
        return supportCustomize
    }

    override fun handleMessageFromAODManager(what: Int, bundle: Bundle?) {
        super.handleMessageFromAODManager(what, bundle)
        LogUtil.normal(
            "Engine", TAG,
            StringBuilder().append("handleMessageFromAODManager mAnimalName = ")
                .append(mAnimalName).append("  isServiceType = ").append(
                    isServiceType
                ).toString()
        )
        // A refresh runs only for message 1003, only in service mode, and only when
        // AodActionUtil.isOneHourOver returns true; the query results come back through onChange.
        if (what != 1003) {
            return
        }
        if (!isServiceType) {
            return
        }
        if (!AodActionUtil.isOneHourOver()) {
            return
        }
        // Registers this view again only if WeatherUtil reports that no listener is set.
        if (WeatherUtil.isUnregisterListener()) {
            WeatherUtil.setOnTemperatureStateListener(this)
        }
        WeatherUtil.queryWeatherRangeOfToday(context)
        WeatherUtil.queryCurrentTemperature(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setIsRestoreSize(true)
        // Builds with whatever name and type were set before attaching.
        createBackground()
    }

    override fun onChange(currentTemperatureState: String) {
        val actionChange = AodActionUtil.isActionChange()
        val temperatureChange = WeatherUtil.isTemperatureChange()
        // Nothing is rebuilt unless the action or the temperature has changed since the last
        // callback.
        if (!actionChange && !temperatureChange) {
            return
        }
        LogUtil.normal(
            "Engine", TAG, "onChange"
        )
        if (!isSceneCapsuleExpand) {
            // The fade-out is only started, not awaited, so the release and rebuild below run at
            // once while it plays.
            AnimationUtils.getHomelandUpdateHideAnimation(this).start()
        }
        releaseBackground()
        val actionGifName = AodActionUtil.getActionGifName(mAnimalName)
        // With mAnimalName "fish" and state "s", this gives "aod_homeland_fish_bg_s".
        val imageName = "aod_homeland_" + mAnimalName + "_bg_" + currentTemperatureState
        LogUtil.normal(
            "Engine", TAG,
            "$imageName, $actionGifName"
        )
        // A null name also reaches this branch, but the let block skips it, so the margin is left
        // unchanged.
        if (!mAnimalName.equals("fish")) {
            mAnimalName?.let {
                setMarginTop(WeatherUtil.getMarginTopSize(it))
            }
        }
        // Calls the superclass directly, because this class's override would only start new
        // weather queries in service mode.
        super.setImageName(imageName)
        // 防呆：如果上一步触发选择图片没有bitmap，那么置为fallback图
        if (null == mBitmap) {
            super.setImageName("background/" + imageName)
        }
        // releaseBackground has already cleared mIsBuild, so createBackground builds a new
        // gif-type background from the action gif.
        setGif(actionGifName)
        setBackgroundType("gif")
        createBackground()
        if (!isSceneCapsuleExpand) {
            AnimationUtils.getHomelandUpdateShowAnimation(this).start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releasing here together with the flag reset means a later reattach builds a new
        // background.
        releaseBackground()
        setIsRestoreSize(false)
        WeatherUtil.setOnTemperatureStateListener(null)
        WeatherUtil.cleanLastTemperatureState()
        AodActionUtil.cleanLastActionType()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (null != mBackground) {
            // Drawn after the superclass image with the same mPaintImage, so it is painted over
            // that image.
            mBackground!!.draw(this, canvas, mPaintImage)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN goes to the background, and its onClick result decides whether the
        // event is consumed; all other events, and any event while there is no background, go to
        // the superclass.
        if (MotionEvent.ACTION_DOWN == event.action && null != mBackground) {
            return mBackground!!.onClick(this)
        }
        return super.onTouchEvent(event)
    }

    fun setAnimalName(animalName: String) {
        LogUtil.normal(
            "Engine", TAG,
            " setAnimalName isServiceType = " + isServiceType
        )
        mAnimalName = animalName
    }

    fun setBackgroundName(backgroundName: String) {
        LogUtil.normal(
            "Engine", TAG,
            " setImageName isServiceType = " + isServiceType
        )
        // In service mode the name is only stored for the next build; otherwise it is handled as a
        // gif name, which can also mark the builder stale.
        if (isServiceType) {
            mBackgroundName = backgroundName
        } else {
            setGif(backgroundName)
        }
    }

    fun setBackgroundType(type: String) {
        // Only the flag changes; nothing is rebuilt until createBackground runs. Example: builder
        // type "pic", new type "gif" gives mIsBuild false.
        mBackgroundType = type
        // Only an already configured builder whose type differs needs a rebuild
        if (mBuilder != null && !TextUtils.isEmpty(mBuilder?.mResType)) {
            if (!mBuilder?.mResType.equals(type)) {
                mIsBuild = false
                LogUtil.normal(
                    "Engine", TAG, "setBackgroundType, mIsBuild:"
                            + mIsBuild
                )
            }
        }
    }

    fun setGif(gifName: String) {
        mBackgroundName = gifName
        // Only an already configured builder whose name differs needs a rebuild
        if (mBuilder != null && !TextUtils.isEmpty(mBuilder?.mResName)) {
            if (!mBuilder?.mResName.equals(gifName)) {
                mIsBuild = false
                LogUtil.normal(
                    "Engine", TAG, "setBackgroundName, mIsBuild: "
                            + mIsBuild
                )
            }
        }
    }

    override fun setImageName(imageName: String?) {
        LogUtil.normal(
            "Engine", TAG, " setImageName isServiceType = "
                    + isServiceType
        )
        // In service mode the argument is ignored, and the image name is chosen later in onChange.
        if (isServiceType) {
            WeatherUtil.setOnTemperatureStateListener(this)
            WeatherUtil.queryWeatherRangeOfToday(context)
            WeatherUtil.queryCurrentTemperature(context)
        } else {
            super.setImageName(imageName)
        }
    }

    override fun needZoomMargin(): Boolean {
        return false
    }

    override fun setMaxHeight(maxHeight: Int) {
        // Before the first createBackground the builder is null and the value is dropped; the dp
        // value is converted to pixels and truncated by toInt.
        if (null != mBuilder) {
            mBuilder!!.setMaxHeight(
                EgCommonHelper.dpToPixels(
                    context, maxHeight.toFloat()
                ).toInt()
            )
        }
    }

    override fun setMaxWidth(maxWidth: Int) {
        if (null != mBuilder) {
            mBuilder!!.setMaxWidth(
                EgCommonHelper.dpToPixels(
                    context, maxWidth.toFloat()
                ).toInt()
            )
        }
    }

    fun setSceneCapsuleExpandOrNot(isSceneCapsuleExpand: Boolean) {
        this.isSceneCapsuleExpand = isSceneCapsuleExpand
    }

    override fun setZoomX(zoomX: Float) {
        super.setZoomX(zoomX)
        // The zoom goes to the superclass and, once the builder exists, also to the builder for
        // the next build.
        if (null != mBuilder) {
            mBuilder!!.setZoomX(zoomX)
        }
    }

    override fun setZoomY(zoomY: Float) {
        super.setZoomY(zoomY)
        if (null != mBuilder) {
            mBuilder!!.setZoomY(zoomY)
        }
    }

    override fun updateViewBean(key: String?, any: Any?) {
        super.updateViewBean(key, any)
    }

    companion object {
        const val TAG = "AodHomelandImageView"
    }
}
