/*
 * Picks the first path that passes the file checker and opens it as a zip archive, returning null
 * when no path qualifies or opening fails.
 */
package com.oplus.uiengine.res;

import java.util.zip.ZipFile;

import ralneRia.animation.FileChecker;
import ralneRia.compat.Logger2;

public class ResFileUtil {

    private static final String LOG_TAG = "ResFileUtil";


    /**
     * 返回第一个可用路径
     * @param paths
     * @return
     */
    public static String getAvailablePath(String... paths) {
        // Paths are tried in argument order, so earlier ones take priority; an empty argument list
        // returns null.
        for (String path : paths) {
            if (FileChecker.isValid(path)) {
                return path;
            }
        }
        return null;
    }

    public static ZipFile getZipFileFromPath(String... paths) {
        try {
            String path = getAvailablePath(paths);
            Logger2.getInstance().debug(LOG_TAG, "path = " + path);
            if (path != null) {
                return new ZipFile(path);
            }
        }catch (Exception e) {
            Logger2.getInstance().warn(LOG_TAG, "Exception at getZipFile" + e);
        }
        return null;
    }

}
