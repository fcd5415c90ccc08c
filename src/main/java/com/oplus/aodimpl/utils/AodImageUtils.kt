/*
 * Image helpers for always-on display content: choosing the color space Glide decodes into,
 * capturing a view as a bitmap, cropping, and saving or deleting the cropped image files under a
 * folder. Saving and deleting go through AodFileUtils with paths built as folder plus the platform
 * separator plus a file name.
 */
package com.oplus.aodimpl.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Rect
import android.view.View

import com.bumptech.glide.load.PreferredColorSpace

import java.io.File

import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions

object AodImageUtils {
    /**
     * Picks Display P3 when AodFeatureOptions reports wide-color support, and sRGB otherwise. This
     * call may create the AodFeatureOptions singleton if it does not exist yet.
     */
    @JvmStatic
    fun getGlideColorSpace(context: Context): ImageRequestOptions {
        val o: ImageRequestOptions = ImageRequestOptions()
        if (AodFeatureOptions.getInstance(context).isSupportWCG(context)) {
            o.set(Downsampler.PREFERRED_COLOR_SPACE, PreferredColorSpace.DISPLAY_P3)
        } else {
            o.set(Downsampler.PREFERRED_COLOR_SPACE, PreferredColorSpace.SRGB)
        }
        return o
    }

    /**
     * Removes both the GIF and the PNG cropped files, because the caller may not know which format
     * was written last.
     */
    fun clearAllCroppedFile(folder: String) {
        clearCroppedFile(folder, true)
        clearCroppedFile(folder, false)
    }

    fun clearCroppedFile(folder: String, isGif: Boolean) {
        AodFileUtils.deleteFile(folder + File.separator + if (isGif) "image_text_cropped.gif" else "image_text_cropped.png")
    }

    /**
     * The size check only rejects rectangles larger than the source. An offset rectangle can still
     * fail. For example, on a 100x100 source, a rect from 50,50 to 150,150 passes the check, but
     * createBitmap throws, and the catch returns null.
     */
    fun cropImage(source: Bitmap, cropRect: Rect): Bitmap? {
        val width = source.width
        val height = source.height
        if (cropRect.height() > height || cropRect.width() > width) {
            return null
        }
        return try {
            Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns null for a null view or for a view whose width or height is 0, such as one not yet
     * laid out. The wide-gamut bitmap has alpha and a Display P3 color space; otherwise it uses
     * the default ARGB_8888 color space. The view draws itself at its current size.
     */
    @JvmStatic
    fun loadBitmapFromView(v: View?, isWideColorGamut: Boolean = false): Bitmap? {
        if (v == null) {
            return null
        }
        val w: Int = v.getWidth()
        val h: Int = v.getHeight()
        if (w == 0 || h == 0) {
            return null
        }
        val bmp: Bitmap = if (isWideColorGamut) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888, true, ColorSpace.get(ColorSpace.Named.DISPLAY_P3))
        } else {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        }
        val c: Canvas = Canvas(bmp)
        v.draw(c)
        return bmp
    }

    /**
     * A null bitmap short-circuits to false without touching the file system.
     */
    fun saveBitmapToFile(bmp: Bitmap?, folder: String, fileName: String): Boolean {
        return bmp != null && AodFileUtils.saveBitmap(bmp, folder + File.separator + fileName)
    }
}
