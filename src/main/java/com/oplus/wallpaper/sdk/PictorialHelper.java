/*
 * Process-wide singleton tied to the first Context it receives. It reads and writes integer
 * switches through Utils system settings and stores favorite wallpapers.
 * setPictorialFavoriteWallpaper saves the bitmap natively as a .ppic file in the favorite folder
 * on external storage. It then sends a "path:color:lastModified" line to a content provider.
 * addFavoriteWallpaperToFile keeps a capped shared text file of lines in that same format. Package
 * names, paths, keys and the provider URI are held encoded and decoded through Utils.decodeBase64
 * where they are used.
 */
package com.oplus.wallpaper.sdk;

import android.content.ContentProviderClient;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 帮助类壁纸
 */
public class PictorialHelper {
    private static final boolean DEBUG = LogUtils.DEBUG;
    private static final String TAG = "WS.PictorialHelper";
    private static final String PICTORIAL_PKG_NAME_BASE64_CODE = "Y29tLmNvbG9yb3MucGljdG9yaWFs";
    private static final String PICTORIAL_FILE_PATH_BASE_CEODE = "Q29sb3JPUw==";
    private static final String PICTORIAL_PPIC_FILE_EXTENSION = ".ppic";
    private static final String PICTORIAL_FAVORITE_ATTR_PATH = "path";
    private static final String PICTORIAL_FAVORITE_ATTR_COLOR = "color";
    private static final String PICTORIAL_FAVORITE_WALLPAPER_MAX_RES_NAME = "favorite_photos_max_limit";

    private static final String PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE = "b3Bwb19waWN0b3JpYWxfYXV0b19wbGF5";
    private static final int PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_DEFAULT_STATE = 1;
    private static final String PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE = "b3Bwb19waWN0b3JpYWxfYXBwbHk=";
    private static final int PICTORIAL_CONFIG_KEY_APPLY_SWITCH_DEFAULT_STATE = 1;
    private static final String PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE = "b3Bwb19jdGFfdXBkYXRlX3BpY3RvcmlhbA==";
    private static final int PICTORIAL_CONFIG_KEY_AUTH_SWITCH_DEFAULT_STATE = 1;
    private static final String PICTORIAL_FAVORITE_SHARED_PATH_BASE64_CODE = "L2RhdGEvZGF0YS9jb20uY29sb3Jvcy5waWN0b3JpYWwvZmlsZXMvZmF2b3JpdGUuc2hhcmVk";
    private static final String PICTORIAL_SWITCH_SHARED_PATH_BASE64_CODE = "L2RhdGEvZGF0YS9jb20uY29sb3Jvcy5waWN0b3JpYWwvZmlsZXMvc3dpdGNoLnNoYXJlZA==";
    private static final String PICTORIAL_FAVOURITE_STRING_BASE64_CODE = "Y29udGVudDovL2NvbS5jb2xvcm9zLnBpY3RvcmlhbC5kYXRhLnByb3ZpZGVyLlBpY3RvcmlhbEZhdm9yaXRlUHJvdmlkZXIvZmF2b3JpdGU=";
    /**
     * Computed once at class load from the external storage root, a decoded folder name,
     * "Pictorial" and ".Favorite".
     */
    private static final String PICTORIAL_FAVORITE_DIR = Environment.getExternalStorageDirectory() + File.separator
            + Utils.decodeBase64(PICTORIAL_FILE_PATH_BASE_CEODE) + File.separator + "Pictorial" + File.separator
            + ".Favorite";

    private static final String PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR = ":";
    /**
     * A valid shared-file line is "<favorite dir>/<name>.ppic:<optionally signed integer
     * color>:<digits>", for example ".../.Favorite/42.ppic:-256:1000". Lines that do not match are
     * dropped when the file is rewritten.
     */
    private static final String REGEX_FORMAT_FAVORITE_SHARED_INFO_RULE =
            PICTORIAL_FAVORITE_DIR + File.separator + ".+\\" + PICTORIAL_PPIC_FILE_EXTENSION + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + "[+-]?[0-9]*" + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + "[0-9]*";

    private static final String PICTORIAL_FAVOURITE_KEY = "favoriteInfo";
    private static final int SWITCH_STATE_CLOSED = 0;
    private static final int SWITCH_STATE_OPEN = 1;

    /**
     * Holds the lazily created singleton returned by getPictorialHelper.
     */
    private static PictorialHelper sHelper = null;


    /**
     * This is the context from the first getPictorialHelper call, and contexts passed on later
     * calls are ignored.
     */
    private Context mContext = null;

    private PictorialHelper(Context context) {
        mContext = context;
    }

