package com.oplus.egview.listener;

/**
 * Marks a clock drawn from pictures (hands or numbers).
 */
public interface OnImageClockListener {
}
