/*
 * Decodes image files into ARGB_8888 bitmaps and works out MIME types. A type comes from the file
 * extension through MimeTypeMap or, for content URIs, from the ContentResolver. Both isGif
 * overloads compare that result with image/gif.
 */
package com.oplus.egview.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream

/**
 * 图片加载工具
 */
object EgBitmapUtil {
    private const val TAG = "EgBitmapUtil"
    private const val MIME_TYPE_GIF = "image/gif"

    /**
     * 获得图片
     * @param file  图片文件
     * @return  图像
     */
    fun getBitmap(file: File): Bitmap? {
        var bitmap: Bitmap? = null
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        try {
            // use closes the stream. An undecodable file leaves bitmap null, and any exception is
            // logged and also yields null.
            FileInputStream(file).use { inputStream ->
                bitmap = BitmapFactory.decodeStream(inputStream, null, options)
            }
        } catch (e: Exception) {
            LogUtil.normal("Engine", TAG, "getBitmap error: " + e.message)
        }
        LogUtil.normal("Engine", TAG, "getBitmap: ${file.absoluteFile}")
        return bitmap
    }

    /**
     * 获得图片mime类型
     * @param file  图片文件
     * @return  Mime类型
     */
    fun getMimeType(file: File): String {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "image/*"
    }

    /**
     * 判断是否是gif格式
     * @param file       图片文件
     * @return  是否是GIF图片
     */
    fun isGif(file: File): Boolean {
        // A missing file is never treated as a GIF, whatever its extension.
        if (!file.exists()) {
            return false
        }
        return MIME_TYPE_GIF == getMimeType(file)
    }

    /**
     * 判断是否是gif格式
     * @param context   上下文
     * @param uri       图片路径
     * @return  是否是GIF图片
     */
    fun isGif(context: Context, uri: Uri): Boolean {
        return MIME_TYPE_GIF == getMimeType(context, uri)
    }

    /**
     * 获得Mime的类型
     * @param context   上下文
     * @param uri       资源路径
     * @return  Mime的类型
     */
    fun getMimeType(context: Context, uri: Uri): String? {
        var type: String? = null
        val scheme = uri.scheme
        if (scheme == ContentResolver.SCHEME_CONTENT) {
            val resolver = context.contentResolver
            // An unknown content type becomes an empty string, which never matches image/gif.
            // Other schemes use the extension of the URI path.
            type = resolver.getType(uri) ?: ""
        } else {
            type = getMimeType(File(uri.path))
        }
        return type
    }
}
