/*
 * Reads fingerprint device state. It reports whether the on-screen unlock switch is on, from a
 * secure setting whose key depends on the OS version. It also reports whether the sensor type
 * property names an under-display kind.
 */
package ralneRia.util2;

import android.content.Context;
import android.provider.Settings;

import ralneRia.compat.PhoneProperty;
import ralneRia.compat.SysApiCompat;

public class FingerprintUtils {

  /**
   * 判断亮屏指纹解锁开关是否打开
   *
   * @param context 应用上下文
   * @return 开关是否开启 true 开启 false 关闭
   */
  public static boolean isFingerprintUnlockEnabled(Context context) {
    // Version 22 or above reads a different key; either key counts as on only when it holds 1, and
    // a missing key defaults to 0.
    if (PhoneProperty.getColorOsVersion() >= 22) {
      return Settings.Secure.getInt(context.getContentResolver(),
              "oplus_customize_fingerprint_unlock_switch", 0) == 1;
    }
    return Settings.Secure.getInt(context.getContentResolver(),
            "coloros_fingerprint_unlock_switch", 0) == 1;
  }

  /**
   * 判断设备是否支持屏下指纹
   *
   * @return true - 支持，false - 不支持
   */
  public static boolean isUnderDisplayFingerprint() {
    String type = SysApiCompat.getStringProperty("persist.vendor.fingerprint.sensor_type");
    // Calling equals on the constant means a null property simply returns false.
    return "optical".equals(type) || "ultrasonic".equals(type);
  }
}
