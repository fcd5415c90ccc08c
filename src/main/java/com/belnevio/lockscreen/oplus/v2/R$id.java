/*
 * View IDs for the state image and the title, subtitle, button and app-name text views.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$id {
  public static final int iv_state = 1611333928;
  public static final int tv_app_name = 1611334238;
  public static final int tv_button = 1611334239;
  public static final int tv_subtitle = 1611334243;
  public static final int tv_title = 1611334244;
  private R$id() {}
}
