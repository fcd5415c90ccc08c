package com.oplus.egview.listener;

/**
 * A text clock: the default time type it starts from (horizontal or vertical).
 */
public interface OnTextTimeListener {

    void setDefaultTextType(String timeText);
}
