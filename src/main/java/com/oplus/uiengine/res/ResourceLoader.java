package com.oplus.uiengine.res;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ralneRia.compat.Logger2;
import ralneRia.compat.ThemePaths;

/**
 * Reads a theme's files from its resource zip. init picks the zip; subclasses may root the lookups
 * in a folder of the archive.
 */
public abstract class ResourceLoader {
    protected ZipFile mResourcesZipFile;

    /** The copy of a resource in the preinstalled theme directory, e.g. "lockstyle". */
    public static String getExternalAvaliablePath(String name) {
        return ThemePaths.MEDIA_THEME_DIR + name;
    }

    public abstract void init(Context context, String name, int flags);

    public ZipFile getResourcesZipFile() {
        return mResourcesZipFile;
    }

    /** Null when no zip is open or the entry is absent; outValues[0] gets the entry size. */
    public InputStream getInputStream(String path, long[] outValues) {
        ZipFile zipFile = mResourcesZipFile;
        if (zipFile == null) {
            return null;
        }
        ZipEntry entry = zipFile.getEntry(path);
        if (entry == null) {
            return null;
        }
        try {
            if (outValues != null && outValues.length > 0) {
                outValues[0] = entry.getSize();
            }
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            Logger2.getInstance().warn("ResourceLoader", "getInputStream failed! path=" + path + " e=" + e);
            return null;
        }
    }

    protected boolean resourceExists(String path) {
        ZipFile zipFile = mResourcesZipFile;
        return zipFile != null && zipFile.getEntry(path) != null;
    }
}
