/*
 * Accepts files named preview_*.png when scanning the built-in wallpaper folder.
 */
package ralneRia.compat;

import java.io.File;
import java.io.FileFilter;

class PreviewFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file != null && file.getName().startsWith("preview_") && file.getName().endsWith(".png");
    }
}
