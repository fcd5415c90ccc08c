/*
 * Holds the resource ID of the XML resource named lock.
 */
package com.belnevio.lockscreen.oplus.v2;

public final class R$xml {
  public static final int lock = 1611923456;
  private R$xml() {}
}
