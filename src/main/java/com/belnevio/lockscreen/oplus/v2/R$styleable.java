/*
 * ApkLock lists the ten attribute IDs, and each ApkLock_ constant is that attribute's index in the
 * array. Attributes read through ApkLock are fetched at those indices. For example,
 * ApkLock_lockName = 3 selects 1610875959, which matches R$attr.lockName.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$styleable {
  public static final int ApkLock_lockAuthor = 0;
  public static final int ApkLock_lockDate = 1;
  public static final int ApkLock_lockDescription = 2;
  public static final int ApkLock_lockName = 3;
  public static final int ApkLock_lockResolution = 4;
  public static final int ApkLock_lockThumbleft = 5;
  public static final int ApkLock_lockThumbmp4 = 6;
  public static final int ApkLock_lockThumbnail = 7;
  public static final int ApkLock_lockThumbright = 8;
  public static final int ApkLock_lockVersion = 9;
  public static final int[] ApkLock = {
    1610875956, 1610875957, 1610875958, 1610875959, 1610875960,
    1610875961, 1610875962, 1610875963, 1610875964, 1610875965
  };
  private R$styleable() {}
}
