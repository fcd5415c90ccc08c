/*
 * Stand-in for the AOD host contract interface of the same name (com.oplus.uxenginelib), which the
 * AOD service ships and no registry serves; written from its callers in com.oplus.egview and com.oplus.aodimpl.
 */
package com.oplus.uxenginelib;

import android.service.notification.StatusBarNotification;

/** Told when a shown notification is updated. */
public interface IUpdateNotifyObserver {

    void updateNotification(StatusBarNotification notification);
}
