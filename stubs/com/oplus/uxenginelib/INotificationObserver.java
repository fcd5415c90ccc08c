/*
 * Stand-in for the AOD host contract interface of the same name (com.oplus.uxenginelib), which the
 * AOD service ships and no registry serves; written from its callers in com.oplus.egview and com.oplus.aodimpl.
 */
package com.oplus.uxenginelib;

import android.service.notification.StatusBarNotification;

/** Told the active notifications and each one posted or removed. */
public interface INotificationObserver {

    void onActiveNotifications(StatusBarNotification[] activeNotifications);

    void onReceiveNotification(StatusBarNotification[] activeNotifications, StatusBarNotification notification);

    void onRemoveNotification(StatusBarNotification[] activeNotifications, StatusBarNotification notification);
}
