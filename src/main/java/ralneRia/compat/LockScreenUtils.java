/*
 * Resets the lock screen to a default wallpaper and unlock style on OPlus builds, recording the
 * results in Settings.System. setDefaultLockScreen first tries the built-in drawable from
 * PathUtil. If that fails, it falls back to resources of the "com.oplus.wallpapers" package, where
 * a string resource names the drawable to use. Both routes set the image through
 * setKeyguardWallpaper. It then broadcasts an unbind for the current or backup unlock package and
 * stops a glass-board service when a custom unlock package is set. Finally it clears or rewrites
 * the unlock settings depending on isOplusVersionSupported.
 */
package ralneRia.compat;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.oplus.os.OplusBuild;

import ralneRia.util.TextBuilder;

public class LockScreenUtils {
    /**
     * Either condition alone is enough: an OS version code of at least 30, or a KEYGUARD_VERSION
     * setting equal to "2.0".
     */
    private static boolean isOplusVersionSupported(Context context) {
        return OplusBuild.getOplusOSVERSION() >= 30 || "2.0".equals(Settings.System.getString(context.getContentResolver(), "KEYGUARD_VERSION"));
    }

    /**
     * Called from a finally block, so a recycle failure is only logged, never thrown.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (Throwable th) {
                Log.e("LockScreenUtils", "setDefaultKeyguardBitmapAndColor finally error = " + th);
            }
        }
    }

    public static void setDefaultLockScreen(Context context) {
        Bitmap bitmap = null;
        Logger2.getInstance().debug("LockScreenUtils", "setDefaultLockScreen");
        try {
            // Any Throwable here, or a drawable that is not a BitmapDrawable, leaves bitmap null
            // and selects the fallback route below.
            Drawable builtInDrawable = PathUtil.getBuiltInLockDrawable(context);
            if (builtInDrawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) builtInDrawable).getBitmap();
            }
        } catch (Throwable th) {
            Logger2.getInstance().error("LockScreenUtils", TextBuilder.newBuilder("setDefaultKeyguardBitmapAndColor error ").append(th.getMessage()).toString());
        }
        if (bitmap != null) {
            // A bitmap from the built-in drawable is not recycled here, unlike the one decoded in
            // the fallback route.
            setKeyguardWallpaper(context.getApplicationContext(), bitmap);
            Logger2.getInstance().debug("LockScreenUtils", "setDefaultKeyguardBitmapAndColor success");
        } else {
            boolean installed = false;
            try {
                // installed becomes true only when info is returned and FLAG_INSTALLED is set;
                // NameNotFoundException leaves it false.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.oplus.wallpapers", 8192);
                installed = applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) > 0;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("LockUtil", "hasInstalled. packageName = com.oplus.wallpapers, exception e = " + e);
            }
            if (installed) {
                try {
                    // CONTEXT_IGNORE_SECURITY is what lets this code load the other package's
                    // resources.
                    Context wallpapersContext = context.createPackageContext("com.oplus.wallpapers", Context.CONTEXT_IGNORE_SECURITY);
                    try {
                        PackageManager packageManager;
                        Resources resources = wallpapersContext.getResources();
                        String packageName = wallpapersContext.getPackageName();
                        int stringId = 0;
                        packageManager = context.getPackageManager();
                        // getIdentifier returns 0 when a name is missing, hence the <= 0 checks:
                        // the ct variant is tried only when the feature exists, then a per-model
                        // name such as "default_lock_wallpaper_name_abc123" for model "ABC123",
                        // then the generic name.
                        if (packageManager != null && packageManager.hasSystemFeature("oppo.ct.test")) {
                            stringId = resources.getIdentifier("default_lock_wallpaper_name_ct", "string", packageName);
                            Log.i("LockScreenUtils", "setDefaultKeyguardBitmapAndColor oppo.ct.test -- stringID = " + stringId);
                        }
                        if (stringId <= 0) {
                            String model = Build.MODEL;
                            stringId = resources.getIdentifier("default_lock_wallpaper_name_" + model.toLowerCase(), "string", packageName);
                            Log.i("LockScreenUtils", "setDefaultKeyguardBitmapAndColor Build.MODEL = " + model + ", stringID = " + stringId);
                        }
                        if (stringId <= 0) {
                            stringId = resources.getIdentifier("default_lock_wallpaper_name", "string", packageName);
                        }
                        Log.i("LockScreenUtils", "setDefaultKeyguardBitmapAndColor stringID = " + stringId);
                        // The string resource's value is itself a drawable name; if stringId is
                        // still 0, getString throws and the catch below logs it.
                        bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(resources.getString(stringId), "drawable", packageName));
                        setKeyguardWallpaper(context.getApplicationContext(), bitmap);
                        // -1 is stored as the text color when the wallpapers package defines no
                        // default_keyguard_text_color.
                        int identifier = resources.getIdentifier("default_keyguard_text_color", "color", packageName);
                        if (identifier <= 0) {
                            Settings.System.putInt(context.getContentResolver(), "KeyguardWallpaperTxtColor", -1);
                        } else {
                            Settings.System.putInt(context.getContentResolver(), "KeyguardWallpaperTxtColor", resources.getColor(identifier));
                        }
                    } catch (Throwable th) {
                        Log.e("LockScreenUtils", "setDefaultKeyguardBitmapAndColor Throwable = " + th);
                    } finally {
                        // Recycles the decoded bitmap in every outcome of the inner try, including
                        // exceptions.
                        recycleBitmap(bitmap);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("LockScreenUtils", "setDefaultKeyguardBitmapAndColor NameNotFoundException = " + e);
                }
            } else {
                Logger2.getInstance().warn("LockScreenUtils", "com.coloros.wallpapers not installed");
            }
        }
        String unlockPkg = Settings.System.getString(context.getContentResolver(), "oplus_customize_unlock_change_pkg");
        Intent intent;
        // null, the literal "null" and empty all count as unset; in that case the backup package
        // from "oppo_unlock_pkg_back" is named instead, and one broadcast goes out either way.
        if (unlockPkg == null || "null".equals(unlockPkg) || unlockPkg.isEmpty()) {
            String backupPkg = Settings.System.getString(context.getContentResolver(), "oppo_unlock_pkg_back");
            intent = new Intent("ACTION_UNBIND_SERVICE");
            intent.putExtra("SERVICE_NAME", backupPkg);
            context.sendBroadcast(intent);
        } else {
            intent = new Intent("ACTION_UNBIND_SERVICE");
            intent.putExtra("SERVICE_NAME", unlockPkg);
            context.sendBroadcast(intent);
        }
        String customUnlockPkg = Settings.System.getString(context.getContentResolver(), "oplus_customize_unlock_change_pkg");
        // The setting is read again with the same unset rules; the glass-board service is stopped
        // only when a custom unlock package is present.
        boolean hasCustomUnlock = customUnlockPkg != null && !"null".equals(customUnlockPkg) && !customUnlockPkg.isEmpty();
        if (hasCustomUnlock) {
            try {
                Intent glassBoardIntent = new Intent("com.oppo.keyguard.LockScreenManagerService");
                glassBoardIntent.setComponent(new ComponentName("com.oppo.LockScreenGlassBoard", "com.oppo.LockScreenGlassBoard.OppoLockScreenGlassBoard"));
                glassBoardIntent.putExtra("stop_daemon_service", true);
                context.stopService(glassBoardIntent);
            } catch (Exception e) {
                Logger2.getInstance().warn("LockScreenUtils", "setUnlockType, e=" + e);
            }
        }
        // Supported versions clear both unlock class and package; older ones point the package
        // setting at the glass board and also set its process.
        if (isOplusVersionSupported(context)) {
            Settings.System.putString(context.getContentResolver(), "oplus_customize_unlock_change_class", "");
            Settings.System.putString(context.getContentResolver(), "oplus_customize_unlock_change_pkg", "");
            return;
        }
        Settings.System.putString(context.getContentResolver(), "oplus_customize_unlock_change_pkg", "com.oppo.LockScreenGlassBoard.OppoLockScreenGlassBoard");
        Settings.System.putString(context.getContentResolver(), "oplus_customize_unlock_change_process", "com.oppo.LockScreenGlassBoard");
    }

    /**
     * Writes the zoom flag as 0 before setting the image; the which argument 2 is
     * WallpaperManager.FLAG_LOCK, so only the lock screen changes. Errors are logged, not thrown,
     * so callers cannot detect a failed set.
     */
    public static void setKeyguardWallpaper(Context context, Bitmap bitmap) {
        Settings.System.putInt(context.getContentResolver(), "oplus_customize_settings_zoom_wallpaper_enable", 0);
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap, null, false, 2);
        } catch (Throwable th) {
            Logger2.getInstance().error("LockScreenUtils", "exception occurred in setKeyguardWallpaper." + th);
        }
    }
}