    /**
     * Passes the formatted favorite line in a Bundle under PICTORIAL_FAVOURITE_KEY to the provider
     * method "writeFavoriteWallpaper". It returns early on an empty map, a null client or a map
     * lacking path or color. RemoteException is only logged.
     */
    private void addFavoriteWallpaperToCP(ContentProviderClient client, Map<String, String> favoriteInfo) {
        if (favoriteInfo == null || favoriteInfo.isEmpty()) {
            Log.w(TAG, "addFavoriteWallpaperToCP, favoriteInfo is null or has noting, so just return.");
            return;
        }
        if (client == null) {
            Log.w(TAG, "addFavoriteWallpaperToCP, client is null, so just return.");
            return;
        }
        String favoriteInfoStrings = generateFormatString(favoriteInfo);
        if (TextUtils.isEmpty(favoriteInfoStrings)) {
            Log.w(TAG, "addFavoriteWallpaperToCP, can't generate favoriteInfoStrings, so just return.");
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(PICTORIAL_FAVOURITE_KEY, favoriteInfoStrings);

        try {
            client.call("writeFavoriteWallpaper", null, extras);
        } catch (RemoteException ex) {
            Log.e(TAG, "addFavoriteWallpaperToCP, exception ex = " + ex);
        }
    }

    /**
     * Keeps a line only if it matches the regex and its file exists, is non-empty and still has
     * the recorded lastModified. The cap is applied while reading, so with the new line the total
     * is at most wallpaperNum. For example, with wallpaperNum 3 and valid lines A, B and C, adding
     * C makes the size 3, which exceeds 2, so A's file is deleted. Appending the new line D then
     * leaves B, C and D.
     */
    private void addFavoriteWallpaperToFile(Map<String, String> favoriteInfo) {
        FileOutputStream fos = null;
        BufferedReader bufferedReader = null;
        try {
            //Use Resources API to acquire maximum number of favorite wallpaper.
            int wallpaperNum = Utils.getRemoteIntegerRes(getPictorialContext(), PICTORIAL_FAVORITE_WALLPAPER_MAX_RES_NAME);
            File favoriteWallpaperSharedFile = new File(Utils.decodeBase64(PICTORIAL_FAVORITE_SHARED_PATH_BASE64_CODE));
            ArrayList<String> al = new ArrayList<String>();

            // If the shared file is absent, FileReader throws, so the new favorite is not
            // recorded.
            bufferedReader = new BufferedReader(new FileReader(favoriteWallpaperSharedFile));
            String tempLine = bufferedReader.readLine();
            File tempFile = null;
            while (tempLine != null) {
                if (tempLine.matches(REGEX_FORMAT_FAVORITE_SHARED_INFO_RULE)) {
                    //Add favorite info line which meets rules
                    String tempPath = tempLine.split(PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR)[0];
                    tempFile = new File(tempPath);

                    // The third field is the file's recorded lastModified. A mismatch means the
                    // file was replaced, and that line is dropped.
                    long tempLastModifyTime =
                            Long.valueOf(tempLine.split(PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR)[2]);
                    if (tempFile.exists() && tempFile.length() != 0
                            && tempFile.lastModified() == tempLastModifyTime) {

                        al.add(tempLine + "\n");
                        if (al.size() > wallpaperNum - 1) {
                            //Delete oldest wallpaper and file.
                            tempLine = al.get(0);
                            tempPath = tempLine.split(PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR)[0];
                            tempFile = new File(tempPath);

                            tempFile.delete();
                            al.remove(0);
                        }
                    }
                }
                tempLine = bufferedReader.readLine();
            }
            // Old files are already deleted during the read, even when this line is empty and the
            // file is not rewritten.
            String addedFavoriteInfo = generateFormatString(favoriteInfo);
            if (!TextUtils.isEmpty(addedFavoriteInfo)) {
                al.add(addedFavoriteInfo + "\n");
                // Opening the stream truncates the file, so it ends up holding only the kept lines
                // plus the new one.
                fos = new FileOutputStream(favoriteWallpaperSharedFile);
                for (String curLine : al) {
                    // getBytes uses the platform default charset.
                    fos.write(curLine.getBytes());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "addFavoriteWallpaperToFile " + "Exception = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            // The writer and reader are closed in separate try blocks, so a failure closing one
            // still lets the other close.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "addFavoriteWallpaperToFile " + "close writer Exception = " + e);
                if (DEBUG) {
                    e.printStackTrace();
                }
            }

            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "addFavoriteWallpaperToFile " + "close reader Exception = " + e);
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "path:color:lastModified", or null when either the path or the color is missing or
     * empty. File.lastModified gives 0 for a missing file, so path /x/1.ppic with color -1 then
     * yields "/x/1.ppic:-1:0".
     */
    private String generateFormatString(Map<String, String> favoriteInfo) {
        String favoritePath = null;
        String favoriteColor = null;
        if (favoriteInfo.containsKey(PICTORIAL_FAVORITE_ATTR_PATH)) {
            favoritePath = favoriteInfo.get(PICTORIAL_FAVORITE_ATTR_PATH);
        }
        if (favoriteInfo.containsKey(PICTORIAL_FAVORITE_ATTR_COLOR)) {
            favoriteColor = favoriteInfo.get(PICTORIAL_FAVORITE_ATTR_COLOR);
        }
        if (TextUtils.isEmpty(favoritePath) || TextUtils.isEmpty(favoriteColor)) {
            Log.w(TAG, "generateFormatString, color or path can't be null");
            return null;
        }
        long tempLastModifyTime = new File(favoritePath).lastModified();
        return favoritePath + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + favoriteColor
                + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + tempLastModifyTime;
    }

    /**
     * Context of another package, whose name is decoded at each call.
     */
    private Context getPictorialContext() {
        return Utils.getRemoteContext(mContext, Utils.decodeBase64(PICTORIAL_PKG_NAME_BASE64_CODE));
    }

    /**
     * 获得帮助类单例
     * @param context 上下文
     * @return 帮助类对象
     */
    public static PictorialHelper getPictorialHelper(Context context) {
        // Created on the first call. Every later call returns the same instance whatever context
        // it passes.
        if (sHelper == null) {
            sHelper = new PictorialHelper(context);
        }
        return sHelper;
    }

    /**
     * 整型配置
     * @param key 键
     * @return 整形
     */
    public int getPictorialIntConfig(String key) {
        // Keys are compared in their stored encoded form. Each known key reads its setting with a
        // default of 1, and an unknown key returns 0.
        if (key.equals(PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE)) {
            return Utils.getSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE,
                    PICTORIAL_CONFIG_KEY_AUTH_SWITCH_DEFAULT_STATE);
        } else if (key.equals(PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE)) {
            return Utils.getSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE,
                    PICTORIAL_CONFIG_KEY_APPLY_SWITCH_DEFAULT_STATE);
        } else if (key.equals(PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE)) {
            return Utils.getSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE,
                    PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_DEFAULT_STATE);
        } else {
            return 0;
        }
    }

