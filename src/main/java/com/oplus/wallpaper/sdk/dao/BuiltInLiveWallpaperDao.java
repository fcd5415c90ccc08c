/*
 * Lists live wallpaper services installed in a whitelist of packages and wraps each as a
 * LiveWallpaper holding its thumbnails, component and pair flag. Each lookup queries the
 * PackageManager for wallpaper services with their meta-data, parses each into WallpaperInfo, and
 * filters on the service's own visibility flag and, unless hidden entries are requested, on the
 * black list. Single-wallpaper lookups rescan all packages and choose the small-screen thumbnail
 * first; pet-type wallpapers instead decode a bitmap from a file URI. One shared instance holds
 * the application context.
 */
package com.oplus.wallpaper.sdk.dao;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class BuiltInLiveWallpaperDao {

    /**
     * Type codes compared against Wallpaper.getType() in getThumbnailDrawable; any other value
     * makes that method return null.
     */
    private static final int SYSTEM_LIVE_WALLPAPER = 1;
    private static final int CUSTOM_LIVE_WALLPAPER = 3;
    private static final int WEATHER_WALLPAPER = 4;
    private static final int CUTE_PET_WALLPAPER = 5;

    private static final String TAG = "BuiltInLiveWallpaperDao";
    /**
     * Keys read from each wallpaper service's meta-data Bundle, which is only populated because
     * queries pass GET_META_DATA.
     */
    private static final String THUMBNAIL_SMALL_URI = "thumbnail_small_uri";
    private static final String IS_PAIR_WALLPAPER = "is_pair_wallpaper";
    private static final String IS_VISIBLE = "isVisible";
    private static final String COLOR_FUL_ENGINE_PKG = "com.heytap.colorfulengine";

    /**
     * Created lazily and guarded by the class lock in getInstance, so every caller shares one
     * instance.
     */
    private static BuiltInLiveWallpaperDao sBuiltInLiveWallpaperDao;

    /**
     * Holds the application context, never the caller's, so the singleton does not pin an
     * activity.
     */
    private Context mAppContext;

    // live wallpaper apk package white list
    private List<String> mApkPackageName = Arrays.asList("com.oneplus.wallpaper", "com.android.wallpaper.livepicker");
    // live wallpaper apk package and service class name black list
    private List<String> mHidePackageAndClassList = Arrays.asList("com.google.android.apps.maps", COLOR_FUL_ENGINE_PKG,
            "com.android.wallpaper.livepicker.service.video.OnLineFoldWallpaperService");

    private BuiltInLiveWallpaperDao(Context ctx) {
        mAppContext = ctx;
    }

    /**
     * The first call fixes the context; later calls ignore their argument apart from needing it to
     * be a Context.
     */
    public static BuiltInLiveWallpaperDao getInstance(Context ctx) {
        synchronized (BuiltInLiveWallpaperDao.class) {
            if (sBuiltInLiveWallpaperDao == null) {
                Context appContext = ctx.getApplicationContext();
                sBuiltInLiveWallpaperDao = new BuiltInLiveWallpaperDao(appContext);
            }
            return sBuiltInLiveWallpaperDao;
        }
    }

    public List<LiveWallpaper> getWallpapers() {
        return getWallpapers(false);
    }

    /**
     * Rescans every package through getWallpapers(), so hidden and black-listed wallpapers never
     * appear here.
     */
    public List<LiveWallpaper> getPairWallpapers() {
        List<LiveWallpaper> pairWallpapers = new ArrayList<>();
        List<LiveWallpaper> allLiveWallpapers = getWallpapers();

        for (LiveWallpaper liveWallpaper : allLiveWallpapers) {
            if (liveWallpaper.isPairWallpaper()) {
                pairWallpapers.add(liveWallpaper);
            }
        }

        return pairWallpapers;
    }

    /**
     * With showHidden true the extra engine package is scanned and the black list is skipped, but
     * a service whose isVisible meta-data is false is still dropped.
     */
    public List<LiveWallpaper> getWallpapers(boolean showHidden) {
        List<LiveWallpaper> wallpaperList = new ArrayList<>();
        List<String> packageNames;
        if (showHidden) {
            // The whitelist comes from Arrays.asList and is fixed-size, so it is copied before
            // adding; calling add on it directly would throw UnsupportedOperationException.
            packageNames = new ArrayList<>(mApkPackageName);
            packageNames.add(COLOR_FUL_ENGINE_PKG);
        } else {
            packageNames = mApkPackageName;
        }
        List<ResolveInfo> liveWallpapers = getResolveInfo(packageNames);
        PackageManager pm = mAppContext.getPackageManager();
        for (ResolveInfo ri : liveWallpapers) {
            WallpaperInfo info = getWallpaperInfo(ri);
            // Services whose wallpaper XML failed to parse yield null here and are silently left
            // out.
            if (info == null) {
                continue;
            }

            if (ri.serviceInfo != null && ri.serviceInfo.metaData != null
                    && !ri.serviceInfo.metaData.getBoolean(IS_VISIBLE, true)) {
                continue;
            }

            // A match on either the package or the service class hides the entry; for example the
            // fold service is hidden even though its package is whitelisted.
            if (!showHidden &&
                    isLiveWallpaperBlackList(info.getPackageName(), info.getServiceName(), mHidePackageAndClassList)) {
                continue;
            }
            Drawable smallScreenThumbnail = null;
            // A missing key gives -1, so only a positive resource id triggers the small thumbnail
            // lookup.
            int thumbnailResId = info.getServiceInfo().metaData
                    .getInt(THUMBNAIL_SMALL_URI, -1);
            if (thumbnailResId > 0) {
                try {
                    // Resource ids belong to the wallpaper's own package, so its package context
                    // is needed to resolve them; if that package is not found the small thumbnail
                    // stays null.
                    Context mContext = mAppContext.createPackageContext(
                            info.getServiceInfo().packageName, 0);
                    smallScreenThumbnail = mContext.getDrawable(thumbnailResId);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Drawable thumb = info.loadThumbnail(pm);
            // Dithering is set only when the thumbnail is a bitmap drawable.
            if (thumb instanceof BitmapDrawable) {
                ((BitmapDrawable) thumb).getPaint().setDither(true);
            }
            // Defaults to false when the service has no meta-data or no pair key.
            boolean isPairWallpaper = ri.serviceInfo != null && ri.serviceInfo.metaData != null && ri.serviceInfo.metaData.getBoolean(IS_PAIR_WALLPAPER, false);
            wallpaperList.add(new LiveWallpaper(smallScreenThumbnail, thumb, info.getComponent(), isPairWallpaper));
        }
        return wallpaperList;
    }

    /**
     * Always includes the extra engine package and never applies the black list, so a component
     * hidden from the lists can still be found by name.
     */
    public LiveWallpaper getLiveWallpaperByComponentName(ComponentName componentName) {
        List<String> packageNames = new ArrayList<>(mApkPackageName);
        packageNames.add(COLOR_FUL_ENGINE_PKG);
        List<ResolveInfo> liveWallpapers = getResolveInfo(packageNames);
        PackageManager pm = mAppContext.getPackageManager();
        LiveWallpaper liveWallpaper = null;
        // The loop keeps going after a match, so if several visible entries share the component
        // the last one wins; null is returned when none is visible.
        for (ResolveInfo ri : liveWallpapers) {
            WallpaperInfo info = getWallpaperInfo(ri);
            if (info == null) {
                continue;
            }
            if (componentName.equals(info.getComponent())) {
                if (ri.serviceInfo != null) {
                    Bundle serviceMetaData = ri.serviceInfo.metaData;
                    if (serviceMetaData != null && !serviceMetaData.getBoolean(IS_VISIBLE, true)) {
                        continue;
                    }
                }
                Drawable smallScreenThumbnail = null;
                int thumbnailResId = info.getServiceInfo().metaData
                        .getInt(THUMBNAIL_SMALL_URI, -1);
                if (thumbnailResId > 0) {
                    try {
                        Context mContext = mAppContext.createPackageContext(
                                info.getServiceInfo().packageName, 0);
                        smallScreenThumbnail = mContext.getDrawable(thumbnailResId);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                Drawable thumb = info.loadThumbnail(pm);
                if (thumb instanceof BitmapDrawable) {
                    ((BitmapDrawable) thumb).getPaint().setDither(true);
                }
                boolean isPairWallpaper = ri.serviceInfo != null && ri.serviceInfo.metaData != null && ri.serviceInfo.metaData.getBoolean(IS_PAIR_WALLPAPER, false);
                liveWallpaper = new LiveWallpaper(smallScreenThumbnail, thumb, info.getComponent(), isPairWallpaper);
            }
        }
        return liveWallpaper;
    }

    /**
     * Types 1, 3 and 4 resolve a flattened component name; type 5 decodes an image file; every
     * other type returns null.
     */
    public Drawable getThumbnailDrawable(Wallpaper wallpaper) {
        int wallpaperType = wallpaper.getType();
        switch (wallpaperType) {
            case SYSTEM_LIVE_WALLPAPER:
            case CUSTOM_LIVE_WALLPAPER:
            case WEATHER_WALLPAPER: {
                return getThumbnailDrawable(wallpaper.getLiveComponentName());
            }
            case CUTE_PET_WALLPAPER: {
                return createDrawable(wallpaper.getStaticFileUri());
            }
        }
        return null;
    }

    /**
     * One Intent is reused and retargeted per package; a package listed twice would contribute its
     * services twice.
     */
    private List<ResolveInfo> getResolveInfo(List<String> packages) {
        ArrayList<ResolveInfo> list = new ArrayList<ResolveInfo>();
        PackageManager pm = mAppContext.getPackageManager();
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);

        for (String pkg : packages) {
            intent.setPackage(pkg);
            list.addAll(pm.queryIntentServices(intent, PackageManager.GET_META_DATA));
        }
        return list;
    }

    /**
     * Returns null instead of throwing when the service's wallpaper metadata cannot be parsed, so
     * callers must check for null.
     */
    private WallpaperInfo getWallpaperInfo(ResolveInfo ri) {
        WallpaperInfo info = null;
        try {
            info = new WallpaperInfo(mAppContext, ri);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A null or empty list never matches; otherwise the package name and the service class name
     * are each checked for exact membership.
     */
    private boolean isLiveWallpaperBlackList(String pkg, String cls, List<String> blackList) {
        return (blackList != null) && (blackList.size() > 0) && (blackList.contains(pkg) || blackList.contains(cls));
    }

    private Drawable getThumbnailDrawable(String liveComponentName) {
        if (TextUtils.isEmpty(liveComponentName)) {
            return null;
        }
        // Expects "package/class" form; a string without a slash unflattens to null and the method
        // returns null.
        ComponentName componentName = ComponentName.unflattenFromString(liveComponentName);
        Drawable drawable = null;
        if (componentName != null) {
            LiveWallpaper wallpaper = getLiveWallpaperByComponentName(componentName);
            if (wallpaper != null) {
                //Have high priority to small screen
                drawable = wallpaper.getSmallScreenThumbnail() != null
                        ? wallpaper.getSmallScreenThumbnail() : wallpaper.getThumbnail();
            }
        }
        return drawable;
    }

    private Drawable createDrawable(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            Log.e(TAG, "createDrawable: uriStr isEmpty ");
            return null;
        }
        Bitmap bitmap = null;
        try {
            // File(URI) accepts only an absolute, hierarchical file-scheme URI; anything else
            // throws and is caught below, leaving the bitmap null.
            File file = new File(new URI(uriStr));
            if (file.exists()) {
                // decodeFile returns null for a file that is not a decodable image, which reaches
                // the null branch below.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                Log.e(TAG, "createDrawable: file ! exists uriStr: " + uriStr);
            }
        } catch (Exception e) {
            Log.e(TAG, "createDrawable: e = " + e);
        }
        Drawable drawable;
        if (bitmap != null) {
            drawable = new BitmapDrawable(mAppContext.getResources(), bitmap);
        } else {
            Log.e(TAG, "createDrawable: bitmap is null ");
            drawable = null;
        }
        return drawable;
    }
}
