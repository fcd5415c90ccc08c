package ralneRia.animation;

import java.io.File;

/**
 * File checks on a path: exists, and isValid for a file that can be read (a regular file with
 * content).
 */
public final class FileChecker {
    private FileChecker() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isValid(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0;
    }
}
