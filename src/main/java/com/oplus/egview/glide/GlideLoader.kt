/*
 * Loads images into an ImageView through Glide from a URL string, a file Uri or a drawable
 * resource id, with a corner variant of each. The generic entry points pick the source from the
 * string: a case-insensitive "http" prefix goes to the URL overload, a path to an existing file
 * goes to the Uri overload, and any other non-empty string is resolved to a resource id. Plain
 * variants apply the colour-space option from AodImageUtils, while corner variants apply an option
 * built from corners instead.
 */
package com.oplus.egview.glide

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.oplus.aodimpl.utils.AodImageUtils
import com.oplus.aodimpl.utils.CommonUtils
import java.io.File
import java.util.Locale
import ralneRia.f2.i
import ralneRia.f2.r
import ralneRia.o2.g
import ralneRia.y1.k

/**
 * Any exception during lookup yields 0, and that 0 is still handed to Glide as the resource id.
 */
fun getImageResourceId(context: Context, url: String?): Int {
    return try {
        CommonUtils.getImageResourceId(context, url)
    } catch (e: Exception) {
        0
    }
}

fun load(context: Context, url: String, target: ImageView) {
    Glide.with(context)
        .load(url)
        .apply(AodImageUtils.getGlideColorSpace(context))
        .into(target)
}

fun loadCorner(context: Context, url: String, corners: r, target: ImageView) {
    Glide.with(context)
        .load(url)
        .apply(g()
            .c0(i(), corners)
            )
        .into(target)
}

/**
 * @param generic : url, file path or image resource name
 * @param target : show image view
 */
fun loadCornerGeneric(generic: String, corners: r, target: ImageView) {
    val s = generic.lowercase(Locale.ENGLISH)
    if (s.startsWith("http")){
        loadCorner(target.context, generic, corners, target)
    } else {
        val file = File(generic)
        if (file.exists()) {
            // The old image is cleared first, so the view stays blank until the file load
            // completes.
            target.setImageDrawable(null)
            loadCorner(target.context, Uri.fromFile(file), corners, target)
        } else if (!TextUtils.isEmpty(generic)) {
            loadCorner(target.context, getImageResourceId(target.context, generic), corners, target)
        }
    }
}

/**
 * @param generic : url, file path or image resource name
 * @param target : show image view
 */
fun loadGeneric(generic: String, target: ImageView) {
    // Uses the same dispatch order as loadCornerGeneric, but applies the colour-space option
    // instead of corners.
    val s = generic.lowercase(Locale.ENGLISH)
    if (s.startsWith("http")){
        load(target.context, generic, target)
    } else {
        val file = File(generic)
        if (file.exists()) {
            target.setImageDrawable(null)
            load(target.context, Uri.fromFile(file), target)
        } else if (!TextUtils.isEmpty(generic)) {
            load(target.context, getImageResourceId(target.context, generic), target)
        }
    }
}

fun load(context: Context, uri: Uri, target: ImageView) {
    Glide.with(context)
        .load(uri)
        .X(true)
        .e(k.a_3)
        .apply(AodImageUtils.getGlideColorSpace(context))
        .into(target)
}

fun loadCorner(context: Context, uri: Uri, corners: r, target: ImageView) {
    Glide.with(context)
        .load(uri)
        .X(true)
        .e(k.a_3)
        .apply(g()
            .c0(i(), corners)
        )
        .into(target)
}

fun loadCorner(context: Context, drawId: Int, corners: r, target: ImageView) {
    Glide.with(context)
        .load(drawId)
        .e(k.a_3)
        .apply(g()
            .c0(i(), corners)
        )
        .into(target)
}

fun load(context: Context, drawId: Int, target: ImageView) {
    Glide.with(context)
        .load(drawId)
        .e(k.a_3)
        .apply(AodImageUtils.getGlideColorSpace(context))
        .into(target)
}
