/*
 * Finds the GIF wallpapers bundled under the product directory and returns the absolute paths of
 * those whose files exist. getGifFilePaths drives the work: getGifWallpaperDirPath resolves the
 * GIF folder, parseGifWallpaperXml reads the XML index in that folder into a map of lists, and
 * getGifFilePath turns each listed name into a ".gif" path. A missing folder, index file or name
 * list is logged and gives an empty list, and a missing GIF is skipped.
 */
package com.oplus.wallpaper.sdk;

import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.text.ConcatBuilder;

public class GifWallpaperFileUtils {
    private static final String TAG = "GifWallpaperFileUtils";
    private static final String WALLPAPER_FILE_DIR = "/decouping_wallpaper";
    private static final String GIF_WALLPAPER_FILE = "gif_wallpaper";
    private static final String GIF_WALLPAPER_XML_FILE = "gif_wallpaper_info.xml";
    private static final String TAG_GIF = ".gif";
    protected static final String KEY_VERSION_CODE = "version_code";
    private static final String TAG_VERSION_CODE = "versionCode";
    private static final String TAG_GIF_WALLPAPER_FILE_NAME_ARRAY = "gif_wallpaper_file_name_array";
    protected static final String KEY_GIF_WALLPAPER_FILE_NAME_ARRAY = "key_gif_wallpaper_file_name_array";

    /**
     * Builds "<dir>/<fileName>.gif". When the given directory is null or empty, it looks the
     * directory up again. It returns null if no directory resolves or the file is absent. For
     * example, the name "sea" in directory D gives D/sea.gif.
     */
    private static String getGifFilePath(@Nullable String gifWallpaperPath, @NonNull String fileName) {
        String gifPath = gifWallpaperPath;
        if (TextUtils.isEmpty(gifWallpaperPath)) {
            gifPath = getGifWallpaperDirPath();
        }

        if (TextUtils.isEmpty(gifPath)) {
            return null;
        }

        // The name from the index must not carry an extension, because TAG_GIF is appended here.
        File gifFile = new File(gifPath, ConcatBuilder.concat(fileName, TAG_GIF));
        if (!isFileExists(gifFile)) {
            LogUtils.debugE(TAG, ConcatBuilder.concat("getGifFilePath[", fileName, "] fail. file does not exist."));
            return null;
        }
        return gifFile.getAbsolutePath();
    }

    /**
     * 【获取单页动态壁纸文件路径】
     *
     * @return 单页动态壁纸文件路径列表
     */
    public static List<String> getGifFilePaths() {
        LogUtils.debugD(TAG, "getGifFilePaths()");
        // parseGifWallpaperXml fills this map. Only the file-name array key is read afterwards,
        // and the version entry is ignored here.
        HashMap<String, List<String>> gifModelFromXml = new HashMap<>();
        ArrayList<String> gifPaths = new ArrayList<>();
        // Every return in this method hands back gifPaths, so callers get an empty list rather
        // than null when any step fails.
        String gifWallpaperPath = getGifWallpaperDirPath();
        if (TextUtils.isEmpty(gifWallpaperPath)) {
            return gifPaths;
        }
        File gifWallpaperFile = new File(gifWallpaperPath, GIF_WALLPAPER_XML_FILE);
        if (!isFileExists(gifWallpaperFile)) {
            LogUtils.debugE(TAG, "getGifFilePaths() fail. File["
                    + GIF_WALLPAPER_XML_FILE + "] does not exist.");
            return gifPaths;
        }
        parseGifWallpaperXml(gifWallpaperFile, gifModelFromXml);
        // This is null when the XML had no array element, or when parsing threw before reaching
        // it.
        List<String> gifWallpaperNames = gifModelFromXml.get(KEY_GIF_WALLPAPER_FILE_NAME_ARRAY);
        if (gifWallpaperNames == null) {
            LogUtils.debugE(TAG, "getGifFilePaths() fail because gifWallpaperNames are null. "
                    + "Please check " + GIF_WALLPAPER_XML_FILE);
            return gifPaths;
        }
        // Output keeps the XML order. Names whose GIF is missing are dropped, so the result can be
        // shorter than the index.
        for (String fileNameInArray : gifWallpaperNames) {
            String gifFilePath = getGifFilePath(gifWallpaperPath, fileNameInArray);
            if (!TextUtils.isEmpty(gifFilePath)) {
                gifPaths.add(gifFilePath);
            }
        }
        return gifPaths;
    }

    /**
     * Walks three levels, the product directory, then WALLPAPER_FILE_DIR, then GIF_WALLPAPER_FILE,
     * and returns null at the first level that does not exist.
     */
    private static String getGifWallpaperDirPath() {
        File productDirectory = Utils.getMyProductDirectory();
        if (!isFileExists(productDirectory)) {
            LogUtils.debugE(TAG, "getGifWallpaperDirPath() fail. Folder[my_product] "
                    + "does not exist.");
            return null;
        }
        // Plain string concatenation works here only because WALLPAPER_FILE_DIR already starts
        // with a slash.
        File wallpaperPath = new File(productDirectory.getAbsolutePath() + WALLPAPER_FILE_DIR);
        if (!isFileExists(wallpaperPath)) {
            LogUtils.debugE(TAG, "getGifWallpaperDirPath() fail. Folder[decouping_wallpaper"
                    + "] does not exist.");
            return null;
        }
        File gifWallpaperPath = new File(wallpaperPath.getAbsolutePath(), GIF_WALLPAPER_FILE);
        if (!isFileExists(gifWallpaperPath)) {
            LogUtils.debugE(TAG, "getGifWallpaperDirPath() fail. Folder[" + GIF_WALLPAPER_FILE
                    + "] does not exist.");
            return null;
        }
        return gifWallpaperPath.getAbsolutePath();
    }


    /**
     * Accepts null and returns false for it. exists() is true for directories as well as files.
     */
    private static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Fills the caller's map in place. The version text is wrapped in a one-element list so that
     * both keys share the List<String> value type, and the array element is handed to
     * WallpaperFileUtils.parseWallpaperXmlArray. Any exception stops parsing, but entries already
     * put are kept.
     */
    private static void parseGifWallpaperXml(File file, HashMap<String, List<String>> gifModelFromXml) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String nodeName = parser.getName();
                    if (TAG_VERSION_CODE.equals(nodeName)) {
                        ArrayList<String> first = new ArrayList<>();
                        // nextText leaves the parser on this element's END_TAG, so the next() at
                        // the loop end moves past it.
                        first.add(parser.nextText());
                        gifModelFromXml.put(KEY_VERSION_CODE, first);
                    } else if (TAG_GIF_WALLPAPER_FILE_NAME_ARRAY.equals(nodeName)) {
                        WallpaperFileUtils.parseWallpaperXmlArray(gifModelFromXml, parser,
                                TAG_GIF_WALLPAPER_FILE_NAME_ARRAY, KEY_GIF_WALLPAPER_FILE_NAME_ARRAY);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtils.debugE(TAG, "getWallpaperFileArray e = " + e);
        } finally {
            // The stream is closed on every exit. A failure while closing is ignored because the
            // parsed data is already in the map.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

}
