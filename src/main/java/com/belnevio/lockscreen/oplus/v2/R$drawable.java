/*
 * Resource IDs for the launcher icon, the theme icon and the dark and light state images.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$drawable {
  public static final int ic_launcher = 1611137747;
  public static final int ic_theme_icon = 1611137754;
  public static final int ic_themecard_state_dark = 1611137757;
  public static final int ic_themecard_state_light = 1611137758;
  private R$drawable() {}
}
