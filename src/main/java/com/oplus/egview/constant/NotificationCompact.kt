/*
 * Extension helpers on NotificationView decide whether lock-screen notifications show, and supply
 * the icon size, icon spacing and typeface used to draw them. Notifications show only when the
 * caller's setting and the secure keyguard setting both allow it. The icon sizes come from
 * dimension resources, truncated to whole pixels.
 */
package com.oplus.egview.constant

import android.content.Context
import android.graphics.Typeface
import android.provider.Settings

import com.oplus.egview.R
import com.oplus.egview.widget.NotificationView

import ralneRia.y.b

/**
 * [isNeedShowNotification] 控制通知是否显示。
 */
fun NotificationView.isNeedShowNotification(showOnLockScreenSetting: Boolean): Boolean {
    return showOnLockScreenSetting && isNotificationVisibleOnKeyguard(context)
}

private fun isNotificationVisibleOnKeyguard(context: Context): Boolean {
    // A missing setting defaults to 1, so notifications count as visible unless the stored value
    // is exactly 3.
    return Settings.Secure.getInt(
        context.contentResolver,
        "keyguard_notification_visibility",
        1,
    ) != 3
}

/**
 * [getIconSize] 通知图标尺寸
 */
fun NotificationView.getIconSize(): Int =
    resources.getDimension(R.dimen.dp_24).toInt()

/**
 * [getIconSpacing] 通知图标间距
 */
fun NotificationView.getIconSpacing(): Int =
    resources.getDimension(R.dimen.dp_9).toInt()

/**
 * [getFontTypeFace] 通知字体
 */
fun NotificationView.getFontTypeFace(): Typeface? {
    return b.b(
        context, R.font.oplus_font_regular_text
    )
}
