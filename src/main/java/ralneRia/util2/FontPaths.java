/*
 * Constant directory path: "/system/fonts" followed by the platform file separator.
 */
package ralneRia.util2;

import java.io.File;

import ralneRia.util.TextBuilder;

public class FontPaths {
    public static final String SYSTEM_FONT_DIR = TextBuilder.start("/system/fonts").append(File.separator).toString();
}
