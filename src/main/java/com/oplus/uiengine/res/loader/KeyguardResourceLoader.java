/*
 * Picks the theme zip archive that supplies lock screen resources and prefixes every resource path
 * with "advance/". init chooses one of three sources in priority order: a custom theme when the
 * current user's theme flags carry the custom bit, otherwise the stick-lock archive when the
 * caller's flags request it, otherwise the regular lock style. The chosen archive is stored in the
 * inherited mResourcesZipFile field.
 */
package com.oplus.uiengine.res.loader;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.uiengine.res.ResFileUtil;
import com.oplus.uiengine.res.ResourceLoader;
import com.oplus.uiengine.res.ThemeConstants;

import java.io.File;
import java.io.InputStream;

import ralneRia.animation.FileChecker;
import ralneRia.text.ConcatBuilder;
import ralneRia.compat.LockUtil;
import ralneRia.compat.SysApiCompat;
import ralneRia.compat.ThemePaths;
import ralneRia.compat.Tracker;
import ralneRia.util.PathHelper;

public class KeyguardResourceLoader extends ResourceLoader {
    private static final String TAG = "KeyguardResourceLoader";
    private final Tracker mTracker;

    public KeyguardResourceLoader(Tracker tracker) {
        this.mTracker = tracker;
    }

    @Override // com.oplus.uiengine.res.ResourceLoader
    public InputStream getInputStream(String path, long[] outValues) {
        // A request for "bg.png" is forwarded to the parent as "advance/bg.png".
        return super.getInputStream(ConcatBuilder.concat("advance/", path), outValues);
    }

    @Override // com.oplus.uiengine.res.ResourceLoader
    public void init(Context context, String name, int flags) {
        int defaultFlag = LockUtil.DEFAULT_FLAG;
        int currentUserId = SysApiCompat.getCurrentUserId();
        long themeFlags = LockUtil.getThemeFlags(currentUserId);
        this.mTracker.logDebug(TAG, "themeflag: " + themeFlags + " flag: " + flags);
        // The user's stored theme flags are checked first, so a custom theme wins even when the
        // flags argument requests stick-lock.
        if ((ThemeConstants.CUSTOM_THEME_FLAG & themeFlags) != 0) {
            String customThemePath = SysApiCompat.getSystemStringForUser(context.getContentResolver(), "custom_theme_path_setting", currentUserId);
            // A null or empty setting falls back to the shared media theme directory.
            if (TextUtils.isEmpty(customThemePath)) {
                customThemePath = ThemePaths.MEDIA_THEME_DIR;
            }
            // The suffix is appended directly to the base path, with no separator added in
            // between.
            String lockscreenPath = new StringBuilder(customThemePath).append("lockscreen/lockstyle").toString();
            // Fall back to the top-level lockstyle when the lockscreen one is missing
            this.mResourcesZipFile = ResFileUtil.getZipFileFromPath(!FileChecker.exists(lockscreenPath)
                    ? new StringBuilder(customThemePath).append("lockstyle").toString() : lockscreenPath);
        } else if ((flags & ThemeConstants.FLAG_STICKLOCK) != 0) {
            String stickLockPath = ThemePaths.STICK_LOCK_DIR;
            // Users with an id of zero or below keep the shared directory, while other users get a
            // path built from THEME_DIR, their id and "lock/sticklock".
            if (currentUserId > 0) {
                stickLockPath = PathHelper.join(new StringBuilder(ThemePaths.THEME_DIR).append(currentUserId), File.separator, "lock/sticklock");
            }
            this.mResourcesZipFile = ResFileUtil.getZipFileFromPath(stickLockPath, ResourceLoader.getExternalAvaliablePath("sticklock"));
        } else {
            String lockStylePath = ThemePaths.LOCK_DIR;
            // The same per-user rule as stick-lock applies, ending in "lock/lockstyle".
            if (currentUserId > 0) {
                lockStylePath = PathHelper.join(new StringBuilder(ThemePaths.THEME_DIR).append(currentUserId), File.separator, "lock/lockstyle");
            }
            this.mResourcesZipFile = ResFileUtil.getZipFileFromPath(lockStylePath, ResourceLoader.getExternalAvaliablePath("lockstyle"));
        }
    }

    @Override // com.oplus.uiengine.res.ResourceLoader
    protected boolean resourceExists(String path) {
        // Uses the same prefix as getInputStream, so existence checks match the paths that reads
        // use.
        return super.resourceExists(ConcatBuilder.concat("advance/", path));
    }
}
