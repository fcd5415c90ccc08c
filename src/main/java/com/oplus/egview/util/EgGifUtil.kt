/*
 * Loads GIF resources from a file path or a content URI into an ARGB_8888 Bitmap, reads a content
 * URI's byte size, and checks whether a file or URI has the GIF MIME type. getBitmap chooses a
 * stream by resource type, and getMimeType chooses a lookup by URI scheme. Every stream or
 * descriptor is opened inside try and closed in finally. Failures are logged, never thrown:
 * getBitmap returns null and getGifSize returns its default.
 */
package com.oplus.egview.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.oplus.egview.parse.GifResourceBean
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * A util class for handling GIF resources.
 * @ClassName EgGifUtil
 */
object EgGifUtil {

    private const val TAG = "EgGifUtil"
    private const val MIME_TYPE_GIF = "image/gif"

    private fun getMimeType(file: File): String = EgBitmapUtil.getMimeType(file)

    /**
     * A content URI asks the resolver, and a null type becomes "" so isGif is false. Any other
     * scheme treats uri.path as a local file path.
     */
    private fun getMimeType(context: Context, uri: Uri): String {
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> {
                context.contentResolver.getType(uri) ?: ""
            }
            else -> getMimeType(File(uri.path))
        }
    }

    /**
     * Returns null without opening anything when the resource is empty or the context is null. A
     * resource type other than 0 or 1 opens no stream.
     */
    fun getBitmap(gifResource: GifResourceBean, context: Context?): Bitmap? {
        var bitmap: Bitmap? = null
        return if (gifResource.isEmptyResource() || context == null) {
            bitmap
        } else {
            var inputStream: InputStream? = null
            var fileDescriptor: ParcelFileDescriptor? = null
            val opts: BitmapFactory.Options =
                BitmapFactory.Options().apply{
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
            try {
                // 0: absolute file path, 1: content uri
                if (gifResource.getResourceType() == 0) {
                    inputStream = FileInputStream(
                        File(gifResource.gifPath)
                    )
                } else if (gifResource.getResourceType() == 1) {
                    // A null gifUri makes the !! throw. The catch below logs it, and the method
                    // returns null.
                    fileDescriptor = context.contentResolver.openFileDescriptor(
                        gifResource.gifUri!!,
                        "r"
                    )
                    inputStream = FileInputStream(fileDescriptor?.fileDescriptor)
                }
                // If this call throws, bitmap keeps its initial null.
                bitmap = BitmapFactory.decodeStream(inputStream, null, opts)
            } catch (e: Exception) {
                LogUtil.normal(
                    "Engine",
                    TAG,
                    "getBitmap error: ${e.message}"
                )
            } finally {
                try {
                    inputStream?.close()
                    fileDescriptor?.close()
                } catch (e: IOException) {
                    LogUtil.error(
                        "Engine",
                        TAG,
                        "stream close error: ${e.message}"
                    )
                }
            }
            bitmap
        }
    }

    fun getGifSize(uri: Uri, context: Context): Long {
        // This default is what the method returns when opening or stat fails, for example when
        // openFileDescriptor returns null and the !! throws.
        var size = 20971520L
        var fileDescriptor: ParcelFileDescriptor? = null
        try {
            fileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            size = fileDescriptor!!.statSize
        } catch (e: Exception) {
            LogUtil.error("Engine", TAG, "getGifSize error: ${e.message}")
        } finally {
            try {
                fileDescriptor?.close()
            } catch (e: IOException) {
                LogUtil.error("Engine", TAG, "pfd close ")
            }
        }
        return size
    }

    fun isGif(context: Context, uri: Uri): Boolean {
        return MIME_TYPE_GIF == getMimeType(context, uri)
    }

    /**
     * A missing file returns false before any MIME lookup.
     */
    fun isGif(file: File): Boolean {
        return if (!file.exists()) {
            false
        } else {
            MIME_TYPE_GIF == getMimeType(file)
        }
    }
}
