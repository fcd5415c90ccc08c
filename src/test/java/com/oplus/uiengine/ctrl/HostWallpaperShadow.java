package com.oplus.uiengine.ctrl;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system wallpaper of the example hosts: there is none. (Robolectric's own wallpaper shadow does not load
 * against the android-all 15 jar, so the hosts name this one.)
 */
@Implements(WallpaperManager.class)
public class HostWallpaperShadow {
    @Implementation
    protected Drawable getDrawable() {
        return null;
    }

    @Implementation
    protected void clear(int which) {
    }
}
