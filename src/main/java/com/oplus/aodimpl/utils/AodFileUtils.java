/*
 * Builds and creates directories under the app's private files directory and moves bitmaps, text
 * and GIF data into and out of them. Most folders sit under an aod root with subfolders such as
 * dynamic, handpaint, store, preview and temp folders; the canvas folder sits directly in the
 * files directory. Path helpers mostly build on getCacheFolderPath, which creates the root on
 * demand, while getCacheFolder and getThumbnailFolder only look up folders that already exist.
 * Some bitmap save variants recycle the bitmap they are given, so the caller must not use it
 * afterwards. Stream-based helpers close their streams in finally blocks and mostly report failure
 * by logging and returning false or null, but copyFolder throws when its source is missing.
 */
package com.oplus.aodimpl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.egview.parse.GifResourceBean;
import com.oplus.egview.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ralneRia.animation.FileChecker;
import ralneRia.logging.IoErrorLog;

public class AodFileUtils {
    /**
     * Several of these names are joined with File.separator onto the files directory by the path
     * helpers below, so renaming one changes where existing data is looked for on disk.
     */
    public static final String CANVAS_AOD_FILENAME = "canvas_aod.png";
    public static final String CANVAS_AOD_PATH = "canvas";
    public static final String CANVAS_AOD_WHITE_POINTS_JSON_OBJECT = "canvas_aod.json";
    public static final String CANVAS_WALLPAPER_HOME_FILENAME = "canvas_wallpaper_homescreen.png";
    public static final String CANVAS_WALLPAPER_LOCKSCREEN_FILENAME = "canvas_wallpaper_lockscreen.png";
    private static final String DYNAMIC_PROVIDER_DEFAULT_FILE_NAME = "dynamic_provider_default_12.png";
    private static final String DYNAMIC_PROVIDER_FILE_NAME = "dynamic_provider_12.png";
    public static final String DYNAMIC_PROVIDER_FOLDER_NAME = "dynamic";
    public static final String DYNAMIC_PROVIDER_THEME_FILE_NAME = "dynamic_provider_theme_12.png";
    public static final String DYNAMIC_THEME_THUMBNAIL_FILE_NAME = "dynamic_theme_thumbnail.png";
    public static final String GIF_SUFFIX = ".gif";
    public static final String HANDPAINT_FINISH_BITMAP = "finishBitmap.jpg";
    public static final String HANDPAINT_FOLDER_NAME = "handpaint";
    public static final String HANDPAINT_JSON_TXT = "json.txt";
    public static final String HANDPAINT_START_BITMAP = "startBitmap.jpg";
    public static final String HANDPAINT_ZIP_NAME = "handpaint.zip";
    public static final float HEIGHT = 184.0f;
    public static final String IMAGE_TEXT_CROPPED_FILE_NAME = "image_text_cropped.png";
    public static final String IMAGE_TEXT_CROPPED_FILE_NAME_ONLY = "image_text_cropped";
    public static final String IMAGE_TEXT_CROPPED_GIF_NAME = "image_text_cropped.gif";
    public static final String JPEG_SUFFIX = ".jpeg";
    public static final String JPG_SUFFIX = ".jpg";
    public static final float MINSCREENSIZE = 0.9f;
    public static final String NAME_EXTERNAL_LAYOUT = "aod_external_omoji_layout.xml";
    public static final String NAME_LAYOUT = "layout.xml";
    public static final String OMOJI_RES_FILE_NAME = "res_omoji.gif";
    public static final String OMOJI_TEMP_FILE_DIR = "temp_omoji";
    public static final String PNG_SUFFIX = ".png";
    public static final String PREVIEW_TEMP_FILE_DIR = "temp_preview";
    private static final int QUALITY = 100;
    public static final String ROOT_FOLDER_NAME = "aod";
    public static final float SCREENSIZE = 0.92f;
    public static final float SCREENSIZEBG = 0.98f;
    public static final float SCREENSIZEBG_SIZE = 0.01f;
    public static final String STORE_APPLY_FOLDER = "store";
    public static final String STORE_PREVIEW_FOLDER = "preview";
    public static final String SURFACE_FILE_NAME = "surface.png";
    private static final String TAG = "AodFileUtils";
    public static final String TEMP_CANVAS_WALLPAPER_LOCKSCREEN_MASK_FILENAME = "temp_canvas_wallpaper_lockscreen_mask.png";
    public static final String TEMP_PORTRAIT_DIR = "temp_portrait";
    public static final String THUMBNAIL_FILE_NAME = "thumbnail.png";
    public static final String THUMBNAIL_FOLDER_NAME = "thumbnail";
    public static final float WIDTH = 89.0f;

