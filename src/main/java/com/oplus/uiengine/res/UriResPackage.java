/*
 * Reads a resource package through a content resolver Uri instead of a file path. The existence
 * check and the MD5 each open a read-only descriptor and close it in a finally block. Unpacking
 * passes the Uri and resolver to the shared unzip helper. Failures are logged on the tracker and
 * sent through statisticError, which subclasses may override to change reporting.
 */
package com.oplus.uiengine.res;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import ralneRia.compat.FileUtil;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.Tracker;
import ralneRia.zipextra.UnzipCallback;

public class UriResPackage implements ResPackage { // FileResPackage进一步抽象，屏蔽File对外部的依赖

    private static final String TAG = "UriResPackage";
    private final ContentResolver mContentResolver;
    protected final Uri mFileUri;
    /**
     * Receives log messages and, in statisticError, the "uri_path" extra before the exception
     * event is sent.
     */
    protected final Tracker mTracker;
    private String mMd5;

    public UriResPackage(Tracker tracker, ContentResolver contentResolver, Uri fileUri) {
        mTracker = tracker;
        mContentResolver = contentResolver;
        mFileUri = fileUri;
    }

    @Override
    public boolean exists() {
        ParcelFileDescriptor pdf = null;
        try {
            pdf = mContentResolver.openFileDescriptor(mFileUri, "r");
            // A null descriptor from the resolver counts as missing without reporting; only a
            // thrown exception reaches statisticError.
            return pdf != null;
        } catch (Exception e) {
            mTracker.logWarn(TAG, "file not exists! uri=" + mFileUri + ", e=" + e.getMessage());
            statisticError("uri check exists failed!", e);
            return false;
        } finally {
            FileUtil.closeQuietly(pdf);
        }
    }

    public Uri getFileUri() {
        return mFileUri;
    }

    @Override
    public boolean unpack(File dstFolder, UnzipCallback callback) {
        return FileUtil.unzipUriFile(mFileUri, mContentResolver, dstFolder, callback);
    }

    @Override
    public String toString() {
        return mFileUri.toString();
    }

    @Override
    public String getMd5() {
        // Only a successful hash is cached; after a null descriptor or an exception, mMd5 stays
        // null, so each later call opens the Uri again.
        if (mMd5 == null) {
            ParcelFileDescriptor pdf = null;
            try {
                pdf = mContentResolver.openFileDescriptor(mFileUri, "r");
                if (pdf == null) {
                    mTracker.logInfo(TAG, "openFileDescriptor failed! pdf is null! uri=" + mFileUri);
                    return null;
                }
                FileDescriptor fd = pdf.getFileDescriptor();
                mMd5 = FileUtil.getFileMd5(new FileInputStream(fd));
            } catch (Exception e) {
                mTracker.logWarn(TAG, "getMd5 failed! e=" + e.getMessage());
                statisticError("uri get md5 failed!", e);
                mMd5 = null;
            } finally {
                FileUtil.closeQuietly(pdf);
            }
        }
        return mMd5;
    }

    protected void statisticError(String msg, Exception e) {
        // The Uri is stored on the tracker first, so the exception event sent next carries it.
        mTracker.putExtra("uri_path", mFileUri.toString());
        StatisticsUtils.sendJavaExceptionEvent(mTracker, msg, e, null);
    }
}
