/*
 * Fixed theme directory paths, three under /data/theme and one under a platform media directory
 * resolved at class load, plus a bit test on a flag word.
 */
package ralneRia.compat;

import android.os.OplusBaseEnvironment;

import java.io.File;

public class ThemePaths {
    public static final String THEME_DIR = "/data/theme" + File.separator;
    public static final String LOCK_DIR = THEME_DIR + "lock/" + "lockstyle";
    public static final String MEDIA_THEME_DIR = ""  + OplusBaseEnvironment.getMyCompanyDirectory().getAbsolutePath() + "/media/theme/";
    public static final String STICK_LOCK_DIR = THEME_DIR + "lock/" + "sticklock";

    /**
     * True only when bits 0x10 through 0x200 are all clear, that is when flag & 0x3F0 is zero:
     * 0x0F passes and 0x30 fails.
     */
    public static boolean hasNoHighFlags(int flag) {
        return (flag & 0x10) == 0 && (flag & 0x20) == 0 && (flag & 0x40) == 0 && (flag & 0x80) == 0 && (flag & 0x100) == 0 && (flag & 0x200) == 0;
    }
}
