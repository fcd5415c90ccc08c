/*
 * Holds the resource ID of the layout_state_theme_card layout.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$layout {
  public static final int layout_state_theme_card = 1611530377;
  private R$layout() {}
}
