/*
 * Each brand check compares the product brand case-insensitively with a fixed name. isExpDevice
 * always returns false, so isOnePlusDeviceExp is false on every device.
 */
package com.oplus.egview.util;

import ralneRia.compat.PhoneProperty;

public class ProductFlavorOption {

    public static boolean isExpDevice() {
        return false;
    }

    public static boolean isOnePlusDevice() {
        return "OnePlus".equalsIgnoreCase(PhoneProperty.getProductBrand());
    }

    public static boolean isOnePlusDeviceExp() {
        return (isOnePlusDevice() && isExpDevice());
    }

    public static boolean isRealmeDevice() {
        return "realme".equalsIgnoreCase(PhoneProperty.getProductBrand());
    }

}
