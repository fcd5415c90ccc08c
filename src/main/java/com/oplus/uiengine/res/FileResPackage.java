/*
 * Backs a resource package with a local file path. Existence is checked on the file, unpacking
 * goes to the shared unzip helper, and the MD5 is computed once and cached.
 */
package com.oplus.uiengine.res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import ralneRia.compat.FileUtil;
import ralneRia.zipextra.UnzipCallback;

public class FileResPackage implements ResPackage {   // 进一步抽象，屏蔽File对外部的依赖
    public static final String TAG = "FileResPackage";

    private final File mFile;
    private String mMd5;

    /**
     * don't check if file param is valid
     * @param file
     */
    public FileResPackage(String file) {
        mFile = new File(file);
    }

    @Override
    public boolean exists() {
        return mFile.exists();
    }

    @Override
    public boolean unpack(File dstFolder, UnzipCallback callback) {
        boolean success = false;
        try {
            success = FileUtil.unzipFile(mFile, dstFolder, callback);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(-1, e.getMessage());
            }
        }
        return success;
    }

    @Override
    public String toString() {
        return mFile.toString();
    }

    @Override
    public String getMd5() {
        // A failed hash is not remembered: if the file is missing, not a regular file or cannot be
        // opened, mMd5 stays null and the next call tries again.
        if (mMd5 == null) {
            String md5 = null;
            if (mFile != null && mFile.exists() && mFile.isFile()) {
                try {
                    md5 = FileUtil.getFileMd5(new FileInputStream(mFile));
                } catch (FileNotFoundException e) {
                    // md5 stays null
                }
            }
            mMd5 = md5;
        }
        return mMd5;
    }
}
