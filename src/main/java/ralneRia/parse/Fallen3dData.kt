/*
 * Holds the scene description for the renderer: size, depth limit, background source, sprite data,
 * and decay units derived from the current size. On each surface change the renderer calls
 * stepWidth and stepHeight, then passes the results to resize, which rebuilds decay. Bitmaps are
 * fetched through the StereDropView's engine utility and passed to a callback.
 */
package ralneRia.parse

import android.graphics.Bitmap
import android.text.TextUtils
import com.belnevio.engine.lk_drop.StereDropView
import ralneRia.host.WidgetBitmap
import ralneRia.math.MathUtil

class Fallen3dData(
    width: Int,
    height: Int,
    maxD: Int,
    var bgSrc: String,
    val staticImageList: List<StaticImageData>,
    val particleItemList: List<ParticleItemData>,
    val stereDropView: StereDropView
) {
    var width: Int = width
        private set
    var height: Int = height
        private set
    /**
     * Appears only in toString.
     */
    private val minD: Int = 10
    val maxD: Int = MathUtil.clampInt(maxD, 10, maxD)
    var decay: FallenDecay = FallenDecay()
        private set

    fun stepHeight(viewHeight: Int): Int {
        height = MathUtil.clampInt(height, height, viewHeight)
        return height
    }

    fun clampHeight(nHeight: Int): Int {
        return MathUtil.clampInt(nHeight, 50, maxD)
    }

    fun clampWidth(nWidth: Int): Int {
        return MathUtil.clampInt(nWidth, 10, maxD)
    }

    fun stepWidth(viewWidth: Int): Int {
        width = MathUtil.clampInt(width, width, viewWidth)
        return width
    }

    /**
     * A null or empty src calls the callback with null at once. When the loader returns no
     * WidgetBitmap, the callback is never called.
     */
    fun loadBitmap(src: String?, processBitmap: (Bitmap?) -> Unit) {
        if (TextUtils.isEmpty(src)) {
            processBitmap(null)
            return
        }
        val gradientBitmap: WidgetBitmap? =
            stereDropView.getEngineUtil().loadBitmap(src, null, 3)
        if (gradientBitmap != null) {
            val bitmap = gradientBitmap.bitmap
            processBitmap(bitmap)
            // Recycled right after the callback returns, so the callback must finish with the
            // bitmap, such as uploading it, before returning.
            gradientBitmap.recycle()
        }
    }

    fun resize(width: Int, height: Int) {
        // 2/size is one pixel's span across the [-1,1] device range, for example 2/1080 ≈ 0.00185.
        // decayZUnit is kept by copy.
        decay = decay.copy(decayXUnit = 2.0f / width, decayYUnit = 2.0f / height)
    }

    override fun toString(): String {
        return StringBuilder()
            .append("Fallen3dDatas(w=")
            .append(width)
            .append(", h=")
            .append(height)
            .append(", bgSrc=")
            .append(bgSrc)
            .append(", staticImageList=")
            .append(staticImageList)
            .append(", particleItemList=")
            .append(particleItemList)
            .append(", minD=")
            .append(minD)
            .append(", maxD=")
            .append(maxD)
            .append(')')
            .toString()
    }

}
