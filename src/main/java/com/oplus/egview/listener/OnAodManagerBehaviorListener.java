package com.oplus.egview.listener;

import android.os.Bundle;

/**
 * A view that takes the messages the AOD host sends through AodManager.handleMessageFromAodViewManager.
 */
public interface OnAodManagerBehaviorListener {

    void handleMessageFromAODManager(int msgId, Bundle bundle);
}