    /**
     * 写入整型配置
     * @param key 键
     * @param value 值
     */
    public void putPictorialIntConfig(String key, int value) {
        // The first branch matches the key as stored, while the other two match its decoded form.
        // Each branch writes under the same form it matched, and unknown keys are ignored.
        if (key.equals(PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE)) {
            Utils.putSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE,
                    value);
        } else if (key.equals(Utils.decodeBase64(PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE))) {
            Utils.putSystemIntSettings(mContext, Utils.decodeBase64(PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE),
                    value);
        } else if (key.equals(Utils.decodeBase64(PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE))) {
            Utils.putSystemIntSettings(mContext, Utils.decodeBase64(PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE),
                    value);
        }
    }

    /**
     * 设置Pictorial喜爱的壁纸
     */
    public void setPictorialFavoriteWallpaper(String path, Bitmap bmp, Map<String, String> favoriteInfo) {
        // Validation happens before the caller's map is modified.
        if (bmp == null) {
            Log.w(TAG, "setPictorialFavoriteWallpaper, bmp is null, just return");
            return;
        }
        if (favoriteInfo == null || favoriteInfo.isEmpty()) {
            Log.w(TAG, "setPictorialFavoriteWallpaper, favoriteInfo is null or has noting, so just return.");
            return;
        }
        //Save the bitmap as a ppic file in the favorite directory.
        String ppicFilePath = PICTORIAL_FAVORITE_DIR + File.separator + System.currentTimeMillis()
                + PICTORIAL_PPIC_FILE_EXTENSION;
        // This overwrites any "path" entry in the caller's map. The name comes from the current
        // time in milliseconds, so two saves within the same millisecond share a file.
        favoriteInfo.put(PICTORIAL_FAVORITE_ATTR_PATH, ppicFilePath);

        File dir = new File(PICTORIAL_FAVORITE_DIR);
        if (!dir.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be made, saveBitmap will
            // report failure and nothing is sent.
            dir.mkdirs();
        }

        ContentProviderClient client = null;
        try {
            // The provider is contacted only after the native save reports success.
            if (ImageProcess.saveBitmap(bmp, ppicFilePath)) {
                client = mContext.getContentResolver().acquireContentProviderClient(
                        Uri.parse(Utils.decodeBase64(PICTORIAL_FAVOURITE_STRING_BASE64_CODE)));
                if (client != null) {
                    if (DEBUG) {
                        Log.d(TAG, "setPictorialFavoriteWallpaper, use addFavoriteWallpaperToCP");
                    }
                    addFavoriteWallpaperToCP(client, favoriteInfo);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setPictorialFavoriteWallpaper " + "Exception = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            // Releases the provider client on every path, including after an exception.
            if (client != null) {
                client.close();
            }
        }
    }
}
