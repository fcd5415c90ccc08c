/*
 * Reports the ColorOS version and product brand of the device. getColorOsVersion wraps the
 * OplusBuild call and returns 0 on failure, so version checks such as isColorOs14OrAbove come out
 * false. getProductBrand resolves the brand once and caches it in a static field.
 */
package ralneRia.compat;

import android.os.Build;

import com.oplus.os.OplusBuild;

import java.util.Locale;

import ralneRia.util.TextBuilder;

public final class PhoneProperty {
    private static String brand = null;

    private static int getOplusOsVersion() {
        return OplusBuild.getOplusOSVERSION();
    }

    public static boolean isColorOs14OrAbove() {
        return getColorOsVersion() >= 34;
    }

    /**
     * From ColorOS 14 the entrance buttons show their icon alone unless the theme store turns the
     * text on.
     */
    public static boolean isEntranceTextOffByDefault() {
        return isColorOs14OrAbove();
    }

    public static int getColorOsVersion() {
        try {
            return getOplusOsVersion();
        } catch (Exception e) {
            Logger2.getInstance().error("PhoneProperty", "getColorOSVersion  e = " + e);
            return 0;
        }
    }

    public static String getProductBrand() {
        // Resolution order is the sub-brand property, then Build.BRAND, both compared ignoring
        // case to the same literal, then ro.product.brand. A blank value there becomes the
        // uppercase default literal.
        if (brand == null) {
            String subBrand = SysApiCompat.getStringPropertyOr("ro.product.brand.sub", "");
            if ("realme".equalsIgnoreCase(subBrand)) {
                brand = "realme";
            } else if ("realme".equalsIgnoreCase(Build.BRAND)) {
                brand = "realme";
            } else {
                brand = SysApiCompat.getStringPropertyOr("ro.product.brand", "UNKNOWN");
                String productBrand = brand;
                if (productBrand == null || productBrand.trim().equals("")) {
                    Locale locale = Locale.ENGLISH;
                    brand = "oppo".toUpperCase(locale);
                }
            }
            Logger2.getInstance().debug("PhoneProperty", TextBuilder.start("getProductBrand brand=").append(brand).toString());
        }
        return brand;
    }
}
