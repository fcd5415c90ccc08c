/*
 * Stand-in for the AOD host contract interface of the same name (com.oplus.uxenginelib), which the
 * AOD service ships and no registry serves; written from its callers in com.oplus.egview and com.oplus.aodimpl.
 */
package com.oplus.uxenginelib;

/** Told whether the smart-space content is shown. */
public interface ISmartspaceUpdateListener {

    void onContentShown(boolean contentShown);
}
