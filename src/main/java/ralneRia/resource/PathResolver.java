package ralneRia.resource;

import java.io.File;

/**
 * The file of a theme resource: a key relative to the theme folder, or an absolute path as it is.
 */
public final class PathResolver {
    private PathResolver() {
    }

    /** Null when there is no key; the key itself when there is no theme folder. */
    public static String resolve(String themeDir, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        if (key.startsWith(File.separator) || themeDir == null || themeDir.isEmpty()) {
            return key;
        }
        return themeDir.endsWith(File.separator) ? themeDir + key : themeDir + File.separator + key;
    }
}
