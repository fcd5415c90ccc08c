/*
 * Hands a caller an open input stream for one file, taken either from a .zip archive or from a
 * plain directory with the same layout, through a listener callback. Each lookup first checks the
 * path with isZip. Archives are scanned entry by entry with a ZipInputStream, and the matching
 * entry is then opened through a ZipFile. The video lookup first calls calculateFileCount and maps
 * the index into 1 to that count. A missing file or an I/O error is only logged.
 */
package com.oplus.wallpaper.sdk;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static final String TAG = "ZipUtils";

    private static final String FILE_SUFFIX_ZIP = ".zip";

    /**
     * Looks up fileName as an exact entry name in the archive, or as a relative path under the
     * directory. When it is found, the listener takes over the stream and, for archives, the open
     * ZipFile.
     */
    protected static void getZipFileStream(String zipName, String fileName, OnGetZipWebpDataListener listener) {
        if (listener == null) {
            LogUtils.debugD(TAG, "getZipFileStream: listener is null.");
            return;
        }

        LogUtils.debugD(TAG, "getZipFileStream: zipName = " + zipName + ", fileName = " + fileName);

        ZipFile zipFile = null;
        ZipInputStream zipInputStream = null;
        boolean findTarget = false;

        try {
            if (!isZip(zipName)) {
                String filePath = zipName + "/" + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    findTarget = true;
                    // In directory mode no ZipFile is opened, so the listener receives null for
                    // it.
                    listener.onGetWebpDataSuccess(null, new FileInputStream(file));
                } else {
                    LogUtils.debugE(TAG, "getZipFileStream: can't find " + filePath);
                }
                return;
            }

            zipFile = new ZipFile(zipName);

            // This sequential stream only walks entry names. The data is read through zipFile, so
            // closing this stream in finally leaves the handed-over stream usable.
            zipInputStream = new ZipInputStream(new FileInputStream(zipName));
            ZipEntry entry;

            while ((entry = zipInputStream.getNextEntry()) != null) { //遍历zip包中每一个入口项
                LogUtils.debugD(TAG, "getZipFileStream: entry = " + entry.getName());

                if (!entry.isDirectory()) {
                    // The match is exact and case-sensitive, so fileName must carry any folder
                    // prefix, such as dir/name.ext.
                    if (entry.getName().equals(fileName)) {
                        findTarget = true;

                        InputStream is = zipFile.getInputStream(entry); //拿到zip包中指定的入口项entry的输入流inputStream
                        listener.onGetWebpDataSuccess(zipFile, is);

                        // The break below skips the closeEntry at the end of the loop body, so
                        // this call ends the matched entry.
                        zipInputStream.closeEntry(); //结束当前的入口项entry的读取

                        break;
                    }
                }
                zipInputStream.closeEntry(); //结束当前的入口项entry的读取
            }
        } catch (IOException e) {
            LogUtils.debugE(TAG, "getZipFileStream() fail. e = " + e.getMessage());
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close(); //最后把输入流关掉
                }

                // On a match the ZipFile stays open because the listener's stream reads from it.
                // It is closed here only when no match was made.
                if (!findTarget && zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                LogUtils.debugE(TAG, "getZipFileStream() fail. e = " + e.getMessage());
            }
        }
    }

    /**
     * Opens the clip named video/<index><fileSuffix>, where valid indexes run from 1 to the number
     * of matching files under video.
     */
    protected static void getZipFileInputStream(String videoZipName, int index, String fileSuffix, OnGetZipWebpDataListener listener) {
        if (listener == null) {
            LogUtils.debugD(TAG, "getZipFileInputStream: listener is null.");
            return;
        }

        LogUtils.debugD(TAG, "getZipFileInputStream: zipName = " + videoZipName + ", index = " + index + ", fileSuffix = " + fileSuffix);
        boolean findTarget = false;
        int videoCount = calculateFileCount(videoZipName, "video", fileSuffix);
        if (videoCount == 0) {
            LogUtils.debugE(TAG, "getZipFileInputStream: videoCount is 0.");
            return;
        }

        // Normalises index to the range 1 to videoCount. Zero or a negative index picks a random
        // clip, and a larger one wraps round: with 5 clips, 12 % 5 gives 2, and 10 gives 0, which
        // becomes 5.
        if (index <= 0) {
            // Math.random() lies in [0,1), so with 5 clips the product lies in [1,6) and the cast
            // yields 1 to 5.
            index = (int) (1 + Math.random() * videoCount);
        } else if (index > videoCount) {
            index = index % videoCount;
            if (index == 0) {
                index = videoCount;
            }
        }
        LogUtils.debugD(TAG, "getZipFileInputStream: videoCount = " + videoCount + ", targetIndex = " + index);

        ZipFile zipFile = null;
        ZipInputStream zipInputStream = null;

        try {
            if (!isZip(videoZipName)) {
                // Only files named by the bare numbers 1 to videoCount plus the suffix fall in the
                // reachable range.
                String filePath = videoZipName + "/video/" + index + fileSuffix;
                File file = new File(filePath);
                if (file.exists()) {
                    findTarget = true;
                    listener.onGetWebpDataSuccess(null, new FileInputStream(file));
                } else {
                    LogUtils.debugE(TAG, "getZipFileInputStream: can't find " + filePath);
                }
                return;
            }

            zipFile = new ZipFile(videoZipName);

            zipInputStream = new ZipInputStream(new FileInputStream(videoZipName));
            ZipEntry entry;

            while ((entry = zipInputStream.getNextEntry()) != null) { //遍历zip包中每一个入口项
                LogUtils.debugD(TAG, "getZipFileInputStream: entry = " + entry.getName());

                if (!entry.isDirectory()) {
                    if (entry.getName().equals("video/" + index + fileSuffix)) {
                        findTarget = true;

                        InputStream is = zipFile.getInputStream(entry); //拿到zip包中指定的入口项entry的输入流inputStream
                        listener.onGetWebpDataSuccess(zipFile, is);

                        zipInputStream.closeEntry(); //结束当前的入口项entry的读取

                        break;
                    }
                }
                zipInputStream.closeEntry(); //结束当前的入口项entry的读取
            }
        } catch (IOException e) {
            LogUtils.debugE(TAG, "getZipWebpInputStream() fail. e = " + e.getMessage());
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close(); //最后把输入流关掉
                }

                // The same ownership rule as getZipFileStream applies: a ZipFile that was found is
                // left for the listener to close.
                if (!findTarget && zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                LogUtils.debugE(TAG, "scanZipFile() fail. e = " + e.getMessage());
            }
        }
    }

    /**
     * Counts the non-directory files under videoDirName that end with fileSuffix. It returns 0
     * when the folder is missing or cannot be listed, and on an I/O error it returns whatever was
     * counted so far.
     */
    protected static int calculateFileCount(String videoZipName, String videoDirName, String fileSuffix) {
        int videoCount = 0;

        try {
            if (isZip(videoZipName)) {
                try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(videoZipName))) {
                    ZipEntry entry;
                    while ((entry = zipInputStream.getNextEntry()) != null) { //遍历zip包中每一个入口项
                        LogUtils.debugD(TAG, "calculateFileCount: " + entry.getName());

                        if (!entry.isDirectory()) {
                            // In an archive, this prefix test also counts files in nested folders,
                            // while the directory branch counts only direct children.
                            if (entry.getName().startsWith(videoDirName + "/") && entry.getName().endsWith(fileSuffix)) {
                                videoCount++;
                            }
                        }
                        zipInputStream.closeEntry(); //结束当前的入口项entry的读取
                    }
                }
            } else {
                String videoDirPath = videoZipName + "/" + videoDirName;
                File videoDir = new File(videoDirPath);
                if (!videoDir.isDirectory()) {
                    LogUtils.debugE(TAG, "calculateFileCount: can't find videoDirPath.");
                    return videoCount;
                }

                // listFiles returns null when the path cannot be listed, and that case is treated
                // as no files.
                File[] files = videoDir.listFiles();
                if (files == null) {
                    LogUtils.debugE(TAG, "calculateFileCount: videoDirPath is empty.");
                    return 0;
                }

                for (File file : files) {
                    LogUtils.debugD(TAG, "calculateFileCount: " + file.getName());

                    if (file.isFile() && file.getName().endsWith(fileSuffix)) {
                        videoCount++;
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.debugE(TAG, "calculateFileCount() fail. e = " + e.getMessage());
        }

        return videoCount;
    }

    /**
     * Only a non-empty name ending in lower-case .zip selects archive mode. Any other path is
     * treated as a directory.
     */
    private static boolean isZip(String zipName) {
        return !TextUtils.isEmpty(zipName) && zipName.endsWith(FILE_SUFFIX_ZIP);
    }

    /**
     * Receives a null ZipFile in directory mode. The receiver must close the stream and any
     * non-null ZipFile.
     */
    public interface OnGetZipWebpDataListener {
        void onGetWebpDataSuccess(ZipFile zipFile, InputStream is);
    }
}
