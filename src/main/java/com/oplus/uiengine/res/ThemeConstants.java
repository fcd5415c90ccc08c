/*
 * Holds theme-related path names and flag values as constants. Plain literals are fixed at compile
 * time, while paths under the third-party theme root, the fonts folder and the custom theme folder
 * are built once in the static initializer when the class loads.
 */
package com.oplus.uiengine.res;

import android.os.OplusBaseEnvironment;

import java.io.File;

import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;

public class ThemeConstants {
    public static final String CONFIG_FANCY_ICON_SUBFOLDER = "fancy_icons/";
    public static final String CONFIG_FANCYWIDGET_DEFAULT_PATH;
    public static final String CONFIG_LOCKSTYLE_NAME = "lockstyle";
    public static final String CONFIG_LOCKSTYLE_PATH;
    public static final String CONFIG_LOCKSTYLE_PATH_GUESTER = "lock/lockstyle";
    public static final String CONFIG_LOCKSTYLE_SUBFOLDER = "advance/";
    public static final String CONFIG_LOCK_SCREEN_FILE = "lockscreen/lockstyle";
    public static final String CONFIG_LOCK_TEMP_PATH;
    public static final String CONFIG_SAVE_DATA_FILE_PATH = "/engine_keyguard_config.xml";
    public static final String CONFIG_STICKLOCK_NAME = "sticklock";
    public static final String CONFIG_STICKLOCK_PATH;
    public static final String CONFIG_STICKLOCK_PATH_GUESTER = "lock/sticklock";
    public static final String CONFIG_THIRD_PARTY_THEME_PATH;
    /**
     * A single bit, 1 << 8, so it can be tested with a bitwise AND alongside other flags.
     */
    public static final long CUSTOM_THEME_FLAG = 256L;
    public static final String CUSTOM_THEME_PATH;
    public static final String CUSTOM_THEME_PATH_SETTING = "custom_theme_path_setting";
    /**
     * Also a single bit, 1 << 4, distinct from the custom theme flag.
     */
    public static final int FLAG_STICKLOCK = 16;
    public static final String SYSTEM_TYPEFACE_PATH;

    static {
        StringBuilder sb = TextBuilder.start("/data/theme");
        String separator = File.separator;
        // This is assigned first because later paths read it, and a blank final cannot be read
        // before assignment. It ends with File.separator, so the suffixes below need no leading
        // slash.
        CONFIG_THIRD_PARTY_THEME_PATH = sb.append(separator).toString();
        CONFIG_LOCKSTYLE_PATH = ConcatBuilder.concat(CONFIG_THIRD_PARTY_THEME_PATH, "lock/", CONFIG_LOCKSTYLE_NAME);
        CONFIG_FANCYWIDGET_DEFAULT_PATH = ConcatBuilder.concat(CONFIG_THIRD_PARTY_THEME_PATH, "widget/");
        SYSTEM_TYPEFACE_PATH = ConcatBuilder.concat("/system/fonts", separator);
        CONFIG_LOCK_TEMP_PATH = ConcatBuilder.concat(CONFIG_THIRD_PARTY_THEME_PATH, "lock/tmp/", CONFIG_LOCKSTYLE_SUBFOLDER);
        // The directory is looked up at class load, so an exception from that lookup makes class
        // initialization fail.
        CUSTOM_THEME_PATH = TextBuilder.start("").append(OplusBaseEnvironment.getMyCompanyDirectory().getAbsolutePath()).append("/media/theme/").toString();
        CONFIG_STICKLOCK_PATH = ConcatBuilder.concat(CONFIG_THIRD_PARTY_THEME_PATH, "lock/", CONFIG_STICKLOCK_NAME);
    }
}
