package com.oplus.egview.listener;

/**
 * A battery widget: whether the percent sign is drawn, and the weight of its text.
 */
public interface OnBatteryListener {

    void setShowPercent(boolean isShowPercent);

    void setTextWidget(int textWidget);
}
