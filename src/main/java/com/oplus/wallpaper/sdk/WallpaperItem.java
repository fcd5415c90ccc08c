package com.oplus.wallpaper.sdk;

/**
 * One built-in wallpaper of a group: the path of its thumbnail and of the full image.
 */
public class WallpaperItem {
    private String mThumbPath;
    private String mOriginPath;

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
    }

    public String getOriginPath() {
        return mOriginPath;
    }

    public void setOriginPath(String originPath) {
        mOriginPath = originPath;
    }

    @Override
    public String toString() {
        return "WallpaperItem{thumb=" + mThumbPath + ", origin=" + mOriginPath + "}";
    }
}
