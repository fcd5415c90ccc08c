/*
 * Draws a portrait contour image over a black fill and offsets it along a burn-protection path,
 * and builds a hide animation that opens blurred circular holes around the portrait's points. When
 * the view asks for a bitmap, it first loads `canvas_aod.json` from the bean's folder into a
 * `PortraitBean`. It then decodes the image and hands both to `PortraitDrawingDelegate`, which
 * computes the scale and offset that centre the enlarged image. `onDraw` goes through the
 * delegate: background first, then the contour shifted by `PathMovementBurnProtectionDelegate`,
 * which time messages move through `TimeUpdateHelper`. During the hide animation, a downscaled
 * spread bitmap replaces the plain background and is re-rendered on every frame.
 */
package com.oplus.egview.widget.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.os.Bundle
import android.os.Trace
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import com.oplus.egview.util.LogUtil
import com.oplus.egview.widget.AodImageView
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import ralneRia.compat.SysApiCompat

/**
 * `getBitmap`, `setImageBitmap` and `onSizeChanged` all feed the same drawing delegate. The
 * delegate's state is what `onDraw` paints, not the `ImageView` drawable.
 */
class PortraitImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
) : AodImageView(context, attrs, defStyleAttr) {

    /**
     * This is assigned only in `initWithFeature`, and only when energy saving is off. While it is
     * null, `draw` paints the contour without any translation.
     */
    private var mBurnProtectionTranslationHelper: PathMovementBurnProtectionDelegate? = null
    /**
     * This helper is driven by time messages, and its callback moves the translation helper. It is
     * reset on attach and by `resetBurnProtection`.
     */
    private var mBurnProtectionUpdateHelper: TimeUpdateHelper? = null
    /**
     * This is created with the view, so it exists before `getBitmap` or `onSizeChanged` call into
     * it.
     */
    private val mDrawingHelper: PortraitDrawingDelegate = PortraitDrawingDelegate()

    /**
     * Each failure path (blank folder, missing file, a directory, or a bean that fails to parse)
     * only logs. The delegate keeps whatever bean it already had.
     */
    private fun readPortraitData() {
        val folderName = mViewBean.getFolder()
        if (folderName.isBlank()) {
            LogUtil.normal(ENGINE_TAG, TAG, "Fail to init contour points Empty folder name")
            return
        }
        val shouldReadPortraitData = HideAnimate
        // This resolves to `<folder>/canvas_aod.json`.
        val portraitDataFile = shouldReadPortraitData.getPortraitDataFile(File(folderName))
        if (!portraitDataFile.exists() || portraitDataFile.isDirectory) {
            LogUtil.normal(ENGINE_TAG, TAG, "Find no portrait data file: $portraitDataFile")
            return
        }
        val bean = shouldReadPortraitData.readPortraitBeanFromFile(context, portraitDataFile)
        if (null != bean) {
            mDrawingHelper.onPortraitDataChanged(bean)
        } else {
            LogUtil.normal(ENGINE_TAG, TAG, "Fail to init portrait bean")
        }
    }

    val lockScreenAnimation: Animator? get() = mDrawingHelper.lockScreenAnimation

    var portraitAlpha: Float
        get() = mDrawingHelper.getContourAlpha()
        set(value) { mDrawingHelper.setContourAlpha(value) }

    /**
     * Portrait data is reloaded before decoding. If its scale changed, the delegate recomputes
     * against the old bitmap first, then `onContourImageChanged` recomputes against the new one
     * using the fresh scale.
     */
    override fun getBitmap(url: String?): Bitmap? {
        readPortraitData()
        val imageFile = getImageFile(getImageFileParentPath(), url)
        var bitmap: Bitmap? = null
        if (imageFile == null) {
            // No file was found, so the lookup falls back to a resource id. A result of -1 leaves
            // `bitmap` null.
            val resId = getImageResourceId(url)
            if (resId != -1) {
                bitmap = BitmapFactory.decodeResource(resources, resId)
            }
        } else {
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), null)
        }
        // A null result is passed on too, which clears the previous contour in the delegate.
        mDrawingHelper.onContourImageChanged(bitmap)
        return bitmap
    }

    /**
     * Only `MSG_DRAW_TIME` is handled. Other ids and all messages in preview mode are dropped.
     */
    override fun handleMessageFromAODManager(msgId: Int, params: Bundle?) {
        val childBean = mChildBean
        if (childBean != null && childBean.isPreviewMode) {
            LogUtil.normal(
                ENGINE_TAG,
                TAG,
                "Ignore message in preview mode, message: $msgId",
            )
            return
        }
        when (msgId) {
            MSG_DRAW_TIME -> {
                // A missing bundle or a missing key both count as shown. Only an explicit `false`
                // skips the update: null params become `true` via `?:`, and an absent key returns
                // the default `true`.
                if (params?.getBoolean(KEY_IS_IN_SHOW, true) ?: true) {
                    mBurnProtectionUpdateHelper?.onTimeChanged()
                } else {
                    LogUtil.normal(
                        ENGINE_TAG,
                        TAG,
                        "Ignore update time in hidden state",
                    )
                }
            }
        }
    }

    /**
     * `super` runs first so `isEnergySavingOpen` sees initialised features. With energy saving on,
     * both helpers are dropped, so the contour stays put.
     */
    override fun initWithFeature() {
        super.initWithFeature()
        if (isEnergySavingOpen()) {
            mBurnProtectionTranslationHelper = null
            mBurnProtectionUpdateHelper = null
        } else {
            mBurnProtectionTranslationHelper = PathMovementBurnProtectionDelegate(this)
            // The lambda reads the field through `?.` at call time, so it follows later
            // reassignments of the translation helper.
            mBurnProtectionUpdateHelper =
                BurnProtectionTimeHelperImpl({ mBurnProtectionTranslationHelper?.updatePosition() })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mBurnProtectionUpdateHelper?.reset()
    }

    /**
     * `super.onDraw` is not called, so the delegate alone decides what appears.
     */
    override fun onDraw(canvas: Canvas) {
        mDrawingHelper.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The view's own `getWidth`/`getHeight` are passed, which match `w` and `h` once
        // `onSizeChanged` is called.
        mDrawingHelper.onSizeChanged(getWidth(), getHeight())
    }

    /**
     * `true` calls `resetPosition` and `false` calls `skipAnimation`. Either way, the update
     * helper's timing restarts.
     */
    fun resetBurnProtection(isResetPosition: Boolean = false) {
        if (isResetPosition) {
            mBurnProtectionTranslationHelper?.resetPosition()
        } else {
            mBurnProtectionTranslationHelper?.skipAnimation()
        }
        mBurnProtectionUpdateHelper?.reset()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // This keeps the delegate in step when a bitmap is set directly rather than through
        // `getBitmap`.
        mDrawingHelper.onContourImageChanged(bm)
    }

    private object HideAnimate {

        /**
         * The contour fade and the spread fade last 150 ms. The radius and background animation
         * lasts 300 ms, and all three start together.
         */
        const val CONTOUR_DURATION = 150L
        const val SPREAD_DURATION = 300L

        const val PROPERTY_SPREAD_RADIUS = "radius"
        const val PROPERTY_BACKGROUND_ALPHA = "alpha"
        /**
         * Radii are in point coordinates. Because the mask paths are drawn at
         * `SPREAD_SCALE_ON_BITMAP`, 15 and 115 become 7.5 and 57.5 pixels on the spread bitmap.
         */
        const val CIRCLE_RADIUS_START = 15
        const val CIRCLE_RADIUS_END = 115
        const val ALPHA_START = 1f
        const val ALPHA_END = 0f

        /**
         * Multiplied by an alpha fraction and truncated, for example 0.5 becomes 127.
         */
        const val COLOR_255 = 255

        const val CANVAS_AOD_WHITE_POINTS_JSON_OBJECT = "canvas_aod.json"

        /**
         * This cubic curve with control points (0.4, 0) and (1, 1) starts slowly and speeds up
         * towards the end.
         */
        val INTERPOLATOR: Interpolator = PathInterpolator(0.4f, 0f, 1f, 1f)

        /**
         * Reads the whole file as UTF-8, line by line. Any exception while opening or reading is
         * logged and yields an empty string, which `readPortraitBeanFromFile` treats as no data.
         */
        fun getString(
            context: Context?,
            file: File?,
        ): String {
            var inputStream: FileInputStream? = null
            var tempStr = ""
            try {
                inputStream = FileInputStream(file)
                val inputStreamReader = InputStreamReader(inputStream, "UTF-8")
                val reader = BufferedReader(inputStreamReader)
                while (true) {
                    val line = reader.readLine() ?: break
                    tempStr +=
                        """
                        $line
                        
                        """.trimIndent()
                }
            } catch (e: Exception) {
                LogUtil.normal(ENGINE_TAG, TAG, "save error:" + e.message)
                tempStr = ""
            } finally {
                // Closing is attempted even after a read failure. A close failure is only printed
                // and does not change the returned text.
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return tempStr
        }

        fun getPortraitDataFile(folder: File): File =
            File(folder, CANVAS_AOD_WHITE_POINTS_JSON_OBJECT)

        /**
         * Existence is checked again here because callers may pass any file. Empty text returns
         * null without parsing, and otherwise parsing is left to `PortraitBean.parseSafely`.
         */
        fun readPortraitBeanFromFile(
            context: Context,
            dataFile: File,
        ): PortraitBean? {
            if (dataFile.exists() && dataFile.isFile) {
                val data = getString(context, dataFile)
                if (!data.isEmpty()) {
                    return PortraitBean.parseSafely(data)
                }
            }
            return null
        }
    }

    /**
     * This is an inner class, so it can read the view's size, use its burn-protection helper and
     * invalidate it.
     */
    private inner class PortraitDrawingDelegate {

        private var mPortraitBean: PortraitBean? = null

        /**
         * This is non-null only between the animation's start and end callbacks. Its presence
         * switches `drawBackground` from a plain fill to the spread image.
         */
        private var mSpreadBitmap: Bitmap? = null

        private val mContourPaint = Paint().apply {
            isAntiAlias = true
        }

        /**
         * This canvas is reused across animations and bound to a new spread bitmap in
         * `onAnimationStart`.
         */
        private val mSpreadCanvas: Canvas = Canvas()

        /**
         * The scale and translate fields are written by `initDrawingProperty` and map bitmap
         * pixels into view coordinates.
         */
        private var mContourScaleX = 1f
        private var mContourScaleY = 1f

        private var mContourTranslateX = 0f
        private var mContourTranslateY = 0f

        /**
         * This is the contour scale times `SPREAD_SCALE`, so the 1/8-size spread bitmap covers the
         * same area as the contour.
         */
        private var mSpreadScaleX = 1f
        private var mSpreadScaleY = 1f

        private var mContourBitmap: Bitmap? = null

        /**
         * single spread image paint.
         */
        private val mSpreadPaint = Paint().apply {
            isAntiAlias = false
            // With `SRC_IN`, each circle's pixels get the paint's alpha times the alpha already in
            // the bitmap. As the spread alpha falls towards 0, the blurred circles become
            // transparent holes in the black fill.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            color = Color.BLACK
            style = Paint.Style.FILL
            maskFilter = BlurMaskFilter(MASK_BLUR_RADIUS_720x1440, BlurMaskFilter.Blur.NORMAL)
        }

        /**
         * When no spread bitmap exists, this fills the whole view. During the animation it fills
         * the spread canvas instead, with its alpha animated from 1 to 0.
         */
        private val mBackgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = Color.BLACK
        }

        /**
         * Points are grouped by `direction`, which must lie in 0 until `FACE_NUMBER`. Any other
         * value throws when indexing this array.
         */
        private val mMaskPath = Array(FACE_NUMBER) { Path() }

        fun draw(canvas: Canvas) {
            // The background is drawn before the contour so the contour sits on top. Only the
            // contour receives the burn-protection offset.
            drawBackground(canvas)
            mBurnProtectionTranslationHelper?.let { translationDelegate ->
                canvas.save()
                canvas.translate(
                    translationDelegate.getCurrentTranslationX(),
                    translationDelegate.getCurrentTranslationY(),
                )
                drawContourImage(canvas)
                canvas.restore()
            } ?: run {
                canvas.save()
                drawContourImage(canvas)
                canvas.restore()
            }
        }

        fun onPortraitDataChanged(bean: PortraitBean?) {
            // The 1.1 default matches `initDrawingProperty`'s fallback. Going from no bean to a
            // bean with scale 1.1 therefore skips recomputing, while clearing a bean (null scale)
            // always differs and recomputes.
            val oldScale = mPortraitBean?.scale ?: 1.1f
            mPortraitBean = bean
            LogUtil.normal(
                ENGINE_TAG,
                TAG,
                "Contour point size: ${mPortraitBean?.points?.size}",
            )
            val newScale = bean?.scale
            if (newScale != oldScale &&
                mContourBitmap != null
            ) {
                initDrawingProperty(mContourBitmap!!, getWidth(), getHeight())
            }
        }

        /**
         * A zero-sized bitmap is logged and rejected, but the previously accepted contour stays in
         * use.
         */
        fun onContourImageChanged(bitmap: Bitmap?) {
            if (null == bitmap) {
                clearContourImage()
                return
            }
            if (bitmap.width <= 0 || bitmap.height <= 0) {
                LogUtil.normal(
                    ENGINE_TAG,
                    TAG,
                    "Illegal contour image, " +
                        "width ${getWidth()}, " +
                        "height: ${getHeight()}",
                )
                SysApiCompat.clearViewAccessibilityFocus(this@PortraitImageView)
                return
            }
            mContourBitmap = bitmap
            // The bitmap is drawn through a shader so the paint's alpha, set by `setContourAlpha`,
            // applies to it.
            mContourPaint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            initDrawingProperty(bitmap, getWidth(), getHeight())
        }

        /**
         * Size changes that arrive before any bitmap are ignored. A later bitmap uses the view
         * size at that moment.
         */
        fun onSizeChanged(width: Int, height: Int) {
            if (mContourBitmap != null) {
                initDrawingProperty(mContourBitmap!!, width, height)
            }
        }

        /**
         * Each read builds a new `AnimatorSet`. Both portrait points and a contour bitmap are
         * required, otherwise the result is null.
         */
        val lockScreenAnimation: Animator?
            get() {
                val points = mPortraitBean?.points
                val contourBitmap = mContourBitmap
                if (null == points) {
                    LogUtil.normal(
                        ENGINE_TAG,
                        TAG,
                        "Can not init hide animation, no portrait data",
                    )
                    return null
                }
                if (null == contourBitmap) {
                    LogUtil.normal(
                        ENGINE_TAG,
                        TAG,
                        "Can not init hide animation, no contour image",
                    )
                    return null
                }

                val spreadAnimation: ValueAnimator =
                    ValueAnimator.ofPropertyValuesHolder().apply {
                        setValues(
                            PropertyValuesHolder.ofFloat(
                                HideAnimate.PROPERTY_BACKGROUND_ALPHA,
                                HideAnimate.ALPHA_START,
                                HideAnimate.ALPHA_END,
                            ),
                            PropertyValuesHolder.ofInt(
                                HideAnimate.PROPERTY_SPREAD_RADIUS,
                                HideAnimate.CIRCLE_RADIUS_START,
                                HideAnimate.CIRCLE_RADIUS_END,
                            ),
                        )
                        duration = HideAnimate.SPREAD_DURATION
                        addUpdateListener { animation ->
                            val alpha =
                                (animation.getAnimatedValue(HideAnimate.PROPERTY_BACKGROUND_ALPHA) as Float?) ?: 0f
                            val radius = (animation.getAnimatedValue(HideAnimate.PROPERTY_SPREAD_RADIUS) as Int?)
                                ?: HideAnimate.CIRCLE_RADIUS_END
                            // The alpha and paths must be updated before `drawSpreadEffect`, which
                            // reads `mBackgroundPaint` and `mMaskPath`.
                            setBackgroundAlpha(alpha)
                            setSpreadEffectRadius(radius)
                            drawSpreadEffect()
                            this@PortraitImageView.invalidate()
                        }
                    }
                // The caller's current contour alpha is captured so `onAnimationEnd` can restore
                // it after the fade to 0.
                val startAlpha = getContourAlpha()
                val contourAlphaAnimation = ValueAnimator.ofFloat(startAlpha, HideAnimate.ALPHA_END).apply {
                    duration = HideAnimate.CONTOUR_DURATION
                    addUpdateListener { animation ->
                        updateContourAlpha(this@PortraitDrawingDelegate, animation)
                    }
                }
                val spreadAlphaAnimation = ValueAnimator.ofFloat(HideAnimate.ALPHA_START, HideAnimate.ALPHA_END).apply {
                    duration = HideAnimate.CONTOUR_DURATION
                    addUpdateListener { animation ->
                        updateSpreadAlpha(this@PortraitDrawingDelegate, animation)
                    }
                }
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(spreadAnimation, contourAlphaAnimation, spreadAlphaAnimation)
                // Setting the interpolator on the set applies it to all three child animators.
                animatorSet.setInterpolator(HideAnimate.INTERPOLATOR)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        LogUtil.normal(ENGINE_TAG, TAG, "Spread start")
                        // For example, a 1080x2400 contour gives a 135x300 spread bitmap. Until it
                        // exists, `drawSpreadEffect` returns early.
                        mSpreadBitmap = Bitmap.createBitmap(
                            (contourBitmap.getWidth() / SPREAD_SCALE).toInt(),
                            (contourBitmap.getHeight() / SPREAD_SCALE).toInt(),
                            Bitmap.Config.ARGB_8888,
                        )
                        mSpreadCanvas.setBitmap(mSpreadBitmap)
                        this@PortraitImageView.invalidate()
                    }

                    // Android animators also call this after a cancel, so the same cleanup runs
                    // then. The alphas go back to their starting values and the plain background
                    // returns.
                    override fun onAnimationEnd(animation: Animator) {
                        mSpreadBitmap = null
                        setSpreadAlpha(HideAnimate.ALPHA_START)
                        setBackgroundAlpha(HideAnimate.ALPHA_START)
                        setContourAlpha(startAlpha)
                        this@PortraitImageView.invalidate()
                        LogUtil.normal(ENGINE_TAG, TAG, "Spread end")
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        // ignored
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        // ignored
                    }
                })
                return animatorSet
            }

        private fun clearContourImage() {
            // The shader still refers to the old bitmap, but `drawContourImage` draws nothing
            // while this field is null.
            mContourBitmap = null
        }

        /**
         * Draw the background.
         */
        private fun drawBackground(canvas: Canvas) {
            val spreadBitmap = mSpreadBitmap
            if (null != spreadBitmap) {
                drawSpreadImage(canvas, spreadBitmap)
            } else {
                canvas.drawRect(
                    0f,
                    0f,
                    this@PortraitImageView.getWidth().toFloat(),
                    this@PortraitImageView.getHeight().toFloat(),
                    mBackgroundPaint,
                )
            }
        }

        /**
         * Draw the downscaled spread image, scaled back up over the contour area.
         */
        private fun drawSpreadImage(canvas: Canvas, bitmap: Bitmap) {
            canvas.save()
            canvas.translate(mContourTranslateX, mContourTranslateY)
            canvas.scale(mSpreadScaleX, mSpreadScaleY)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            canvas.restore()
        }

        private fun drawContourImage(canvas: Canvas) {
            val contourBitmap = mContourBitmap
            if (null != contourBitmap) {
                // The rect is in bitmap pixels and the transform maps it into view space. The
                // caller's `save`/`restore` undoes this transform.
                canvas.translate(mContourTranslateX, mContourTranslateY)
                canvas.scale(mContourScaleX, mContourScaleY)
                canvas.drawRect(
                    0f,
                    0f,
                    contourBitmap.getWidth().toFloat(),
                    contourBitmap.getHeight().toFloat(),
                    mContourPaint,
                )
            }
        }

        /**
         * Init the scale and translate property of the contour image for the given view size.
         */
        private fun initDrawingProperty(bitmap: Bitmap, width: Int, height: Int) {
            // Zero or negative sizes are skipped and the previous values are kept. `onSizeChanged`
            // later supplies a real size.
            if (width <= 0 || height <= 0) {
                LogUtil.normal(
                    ENGINE_TAG,
                    TAG,
                    "Ignore initialing drawing property for illegal size, " +
                        "width: $width, " +
                        "height: $height",
                )
                return
            }
            val scale = mPortraitBean?.scale ?: 1.1f
            val contourWidth = width * scale
            val contourHeight = height * scale
            mContourScaleX = contourWidth / bitmap.getWidth()
            mContourScaleY = contourHeight / bitmap.getHeight()
            mContourTranslateX = (width - contourWidth) / 2f
            mContourTranslateY = (height - contourHeight) / 2f

            mSpreadScaleY = mContourScaleY * SPREAD_SCALE
            mSpreadScaleX = mContourScaleX * SPREAD_SCALE

            LogUtil.normal(
                ENGINE_TAG,
                TAG,
                "Init contour, " +
                    "width: $width, " +
                    "height: $height, " +
                    "bitmapW: ${bitmap.getWidth()}, " +
                    "bitmapH: ${bitmap.getHeight()}, " +
                    "scaleX: $mContourScaleX, " +
                    "scaleY: $mContourScaleY, " +
                    "transX: $mContourTranslateX, " +
                    "transY: $mContourTranslateY, " +
                    "spreadW: ${(bitmap.getWidth() / SPREAD_SCALE).toInt()}, " +
                    "spreadH: ${(bitmap.getHeight() / SPREAD_SCALE).toInt()}",
            )
        }

        /**
         * The last requested alpha is cached so repeated equal values neither touch the paint nor
         * invalidate.
         */
        private var mContourAlpha = 1f

        fun getContourAlpha(): Float = mContourAlpha

        fun setContourAlpha(alphaPercentage: Float) {
            if (mContourAlpha == alphaPercentage) {
                return
            }
            mContourAlpha = alphaPercentage
            setContourAlphaInner(alphaPercentage)
            this@PortraitImageView.invalidate()
        }

        fun setContourAlphaInner(alphaPercentage: Float) {
            // The value is converted from a 0..1 fraction to 0..255 by truncation.
            mContourPaint.alpha = (HideAnimate.COLOR_255 * alphaPercentage).toInt()
        }

        fun setBackgroundAlpha(alphaPercentage: Float) {
            // The colour stays black and only its alpha changes.
            mBackgroundPaint.color = Color.argb(alphaPercentage, 0f, 0f, 0f)
        }

        fun setSpreadAlpha(alphaPercentage: Float) {
            mSpreadPaint.color = Color.argb(alphaPercentage, 0f, 0f, 0f)
        }

        /**
         * All paths are rebuilt on every frame, with one circle per point in its direction's path.
         * Without points, the previous paths are left as they were.
         */
        private fun setSpreadEffectRadius(radius: Int) {
            val points = mPortraitBean?.points ?: run {
                LogUtil.normal(
                    ENGINE_TAG,
                    TAG,
                    "Fail to set spread radius, contour point is null",
                )
                return
            }
            for (path in mMaskPath) {
                path.reset()
            }
            points.forEach { point ->
                mMaskPath[point.direction].addCircle(
                    point.x.toFloat(),
                    point.y.toFloat(),
                    radius.toFloat(),
                    Path.Direction.CW,
                )
            }
        }

        /**
         * Renders the mask paths into the spread bitmap.
         */
        fun drawSpreadEffect() {
            val spreadBitmap = mSpreadBitmap
            if (null == spreadBitmap) {
                return
            }
            val points = mPortraitBean?.points
            if (null == points) {
                LogUtil.normal(
                    ENGINE_TAG,
                    TAG,
                    "Can not draw spread effect, no portrait data",
                )
                return
            }
            // The trace section begins after the early returns, so every `beginSection` is paired
            // with an `endSection`.
            Trace.beginSection("PortraitDrawingDelegate#genSpreadBitmap")
            spreadBitmap.eraseColor(Color.TRANSPARENT)
            mSpreadCanvas.drawRect(
                0f,
                0f,
                mSpreadCanvas.getWidth().toFloat(),
                mSpreadCanvas.getHeight().toFloat(),
                mBackgroundPaint,
            )
            if (points.isNotEmpty()) {
                mSpreadCanvas.save()
                // Point coordinates and radii are halved on the spread bitmap.
                mSpreadCanvas.scale(SPREAD_SCALE_ON_BITMAP, SPREAD_SCALE_ON_BITMAP)
                for (path in mMaskPath) {
                    mSpreadCanvas.drawPath(path, mSpreadPaint)
                }
                mSpreadCanvas.restore()
            }
            Trace.endSection()
        }
    }

    private companion object {
        private const val ENGINE_TAG = "Engine"
        private const val TAG = "AodImageView"

        /**
         * This is the only message id that `handleMessageFromAODManager` acts on.
         */
        private const val MSG_DRAW_TIME = 1003
        /**
         * This is the bundle key checked for the shown state. A missing key counts as `true`.
         */
        private const val KEY_IS_IN_SHOW = "IS_IN_SHOW"

        /**
         * One mask path per point direction.
         */
        private const val FACE_NUMBER = 4

        /**
         * The spread bitmap is the contour image downscaled by this factor.
         */
        private const val SPREAD_SCALE = 8f

        /**
         * Scale applied to the mask paths when drawn on the spread canvas.
         */
        private const val SPREAD_SCALE_ON_BITMAP = 0.5f

        /**
         * This is the blur radius of each mask circle, applied through `mSpreadPaint`.
         */
        private const val MASK_BLUR_RADIUS_720x1440 = 10f

        fun updateContourAlpha(
            delegate: PortraitDrawingDelegate,
            animation: ValueAnimator,
        ) {
            // A missing animated value is treated as 0, which hides the contour.
            delegate.setContourAlpha(animation.animatedValue as Float? ?: 0f)
        }

        fun updateSpreadAlpha(
            delegate: PortraitDrawingDelegate,
            animation: ValueAnimator,
        ) {
            // A missing animated value is treated as 0, which fully clears the spread circles.
            delegate.setSpreadAlpha(animation.animatedValue as Float? ?: 0f)
        }
    }
}
