/*
 * Holds the immersive default of 0; its static initializer also requests the nav_bar_immersive
 * secure-settings URI.
 */
package ralneRia.navigation;

import android.provider.Settings;

public class NavBarConstants {
    public static final int IMMERSIVE_DEFAULT;

    static {
        IMMERSIVE_DEFAULT = 0;
        Settings.Secure.getUriFor("nav_bar_immersive");
    }
}
