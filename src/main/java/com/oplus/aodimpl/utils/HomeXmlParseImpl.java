/*
 * Lazily created singleton offering two text-to-int conversions that never throw: decimal with a
 * caller-supplied fallback, and hexadecimal that yields 0 on failure.
 */
package com.oplus.aodimpl.utils;

import java.math.BigInteger;

public class HomeXmlParseImpl {
    private static final String KEY_LIST = "aodlist";
    private static final String KEY_LIST_ITEM = "item";
    private static volatile HomeXmlParseImpl sInstance = null;

    /**
     * Double-checked locking; the volatile field lets the second null check see an instance that
     * another thread created.
     */
    public static HomeXmlParseImpl getInstance() {
        if (sInstance == null) {
            synchronized (HomeXmlParseImpl.class) {
                if (sInstance == null) {
                    sInstance = new HomeXmlParseImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the fallback for null or non-decimal text, including values outside int range.
     */
    public int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception unused) {
            return fallback;
        }
    }

    public int decodeHex(String hex) {
        try {
            // intValue keeps only the low 32 bits, so "ffffffff" gives -1 and "100000000" gives 0;
            // null or non-hex text gives 0.
            return new BigInteger(hex, 16).intValue();
        } catch (Exception unused) {
            return 0;
        }
    }
}