    /**
     * Decodes the whole file at full size as ARGB_8888 and returns null when the file cannot be
     * opened or decoded. iconFile must be non-null, because the final log call dereferences it
     * outside the try block.
     */
    public static Bitmap getBitmap(File iconFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(iconFile);
            // decodeStream returns null rather than throwing for data it cannot decode, so a null
            // result can reach the caller without the exception log being written.
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
        } catch (Exception e) {
            LogUtil.normal("Engine", TAG, "getBitmap exception:" + e.getMessage());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtil.normal("Engine", TAG, "getBitmap finaly exception:" + e.getMessage());
                }
            }
        }
        LogUtil.normal("Engine", TAG, "getBitmap: " + iconFile.getAbsolutePath());
        return bitmap;
    }

    /**
     * Only looks the root up: returns files/aod if it already exists and null otherwise, without
     * creating it, unlike getCacheFolderPath.
     */
    public static File getCacheFolder(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + ROOT_FOLDER_NAME;
        File file = new File(path);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Creates files/aod, with any missing parents, on first use and returns its path, or null when
     * creation fails; most folder helpers below start from this path.
     */
    public static String getCacheFolderPath(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + ROOT_FOLDER_NAME;
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getCacheFolderPath mkdirs failed.file path-->" + file.getAbsolutePath());
            return null;
        }
        return path;
    }

    /**
     * Empty or null paths are rejected before the existence check is delegated to
     * FileChecker.exists; isFileExist applies the same two checks.
     */
    public static boolean exit(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return FileChecker.exists(path);
    }

    public static boolean isFileExist(String filePath) {
        return filePath != null && !TextUtils.isEmpty(filePath) && FileChecker.exists(filePath);
    }

    /**
     * Returns files/aod/thumbnail only if both the root and the thumbnail folder already exist; it
     * never creates either, so callers get null until the folders have been made some other way.
     */
    public static File getThumbnailFolder(Context context) {
        File cacheFolder = getCacheFolder(context);
        if (cacheFolder == null) {
            return null;
        }
        String path = cacheFolder.getAbsolutePath() + File.separator + THUMBNAIL_FOLDER_NAME;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, false);
    }

    /**
     * Writes the bitmap as PNG, replacing any existing file at path. When recycle is true the
     * bitmap is recycled in the finally block, so it happens after success, after a failed delete
     * and after an exception, but not on the early return for a null bitmap or empty path.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            LogUtil.normal("Engine", TAG, "saveBitmap(), bitmap null.");
            return false;
        }
        File file = new File(path);
        FileOutputStream fileOutputStream = null;
        try {
            // The old file is deleted first; if the delete fails nothing is written and false is
            // returned, so the stale file stays in place.
            if (file.exists() && !file.delete()) {
                LogUtil.normal("Engine", TAG, "saveBitmap(), file delete error.");
                return false;
            }
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect here; the result is true only
            // when compress succeeded and the flush did not throw.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                fileOutputStream.flush();
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtil.normal("Engine", TAG, "saveBitmap(), e=" + e.toString());
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtil.normal("Engine", TAG, "saveBitmap CLOSE error:" + e.getMessage());
                }
            }
            if (recycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Saves as JPEG at quality 100, which drops any alpha channel. The bitmap is always handed
     * over: it is recycled after a successful write, after a caught Exception and before any other
     * Throwable is rethrown. A null bitmap makes compress throw, which is caught and gives false.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            LogUtil.normal("Engine", TAG, "saveBitmap: error:" + e.getMessage());
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return false;
        } catch (Throwable throwable) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            throw throwable;
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        LogUtil.normal("Engine", TAG, "saveBitmap: " + file.getAbsolutePath());
        return true;
    }

    /**
     * Keeps the file at savePath in step with the bitmap: a non-null bitmap is saved as PNG and
     * then recycled, while a null bitmap means the stale file is deleted. An empty path does
     * nothing at all.
     */
    public static void saveOrDelete(Bitmap bitmap, String savePath) {
        if (TextUtils.isEmpty(savePath)) {
            return;
        }
        if (bitmap != null) {
            saveBitmap(bitmap, savePath, true);
            return;
        }
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Maps the selected clock item to a drawable named aod_static_preview_ followed by the
     * seven-digit clock id. If the selected item gives no id, for example when it is 0 or its hex
     * form has letters, the default folder id is converted instead.
     */
    public static int getAodStaticPreview(Context context) {
        int aodClockSelectItem = AodSettingsValueProxy.getAodClockSelectItem(context);
        String clockId = getClockId(aodClockSelectItem);
        if (clockId == null) {
            clockId = getClockId(AodConstants.getDefaultAodFolderId(context));
        }
        return CommonUtils.getImageResourceId(context, "aod_static_preview_" + clockId);
    }

    public static String getDynamicProviderFilePath(Context context) {
        return getDynamicProviderFolderPath(context) + File.separator + DYNAMIC_PROVIDER_FILE_NAME;
    }

    /**
     * The file name uses the raw select item, not the converted clock id, and has no extension:
     * item 5 gives dynamic/aod_static_preview_5.
     */
    public static String getAodStaticPreviewFilePath(Context context) {
        return getDynamicProviderFilePath(context, "aod_static_preview_" + AodSettingsValueProxy.getAodClockSelectItem(context));
    }

    public static String getDynamicProviderDefaultFilePath(Context context) {
        return getDynamicProviderFolderPath(context) + File.separator + DYNAMIC_PROVIDER_DEFAULT_FILE_NAME;
    }

    public static String getDynamicProviderFilePath(Context context, String fileName) {
        return getDynamicProviderFolderPath(context) + File.separator + fileName;
    }

    /**
     * The file name is just the decimal select item, so item 12 resolves to files/aod/dynamic/12
     * with no extension.
     */
    public static String getAodSmallStaticPreviewFilePath(Context context) {
        int aod_clock_select_state = AodSettingsValueProxy.getAodClockSelectItem(context);
        StringBuilder sb = new StringBuilder();
        sb.append(aod_clock_select_state);
        return getDynamicProviderFilePath(context, sb.toString());
    }

    /**
     * Same fallback from the selected item to the default folder id as getAodStaticPreview, but
     * resolves a drawable with the aod_clock_ prefix.
     */
    public static int getAodStaticProvidePreview(Context context) {
        int aodClockSelectItem = AodSettingsValueProxy.getAodClockSelectItem(context);
        String clockId = getClockId(aodClockSelectItem);
        if (clockId == null) {
            clockId = getClockId(AodConstants.getDefaultAodFolderId(context));
        }
        return CommonUtils.getImageResourceId(context, "aod_clock_" + clockId);
    }

    // Reads the hex digits of the id as a decimal number, zero-padded to seven digits.
    public static String getClockId(int oldClockId) {
        // Zero is treated as having no clock and gives null, so callers fall back to the default
        // id.
        if (oldClockId == 0) {
            return null;
        }
        try {
            // Worked examples: 0x10 has hex form "10", read as ten, giving "0000010"; 0xA has hex
            // form "a", which parseInt rejects, so null is returned. A negative id has an
            // eight-digit hex form starting with letters, so it also gives null.
            return String.format(Locale.US, "%07d", Integer.valueOf(Integer.parseInt(Integer.toHexString(oldClockId))));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates files/aod/0/folderName with any missing parents and returns its path, or null when
     * mkdirs fails and the folder is still absent.
     */
    public static String creatFolder(Context context, String folderName) {
        String path = getCacheFolderPath(context) + File.separator + "0" + File.separator + folderName;
        File file = new File(path);
        if (file.exists() || file.mkdirs()) {
            return path;
        }
        LogUtil.normal("Engine", TAG, "creatFolder() mkdirs failed.file path-->" + file.getAbsolutePath());
        return null;
    }

    /**
     * Creates files/aod/handpaint on demand; returns null if the root cannot be created or the
     * subfolder cannot be made.
     */
    public static String getHandPaintFolderPath(Context context) {
        String cacheFolderPath = getCacheFolderPath(context);
        if (TextUtils.isEmpty(cacheFolderPath)) {
            return null;
        }
        String path = cacheFolderPath + File.separator + "handpaint";
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getThumbnailFolderPath mkdirs failed.file path-->" + path);
            return null;
        }
        return path;
    }

    /**
     * Returns the absolute path of files/aod/dynamic whether or not mkdirs succeeded, so callers
     * that build file paths from it must still handle write failures themselves.
     */
    public static String getDynamicProviderFolderPath(Context context) {
        String cacheFolderPath = getCacheFolderPath(context);
        if (TextUtils.isEmpty(cacheFolderPath)) {
            return null;
        }
        String path = cacheFolderPath + File.separator + "dynamic";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Creates files/aod/preview on demand and returns null when it cannot be made.
     */
    public static String getPreviewFolder(Context context) {
        String cacheFolderPath = getCacheFolderPath(context);
        if (TextUtils.isEmpty(cacheFolderPath)) {
            return null;
        }
        String path = cacheFolderPath + File.separator + STORE_PREVIEW_FOLDER;
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getPreviewFolder mkdirs failed.file path-->" + path);
            return null;
        }
        return path;
    }

    /**
     * Creates files/aod/store on demand; the log text names the preview helper, but the folder is
     * the store folder.
     */
    public static String getStoreApplyFolder(Context context) {
        String cacheFolderPath = getCacheFolderPath(context);
        if (TextUtils.isEmpty(cacheFolderPath)) {
            return null;
        }
        String path = cacheFolderPath + File.separator + STORE_APPLY_FOLDER;
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getPreviewFolder mkdirs failed.file path-->" + path);
            return null;
        }
        return path;
    }

    /**
     * Deletes only regular files: a directory or a missing path gives false, as does a delete that
     * fails or throws.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return file.delete();
            }
            return false;
        } catch (Exception e) {
            LogUtil.normal("Engine", TAG, "deleteFile(), e=" + e.toString());
            return false;
        }
    }

    /**
     * Deletes a file or an empty directory; the result of delete is ignored, so callers cannot
     * tell whether it worked.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes depth first, children before their parent, because File.delete cannot remove a
     * directory that still has entries. A plain file passed in also works, since listFiles returns
     * null for it and the method then deletes it directly.
     */
    public static void deleteFolder(File folder) {
        if (folder == null || !folder.exists()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            folder.delete();
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFolder(file);
            } else {
                deleteFile(file);
            }
        }
        folder.delete();
    }

    /**
     * Creates an empty temp file named JPEG_ plus the current date and time plus an underscore,
     * then random characters and .jpg. The date uses the default locale. If the external cache
     * directory is null, createTempFile uses the system temp directory instead; an IOException
     * gives null.
     */
    public static File createImageFile(Context context) {
        File imageFile;
        String prefix = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File externalCacheDir = context.getExternalCacheDir();
        try {
            imageFile = File.createTempFile(prefix, JPG_SUFFIX, externalCacheDir);
        } catch (IOException e) {
            Log.e(TAG, "createImageFile(), e=" + e);
            imageFile = null;
        }
        return imageFile;
    }

    public static boolean copyFolder(String srcPath, String targetPath) throws Exception {
        return copyFolderExcludes(srcPath, targetPath, null);
    }

    public static boolean copyFolder(String srcPath, String targetPath, ArrayList<String> filePathList) throws Exception {
        return copyFolderExcludes(srcPath, targetPath, filePathList);
    }

    /**
     * Copies the tree under srcPath into targetPath, skipping any entry whose absolute path
     * contains one of the exclude strings. A missing source throws, but other failures return
     * false at the first file or folder that fails, leaving the files already copied in place.
     */
    private static boolean copyFolderExcludes(String srcPath, String targetPath, ArrayList<String> list) throws Exception {
        File srcFolder = new File(srcPath);
        if (!srcFolder.exists()) {
            throw new Exception("resource not exist,resource\uff1a" + srcPath);
        }
        File targetFolder = new File(targetPath);
        if (!targetFolder.exists()) {
            // mkdir creates only the last path element, so the target's parent must already exist;
            // otherwise the first file copy fails and false is returned.
            targetFolder.mkdir();
        }
        // listFiles returns null when srcPath is a file rather than a directory, or on an I/O
        // error, and the copy reports false.
        File[] children = srcFolder.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            // Excluded entries are skipped whole; for a directory this drops its entire subtree,
            // since the recursion is never entered.
            if (checkExcludes(child, list)) {
                LogUtil.warning("Engine", TAG, "copyFolderExcludes, checkExcludes, true: " + child);
            } else {
                if (child.isFile()) {
                    if (!copy(child.getAbsolutePath(), new File(targetFolder + File.separator + child.getName()).getAbsolutePath())) {
                        return false;
                    }
                }
                if (child.isDirectory()) {
                    File targetChild = new File(targetFolder.getAbsolutePath() + File.separator + child.getName());
                    if (!targetChild.exists()) {
                        targetChild.mkdirs();
                    }
                    // The same exclude list is passed down, so exclusions apply at every depth.
                    if (!copyFolderExcludes(child.getAbsolutePath(), targetChild.getAbsolutePath(), list)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Matching is by substring on the absolute path, not by name: an exclude of "thumb" skips
     * /x/thumbnail.png and every file below /x/thumb/. A null or empty list excludes nothing.
     */
    private static boolean checkExcludes(File file, ArrayList<String> list) {
        if (file == null) {
            return false;
        }
        if (list != null && list.size() > 0) {
            for (String exclude : list) {
                if (file.getAbsolutePath().contains(exclude)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Streams the source into the target through an 8 KB buffer; the target is created or
     * truncated. On an exception false is returned and any partly written target stays on disk.
     */
    public static boolean copy(String srcPath, String targetPath) {
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(srcPath);
            fileOutputStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[8192];
            while (true) {
                int count = fileInputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            LogUtil.normal("Engine", TAG, "copy error-->" + e.getMessage());
            return false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    IoErrorLog.logError(e, new StringBuilder("copy fis CLOSE error:"), "Engine", TAG);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    IoErrorLog.logError(e, new StringBuilder("copy fos CLOSE error:"), "Engine", TAG);
                }
            }
        }
    }

    /**
     * Copies a GIF into an existing folder under dstFileName and replaces any existing file there.
     * The folder is not created, so it must exist and be a directory.
     */
    public static boolean copyGifToFolder(File fromGifFile, String toGifFolder, String dstFileName) {
        LogUtil.normal("Engine", TAG, "copyGifToFolder,fromGifFile:" + fromGifFile + ",folder:" + toGifFolder);
        if (fromGifFile == null || !fromGifFile.exists()) {
            LogUtil.normal("Engine", TAG, "copyGifToFolder return, fromGifFile is null, or not exists");
            return false;
        }
        File folder = new File(toGifFolder);
        if (!folder.exists() || !folder.isDirectory()) {
            LogUtil.normal("Engine", TAG, "copyGifToFolder return, folder not exists");
            return false;
        }
        File toGifFile = new File(folder, dstFileName);
        // File.equals compares the path names, not canonical paths, so this shortcut only catches
        // a destination whose path matches the source's exactly.
        if (fromGifFile.equals(toGifFile)) {
            LogUtil.normal("Engine", TAG, "copyGifToFolder pass, fromGifFile is the same as toGifFile");
            return true;
        }
        long startTime = System.currentTimeMillis();
        try {
            Files.copy(fromGifFile.toPath(), toGifFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            LogUtil.normal("Engine", TAG, "copyGifToFolder cost:" + (System.currentTimeMillis() - startTime) + "ms");
            return true;
        } catch (IOException e) {
            LogUtil.normal("Engine", TAG, "copyGifToFolder failed");
            return false;
        }
    }

    /**
     * Takes ownership of the descriptor: it is closed on every return path, so the caller must not
     * use it afterwards.
     */
    public static boolean copyGifToFolder(ParcelFileDescriptor fromGifFile, String toGifFolder, String dstFileName) {
        LogUtil.normal("Engine", TAG, "copyGifToFolder,fromGifFile:" + fromGifFile + ",folder:" + toGifFolder);
        // getStatSize returns -1 when the size is unknown, for example for a pipe, so such
        // descriptors are rejected along with empty files.
        if (fromGifFile == null || fromGifFile.getStatSize() <= 0) {
            LogUtil.normal("Engine", TAG, "copyGifToFolder return, fromGifFile is null, or not exists");
            closePfd(fromGifFile);
            return false;
        }
        File folder = new File(toGifFolder);
        if (!folder.exists() || !folder.isDirectory()) {
            LogUtil.normal("Engine", TAG, "copyGifToFolder return, folder not exists");
            closePfd(fromGifFile);
            return false;
        }
        File toGifFile = new File(folder, dstFileName);
        long startTime = System.currentTimeMillis();
        // The copy helper closes the descriptor itself in its finally block, and closePfd then
        // closes it again.
        boolean copied = copy(fromGifFile, toGifFile.getAbsolutePath());
        LogUtil.normal("Engine", TAG, "copyGifToFolder cost:" + (System.currentTimeMillis() - startTime) + "ms");
        closePfd(fromGifFile);
        return copied;
    }

    private static void closePfd(ParcelFileDescriptor pfd) {
        if (pfd == null) {
            return;
        }
        try {
            pfd.close();
        } catch (IOException e) {
            IoErrorLog.logError(e, new StringBuilder("pfd close error: "), "Engine", TAG);
        }
    }

    /**
     * Resource type 0 is copied from a file path and type 1 from a content URI opened read-only;
     * any other type, an empty resource or a null context gives false.
     */
    public static boolean copyGifToFolder(GifResourceBean resourceBean, String toGifFolder, String dstFileName, Context context) {
        if (resourceBean == null || resourceBean.isEmptyResource() || context == null) {
            return false;
        }
        if (resourceBean.getResourceType() == 0) {
            return copyGifToFolder(new File(resourceBean.getGifPath()), toGifFolder, dstFileName);
        }
        if (resourceBean.getResourceType() == 1) {
            try {
                // The descriptor opened here is handed over to the descriptor overload, which
                // closes it on every path.
                return copyGifToFolder(context.getContentResolver().openFileDescriptor(resourceBean.getGifUri(), "r"), toGifFolder, dstFileName);
            } catch (FileNotFoundException e) {
                LogUtil.error("Engine", TAG, "copyFileToFolder error: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Reads from the descriptor's current position to its end and writes to toGifFile, creating or
     * truncating it. The descriptor is closed in the finally block even when the copy fails, so it
     * cannot be reused.
     */
    public static boolean copy(ParcelFileDescriptor fromGifFile, String toGifFile) {
        if (fromGifFile == null || TextUtils.isEmpty(toGifFile)) {
            return false;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(fromGifFile.getFileDescriptor());
            fileOutputStream = new FileOutputStream(toGifFile);
            byte[] buffer = new byte[8192];
            while (true) {
                int count = fileInputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            LogUtil.error("Engine", TAG, "copy pfd to " + toGifFile + " error: " + e.getMessage());
            return false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    IoErrorLog.logError(e, new StringBuilder("fis close error: "), "Engine", TAG);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    IoErrorLog.logError(e, new StringBuilder("fos close error: "), "Engine", TAG);
                }
            }
            try {
                fromGifFile.close();
            } catch (IOException e) {
                IoErrorLog.logError(e, new StringBuilder("pfd close error: "), "Engine", TAG);
            }
        }
    }

    /**
     * Copies one asset into dstPath/name through a 1 KB buffer, overwriting any existing file.
     * dstPath is not created here, so it must already exist or opening the output throws and false
     * is returned.
     */
    public static boolean copyAssetsFile(Context context, String assetsPath, String dstPath, String name) {
        if (TextUtils.isEmpty(dstPath)) {
            LogUtil.normal("Engine", TAG, "copyAssetsSingleFile()-->dstPath is emnpt.");
            return false;
        }
        File file = new File(dstPath, name);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(assetsPath);
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int count = inputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, count);
            }
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtil.normal("Engine", TAG, "copyAssetsSingleFile() exception-->" + e.toString());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    IoErrorLog.logError(e, new StringBuilder("copyAssetsFile inputStream CLOSE error:"), "Engine", TAG);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    IoErrorLog.logError(e, new StringBuilder("copyAssetsFile fileOutputStream CLOSE error:"), "Engine", TAG);
                }
            }
        }
    }

    /**
     * Unlike the null-returning folder helpers, this one falls back to the files directory when
     * the temp folder cannot be created, so callers still get a directory path, but files then
     * land in the shared files directory.
     */
    public static String getOmojiTempPath(Context context) {
        String path = getCacheFolderPath(context) + File.separator + OMOJI_TEMP_FILE_DIR;
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getOmojiTempPath() mkdirs failed.file path-->" + file.getAbsolutePath());
            return context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * Same fallback to the files directory as getOmojiTempPath, for the preview temp folder.
     */
    public static String getPreviewTempPath(Context context) {
        String path = getCacheFolderPath(context) + File.separator + PREVIEW_TEMP_FILE_DIR;
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getPreviewTempPath() mkdirs failed.file path-->" + file.getAbsolutePath());
            return context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * Same fallback to the files directory, for the portrait temp folder.
     */
    public static String getPortraitTempPath(Context context) {
        String path = getCacheFolderPath(context) + File.separator + TEMP_PORTRAIT_DIR;
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getPortraitTempPath() mkdirs failed.file path-->" + file.getAbsolutePath());
            return context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * The canvas folder sits directly under the files directory, not under files/aod, so deleting
     * the aod tree leaves it untouched.
     */
    public static String getCanvasFolderPath(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + CANVAS_AOD_PATH;
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getCacheFolderPath mkdirs failed.file path-->" + file.getAbsolutePath());
            return null;
        }
        return path;
    }

    /**
     * Resolves the same files/canvas folder as getCanvasFolderPath, so wallpaper and canvas files
     * share one directory.
     */
    public static String getWallpaperFolderPath(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + CANVAS_AOD_PATH;
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.normal("Engine", TAG, "getCacheFolderPath mkdirs failed.file path-->" + file.getAbsolutePath());
            return null;
        }
        return path;
    }

    /**
     * Replaces the whole content of file with data encoded as UTF-8. data must be non-null,
     * because the NullPointerException from getBytes is not among the caught IOExceptions.
     */
    public static boolean saveString(Context context, File file, String data) {
        RandomAccessFile randomAccessFile = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
            // Truncating to zero first stops a shorter new string from leaving the tail of older,
            // longer content behind.
            randomAccessFile.setLength(0L);
            randomAccessFile.seek(0L);
            randomAccessFile.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.normal("Engine", TAG, "save error:" + e.getMessage());
            return false;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    LogUtil.normal("Engine", TAG, "saveString save error:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Reads the file as UTF-8 line by line and ends every line with "\n", so "a\r\nb" comes back
     * as "a\nb\n". Any failure returns "", which callers cannot tell apart from an empty file.
     */
    public static String getString(Context context, File file) {
        String content = "";
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                content = content + line + "\n";
            }
        } catch (Exception e) {
            LogUtil.normal("Engine", TAG, "save error:" + e.getMessage());
            return "";
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtil.normal("Engine", TAG, "getString error:" + e.getMessage());
                }
            }
        }
        return content;
    }

    /**
     * Replaces every occurrence of "aod/" in the path: "aod/clock/layout.xml" becomes
     * "aod-external-screen/clock/layout.xml", and "myaod/x" also becomes
     * "myaod-external-screen/x". A null path gives null.
     */
    public static String convertToExternalLayoutAssetsFolder(String srcPath) {
        if (srcPath != null) {
            return srcPath.replace("aod/", "aod-external-screen/");
        }
        return null;
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of bgBitmap with the background drawn unscaled at
     * the origin. Neither input is recycled.
     */
    private static Bitmap mergeBgAndAodBitmap(Bitmap bgBitmap, Bitmap aodBitmap) {
        Bitmap mergedBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);
        canvas.drawBitmap(bgBitmap, new Matrix(), null);
        if (aodBitmap != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Worked example for a 1080-wide background and a 540-wide aod bitmap: scale is 2.0
            // and cropWidth is 520. The cropped part is scaled to 1040 wide and twice the original
            // height, then drawn at x = (1080 - 1040) / 2 = 20 and y = 40.
            options.inSampleSize = bgBitmap.getWidth() / aodBitmap.getWidth();
            float scale = (float) bgBitmap.getWidth() / aodBitmap.getWidth();
            // The rightmost 20 pixels of the aod bitmap are dropped before scaling, so an aod
            // bitmap 20 pixels wide or narrower makes createBitmap throw, because the crop width
            // must be positive.
            int cropWidth = aodBitmap.getWidth() - 20;
            int height = aodBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap scaledAodBitmap = Bitmap.createBitmap(aodBitmap, 0, 0, cropWidth, height, matrix, true);
            // The horizontal offset uses integer division, so an odd difference in widths is
            // rounded toward zero before it is converted to float.
            canvas.drawBitmap(scaledAodBitmap, (bgBitmap.getWidth() - scaledAodBitmap.getWidth()) / 2, 40.0f, null);
        }
        return mergedBitmap;
    }
}
