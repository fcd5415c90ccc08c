/*
 * Resource IDs for the AppBaseTheme and AppTheme styles.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$style {
  public static final int AppBaseTheme = 1611792416;
  public static final int AppTheme = 1611792417;
  private R$style() {}
}
