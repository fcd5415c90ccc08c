/*
 * Integer resource IDs for the ten lockscreen attributes. R$styleable.ApkLock holds the same ten
 * values in the same order.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$attr {
  public static final int lockAuthor = 1610875956;
  public static final int lockDate = 1610875957;
  public static final int lockDescription = 1610875958;
  public static final int lockName = 1610875959;
  public static final int lockResolution = 1610875960;
  public static final int lockThumbleft = 1610875961;
  public static final int lockThumbmp4 = 1610875962;
  public static final int lockThumbnail = 1610875963;
  public static final int lockThumbright = 1610875964;
  public static final int lockVersion = 1610875965;
  /**
   * The private constructor stops the constant holder from being instantiated outside itself.
   */
  private R$attr() {}
}
