/*
 * Reads an avatar status, an avatar image and the current sticker from a content provider under
 * SYSTEMUI_AUTHORITY, and relays change notifications for one URI to a single listener. Every URI
 * comes from getUri, which joins that authority with path segments, and status reads go through
 * getStatus, which takes the "status" column of the first row. The class is itself the
 * ContentObserver: registerTriggerChangedObserver registers it and stores the listener, onChange
 * filters for the trigger URI, and unregisterObserver undoes both. Handler() binds callbacks to
 * the looper of the constructing thread, so that thread must have one.
 */
package com.oplus.aodimpl.utils

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log

class OpBitmojiEngineHelper(val context: Context) : ContentObserver(Handler()) {
    companion object {
        val TAG = "OpBitmojiAodHelper"

        // Provider相关
        val BITMOJI_PKG_NAME = "com.bitstrips.imoji"
        val SYSTEMUI_AUTHORITY = "com.oplusos.systemui.aod.bitmoji.ContentProvider"

        val KEY_STATUS = "bitmojiStatus"
        val KEY_AVATAR = "bitmojiAvatar"
        val KEY_STICKER = "bitmojiSticker"
        val KEY_DOWNLOAD_STATUS = "bitmojiDownloadStatus"
        val KEY_DOWNLOAD = "bitmojiDownload"
        val KEY_DOWNLAOD_SETTINGS = "bitmojiDownloadSettings"

        // system status
        val STATUS_UNKNOWN = 0
        val STATUS_READY = 1 // 获取到数据，可以正常使用
        val STATUS_NO_AVATAR = 2 // 无虚拟形象
        val STATUS_NO_ACCESS = 3 // bitmoji无权限
        val STATUS_DOWNLOADING = 4
        val STATUS_INSTALLING = 5

        // 下载状态
        val STATUS_NO_DOWNLOAD = 0
        val STATUS_DOWNLOAD_TO_USE = 1
        val STATUS_STICKER_UPDATE_NO_CONNECTION = 2
        val STATUS_STICKER_UPDATING = 3

        // 下载方式
        const val VIA_UNSET = 0
        const val VIA_MOBILE = 1
        const val VIA_WIFI = 2

        const val STICKER_SIZE = "27 MB"

        // 文件夹id
        const val FOLDER_ID = 589847

        // 键值
        const val KEY_IMAGE = "image"
        const val KEY_ACTIVE_PACK = "activePack"

        val AVATAR_URI = getUri(KEY_AVATAR)
        val DOWNLOAD_STATUS_URI = getUri(KEY_DOWNLOAD_STATUS)
        val TRIGGER_CHANGED_URI = getUri("triggerChanged")

        fun getUri(vararg values: String): Uri {
            val builder = Uri.Builder()
            builder.scheme(ContentResolver.SCHEME_CONTENT)
            builder.authority(SYSTEMUI_AUTHORITY)
            for (value in values) {
                builder.appendPath(value)
            }
            return builder.build()
        }
    }

    private var mAvatarRegistered = false
    private var mDownloadRegistered = false
    private var mTriggerRegistered = false

    private var mTriggerListener: OnBitmojiTriggerChangedListener? = null

    /**
     * bitmoji状态变更监听
     */
    interface OnBitmojiTriggerChangedListener {
        fun onBitmojiTriggerChanged()
    }

    /**
     * Returns STATUS_UNKNOWN when the query gives no cursor or no rows, and reads only the first
     * row; a cursor without a "status" column makes getColumnIndexOrThrow throw to the caller, and
     * finally closes the cursor on both paths.
     */
    private fun getStatus(uri: Uri): Int {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, null, null, null)
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow("status"))
            }
        } finally {
            cursor?.close()
        }
        return STATUS_UNKNOWN
    }

    private fun registerObserver(uri: Uri): Boolean {
        return try {
            // notifyForDescendants is true, so changes under sub-paths also reach onChange;
            // returning false on failure keeps callers from setting their flags.
            context.contentResolver.registerContentObserver(uri, true, this)
            true
        } catch (e: Exception) {
            Log.e(TAG, "registerObserver error", e)
            false
        }
    }

    fun getAvatarDrawable(): Drawable? {
        // Each call runs a status query before decoding; any status other than STATUS_READY, or a
        // decode exception, yields null.
        if (getBitmojiStatus() == STATUS_READY) {
            try {
                val source: ImageDecoder.Source = ImageDecoder.createSource(context.contentResolver, AVATAR_URI)
                return ImageDecoder.decodeDrawable(source)
            } catch (e: Exception) {
                Log.e(TAG, "decodeDrawable error", e)
            }
        }
        return null
    }

    fun getBitmojiStatus(): Int{
        return getStatus(getUri(KEY_STATUS))
    }
    fun getCurrentSticker(): Bundle? {
        // Unlike the other readers, this does not catch exceptions from call, and the returned
        // Bundle may be null.
        return context.contentResolver.call(
                getUri("*"),
                KEY_STICKER, null, null)
    }
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        // Only an exact match counts, so notifications for sub-paths, which the registration also
        // delivers, are dropped here.
        if (TRIGGER_CHANGED_URI == uri) {
            mTriggerListener?.onBitmojiTriggerChanged()
        }
    }

    fun registerTriggerChangedObserver(listener: OnBitmojiTriggerChangedListener) {
        // While registered, later calls are ignored and keep the first listener; if registration
        // fails, no listener is stored and a later call tries again.
        if (!mTriggerRegistered && registerObserver(TRIGGER_CHANGED_URI)) {
            mTriggerListener = listener
            mTriggerRegistered = true
        }
    }

    fun unregisterObserver() {
        // Detaches this observer from every URI it was registered for, then resets the state so
        // registerTriggerChangedObserver can register again.
        context.contentResolver.unregisterContentObserver(this)
        mTriggerListener = null
        mTriggerRegistered = false
    }
}
