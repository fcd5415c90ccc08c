/*
 * Holds a gif source as either a path or a Uri, never both. Each setter clears the other field and
 * ignores null or empty input, and the constructor prefers a non-empty path.
 */
package com.oplus.egview.parse

import android.net.Uri

/**
 *  e-gameview gif resource
 */
class GifResourceBean {
    var gifPath: String? = null
        private set
    var gifUri: Uri? = null
        private set

    constructor(gifPath: String? = null, gifUri: Uri? = null) {
        if (!gifPath.isNullOrEmpty()) {
            setGifPath(gifPath)
        }else{
            setGifUri(gifUri)
        }
    }

    /**
     * Returns PATH_TYPE (0) for a path, URI_TYPE (1) for a Uri, or -1 when both are empty.
     */
    fun getResourceType() = when {
        !gifPath.isNullOrEmpty() -> PATH_TYPE
        gifUri != null -> URI_TYPE
        else -> -1
    }

    fun isEmptyResource() = gifPath.isNullOrEmpty() && gifUri == null

    fun setGifPath(gifPath: String?) {
        if (!gifPath.isNullOrEmpty()) {
            this.gifUri = null
            this.gifPath = gifPath
        }
    }

    fun setGifUri(gifUri: Uri?) {
        if (gifUri != null) {
            this.gifPath = null
            this.gifUri = gifUri
        }
    }

    /**
     * Setters ignore null or empty values, so copying an empty bean leaves this one unchanged.
     */
    fun setTo(gifResourceBean: GifResourceBean) {
        setGifPath(gifResourceBean.gifPath)
        setGifUri(gifResourceBean.gifUri)
    }

    companion object {
        const val PATH_TYPE = 0
        const val URI_TYPE = 1
    }
}
