/*
 * Wraps a natively decoded GIF Movie, opened from a file path, a ParcelFileDescriptor or an
 * InputStream, and closes the source once the Movie has read it. The create factories return a
 * decoder only when it reports a GIF stream, and close it otherwise. Every public accessor is
 * synchronized on the instance and first checks that a movie is present and reports a GIF stream,
 * returning 0, null or false when it does not. close releases the movie and clears the field, so
 * later calls get those same defaults.
 */
package com.oplus.decoder;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.oplus.egview.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import ralneRia.util.TextBuilder;

public class GifDecoder {
    public static final int INVALID_VALUE = 0;
    public static final int READLIMIT = 1024;
    public static final int SIZE = 8192;
    private static final String TAG = "GifDecoder";
    /**
     * Null when the source was null or could not be opened, and after close.
     */
    private Movie mMovie;

    public GifDecoder(String pathName) {
        if (pathName != null) {
            this.mMovie = openFile(pathName);
        } else {
            LogUtil.normal("Engine", TAG, "GifDecoder constructor, pathName is null");
        }
    }

    public static GifDecoder createGifDecoder(String pathName) {
        // A null path leaves the movie null, so isGifStream is false and null is returned. A movie
        // that opened but is not a GIF is closed before it is dropped.
        GifDecoder gifDecoder = new GifDecoder(pathName);
        if (gifDecoder.isGifStream()) {
            return gifDecoder;
        }
        gifDecoder.close();
        return null;
    }

    /**
     * A movie that loaded but does not report a GIF stream counts the same as no movie, so every
     * accessor skips it.
     */
    private boolean isMovieValid() {
        Movie movie = this.mMovie;
        return movie != null && movie.isGifStream();
    }

    private Movie openFile(String pathName) {
        FileInputStream fileInputStream = null;
        try {
            // A missing file gives null and a log line. Any other throwable closes the stream and
            // propagates to the caller.
            try {
                fileInputStream = new FileInputStream(pathName);
                Movie movie = openInputStream(fileInputStream);
                try {
                    fileInputStream.close();
                } catch (Exception closeError) {
                    LogUtil.normal("Engine", TAG, TextBuilder.start("inputStream close failed, ").append(closeError.getMessage()).toString());
                }
                return movie;
            } catch (FileNotFoundException e) {
                LogUtil.normal("Engine", TAG, "open file error, " + e.getMessage());
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception closeError) {
                        LogUtil.normal("Engine", TAG, TextBuilder.start("inputStream close failed, ").append(closeError.getMessage()).toString());
                    }
                }
                return null;
            }
        } catch (Throwable throwable) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception closeError) {
                    LogUtil.normal("Engine", TAG, TextBuilder.start("inputStream close failed, ").append(closeError.getMessage()).toString());
                }
            }
            throw throwable;
        }
    }

    private Movie openInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            try {
                // Streams that cannot mark are wrapped in an 8192-byte BufferedInputStream, so the
                // native reader always gets a stream that supports mark and reset.
                if (!inputStream.markSupported()) {
                    inputStream = new BufferedInputStream(inputStream, SIZE);
                }
                // The mark sits at the start of the data with a 1024-byte read limit, so a reset
                // to the start is only guaranteed while no more than 1024 bytes have been read.
                inputStream.mark(1024);
                Movie movie = Movie.openInputStream(inputStream);
                try {
                    // The stream is closed on every exit path, so a caller of the InputStream
                    // constructor should not use its stream afterwards. Closing a
                    // BufferedInputStream wrapper also closes the stream inside it.
                    inputStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                    return movie;
                }
                return movie;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    inputStream.close();
                    return null;
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                    return null;
                }
            }
        } catch (Throwable throwable) {
            try {
                inputStream.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            throw throwable;
        }
    }

    public synchronized void close() {
        if (this.mMovie == null) {
            return;
        }
        this.mMovie.close();
        // Clearing the field makes a second close a no-op and sends later accessor calls down
        // their default-value paths.
        this.mMovie = null;
    }

    public synchronized Bitmap getFrameBitmap(int index) {
        if (!isMovieValid()) {
            return null;
        }
        // Movie.getBitmap pushes the current size limits to native code before fetching the frame,
        // so earlier setLimit calls shape the returned bitmap.
        return this.mMovie.getBitmap(index);
    }

    public synchronized int getFrameDuration(int index) {
        if (!isMovieValid()) {
            return 0;
        }
        return this.mMovie.getFrameDuration(index);
    }

    public synchronized int getHeight() {
        if (!isMovieValid()) {
            return 0;
        }
        return this.mMovie.height();
    }

    public synchronized int getTotalFrameCount() {
        if (!isMovieValid()) {
            return 0;
        }
        return this.mMovie.getTotalFrameCount();
    }

    public synchronized int getWidth() {
        if (!isMovieValid()) {
            return 0;
        }
        return this.mMovie.width();
    }

    public synchronized boolean isGifStream() {
        if (!isMovieValid()) {
            return false;
        }
        return this.mMovie.isGifStream();
    }

    public synchronized void setLimit(int limit) {
        if (!isMovieValid()) {
            return;
        }
        // Movie.setLimit(int) fits both sides within limit and keeps the aspect ratio. It never
        // scales up and ignores values below 1.
        this.mMovie.setLimit(limit);
    }

    public GifDecoder(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            this.mMovie = openFile(parcelFileDescriptor);
        } else {
            LogUtil.normal("Engine", TAG, "GifDecoder constructor, pfd is null");
        }
    }

    public static GifDecoder createGifDecoder(InputStream inputStream) {
        GifDecoder gifDecoder = new GifDecoder(inputStream);
        if (gifDecoder.isGifStream()) {
            return gifDecoder;
        }
        gifDecoder.close();
        return null;
    }

    public synchronized void setLimit(int widthLimit, int heightLimit) {
        if (!isMovieValid()) {
            return;
        }
        // Here the two sides are set independently, with no aspect ratio kept, and values below 1
        // are raised to 1.
        this.mMovie.setLimit(widthLimit, heightLimit);
    }

    public GifDecoder(InputStream inputStream) {
        // A null stream leaves the movie null without logging, unlike the other two constructors.
        if (inputStream != null) {
            this.mMovie = openInputStream(inputStream);
        }
    }

    private Movie openFile(ParcelFileDescriptor parcelFileDescriptor) {
        FileInputStream fileInputStream = null;
        try {
            try {
                // Reads through the descriptor's FileDescriptor. The code below closes the
                // descriptor after the stream on both the success and failure paths, so callers
                // should treat it as handed over.
                fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                Movie movie = openInputStream(fileInputStream);
                try {
                    fileInputStream.close();
                    parcelFileDescriptor.close();
                } catch (Exception closeError) {
                    LogUtil.normal("Engine", TAG, TextBuilder.start("inputStream close failed, ").append(closeError.getMessage()).toString());
                }
                return movie;
            } catch (Exception e) {
                LogUtil.normal("Engine", TAG, "open file error, " + e.getMessage());
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    parcelFileDescriptor.close();
                } catch (Exception closeError) {
                    LogUtil.normal("Engine", TAG, TextBuilder.start("inputStream close failed, ").append(closeError.getMessage()).toString());
                }
                return null;
            }
        } catch (Throwable throwable) {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                parcelFileDescriptor.close();
            } catch (Exception closeError) {
                LogUtil.normal("Engine", TAG, TextBuilder.start("inputStream close failed, ").append(closeError.getMessage()).toString());
            }
            throw throwable;
        }
    }
}
