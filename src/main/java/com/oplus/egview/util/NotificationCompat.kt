/*
 * Extension helpers on NotificationView that change behaviour only when
 * ProductFlavorOption.isOnePlusDeviceExp() is true: there, a regular-text font is loaded instead
 * of null, and showing notifications also requires the secure keyguard visibility setting not to
 * equal 3.
 */
package com.oplus.egview.util

import android.content.Context
import android.graphics.Typeface
import android.provider.Settings

import com.oplus.egview.R
import com.oplus.egview.widget.NotificationView

import androidx.core.content.res.ResourcesCompat

val NotificationView.fontTypeFace: Typeface?
    get() {
        val font = if (ProductFlavorOption.isOnePlusDeviceExp()) {
            ResourcesCompat.getFont(context, R.font.oplus_font_regular_text)
        } else {
            null
        }
        return font
    }

fun NotificationView.isNeedShowNotification(isShow: Boolean): Boolean {
    return if (ProductFlavorOption.isOnePlusDeviceExp()) {
        if (isShow) {
            isNotificationVisibleOnKeyguard(context)
        } else {
            false
        }
    } else {
        isShow
    }
}

private fun isNotificationVisibleOnKeyguard(context: Context): Boolean {
    // A missing setting defaults to 1, so it counts as visible.
    return Settings.Secure.getInt(context.contentResolver, "keyguard_notification_visibility", 1) != 3
}
