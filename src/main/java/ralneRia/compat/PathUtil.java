/*
 * Locates the device's default wallpaper folder and uses it to decide whether a built-in
 * lock-screen wallpaper exists. The product and version roots are resolved once at class load.
 * Each comes from a system property, then a reflective Environment call, then a fixed path. The
 * version root is used only if it holds a decouping_wallpaper folder. getBuiltInLockDrawable
 * checks the theme map file on each call and caches the result of its preview-image scan in
 * builtInState.
 */
package ralneRia.compat;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.oplus.wallpaper.sdk.WallpaperGetter;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import ralneRia.logging.ErrorLog;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

class PathUtil {
    /**
     * Static fields initialize in order, so both roots are known before defaultWallpaperDir is
     * built from them.
     */
    private static final String productRoot = getOplusProductDirectory();
    private static final String versionRoot = getOplusVersionDirectory();
    public static final String defaultWallpaperDir = PathHelper.join(new StringBuilder(), !new File(PathHelper.join(new StringBuilder(), versionRoot, "/decouping_wallpaper/")).exists() ? productRoot : versionRoot, "/decouping_wallpaper/default/");
    public static final String themeMapsPath = ConcatBuilder.concat(defaultWallpaperDir, "phone_color_default_theme_maps.xml");
    // -1: not checked yet, 0: no preview images found, 1: preview images found
    private static int builtInState = -1;

    public static Drawable getBuiltInLockDrawable(Context context) {
        boolean hasBuiltIn;
        // The theme map file is checked on every call, while the preview scan below runs only
        // while builtInState is -1.
        if (new File(themeMapsPath).exists()) {
            hasBuiltIn = true;
        } else if (builtInState == 1) {
            hasBuiltIn = true;
        } else if (builtInState == 0) {
            hasBuiltIn = false;
        } else {
            // listFiles returns null when the folder is missing or unreadable, which counts as no
            // previews.
            File[] previewFiles = new File(defaultWallpaperDir).listFiles(new PreviewFileFilter());
            if (previewFiles != null && previewFiles.length > 0) {
                builtInState = 1;
                hasBuiltIn = true;
            } else {
                builtInState = 0;
                hasBuiltIn = false;
            }
        }
        if (!hasBuiltIn || context == null) {
            return null;
        }
        // FLAG_LOCK asks for the lock-screen wallpaper rather than the home-screen one.
        return WallpaperGetter.getInstance(context).getBuiltInDrawable(WallpaperManager.FLAG_LOCK);
    }

    private static String getOplusProductDirectory() {
        String env = System.getProperty("OPPO_PRODUCT_ROOT");
        if (env != null && !env.isEmpty()) {
            return env;
        }
        try {
            // Looked up reflectively; where Environment lacks the method, the exception is logged
            // and the fixed path is returned.
            Method oplusDir = Environment.class.getDeclaredMethod("getOplusProductDirectory");
            // Only a public static method that returns a File is used; anything else falls through
            // to the default.
            if (Modifier.isPublic(oplusDir.getModifiers()) && Modifier.isStatic(oplusDir.getModifiers())) {
                Object oplusResult = oplusDir.invoke(null);
                if (oplusResult instanceof File) {
                    return ((File) oplusResult).getAbsolutePath();
                }
            }
        } catch (Exception e) {
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.start("getOProductDirectoryPath error "), "Engine", "PathUtil");
        }
        return "/my_product";
    }

    private static String getOplusVersionDirectory() {
        String env = System.getProperty("OPPO_VERSION_ROOT");
        // Unlike the product root, a blank property is ignored here as well as an empty one.
        if (env != null && !env.trim().isEmpty()) {
            return env;
        }
        try {
            Method oplusDir = Environment.class.getDeclaredMethod("getOplusVersionDirectory");
            if (Modifier.isPublic(oplusDir.getModifiers()) && Modifier.isStatic(oplusDir.getModifiers())) {
                Object oplusResult = oplusDir.invoke(null);
                if (oplusResult instanceof File) {
                    String absolutePath = ((File) oplusResult).getAbsolutePath();
                    // A relative path is rejected, and the environment-variable fallback is used
                    // instead.
                    if (absolutePath != null && absolutePath.startsWith("/")) {
                        return absolutePath;
                    }
                }
            }
        } catch (Exception e) {
            Logger2 logger = Logger2.getInstance();
            ErrorLog.logError(e, TextBuilder.start("getOplusVersionDirectory reflection failed"), "Engine", "PathUtil");
        }
        return getEnvOrDefault("OPPO_VERSION_ROOT", "/my_version");
    }

    static String getEnvOrDefault(String key, String defaultValue) {
        String value = System.getenv(key);
        // Strips one trailing slash, so /my_version/ becomes /my_version; a missing variable
        // yields the default.
        if (value != null && value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value != null ? value : defaultValue;
    }
}
