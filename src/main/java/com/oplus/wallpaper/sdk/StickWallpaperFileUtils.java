/*
 * Locates the built-in super wallpapers on the product partition and reads their assets and
 * settings. A name comes either from the system setting that records the current one, read only
 * when isStickWallpaperShowing accepts the active live wallpaper, or from the name array in
 * stick_wallpaper_info.xml. Each per-wallpaper lookup follows one chain: name to a folder under
 * the stick_wallpaper directory, folder to preview.jpg or preview.png, then that preview's parent
 * folder to sibling files, including the wallpaper directory or wallpaper.zip. That package path
 * goes to ZipUtils, which supplies the manifest.xml stream parsed here for background color and
 * repeat counts, or supplies frame streams and counts by .webp or .pag suffix. No state is kept
 * between calls; each lookup resolves the directory from disk again.
 */
package com.oplus.wallpaper.sdk;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

/**
 * 超级壁纸数据处理类
 */
public class StickWallpaperFileUtils {
    private static final String TAG = "StickWallpaperFileUtils";

    /**
     * Key in the map filled by parseStickWallpaperXml under which the list of wallpaper folder
     * names is stored; both name readers look it up after parsing.
     */
    protected static final String KEY_STICK_WALLPAPER_FILE_NAME_ARRAY = "key_stick_wallpaper_file_name_array";
    protected static final String KEY_STICK_WALLPAPER_FILE_PATH = "key_stick_wallpaper_file_path";
    /**
     * Key for the versionCode text, stored as a one-element list so that it fits the same map type
     * as the name array.
     */
    protected static final String KEY_VERSION_CODE = "version_code";

    /**
     * 动态壁纸包名
     */
    private static final String LIVE_WALLPAPER_PKG_NAME = "com.heytap.colorfulengine";

    /**
     * 获取当前设置的超级壁纸 background
     *
     * @param context       context
     * @param wallpaperInfo Presents a wallpaper to the user.
     * @param listener      监听解析 manifest.xml 完成
     */
    public static void getCurrentStickBackgroundColor(Context context, WallpaperInfo wallpaperInfo,
                                                      @NonNull OnLoadStickBackgroundColorListener listener) {
        // The name is null when no super wallpaper is showing or the setting is empty;
        // getStickBackgroundColor then finds no package path and calls the listener with (false,
        // 0).
        String currentName = getCurrentStickWallpaperName(context, wallpaperInfo);
        getStickBackgroundColor(currentName, listener);
    }

    /**
     * 获取当前设置的超级壁纸预览图路径
     *
     * @param context       context
     * @param wallpaperInfo Presents a wallpaper to the user.
     */
    public static String getCurrentStickPreviewFilePath(Context context, WallpaperInfo wallpaperInfo) {
        // A null name makes getStaticPreviewFilePath return null, so the caller gets null both
        // when no super wallpaper is active and when its preview image is absent.
        String wallpaperName = getCurrentStickWallpaperName(context, wallpaperInfo);
        return getStaticPreviewFilePath(wallpaperName);
    }

    /**
     * 获取当前设置的超级壁纸名称
     *
     * @param context       context
     * @param wallpaperInfo Presents a wallpaper to the user.
     */
    public static String getCurrentStickWallpaperName(Context context, WallpaperInfo wallpaperInfo) {
        // Checked first so that a leftover setting value is ignored once a different wallpaper is
        // active.
        if (!isStickWallpaperShowing(wallpaperInfo)) {
            return null;
        }

        String key = "oplus_stick_wallpaper_name";
        // Settings.System.getString returns null when the key was never written; the
        // TextUtils.isEmpty check below folds that and an empty value into a single null result.
        String wallpaperPath = Settings.System.getString(context.getContentResolver(), key);
        if (TextUtils.isEmpty(wallpaperPath)) {
            return null;
        }

        return wallpaperPath;
    }

