/*
 * Resource IDs for strings: title and button text for the load-failed, resource-error and expired
 * states, and a subtitle for the resource-error state only. It also holds an app name and two
 * unlock labels.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$string {
  public static final int themecard_load_failed_button_text = 1611727122;
  public static final int themecard_load_failed_title = 1611727123;
  public static final int themecard_res_error_button_text = 1611727124;
  public static final int themecard_res_error_subtitle = 1611727125;
  public static final int themecard_res_error_title = 1611727126;
  public static final int themecard_res_expired_button_text = 1611727127;
  public static final int themecard_res_expired_title = 1611727128;
  public static final int themestore_app_name = 1611727129;
  public static final int unlockAuthor = 1611727134;
  public static final int unlockname = 1611727135;
  private R$string() {}
}
