/*
 * Finds and reads the on-disk files of hand-drawing entries. Each entry has a folder named by its
 * index, placed under the path set with setNonAodContextFolder or else under
 * filesDir/aod/handpaint. The folder holds json.txt and finishBitmap.jpg, and getHandPaint reads
 * both into a HandPaintBean. Folders are created on demand as paths are resolved, and read
 * failures give null or empty values instead of exceptions.
 */
package com.oplus.aodimpl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.oplus.egview.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

public class HandPaintSaveUtil {

    private static final String TAG = "HandPaintUtil";

    public static final String ROOT_FOLDER_NAME = "aod";
    public static final String HANDPAINT_FOLDER_NAME = "handpaint";

    private static String sFinishBitmap = "finishBitmap.jpg";
    private static String sStartBitmap = "startBitmap.jpg";
    private static String sJson = "json.txt";
    /**
     * Shared static state: once set to a non-empty path, it replaces the default handpaint folder
     * for all later lookups.
     */
    private static String sNonAodContextFolder;

    /**
     * 获取最终一次绘制结果的Bitmap
     */
    public static Bitmap getBitmap(File file) {
        Bitmap bitmap = null;
        FileInputStream input = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // ARGB_8888 keeps full 32-bit color for the decoded image.
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            input = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(input, null, opt);
            input.close();
        } catch (Exception e) {
            // A missing or unreadable file is logged, and the method returns null.
            LogUtil.normal("Engine", "HandPaintUtil", "getBitmap exception:" + e.getMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                LogUtil.normal("Engine", "HandPaintUtil", TextBuilder.newBuilder("getBitmap finaly exception:").append(e.getMessage()).toString());
            }
        }
        LogUtil.normal("Engine", "HandPaintUtil", TextBuilder.newBuilder("getBitmap: ").append(file.getAbsolutePath()).toString());
        return bitmap;
    }

    public static String getCacheFolderPath(Context context) {
        // Builds the path filesDir/aod.
        final String rootPath = PathHelper.concat(TextBuilder.newBuilder(context.getFilesDir().getAbsolutePath()),
                File.separator, ROOT_FOLDER_NAME);
        final File folder = new File(rootPath);
        if (!folder.exists()) {
            final boolean success = folder.mkdirs();
            if (!success) {
                LogUtil.normal("Engine", "HandPaintUtil", TextBuilder.newBuilder("getCacheFolderPath mkdirs failed.file path-->")
                        .append(folder.getAbsolutePath()).toString());
                // null signals that the folder could not be created, and getHandPaintFolderPath
                // passes that on.
                return null;
            }
        }
        return rootPath;
    }

    private static String getCorrectHandPaintPath(Context context) {
        // An unset or empty override falls back to the default path, which is itself null when
        // folder creation failed.
        if (sNonAodContextFolder != null && !TextUtils.isEmpty(sNonAodContextFolder)) {
            return sNonAodContextFolder;
        }
        return getHandPaintFolderPath(context);
    }

    public static File getFinishBitmapFile(Context context, int index) {
        final String path = getCorrectHandPaintPath(context);
        // Index 3 maps to folder/3/finishBitmap.jpg; the index folder is created here, but not the
        // file.
        File folderPath = new File(path, "" + index);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        return new File(folderPath, sFinishBitmap);
    }

    public static HandPaintBean getHandPaint(Context context, int index) {
        HandPaintBean HandPaintBean = new HandPaintBean(index);
        // Both paths come from the bean's index, so they share one folder; missing files give an
        // empty animation path and a null bitmap rather than an error.
        File jsonFile = getJsonFile(context, HandPaintBean.getPaintIndex());
        File bitmapFinishedFile = getFinishBitmapFile(context, HandPaintBean.getPaintIndex());
        HandPaintBean.setAnimationPath(getString(context, jsonFile));
        HandPaintBean.setBitmapFinished(getBitmap(bitmapFinishedFile));
        LogUtil.normal("Engine", "HandPaintUtil", "getHandPaintFromFile,index is:" + HandPaintBean.getPaintIndex());
        return HandPaintBean;
    }

    public static String getHandPaintFolderPath(Context context) {
        final String rootPath = getCacheFolderPath(context);
        // Stops early when filesDir/aod could not be created.
        if (TextUtils.isEmpty(rootPath)) return null;
        final String filePath = PathHelper.concat(TextBuilder.newBuilder(rootPath),
                File.separator, HANDPAINT_FOLDER_NAME);
        final File folder = new File(filePath);
        if (!folder.exists()) {
            final boolean success = folder.mkdirs();
            if (!success) {
                LogUtil.normal("Engine", "HandPaintUtil", "getThumbnailFolderPath mkdirs failed.file path-->" + folder);
                return null;
            }
        }
        return filePath;
    }

    public static File getJsonFile(Context context, int index) {
        final String path = getCorrectHandPaintPath(context);
        // Index 3 maps to folder/3/json.txt, with the same folder creation as getFinishBitmapFile.
        File folderPath = new File(path, "" + index);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        return new File(folderPath, sJson);
    }


    public static String getString(Context context, File file) {
        String json = "";
        FileInputStream file_in = null;
        try {
            file_in = new FileInputStream(file);
            // Text is decoded as UTF-8, and a newline is added after every line, including the
            // last, so a one-line file "{}" reads as "{}\n".
            InputStreamReader out_in = new InputStreamReader(file_in, "UTF-8");//选择您需要的解码类型
            BufferedReader reader = new BufferedReader(out_in);
            String line;
            while ((line = reader.readLine()) != null) {
                json += line + "\n";
            }
        } catch (Exception e) {
            LogUtil.normal("Engine", "HandPaintUtil", "save error:" + e.getMessage());
            // Any read error returns an empty string, the same value that an empty file gives.
            return "";
        } finally {
            try {
                if (file_in != null) {
                    file_in.close();
                }
            } catch (IOException e) {
                LogUtil.normal("Engine", "HandPaintUtil", TextBuilder.newBuilder("getString error:").append(e.getMessage()).toString());
            }
        }
        return json;
    }

    public static void setNonAodContextFolder(String nonAodContextFolder) {
        // Passing null or an empty string brings back the default path.
        sNonAodContextFolder = nonAodContextFolder;
    }
}
