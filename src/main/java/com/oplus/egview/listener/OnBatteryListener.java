package com.oplus.egview.listener;

/**
 * A battery widget: whether the percent sign is drawn.
 */
public interface OnBatteryListener {

    void setShowPercent(boolean isShowPercent);
}
