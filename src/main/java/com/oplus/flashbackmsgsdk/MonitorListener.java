package com.oplus.flashbackmsgsdk;

/**
 * Receives the messages the monitor service hands on. reason 5 with a null stub means the service
 * died.
 */
public interface MonitorListener {
    void onChanged(MessageStub messageStub, int reason);
}
