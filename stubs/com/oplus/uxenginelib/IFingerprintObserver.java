/*
 * Stand-in for the AOD host contract interface of the same name (com.oplus.uxenginelib), which the
 * AOD service ships and no registry serves; written from its callers in com.oplus.egview and com.oplus.aodimpl.
 */
package com.oplus.uxenginelib;

/** Told when the under-screen fingerprint starts or stops running. */
public interface IFingerprintObserver {

    void onRunningStateChanged(boolean running);
}
