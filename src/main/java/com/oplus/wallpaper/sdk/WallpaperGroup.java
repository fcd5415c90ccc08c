package com.oplus.wallpaper.sdk;

import java.util.List;

/**
 * A category of built-in wallpapers, as WallpaperFileUtils reads it from a group's JSON file (or
 * builds it for the classic group): its name, title, version and wallpapers.
 */
public class WallpaperGroup {
    private String mGroup;
    private String mTitle;
    private int mVersion;
    private List<WallpaperItem> mWallpaperItems;

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        mGroup = group;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public List<WallpaperItem> getWallpaperItem() {
        return mWallpaperItems;
    }

    public void setWallpaperItem(List<WallpaperItem> wallpaperItems) {
        mWallpaperItems = wallpaperItems;
    }

    @Override
    public String toString() {
        return "WallpaperGroup{group=" + mGroup + ", title=" + mTitle + ", version=" + mVersion
                + ", items=" + mWallpaperItems + "}";
    }
}
