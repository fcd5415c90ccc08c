/*
 * Resource IDs for eight colours in four dark/light pairs: card background, button text, info text
 * and title text.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$color {
  public static final int themecard_state_background_color_dark = 1611006913;
  public static final int themecard_state_background_color_light = 1611006914;
  public static final int themecard_state_button_text_color_dark = 1611006915;
  public static final int themecard_state_button_text_color_light = 1611006916;
  public static final int themecard_state_info_text_color_dark = 1611006917;
  public static final int themecard_state_info_text_color_light = 1611006918;
  public static final int themecard_state_title_text_color_dark = 1611006919;
  public static final int themecard_state_title_text_color_light = 1611006920;
  /**
   * The private constructor keeps this constant-only class from being instantiated elsewhere.
   */
  private R$color() {}
}
