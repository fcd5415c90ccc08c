/*
 * Holds plain constants for keyguard behaviour flags, keyguard type codes, app type codes and two
 * preference keys for the applied engine version.
 */
package com.oplus.uiengine.ctrl;

public class KeyguardContants {

    public static final int KEYGUARD_EVERYTHING = 0; // 全部开启

    /**
     * The three behaviour flags are single bits (1, 2, 4), so they combine with OR, and
     * KEYGUARD_EVERYTHING (0) has none set.
     */
    public static final int KEYGUARD_NOT_CHANGE_WALLPAPER = 0x0001 << 0;

    public static final int KEYGUARD_NO_WALLPAPER_ANIMATION = 0x0001 << 1;

    public static final int KEYGUARD_NO_HARDWARE_ACCELERATED = 0x0001 << 2;

    public static final int KEYGUARD_TYPE_NONE = 0; // 没有锁屏

    public static final int KEYGUARD_TYPE_SLIDING = 1; // 滑动锁屏

    /**
     * Equal to KEYGUARD_TYPE_SLIDING, so a value of 1 cannot tell the two apart.
     */
    public static final int KEYGUARD_TYPE_DEFAULT = 1; // 默认的锁屏

    public static final int KEYGUARD_TYPE_APK = 2;

    public static final int KEYGUARD_TYPE_SECURITY = 3;

    /**
     * The APP_TYPE_ and KEY_ fields are static but not final, unlike the constants above.
     */
    public static int APP_TYPE_CALL = 1;
    public static int APP_TYPE_LAUNCHER = 2; // 桌面

    public static int APP_TYPE_MESSAGE = 3; // 短信

    public static int APP_TYPE_CAMERA = 4; // 相机

    public static int APP_TYPE_MUSIC = 5;

    public static int APP_TYPE_DEFAULT = 0;

    public static int APP_TYPE_INTENT = 100;

    public static int APP_TYPE_NOTICE_INTENT = 101;

    public static String KEY_UIENGINE_APPLIED_VERSION_CODE = "key_uiengine_applied_version_code";

    public static String KEY_UIENGINE_APPLIED_VERSION_NAME = "key_uiengine_applied_version_name";
}
