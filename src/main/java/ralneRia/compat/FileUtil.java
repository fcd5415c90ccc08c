/*
 * Static file helpers: closing resources without errors, deleting recursively, hashing a stream to
 * an MD5 hex string, and two unzip routes. unzipFile reads a local archive through ZipArchive with
 * entry names decoded as "gbk". unzipUriFile opens a content Uri via ContentResolver and passes a
 * ZipInputStream to the private unzipStream. Both routes skip names containing "../", create
 * missing parent directories and copy each entry through a 32768-byte buffered stream. On failure
 * they return false and report to the optional UnzipCallback: -2 missing file, -1 empty stream, -3
 * ZipException, -4 IOException.
 */
package ralneRia.compat;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import ralneRia.text.ConcatBuilder;
import ralneRia.zipextra.ExtendedZipEntry;
import ralneRia.zipextra.UnzipCallback;
import ralneRia.zipextra.ZipArchive;

public class FileUtil {
    /**
     * Closes each non-null argument in order and swallows IOException so one failing close does
     * not stop the rest; other exceptions still propagate, and an empty array does nothing.
     */
    public static void closeQuietly(Closeable... closeable) {
        if (closeable.length > 0) {
            for (Closeable item : closeable) {
                if (item != null) {
                    try {
                        item.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Depth-first: children go before their directory because File.delete fails on a non-empty
     * directory; a null listing (I/O error) skips the loop, and every delete result is ignored.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns a 32-character lowercase hex
     * digest; the stream is closed on every path, any Exception yields null, and other Throwables
     * are rethrown after closing.
     */
    public static String getFileMd5(FileInputStream fileInputStream) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
            fileInputStream.close();
            if (messageDigest == null) {
                return null;
            }
            // Signum 1 keeps the 16-byte digest positive, but toString(16) drops leading zeros, so
            // a digest starting with byte 0x0a gives 31 digits and the loop restores the leading
            // 0.
            String bigInteger = new BigInteger(1, messageDigest.digest()).toString(16);
            // Left-pad with zeros to the full 32 hex digits
            while (bigInteger.length() < 32) {
                bigInteger = ConcatBuilder.concat("0", bigInteger);
            }
            return bigInteger;
        } catch (Exception e) {
            try {
                fileInputStream.close();
            } catch (Exception ignored) {
            }
            return null;
        } catch (Throwable th) {
            try {
                fileInputStream.close();
            } catch (Exception ignored) {
            }
            throw th;
        }
    }

    /**
     * Returns true only after every entry is processed; targetDir is created when missing, and a
     * null or absent archive reports -2 without touching targetDir.
     */
    public static boolean unzipFile(File file, File targetDir, UnzipCallback unzipCallback) {
        if (file == null || !file.exists()) {
            if (unzipCallback != null) {
                unzipCallback.onError(-2, null);
            }
            return false;
        }
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        // Entry names are appended directly, so base "/t/" with entry "a/b.txt" gives
        // "/t/a/b.txt".
        String basePath = targetDir.getAbsolutePath() + "/";
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        ZipArchive zipArchive = null;
        try {
            zipArchive = new ZipArchive(file, "gbk");
            Enumeration entries = zipArchive.getEntries();
            while (entries.hasMoreElements()) {
                byte[] buffer = new byte[32768];
                ExtendedZipEntry extendedZipEntry = (ExtendedZipEntry) entries.nextElement();
                String name = extendedZipEntry.getName();
                // Skip entries that could escape the target directory
                if (name.contains("../")) {
                    continue;
                }
                // Records whether the name has a directory part, used below to decide if parent
                // directories must be made.
                boolean hasParent = name.lastIndexOf("/") != -1;
                String entryPath = basePath + name;
                // Skip entries whose full path is longer than 255 bytes
                try {
                    if (entryPath.getBytes("UTF-8").length > 255) {
                        continue;
                    }
                } catch (Throwable th) {
                    continue;
                }
                // Directory entries only create the directory; the mkdirs result is ignored.
                if (extendedZipEntry.isDirectory()) {
                    new File(entryPath).mkdirs();
                    continue;
                }
                File outFile = new File(entryPath);
                // For "/t/a/b.txt" the substring up to the last "/" is "/t/a", so nested parents
                // are made before the file.
                if (!outFile.exists() && hasParent) {
                    new File(entryPath.substring(0, entryPath.lastIndexOf("/"))).mkdirs();
                }
                // The file is created before the entry stream is opened, so an entry whose stream
                // is null still leaves an empty file behind.
                outFile.createNewFile();
                inputStream = zipArchive.getInputStream(extendedZipEntry);
                if (inputStream == null) {
                    continue;
                }
                // FileOutputStream truncates an existing file, so re-extracting overwrites earlier
                // content.
                fileOutputStream = new FileOutputStream(outFile);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 32768);
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= -1) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, read);
                }
                // These variables keep pointing at the last entry's streams after closing, so the
                // finally block closes them a second time.
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                fileOutputStream.close();
                inputStream.close();
            }
            zipArchive.close();
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            if (unzipCallback != null) {
                unzipCallback.onError(-3, e.getMessage());
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            if (unzipCallback != null) {
                unzipCallback.onError(-4, e.getMessage());
            }
            return false;
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (zipArchive != null) {
                    zipArchive.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Walks the stream entry by entry, writing files under the given directory; it leaves
     * zipInputStream open for the caller and passes IOException up, which unzipUriFile maps to
     * callback codes.
     */
    private static boolean unzipStream(ZipInputStream zipInputStream, File file, UnzipCallback unzipCallback) throws IOException {
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        if (zipEntry == null) {
            Logger2.getInstance().debug("FileUtil", "unzipStream unzip failed, first zipEntry is null");
            if (unzipCallback != null) {
                unzipCallback.onError(-1, "first zipEntry is null!");
            }
            return false;
        }
        while (zipEntry != null) {
            String name = zipEntry.getName();
            // Skip entries that could escape the target directory
            if (!name.contains("../")) {
                if (zipEntry.isDirectory()) {
                    File dir = new File(file, name);
                    // mkdirs also returns false when the directory already exists, so this warning
                    // can appear on repeat runs without a real failure.
                    if (!dir.mkdirs()) {
                        Logger2.getInstance().warn("FileUtil", dir + " mkdirs failed!");
                    }
                } else {
                    File outFile = new File(file, name);
                    // The parent is never null here because outFile is built under the given
                    // directory.
                    File parentFile = outFile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // Deleting first means createNewFile always starts an empty file.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    outFile.createNewFile();
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile), 32768);
                    try {
                        byte[] buffer = new byte[32768];
                        while (true) {
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive, so the loop stops per entry and getNextEntry moves on.
                            int read = zipInputStream.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            bufferedOutputStream.write(buffer, 0, read);
                        }
                        bufferedOutputStream.flush();
                        // Only the output stream is closed; the zip stream must stay open for the
                        // next entry.
                        closeQuietly(bufferedOutputStream);
                    } catch (Throwable th) {
                        closeQuietly(bufferedOutputStream);
                        throw th;
                    }
                }
            }
            zipEntry = zipInputStream.getNextEntry();
        }
        return true;
    }

    /**
     * Opens the Uri read-only and delegates to unzipStream; a failing mkdirs is only logged, and
     * result stays false when an exception is caught.
     */
    public static boolean unzipUriFile(Uri uri, ContentResolver contentResolver, File file, UnzipCallback unzipCallback) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        boolean result = false;
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Logger2.getInstance().warn("FileUtil", "unzipUriFile, " + file + " mkdirs fail");
                }
            }
            zipInputStream = new ZipInputStream(fileInputStream);
            result = unzipStream(zipInputStream, file, unzipCallback);
        } catch (ZipException e) {
            Logger2.getInstance().error("FileUtil", "unzipUriFile error: e:" + e);
            if (unzipCallback != null) {
                unzipCallback.onError(-3, "unzipUriFile error! " + e.getMessage());
            }
        } catch (IOException e) {
            Logger2.getInstance().error("FileUtil", "unzipUriFile error: e:" + e);
            if (unzipCallback != null) {
                unzipCallback.onError(-4, "unzipUriFile error! " + e.getMessage());
            }
        } finally {
            // Closes from the outermost wrapper inward: zip stream, then file stream, then the
            // descriptor.
            closeQuietly(zipInputStream, fileInputStream, parcelFileDescriptor);
        }
        return result;
    }
}
