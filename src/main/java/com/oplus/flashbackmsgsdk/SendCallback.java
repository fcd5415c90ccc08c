/*
 * Receives the integer outcome of a send request from MonitorClient.
 */
package com.oplus.flashbackmsgsdk;

public interface SendCallback {
    void onResult(int result);
}
