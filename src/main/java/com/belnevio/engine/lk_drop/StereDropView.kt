/*
 * Shows a falling-particle 3D scene inside a GLSurfaceView, built from the theme's XML.
 * parseElement reads the element's size, depth and background source, then fills the static-image
 * and drop-item lists that a Fallen3dData already holds, and registers any image animations. Only
 * after that does it build the Fallen3DRenderer on the GL view. Every image call goes through a
 * null-safe renderer reference, so it does nothing until the renderer exists; after that, the
 * pause, resume and destroy hooks forward to it.
 */
package com.belnevio.engine.lk_drop

import android.opengl.GLSurfaceView
import android.text.TextUtils
import android.view.ViewGroup
import com.belnevio.engine.lk_view.ElementView
import org.xmlpull.v1.XmlPullParser
import ralneRia.clock.ThemeEngine
import ralneRia.element.Animatable
import ralneRia.expression.ExpressionValue
import ralneRia.expression.StringExpression
import ralneRia.parse.Fallen3DRenderer
import ralneRia.parse.Fallen3dData
import ralneRia.parse.FromToAnimation
import ralneRia.parse.ParticleItemData
import ralneRia.parse.SceneParser
import ralneRia.parse.SourcesAnimation
import ralneRia.parse.StaticImageData
import ralneRia.parse.StereoDropItemParser

class StereDropView(engineUtil: ThemeEngine) : ElementView(engineUtil), Animatable,
    StringExpression.Listener {
    private val glView: GLSurfaceView
    /**
     * Assigned only in parseElement, so reading it before parsing throws.
     */
    private lateinit var datas: Fallen3dData
    private var dropRenderer: Fallen3DRenderer? = null
    override fun onStart() {}
    override fun onStop() {}

    fun addAnimation(animation: SourcesAnimation) {
        // The lock is the class object, so registration is serialized across all instances, not
        // just this one; bitmap loading below runs outside the lock.
        synchronized(StereDropView::class.java) {
            mEngineUtil.registerAnimation(animation)
            mAnimation.add(animation)
            animation.start()
        }
        for (source in animation.sources) {
            loadSource(source.src)
        }
    }

    override fun onDestroy() {
        dropRenderer?.onDestroy()
    }

    override fun onPause() {
        dropRenderer?.onPause()
    }

    override fun onResume() {
        dropRenderer?.onStart()
    }


    override fun parseElement(parser: XmlPullParser, endTag: String): Boolean {
        parseBaseElement(parser)
        val particleItems: ArrayList<ParticleItemData> =
            ArrayList<ParticleItemData>()
        val staticImages: ArrayList<StaticImageData> = ArrayList()
        val bgSrcValue = parser.getAttributeValue(null, "bgSrc")
        val bgSrc =
            StringExpression(engineUtil, bgSrcValue, this)
        val depth = ExpressionValue(
            engineUtil, "depth",
            parser.getAttributeValue(null, "depth"), 150f, null, false
        )
        var eventType: Int
        // Width, height and depth are evaluated once and truncated toward zero by toInt, so the
        // data object receives fixed Ints, e.g. 150.9 becomes 150.
        val glWidth = width.evaluate().toInt()
        val glHeight = height.evaluate().toInt()
        val depthValue = depth.evaluate().toInt()
        val bgSrcstr = bgSrc.value
        loadSource(bgSrcstr);
        // Built before the child loop and holding the same two list instances, so items added
        // below become visible through it; the child parsers also receive it.
        datas = Fallen3dData(
            glWidth, glHeight,depthValue, bgSrcstr,staticImages,particleItems, this
        )
        run {
            // Advances past this element's own start tag before child tags are dispatched; unknown
            // tags fall through to the empty branch.
            parser.next()
            eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> when (parser.name) {
                        "StereoImage" -> {
                            val sceneParser = SceneParser()
                            staticImages.add(sceneParser.parse(parser, datas))
                        }
                        "StereoDropItem" -> {
                            val stereoDropItemParser = StereoDropItemParser()
                            particleItems.add(stereoDropItemParser.parse(parser, datas))
                        }
                        "SourceImage" -> {
                            // dropRenderer is still null inside this loop, so any image this
                            // callback reports before the renderer is built is dropped.
                            val fromToAnimation = FromToAnimation { dropRenderer?.loadImage(it) }
                            if (fromToAnimation.parse(parser, datas)) {
                                addAnimation(fromToAnimation)
                            }
                        }
                        "SourcesAnimation" -> {
                            val sourcesAnimation = SourcesAnimation { dropRenderer?.loadImage(it) }
                            if (sourcesAnimation.parse(parser, datas)) {
                                addAnimation(sourcesAnimation)
                            }
                        }

                        else -> {}
                    }

                    // Only the closing StereDropView tag ends the loop; otherwise it runs to the
                    // end of the document.
                    XmlPullParser.END_TAG -> if ("StereDropView" == parser.name) {
                        break
                    }
                }
                eventType = parser.next()
            }
        }
        dropRenderer = Fallen3DRenderer(glView,datas,engineUtil.tracker);
        engineUtil.log("StereDropView", "parse over! StereDropView=$this Fallen3dDatas=$datas")
        return true
    }

    override fun onStringExpressionChange(newValue: String?) {
        if (null != newValue) {
            dropRenderer?.loadImage(newValue);
        }
    }


    /**
     * Null or empty sources are skipped, so callers can pass an absent attribute value directly.
     */
    fun loadSource(src: String?) {
        if (TextUtils.isEmpty(src)) {
            return
        }
        mEngineUtil.loadBitmap(src,null, 3)
    }

    /**
     * The GL view is created and attached to fill this element before any parsing, and the engine
     * receives this view as an animatable.
     */
    init {
        glView = GLSurfaceView(engineUtil.context)
        // The GL view fills this element.
        addView(glView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        engineUtil.addAnimatable(this)
    }
}
