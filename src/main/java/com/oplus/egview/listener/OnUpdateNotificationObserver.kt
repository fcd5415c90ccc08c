/*
 * Callback that receives notification package names with their icon drawables; either array may be
 * null.
 */
package com.oplus.egview.listener

import android.graphics.drawable.Drawable

interface OnUpdateNotificationObserver {
    fun updateLockScreenNotificationIconData(pkg: Array<String>?, iconIds: Array<Drawable>?)
}
