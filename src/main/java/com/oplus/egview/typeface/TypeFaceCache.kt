/*
 * Caches typefaces by typeface name plus font variation settings, so that paints with the same
 * settings reuse one instance. Both methods check the shared map first and only derive or build a
 * new typeface on a miss.
 */
package com.oplus.egview.typeface

import android.graphics.Paint
import android.graphics.Typeface

object TypeFaceCache {

    private val CACHE = mutableMapOf<String, Typeface>()

    /**
     * A null settings value keys by name alone, so "A" with "wght 400" gives "A_wght 400".
     */
    private fun getCacheKey(typefaceName: String, settings: String?) =
        settings?.run { "${typefaceName}_$this" } ?: typefaceName

    fun changePaintFontVariationSettings(paint: Paint, typefaceName: String, settings: String?) {
        if (paint.fontVariationSettings == settings) return

        CACHE[getCacheKey(typefaceName, settings)]?.let { paint.typeface = it }
            ?: run {
                // The result is cached only when the settings took effect, so a failed call stores
                // nothing.
                if (paint.setFontVariationSettings(settings)) {
                    CACHE[getCacheKey(typefaceName, settings)] = paint.typeface
                }
            }
    }

    fun setPaintFontVariationSettings(
        paint: Paint,
        typefaceName: String,
        builder: Typeface.Builder,
        settings: String?
    ) {
        CACHE[getCacheKey(typefaceName, settings)]?.let { paint.typeface = it } ?: kotlin.run {
            val newTypeface = builder.build()
            paint.typeface = newTypeface
            CACHE[getCacheKey(typefaceName, settings)] = newTypeface
        }
    }
}