    /**
     * @param stickWallpaperName 超级壁纸名称
     * @return gif预览图路径
     */
    public static String getLivePreviewFilePath(String stickWallpaperName) {
        // The live preview is found next to the static preview, so a wallpaper folder without
        // preview.jpg or preview.png yields null here even if preview_live.gif exists.
        String staticPreviewFilePath = getStaticPreviewFilePath(stickWallpaperName);
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            return null;
        }
        return getRelativeLivePreviewFilePath(staticPreviewFilePath);
    }

    /**
     * @param stickWallpaperName 超级壁纸名称
     * @return 实时预览webp图片路径
     */
    public static String getLivePreviewWebpFilePath(String stickWallpaperName) {
        // Same lookup as getLivePreviewFilePath, but the sibling file is preview_live.webp.
        String staticPreviewFilePath = getStaticPreviewFilePath(stickWallpaperName);
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            return null;
        }
        return getRelativeLivePreviewWebpFilePath(staticPreviewFilePath);
    }

    /**
     * @param wallpaperName 超级壁纸名称
     * @return pag动画个数
     */
    public static int getPagAnimFileCount(String wallpaperName) {
        // Returns 0 when the wallpaper package cannot be located, the same value as a package with
        // no .pag entries.
        return getAnimFileCount(wallpaperName, StickAnimFileType.PAG);
    }

    /**
     * @return 随机获取一个超级壁纸名称
     */
    public static String getRandomStickWallpaperName() {
        List<String> stickWallpaperNames = getAllDefaultStickWallpaperNames();
        // getAllDefaultStickWallpaperNames returns null when the directory or config file is
        // missing, and an empty list can come back from the array parse, so both cases are
        // checked.
        if (stickWallpaperNames == null || stickWallpaperNames.size() == 0) {
            LogUtils.debugE(TAG, "getRandomStickWallpaperName() fail because stickWallpaperNames are null. "
                    + "Please check stick_wallpaper_info.xml");
            return null;
        }

        // nextInt(size) yields 0 to size - 1; with three names the index is 0, 1 or 2, each
        // equally likely. A new Random is created on every call.
        int index = new Random().nextInt(stickWallpaperNames.size());
        return stickWallpaperNames.get(index);
    }

    /**
     * @param staticPreviewFilePath 预览图路径
     * @return 相对aod预览webp图路径
     */
    public static String getRelativeAodPreviewFilePath(String staticPreviewFilePath) {
        // Each String overload below guards against null or empty input and wraps the path in a
        // File; the File overload then checks that the preview exists and looks in its parent
        // folder.
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            return null;
        }

        File file = new File(staticPreviewFilePath);
        return getRelativeAodPreviewFilePath(file);
    }

    /**
     * @param staticPreviewFilePath 预览图路径
     * @return 相对预览图jpg路径
     */
    public static String getRelativeListPreviewFilePath(String staticPreviewFilePath) {
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            return null;
        }

        File file = new File(staticPreviewFilePath);
        return getRelativeListPreviewFilePath(file);
    }

    /**
     * @param staticPreviewFilePath 预览图
     * @return 相对gif预览图路径
     */
    public static String getRelativeLivePreviewFilePath(String staticPreviewFilePath) {
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            return null;
        }

        File file = new File(staticPreviewFilePath);
        return getRelativeLivePreviewFilePath(file);
    }

    /**
     * @param staticPreviewFilePath 预览图
     * @return 相对实时预览webp图片路径
     */
    public static String getRelativeLivePreviewWebpFilePath(String staticPreviewFilePath) {
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            return null;
        }

        File file = new File(staticPreviewFilePath);
        return getRelativeLivePreviewWebpFilePath(file);
    }

    /**
     * @param staticPreviewFilePath 预览图路径
     * @return 锁屏壁纸预览图webp路径
     */
    public static String getRelativeLockPreviewFilePath(String staticPreviewFilePath) {
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            return null;
        }

        File file = new File(staticPreviewFilePath);
        return getRelativeLockPreviewFilePath(file);
    }

    /**
     * @param staticPreviewFilePath 预览图路径
     * @return 相对超级壁纸文件路径
     */
    public static String getRelativeStickWallpaperFilePtah(String staticPreviewFilePath) {
        // Returns the package path used by every zip-based method; it may be a directory named
        // wallpaper rather than a zip file.
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            return null;
        }

        File file = new File(staticPreviewFilePath);
        return getRelativeStickWallpaperFilePtah(file);
    }

    /**
     * @param wallpaperName 壁纸名称
     * @return 预览图文件路径
     */
    public static String getStaticPreviewFilePath(String wallpaperName) {
        // Guarded here because the private overload requires a non-null name; new File(dir, null)
        // would throw NullPointerException.
        if (TextUtils.isEmpty(wallpaperName)) {
            return null;
        }
        // Passing null as the directory makes the private overload resolve the stick_wallpaper
        // directory itself.
        return getStaticPreviewFilePath(null, wallpaperName);
    }

    /**
     * @return 获取所有壁纸对应的预览图路径
     */
    public static List<String> getStaticPreviewFilePaths() {
        // Unlike getAllDefaultStickWallpaperNames, this method returns an empty list rather than
        // null on every failure path.
        LogUtils.debugD(TAG, "getStaticPreviewFilePaths()");

        HashMap<String, List<String>> xmlDataMap = new HashMap<>();
        List<String> outerStaticPreviewFilePaths = new ArrayList<>();

        String stickWallpaperDirPath = getStickWallpaperDirPath();
        if (TextUtils.isEmpty(stickWallpaperDirPath)) {
            return outerStaticPreviewFilePaths;
        }

        File xmlFile = new File(stickWallpaperDirPath, STICK_WALLPAPER_XML_FILE);
        if (!isFileExists(xmlFile)) {
            LogUtils.debugE(TAG, "getStaticPreviewFilePaths() fail. File[" + STICK_WALLPAPER_XML_FILE
                    + "] does not exist.");
            return outerStaticPreviewFilePaths;
        }

        // Parse errors are only logged inside parseStickWallpaperXml, so a broken file shows up
        // here as a missing name list.
        parseStickWallpaperXml(xmlFile, xmlDataMap);

        List<String> stickWallpaperNames = xmlDataMap.get(KEY_STICK_WALLPAPER_FILE_NAME_ARRAY);
        if (stickWallpaperNames == null) {
            LogUtils.debugE(TAG, "getStaticPreviewFilePaths() fail because stickWallpaperNames are null. "
                    + "Please check stick_wallpaper_info.xml");
            return outerStaticPreviewFilePaths;
        }

        for (String name : stickWallpaperNames) {
            // The resolved directory is passed in so that it is not looked up again for each name;
            // names whose folder or preview image is missing are skipped, so the result can be
            // shorter than the name list.
            String previewPath = getStaticPreviewFilePath(stickWallpaperDirPath, name);
            if (!TextUtils.isEmpty(previewPath)) {
                outerStaticPreviewFilePaths.add(previewPath);
            }
        }

        return outerStaticPreviewFilePaths;
    }

    /**
     * zip中加载超级壁纸内部重复次数
     *
     * @param wallpaperName 壁纸名称
     * @param listener      监听解析 manifest.xml 完成
     */
    public static void getStickAnimRepeatCount(String wallpaperName,
                                               @NonNull OnLoadStickRepeatCountListener listener) {
        // A null or empty name, or a wallpaper whose preview image is absent, ends here with
        // (false, null).
        String zipFilePath = getWallpaperFilePathFromName(wallpaperName);
        if (TextUtils.isEmpty(zipFilePath)) {
            LogUtils.debugE(TAG, "getStickAnimRepeatCount() fail. WallpaperFilePath must not be null.");
            listener.onFinish(false, null);
            return;
        }

        // ZipUtils supplies the zip handle and the manifest.xml stream to this callback; the
        // parser closes the stream, and the callback closes the zip handle.
        ZipUtils.getZipFileStream(zipFilePath, FILE_MANIFEST_XML, new ZipUtils.OnGetZipWebpDataListener() {
            @Override
            public void onGetWebpDataSuccess(ZipFile zipFile, InputStream inputStream) {
                if (inputStream == null) {
                    listener.onFinish(false, null);
                } else {
                    // The list can be null even with success reported as true: the parser returns
                    // null on an exception or when no repeatCountMap Var exists.
                    ArrayList<Float> repeatCountList = parseStickManifestXmlToGetRepeatCountList(inputStream);
                    listener.onFinish(true, repeatCountList);
                }
                // Closed only after parsing and the listener call, because the stream reads from
                // this zip handle; a close failure is logged and otherwise ignored.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Exception e) {
                        LogUtils.debugE(TAG, "getStickBackgroundColor e = " + e);
                    }
                }
            }
        });
    }

    /**
     * zip中加载超级壁纸 backgroundColor
     *
     * @param wallpaperName 壁纸名称
     * @param listener      监听解析 manifest.xml 完成
     */
    public static void getStickBackgroundColor(String wallpaperName,
                                               @NonNull OnLoadStickBackgroundColorListener listener) {
        // On failure the listener gets (false, 0); 0 is also Color.TRANSPARENT, which the parser
        // returns when no color is found.
        String zipFilePath = getWallpaperFilePathFromName(wallpaperName);
        if (TextUtils.isEmpty(zipFilePath)) {
            LogUtils.debugE(TAG, "getStickBackgroundColor() fail. WallpaperFilePath must not be null.");
            listener.onFinish(false, 0);
            return;
        }

        ZipUtils.getZipFileStream(zipFilePath, FILE_MANIFEST_XML, new ZipUtils.OnGetZipWebpDataListener() {
            @Override
            public void onGetWebpDataSuccess(ZipFile zipFile, InputStream inputStream) {
                if (inputStream == null) {
                    listener.onFinish(false, 0);
                } else {
                    // Color.TRANSPARENT comes back when no background Var exists or the value
                    // cannot be parsed, and it is still reported with success true.
                    int backgroundColor = parseStickManifestXmlToGetBackgroundValue(inputStream);
                    listener.onFinish(true, backgroundColor);
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Exception e) {
                        LogUtils.debugE(TAG, "getStickBackgroundColor e = " + e);
                    }
                }
            }
        });
    }

    /**
     * @param wallpaperName 壁纸名称
     * @return webp动画个数
     */
    public static int getWebpAnimFileCount(String wallpaperName) {
        return getAnimFileCount(wallpaperName, StickAnimFileType.WEBP);
    }

    /**
     * @param wallpaperInfo Presents a wallpaper to the user.
     * @return 是否使用超级壁纸
     */
    public static boolean isStickWallpaperShowing(WallpaperInfo wallpaperInfo) {
        // Every failed check below returns false, so only a wallpaper from the live wallpaper
        // package whose service metadata holds isStickWallpaper=true counts as a super wallpaper.
        if (wallpaperInfo == null) {
            LogUtils.debugE(TAG, "isStickWallpaperShowing: WallpaperInfo is null.");
            return false;
        }

        ComponentName componentName = wallpaperInfo.getComponent();
        LogUtils.debugD(TAG, "isStickWallpaperShowing: componentName = " + componentName);
        if (componentName == null) {
            return false;
        }

        // The package is compared before metadata is read, so another app's wallpaper service
        // setting isStickWallpaper is not accepted.
        if (!TextUtils.equals(componentName.getPackageName(), LIVE_WALLPAPER_PKG_NAME)) {
            return false;
        }

        ServiceInfo serviceInfo = wallpaperInfo.getServiceInfo();
        if (serviceInfo == null) {
            LogUtils.debugD(TAG, "isStickWallpaperShowing: ServiceInfo is null.");
            return false;
        }

        Bundle bundle = serviceInfo.metaData;
        if (bundle == null) {
            LogUtils.debugD(TAG, "isStickWallpaperShowing: metaData is null.");
            return false;
        }

        // Defaults to false when the metadata exists but has no isStickWallpaper entry.
        return bundle.getBoolean(KEY_IS_STICK_WALLPAPER, false);
    }

    /**
     * 从zip中加载指定索引序列帧动画图片输入流
     *
     * @param wallpaperName wallpaper名称
     * @param index         帧序列下标索引 从0开始
     * @param animType      动画类型
     * @param listener      {@link ZipUtils.OnGetZipWebpDataListener}
     */
    public static void loadAnimFileInputStream(String wallpaperName, int index, StickAnimFileType animType,
                                               ZipUtils.OnGetZipWebpDataListener listener) {
        // Index 0 passes this check; only negative indexes are rejected. This early return and the
        // two below end without calling the listener.
        if (index < 0) {
            LogUtils.debugE(TAG, "loadWebpFileInputStream() fail. Index must be greater than 0.");
            return;
        }

        if (listener == null) {
            LogUtils.debugE(TAG, "loadWebpFileInputStream() fail. OnGetZipWebpDataListener must not be null.");
            return;
        }

        String wallpaperFilePath = getWallpaperFilePathFromName(wallpaperName);
        if (TextUtils.isEmpty(wallpaperFilePath)) {
            LogUtils.debugE(TAG, "loadWebpFileInputStream() fail. Cannot find wallpaper[" + wallpaperFilePath + "].");
            return;
        }

        // Only WEBP picks the .webp suffix; PAG and a null animType both fall through to .pag.
        if (animType == StickAnimFileType.WEBP) {
            ZipUtils.getZipFileInputStream(wallpaperFilePath, index, FILE_SUFFIX_WEBP, listener);
        } else {
            ZipUtils.getZipFileInputStream(wallpaperFilePath, index, FILE_SUFFIX_PAG, listener);
        }
    }

    /**
     * 从zip中加载指定索引序列帧图片输入流
     *
     * @param wallpaperName wallpaper名称
     * @param index         帧序列下标索引 从0开始
     * @param listener      {@link ZipUtils.OnGetZipWebpDataListener}
     */
    public static void loadPagFileInputStream(String wallpaperName, int index, ZipUtils.OnGetZipWebpDataListener listener) {
        loadAnimFileInputStream(wallpaperName, index, StickAnimFileType.PAG, listener);
    }

    /**
     * 从zip中加载指定索引序列帧图片输入流
     *
     * @param wallpaperName wallpaper名称
     * @param index         帧序列下标索引 从0开始
     * @param listener      {@link ZipUtils.OnGetZipWebpDataListener}
     */
    public static void loadWebpFileInputStream(String wallpaperName, int index, ZipUtils.OnGetZipWebpDataListener listener) {
        loadAnimFileInputStream(wallpaperName, index, StickAnimFileType.WEBP, listener);
    }

    /**
     * 获取目录下animFileType类型的文件个数
     *
     * @param wallpaperName wallpaper名称
     * @param animFileType  动画类型
     * @return 指定animFileType的动画文件个数
     */
    private static int getAnimFileCount(String wallpaperName, StickAnimFileType animFileType) {
        // The same name-to-package chain as the loaders, so a missing preview image also makes the
        // count 0.
        String wallpaperFilePath = getWallpaperFilePathFromName(wallpaperName);
        if (TextUtils.isEmpty(wallpaperFilePath)) {
            LogUtils.debugE(TAG, "getAnimFileCount() fail. Cannot find WallpaperFile[" + wallpaperFilePath + "].");
            return 0;
        }
        // The package path, the "video" argument and the suffix go to ZipUtils.calculateFileCount,
        // which does the counting; the suffix choice matches loadAnimFileInputStream.
        return ZipUtils.calculateFileCount(wallpaperFilePath, "video",
                animFileType == StickAnimFileType.WEBP ? FILE_SUFFIX_WEBP : FILE_SUFFIX_PAG);
    }

    /**
     * 获取安装目录下内置wallpaper文件集合
     *
     * @return 所有wallpaper名称集合
     */
    public static List<String> getAllDefaultStickWallpaperNames() {
        LogUtils.debugD(TAG, "getAllDefaultStickWallpaperNames()");

        HashMap<String, List<String>> xmlDataMap = new HashMap<>();
        String stickWallpaperDirPath = getStickWallpaperDirPath();

        // Each failure returns null, not an empty list; callers such as
        // getRandomStickWallpaperName must check for both.
        if (TextUtils.isEmpty(stickWallpaperDirPath)) {
            return null;
        }

        File xmlFile = new File(stickWallpaperDirPath, STICK_WALLPAPER_XML_FILE);
        if (!isFileExists(xmlFile)) {
            LogUtils.debugE(TAG, "getAllDefaultStickWallpaperNames() fail. File[" + STICK_WALLPAPER_XML_FILE
                    + "] does not exist.");
            return null;
        }

        parseStickWallpaperXml(xmlFile, xmlDataMap);

        List<String> stickWallpaperNames = xmlDataMap.get(KEY_STICK_WALLPAPER_FILE_NAME_ARRAY);
        if (stickWallpaperNames == null) {
            LogUtils.debugE(TAG, "getAllDefaultStickWallpaperNames() fail because stickWallpaperNames are null. "
                    + "Please check stick_wallpaper_info.xml");
        }

        // May be null after the error log above, or an empty list if the array tag had no entries.
        return stickWallpaperNames;
    }

    /**
     * 获取超级壁纸在系统分区的地址
     *
     * @return path
     */
    private static String getStickWallpaperDirPath() {

        // The path is built in three steps, for example
        // <my_product>/decouping_wallpaper/stick_wallpaper; each missing level logs which folder
        // is absent and returns null.
        File myProductDirectory = Utils.getMyProductDirectory();
        if (!isFileExists(myProductDirectory)) {
            LogUtils.debugE(TAG, "getStickWallpaperDirPath() fail. Folder[my_product] does not exist.");
            return null;
        }

        // WALLPAPER_FILE_DIR starts with "/", so plain concatenation forms the child path here,
        // while the next level uses the File(parent, child) constructor.
        File folder = new File(myProductDirectory.getAbsolutePath() + WALLPAPER_FILE_DIR);
        if (!isFileExists(folder)) {
            LogUtils.debugE(TAG, "getStickWallpaperDirPath() fail. Folder[decouping_wallpaper] does not exist.");
            return null;
        }

        File stickFolder = new File(folder.getAbsolutePath(), STICK_WALLPAPER_IMG_FILE);
        if (!isFileExists(stickFolder)) {
            LogUtils.debugE(TAG, "getStickWallpaperDirPath() fail. Folder[" + STICK_WALLPAPER_IMG_FILE + "] does not exist.");
            return null;
        }

        return stickFolder.getAbsolutePath();
    }

    /**
     * 通过预览图路径获取壁纸zip所在路径
     *
     * @param wallpaperName 壁纸名称
     * @return 壁纸本身名称路径
     */
    private static String getWallpaperFilePathFromName(String wallpaperName) {
        if (TextUtils.isEmpty(wallpaperName)) {
            LogUtils.debugE(TAG, "getZipFilePathFromName() fail. Name must not be null.");
            return null;
        }

        // The package is located relative to the preview image, so a folder that holds the package
        // but neither preview.jpg nor preview.png cannot be resolved.
        String staticPreviewFilePath = getStaticPreviewFilePath(wallpaperName);
        if (TextUtils.isEmpty(staticPreviewFilePath)) {
            LogUtils.debugE(TAG, "getZipFilePathFromName() fail. Cannot find preview file[" + staticPreviewFilePath + "].");
            return null;
        }

        // Resolves to the wallpaper directory if present, otherwise wallpaper.zip; null when
        // neither exists.
        String wallpaperZipFilePath = getRelativeStickWallpaperFilePtah(staticPreviewFilePath);
        if (TextUtils.isEmpty(wallpaperZipFilePath)) {
            LogUtils.debugE(TAG, "getZipFilePathFromName() fail. Cannot find zip[" + wallpaperZipFilePath + "].");
            return null;
        }

        return wallpaperZipFilePath;
    }

    /**
     * 文件是否存在
     *
     * @param file file
     * @return 文件是否存在
     */
    private static boolean isFileExists(File file) {
        // Null-safe existence check used throughout; it does not separate files from directories.
        return file != null && file.exists();
    }

    /**
     * 解析wallpaperzip中manifest.xml中的背景色值
     *
     * @param inputStream 文件输入流
     * @return 返回stick wallpaper的background
     */
    private static int parseStickManifestXmlToGetBackgroundValue(@NonNull InputStream inputStream) {
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            // The XML is read as UTF-8 whatever its own declaration says.
            parser.setInput(inputStream, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        // Only a Var start tag whose name attribute equals background is used; the
                        // first such tag ends the parse.
                        if (MANIFEST_XML_TAG_VAR.equals(nodeName)) {
                            String attrValue = parser.getAttributeValue(null, MANIFEST_XML_ATTR_NAME);
                            if (KEY_STICK_BACKGROUND.equals(attrValue)) {
                                attrValue = parser.getAttributeValue(null, MANIFEST_XML_ATTR_EXPRESSION);
                                if (!TextUtils.isEmpty(attrValue)) {
                                    // Removes every single quote, so an expression such as
                                    // '#FF000000' becomes #FF000000, which Color.parseColor reads
                                    // as opaque black.
                                    attrValue = attrValue.replaceAll("'", "");
                                    LogUtils.debugD(TAG, "parseStickManifestXmlToGetBackground: " + attrValue);
                                    // The finally block still closes the stream after this return.
                                    // An invalid color string makes parseColor throw
                                    // IllegalArgumentException, which is caught below and leads to
                                    // Color.TRANSPARENT.
                                    return Color.parseColor(attrValue);
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtils.debugE(TAG, "parseStickManifestXmlToGetBackgroundValue e = " + e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }

        // Reached when the document holds no usable background Var or parsing threw;
        // Color.TRANSPARENT is 0.
        return Color.TRANSPARENT;
    }

    /**
     * 获取zip中所有动画的重复次数列表
     *
     * @param inputStream manifest.xml 文件流
     * @return 获取所有动画的重复次数列表
     */
    private static ArrayList<Float> parseStickManifestXmlToGetRepeatCountList(@NonNull InputStream inputStream) {
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");

            int eventType = parser.getEventType();
            // Becomes true at the repeatCountMap Var; Item tags are collected only after that
            // point.
            boolean repeatCountMapFinded = false;
            ArrayList<Float> result = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        // Read for every start tag, including Item tags, which are matched by tag
                        // name rather than by this attribute.
                        String attrValue = parser.getAttributeValue(null, MANIFEST_XML_ATTR_NAME);

                        if (MANIFEST_XML_TAG_VAR.equals(nodeName) && KEY_REPEAT_COUNT_MAP.equals(attrValue)) {
                            repeatCountMapFinded = true;
                        } else if (repeatCountMapFinded && MANIFEST_XML_TAG_ITEM.equals(nodeName)) {
                            attrValue = parser.getAttributeValue(null, MANIFEST_XML_ATTR_VALUE);
                            LogUtils.debugD(TAG, "parseRepeatCountList: " + attrValue);
                            result.add(Float.parseFloat(attrValue));
                        } else if (repeatCountMapFinded && MANIFEST_XML_TAG_VAR.equals(nodeName)) {
                            return result;
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Covers a map that is the last Var in the document: the list built so far is returned
            // when the document ends.
            if (repeatCountMapFinded) {
                return result;
            }
        } catch (Exception e) {
            LogUtils.debugE(TAG, "parseStickManifestXmlToGetRepeatCountList e = " + e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }

        // Returned on any parse exception, and also when the document has no repeatCountMap Var.
        // A null list can therefore reach the listener with success = true.
        return null;
    }

    /**
     * 超级壁纸配置文件解析
     *
     * @param xmlFile    xml文件
     * @param xmlDataMap data
     */
    private static void parseStickWallpaperXml(File xmlFile, HashMap<String, List<String>> xmlDataMap) {
        InputStream inputStream = null;
        try {
            // The stream is opened inside try so that a missing file is caught and logged; the
            // finally block closes it only if it was opened.
            inputStream = new FileInputStream(xmlFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if (TAG_VERSION_CODE.equals(nodeName)) {
                            List<String> value = new ArrayList<>();
                            // nextText returns the element's text and moves the parser to its end
                            // tag, so the loop goes on with the tag after versionCode.
                            value.add(parser.nextText());
                            xmlDataMap.put(KEY_VERSION_CODE, value);
                        } else if (TAG_STICK_WALLPAPER_FILE_NAME_ARRAY.equals(nodeName)) {
                            // Filling the name list under KEY_STICK_WALLPAPER_FILE_NAME_ARRAY is
                            // delegated to WallpaperFileUtils.parseWallpaperXmlArray, which reads
                            // the array from this parser.
                            WallpaperFileUtils.parseWallpaperXmlArray(xmlDataMap, parser,
                                    TAG_STICK_WALLPAPER_FILE_NAME_ARRAY, KEY_STICK_WALLPAPER_FILE_NAME_ARRAY);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any exception stops the parse; entries already put into xmlDataMap stay there, so
            // callers may see partial data.
            LogUtils.debugE(TAG, "getWallpaperFileArray e = " + e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 获取相对aod预览图webp路径
     *
     * @param staticPreviewFile 预览图文件
     * @return 相对aod预览图webp路径
     */
    public static String getRelativeAodPreviewFilePath(File staticPreviewFile) {
        // This method and the sibling lookups below share one rule: null unless both the preview
        // file and the named sibling in the same folder exist; the path returned is absolute.
        if (!isFileExists(staticPreviewFile)) {
            return null;
        }

        File parentFile = staticPreviewFile.getParentFile();
        File listPreviewFile = new File(parentFile, NAME_AOD_PREVIEW_WEBP);
        return isFileExists(listPreviewFile) ? listPreviewFile.getAbsolutePath() : null;
    }

    /**
     * 获取相对预览图jpg路径
     *
     * @param staticPreviewFile 预览图文件
     * @return 相对预览图jpg路径
     */
    public static String getRelativeListPreviewFilePath(File staticPreviewFile) {
        if (!isFileExists(staticPreviewFile)) {
            return null;
        }

        File parentFile = staticPreviewFile.getParentFile();
        File listPreviewFile = new File(parentFile, NAME_LIST_PREVIEW_JPG);
        return isFileExists(listPreviewFile) ? listPreviewFile.getAbsolutePath() : null;
    }

    /**
     * 获取相对锁屏壁纸预览图路径
     *
     * @param staticPreviewFile 预览图文件
     * @return 相对预览图路径
     */
    public static String getRelativeLockPreviewFilePath(File staticPreviewFile) {
        if (!isFileExists(staticPreviewFile)) {
            return null;
        }

        File parentFile = staticPreviewFile.getParentFile();
        File listPreviewFile = new File(parentFile, NAME_LOCK_PREVIEW_WEBP);
        return isFileExists(listPreviewFile) ? listPreviewFile.getAbsolutePath() : null;
    }

    /**
     * 获取相对gif预览图路径
     *
     * @param staticPreviewFile 预览图文件
     * @return 相对gif预览图路径
     */
    public static String getRelativeLivePreviewFilePath(File staticPreviewFile) {
        if (!isFileExists(staticPreviewFile)) {
            return null;
        }

        File parentFile = staticPreviewFile.getParentFile();
        File listPreviewFile = new File(parentFile, NAME_PREVIEW_LIVE_GIF);
        return isFileExists(listPreviewFile) ? listPreviewFile.getAbsolutePath() : null;
    }

    /**
     * 获取相对实时预览webp图片路径
     *
     * @param staticPreviewFile 预览图文件
     * @return 相对实时预览webp图片路径
     */
    public static String getRelativeLivePreviewWebpFilePath(File staticPreviewFile) {
        if (!isFileExists(staticPreviewFile)) {
            return null;
        }

        File parentFile = staticPreviewFile.getParentFile();
        File listPreviewFile = new File(parentFile, NAME_PREVIEW_LIVE_WEBP);
        return isFileExists(listPreviewFile) ? listPreviewFile.getAbsolutePath() : null;
    }

    /**
     * 相对超级壁纸文件路径
     *
     * @param staticPreviewFile 预览图文件
     * @return 相对超级壁纸文件路径（如果不存在返回zip文件）
     */
    public static String getRelativeStickWallpaperFilePtah(File staticPreviewFile) {
        if (!isFileExists(staticPreviewFile)) {
            return null;
        }

        File parentFile = staticPreviewFile.getParentFile();
        File zipPackage = new File(parentFile, NAME_STICK_WALLPAPER_RES_DIR);

        // The unpacked wallpaper directory takes priority over wallpaper.zip; isDirectory is false
        // when the path is missing or is a plain file, and the zip is tried next.
        if (zipPackage.isDirectory()) {
            return zipPackage.getAbsolutePath();
        }

        zipPackage = new File(parentFile, NAME_STICK_WALLPAPER_RES_ZIP);
        return isFileExists(zipPackage) ? zipPackage.getAbsolutePath() : null;
    }

    /**
     * 根据壁纸名称获取预览图路径
     *
     * @param stickWallpaperDirPath 壁纸路径
     * @param fileName              --壁纸名字
     * @return 预览图路径()preview.jpg/png
     */
    private static String getStaticPreviewFilePath(@Nullable String stickWallpaperDirPath, @NonNull String fileName) {
        // Callers that already resolved the directory pass it in; a null or empty value means it
        // is looked up here.
        if (TextUtils.isEmpty(stickWallpaperDirPath)) {
            stickWallpaperDirPath = getStickWallpaperDirPath();
        }

        if (TextUtils.isEmpty(stickWallpaperDirPath)) {
            return null;
        }

        File folder = new File(stickWallpaperDirPath, fileName);
        // The name must be an existing directory under the stick_wallpaper folder; a plain file
        // with that name is treated as missing.
        if (isFileExists(folder) && folder.isDirectory()) {
            File jpgPreviewFile = new File(folder.getAbsolutePath(), NAME_PREVIEW_JPG);
            File pngPreviewFile = new File(folder.getAbsolutePath(), NAME_PREVIEW_PNG);
            String path = null;
            // preview.jpg is preferred; preview.png is used only when no jpg exists, and null
            // comes back with a log when neither exists.
            if (isFileExists(jpgPreviewFile)) {
                path = jpgPreviewFile.getAbsolutePath();
            } else if (isFileExists(pngPreviewFile)) {
                path = pngPreviewFile.getAbsolutePath();
            } else {
                LogUtils.debugE(TAG, "getStaticPreviewFilePath[" + fileName + "] fail. No image resources found for "
                        + fileName);
            }
            return path;
        }

        LogUtils.debugE(TAG, "getStaticPreviewFilePath[" + fileName + "] fail. Folder does not exist.");
        return null;
    }

    /**
     * 从 manifest.xml 中解析完成回调
     */
    public interface OnLoadStickBackgroundColorListener {
        /**
         * 从 manifest.xml 中解析完成
         *
         * @param success         是否成功
         * @param backgroundColor 超级壁纸的backgroundColor
         */
        void onFinish(boolean success, int backgroundColor);
    }

    /**
     * 从 manifest.xml 中解析动画重复次数结束之后回调
     */
    public interface OnLoadStickRepeatCountListener {
        /**
         * 从 manifest.xml 中解析完成
         *
         * @param success     是否成功
         * @param repeatCount 动画播放次数集合
         */
        void onFinish(boolean success, ArrayList<Float> repeatCount);
    }

    /**
     * 动画类型枚举
     */
    enum StickAnimFileType {
        /**
         * Selects the frame suffix: WEBP means .webp, and PAG, like any value other than WEBP,
         * means .pag.
         */
        WEBP,
        PAG
    }

    /**
     * 超级壁纸背景色
     */
    private static final String KEY_STICK_BACKGROUND = "background";

    /**
     * 超级壁纸系统配置文件名
     */
    private static final String STICK_WALLPAPER_XML_FILE = "stick_wallpaper_info.xml";

    /**
     * wallpaper的xml文件标签 -- wallpaper文件名称列表
     */
    private static final String TAG_STICK_WALLPAPER_FILE_NAME_ARRAY = "stick_wallpaper_file_name_array";

    /**
     * 超级壁纸系统配置文件属性值 - versionCode
     */
    private static final String TAG_VERSION_CODE = "versionCode";

    /**
     * 系统分区下壁纸目录
     */
    private static final String WALLPAPER_FILE_DIR = "/decouping_wallpaper";

    /**
     * 存放超级壁纸资源的目录
     */
    private static final String STICK_WALLPAPER_IMG_FILE = "stick_wallpaper";

    /**
     * 系统设置字段，保存当前超级壁纸名称
     */
    private static final String STICK_WALLPAPER_NAME = "oplus_stick_wallpaper_name";

    /**
     * wallpaper.zip 中的配置文件名
     */
    private static final String FILE_MANIFEST_XML = "manifest.xml";
    /**
     * preview.jpg / preview.png
     */
    private static final String NAME_PREVIEW_JPG = "preview.jpg";

    /**
     * 列表预览图路径
     */
    private static final String NAME_LIST_PREVIEW_JPG = "list_preview.jpg";
    /**
     * Fallback static preview, used only when preview.jpg is missing from the wallpaper folder.
     */
    private static final String NAME_PREVIEW_PNG = "preview.png";
    /**
     * preview_live.webp / preview_live.gif
     */
    private static final String NAME_PREVIEW_LIVE_GIF = "preview_live.gif";
    /**
     * Sibling of the static preview, returned by getRelativeLivePreviewWebpFilePath.
     */
    private static final String NAME_PREVIEW_LIVE_WEBP = "preview_live.webp";
    /**
     * Sibling file returned by getRelativeAodPreviewFilePath; null when it is absent.
     */
    private static final String NAME_AOD_PREVIEW_WEBP = "stick_aod_preview.webp";
    /**
     * Sibling file returned by getRelativeLockPreviewFilePath; null when it is absent.
     */
    private static final String NAME_LOCK_PREVIEW_WEBP = "stick_lock_preview.webp";
    /**
     * "wallpaper.zip"
     */
    private static final String NAME_STICK_WALLPAPER_RES_ZIP = "wallpaper.zip";
    /**
     * "wallpaper"
     */
    private static final String NAME_STICK_WALLPAPER_RES_DIR = "wallpaper";
    /**
     * ".webp"
     */
    private static final String FILE_SUFFIX_WEBP = ".webp";
    /**
     * ".pag"
     */
    private static final String FILE_SUFFIX_PAG = ".pag";
    /**
     * "isStickWallpaper"
     */
    private static final String KEY_IS_STICK_WALLPAPER = "isStickWallpaper";
    /**
     * "repeatCountMap"
     */
    private static final String KEY_REPEAT_COUNT_MAP = "repeatCountMap";
    /**
     * "Item"
     */
    private static final String MANIFEST_XML_TAG_ITEM = "Item";
    /**
     * "value"
     */
    private static final String MANIFEST_XML_ATTR_VALUE = "value";
    /**
     * "Var"
     */
    private static final String MANIFEST_XML_TAG_VAR = "Var";
    /**
     * "name"
     */
    private static final String MANIFEST_XML_ATTR_NAME = "name";
    /**
     * "expression"
     */
    private static final String MANIFEST_XML_ATTR_EXPRESSION = "expression";
}
