package com.oplus.egview.listener;

/**
 * A clock drawn from number pictures: the picture name prefix and the digits it shows.
 */
public interface OnImageTimeListener {

    void setNumberDigits(String digits);

    void setNumberImagePrefix(String prefix);
}
