/*
 * Formats a duration into a text template, and finds a Typeface by file name for a ThemeEngine.
 * getTypeface checks engine.typefaceCache first, then the engine's resource directory, then the
 * system font directory through loadSystemFontFile. Both loaders store what they create in that
 * shared cache, so later lookups for the same name skip the file system. loadSystemFontFile uses
 * getCacheDirPath to prepare a .font directory under the cache.
 */
package ralneRia.util2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.Logger2;

public class FontLoader {

    /**
     * Fields are filled in the order days, hours, minutes, seconds, and each takes its share out
     * of the remaining seconds. Example: 90061000 ms with "dd HH:mm:ss" gives 1 day, 1 hour, 1
     * minute, 1 second, so "01 01:01:01". A null or empty template returns null.
     */
    public static String formatTemplate(long millis, String template) {
        if (TextUtils.isEmpty(template)) {
            return null;
        }

        // Sub-second remainders are dropped: 1999 ms counts as 1 second.
        long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        // contains and replace act on the whole template, so any d, H, m or s, even inside literal
        // text, is taken as a field and replaced everywhere. A unit left out folds into the next
        // one present: "mm:ss" with 3725 s gives 62 minutes.
        if (template.contains("d")) {
            long days = timeInSeconds / 86400;
            timeInSeconds = timeInSeconds % 86400;
            // The two-letter form pads to at least two digits, and larger values are written in
            // full, so 123 days stays "123". The one-letter form never pads.
            if (template.contains("dd")) {
                if (days < 10) {
                    template = template.replace("dd", "0" + days);
                } else {
                    template = template.replace("dd", String.valueOf(days));
                }
            } else {
                template = template.replace("d", String.valueOf(days));
            }
        }

        if (template.contains("H")) {
            long hours = timeInSeconds / 3600;
            timeInSeconds = timeInSeconds % 3600;
            if (template.contains("HH")) {
                if (hours < 10) {
                    template = template.replace("HH", "0" + hours);
                } else {
                    template = template.replace("HH", String.valueOf(hours));
                }
            } else {
                template = template.replace("H", String.valueOf(hours));
            }
        }

        if (template.contains("m")) {
            long minutes = timeInSeconds / 60;
            timeInSeconds = timeInSeconds % 60;
            if (template.contains("mm")) {
                if (minutes < 10) {
                    template = template.replace("mm", "0" + minutes);
                } else {
                    template = template.replace("mm", String.valueOf(minutes));
                }
            } else {
                template = template.replace("m", String.valueOf(minutes));
            }
        }

        if (template.contains("s")) {
            // Only what the larger units left over remains here, 0 to 59 when minutes were taken.
            long seconds = timeInSeconds;
            if (template.contains("ss")) {
                if (seconds < 10) {
                    template = template.replace("ss", "0" + seconds);
                } else {
                    template = template.replace("ss", String.valueOf(seconds));
                }
            } else {
                template = template.replace("s", String.valueOf(seconds));
            }
        }

        return template;
    }

    /**
     * Falls back to the files directory when getCacheDir returns null.
     */
    public static String getCacheDirPath(Context ctx) {
        String path = null;
        File cacheDir = ctx.getCacheDir();
        if (cacheDir != null) {
            path = cacheDir.getAbsolutePath();
        } else {
            File filesDir = ctx.getFilesDir();
            path = filesDir.getAbsolutePath();
        }
        Logger2.getInstance().debug("TypefaceUtil", "Typeface cache directory = " + path + ", context: " + ctx.getPackageName());
        return path;
    }

    /**
     * The font is read straight from FontPaths.SYSTEM_FONT_DIR, and creating the .font directory
     * only decides whether a warning is logged. Returns null when no such file exists; a loaded
     * face is stored in the engine cache under name.
     */
    private static Typeface loadSystemFontFile(ThemeEngine engine, String name) throws IOException {
        File cached = null;
        Context ctx = engine.context;
        try {
            File tempDir = new File(getCacheDirPath(ctx), "/.font");
            if (tempDir.exists() || tempDir.mkdirs()) {
                File sysFile = new File(FontPaths.SYSTEM_FONT_DIR, name);
                cached = (sysFile.exists() ? sysFile : null);
            } else {
                Logger2.getInstance().warn("TypefaceUtil", "extractTypeface mkdirs error");
                File sysFile = new File(FontPaths.SYSTEM_FONT_DIR, name);
                cached = (sysFile.exists() ? sysFile : null);
            }
        } catch (Throwable e) {
            Logger2.getInstance().warn("TypefaceUtil", "copy mTypeface file failed:" + e);
        }
        // Null when the system file is missing or preparing the directory threw.
        if (cached == null) {
            return null;
        }

        Typeface typeface = Typeface.createFromFile(cached);
        if (typeface != null) {
            engine.typefaceCache.put(name, typeface);
        }

        return typeface;
    }

    /**
     * Returns null for an empty name or when no source has the font. Errors from the system-font
     * step, including IOException, are caught and logged, so callers only ever see a Typeface or
     * null.
     */
    public static Typeface getTypeface(ThemeEngine engine, String name) {
        Typeface typeface = null;
        try {
            if (TextUtils.isEmpty(name)) {
                return typeface;
            }
            typeface = engine.typefaceCache.get(name);
            if (typeface != null) {
                return typeface;
            }
            Typeface resTypeface = null;
            // Plain concatenation, so resourceDir must end with a separator: "/theme/" + "a.ttf"
            // gives "/theme/a.ttf".
            String fontPath = engine.resourceDir + name;
            // Has its own catch so that an unreadable resource font falls through to the system
            // directory instead of ending the lookup.
            try {
                if (new File(fontPath).exists()) {
                    resTypeface = Typeface.createFromFile(fontPath);
                    if (resTypeface != null) {
                        engine.typefaceCache.put(name, resTypeface);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            typeface = resTypeface;
            if (typeface != null) {
                return typeface;
            }
            typeface = loadSystemFontFile(engine, name);
        } catch (Throwable e) {
            Logger2.getInstance().error("TypefaceUtil", "not find typeface");
            e.printStackTrace();
        }
        return typeface;
    }

}
