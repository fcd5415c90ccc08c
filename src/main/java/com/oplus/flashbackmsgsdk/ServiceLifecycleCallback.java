/*
 * Told onCreated after connecting and onDestroyed when the binding dies.
 */
package com.oplus.flashbackmsgsdk;

public interface ServiceLifecycleCallback {
    void onCreated();

    void onDestroyed();
}
