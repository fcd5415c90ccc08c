/*
 * Sets desktop and lock screen wallpapers and keeps the system settings that describe them in
 * step. Bitmap paths crop the image with Utils.generateCroppedBmp, write it to a cache file and
 * pass that file to WallpaperManager.setStream with the system flag (1) or the lock flag (2).
 * Resource and file paths instead copy raw bytes into keyguardwallpaper.png inside the systemui
 * package's files directory, which is reached through a remote context. An integer "festivel"
 * setting marks a festival lock image: switching to one first backs up the current image, and
 * restoreNormalWallpaper copies that backup back. A single shared instance is created lazily by
 * getWallpaperSetter.
 */
package com.oplus.wallpaper.sdk;

import android.app.OplusWallpaperManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import ralneRia.compat.Logger2;

public class WallpaperSetter {
    /**
     * Action sent by sendBroadcast after a resource or file is copied into the lock screen image;
     * receivers match this exact string.
     */
    private static final String KEGUARD_WALLPAPER_CHANGED = "android.intent.action.KEGUARD_WALLPAPER_CHANGED";
    /**
     * Settings.System key holding "desktopName;keyguardName", read and rewritten as a pair by
     * setWallpaperName.
     */
    private static final String KEY_WALLPAPER_SET = "current_wallpaper_name";
    private static final String TAG = "WS.WallpaperSetter";
    /**
     * Name recorded by the bitmap and resource overloads when the caller gives none.
     */
    private static final String UNOFFICIAL_WALLPAPER = "unofficial";
    private static final String WALLPAPER_SEPARATOR = ";";
    /**
     * Written for both halves by setWallpaperName when the pair setting does not exist yet.
     */
    public static final String WALLPAPER_DEFAULT = "default_wallpaper";
    /**
     * Replaces an empty name or one containing the separator, and fills both halves when the
     * stored pair does not split into exactly two parts.
     */
    public static final String WALLPAPER_IGNORE = "ignore_wallpaper";
    /**
     * Lock screen image in the systemui files directory; overwritten by the resource and file
     * overloads and by restoreWallpaperFile.
     */
    private static final String KEYGUARD_WALLPAPER = "keyguardwallpaper.png";
    private static final String KEYGUARD_COLOR = "KeyguardWallpaperTxtColor";
    private static final String KEYGUARD_PKG_NAME = "com.android.keyguard";
    private static final String SYSTEMUI_PKG_NAME = "com.android.systemui";
    /**
     * Copy of the lock image taken before a festival image replaces it; emptied when the festival
     * ends.
     */
    private static final String KEYGUARDWALLPAPER_BACKUP = "keyguardwallpaper_backup.png";
    /**
     * Stretch applied to the clock height limit in getKeyguardColorableTextPositionRect.
     */
    private static final float EXTENSION_FACTOR = 1.5f;
    private static final int WALLPAPER_INDEX_DESKTOP = 0;
    private static final int WALLPAPER_INDEX_KEYGUARD = 1;
    /**
     * Cache file name that setWallpaper uses for both the lock and the system flag.
     */
    private static final String WALLPAPER_TEMP_NAME_KEYGUARD = "wallpaper_keyguard";
    private static final String WALLPAPER_TEMP_NAME_DESKTOP =  "wallpaper_desktop";


    private static final boolean DEBUG = LogUtils.DEBUG;
    public enum WallpaperType {
        DESKTOP,
        KEYGUARD,
        ALL
    }

    /**
     * Created on the first getWallpaperSetter call and kept for the life of the process.
     */
    private static WallpaperSetter sWallpaperSetter = null;
    private Context mContext = null;
    private boolean mNeedRecycle = false;
    private WallpaperManager mWallpaperManager = null;

    /**
     * Keeps the application context normally, but keeps a device-protected storage context as
     * given instead of swapping it for the application context. The WallpaperManager always comes
     * from the caller's context.
     */
    private WallpaperSetter(Context context) {
        mContext = context.getApplicationContext();
        if (context.isDeviceProtectedStorage()) {
            mContext = context;
        }
        mWallpaperManager = WallpaperManager.getInstance(context);
    }

    /**
     * Only the first call's context is used; the context passed on later calls is ignored.
     */
    public static WallpaperSetter getWallpaperSetter(Context context) {
        if (sWallpaperSetter == null) {
            sWallpaperSetter = new WallpaperSetter(context);
        }
        return sWallpaperSetter;
    }

    /**
     * Restores the backed-up lock image only while the festival flag is 1; restoreWallpaperFile
     * sets it back to 0 on success.
     */
    private void restoreNormalWallpaper() {
        int isFestvalDay = Settings.System.getInt(mContext.getContentResolver(), "festivel", 0);
        if (DEBUG) {
            Logger2.getInstance().debug(TAG, "restoreNormalWallpaper isFestvalDay = " + isFestvalDay);
        }
        if (1 == isFestvalDay) {
            restoreWallpaperFile();
        }
    }

    /**
     * Copies keyguardwallpaper.png to the backup name, both inside the systemui files directory.
     * Returns false if the remote context is missing or the copy throws. The output stream is
     * closed before the input stream.
     */
    private boolean backupWallpaperFile() {
        Context keyguardContext = getKeyguardManagerContext();
        File path = null;
        if (keyguardContext != null) {
            path = keyguardContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "backupWallpaperFile file = " + path);
        }
        if (path == null) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Mode 0 is MODE_PRIVATE, so openFileOutput creates the backup or truncates an earlier
            // one before the copy.
            fis = new FileInputStream(path + "/" + KEYGUARD_WALLPAPER);
            fos = keyguardContext.openFileOutput(KEYGUARDWALLPAPER_BACKUP, 0);
            Utils.copyFile(fis, fos);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "backupWallpaperFile IOException");
            return false;
        } catch (Exception e2) {
            Log.e(TAG, "backupWallpaperFile Exception");
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e3) {
                Log.e(TAG, "backupWallpaperFile Exception");
            }
        }
    }

    /**
     * Copies the backup back over the lock image. The backup is emptied and the flag cleared only
     * after the copy returns without throwing. If the copy fails, the flag stays 1, so a later
     * restoreNormalWallpaper call tries again.
     */
    private boolean restoreWallpaperFile() {
        Context keyguardContext = getKeyguardManagerContext();
        File path = null;
        if (keyguardContext != null) {
            path = keyguardContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "restoreWallpaper file = " + path);
        }
        if (path == null) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(path + "/" + KEYGUARDWALLPAPER_BACKUP);
            fos = keyguardContext.openFileOutput(KEYGUARD_WALLPAPER, 0);
            Utils.copyFile(fis, fos);
            // The return value of deleteWallpaperFile is not checked, so the flag is reset even if
            // emptying the backup fails.
            deleteWallpaperFile(KEYGUARDWALLPAPER_BACKUP);
            Settings.System.putInt(mContext.getContentResolver(), "festivel", 0);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "restoreWallpaperFile IOException");
            return false;
        } catch (Exception e2) {
            Log.e(TAG, "restoreWallpaperFile Exception");
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e3) {
                Log.e(TAG, "restoreWallpaperFile Exception");
            }
        }
    }

    // Opening the file in private mode truncates it.
    private boolean deleteWallpaperFile(String f) {
        // A true result means the named file now exists with zero bytes; the file itself is not
        // removed.
        Context keyguardContext = getKeyguardManagerContext();
        File path = null;
        if (keyguardContext != null) {
            path = keyguardContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "deleteWallpaperFile file = " + path + " f = " + f);
        }
        if (path == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = keyguardContext.openFileOutput(f, 0);
            fos.write(new byte[0]);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteWallpaperFile Exception");
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) {
                Log.e(TAG, "deleteWallpaperFile Exception");
            }
        }
    }

    /**
     * May return null when the remote context can't be created; every method here that touches
     * files checks for that before calling getFilesDir.
     */
    private Context getKeyguardManagerContext() {
        return Utils.getRemoteContext(mContext, "com.android.systemui");
    }

    // WallpaperManager.setWallpaperComponent is hidden, so it is called through reflection.
    private void setWallpaperComponent(WallpaperManager wallpaperManager, ComponentName name) {
        try {
            // The method is looked up again on every call. Any failure (missing method, access,
            // invocation) is logged and swallowed, so the caller can't tell whether the component
            // changed.
            Method method = Class.forName("android.app.WallpaperManager").getDeclaredMethod("setWallpaperComponent", ComponentName.class);
            if (method != null && wallpaperManager != null) {
                method.invoke(wallpaperManager, name);
            }
        } catch (Exception e) {
            Log.e(TAG, "setWallpaperComponent, componentName: " + name + ", fail: " + e);
        }
    }

    /**
     * which must be exactly 1 (FLAG_SYSTEM) or 2 (FLAG_LOCK); a combined value such as 3 is logged
     * and ignored. In this class only setKeyguardWallpaperBmp calls it, with 2.
     */
    private void setWallpaper(Context context, Bitmap bmp, int which, String wallpaperName) {
        File dir = null;
        boolean isSuccess = false;
        FileInputStream inputStream = null;
        if (which != 1 && which != 2) {
            Log.w(TAG, "setWallpaper,which wallpaper is not available. which = " + which);
            return;
        }
        // The cache lives under the files directory of the context passed in, not under mContext.
        dir = new File(context.getFilesDir(), "wallpaper_setter_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, WALLPAPER_TEMP_NAME_KEYGUARD);
        try {
            // Deleting and recreating the file makes each call start from a new empty file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            Log.i(TAG, "setWallpaper. bmp.getAllocationByteCount = " + bmp.getAllocationByteCount() + " , which = " + which + " , bmp = " + bmp);
            TraceUtil.getInstance(context).logI(TAG, "setWallpaper. bmp.getAllocationByteCount = " + bmp.getAllocationByteCount() + " , which = " + which + " , bmp = " + bmp);
            // saveBitmap throws IllegalStateException when cropping or saving fails. The catch
            // below then skips setStream and leaves isSuccess false.
            saveBitmap(context, bmp, file.getPath(), which);
            inputStream = new FileInputStream(file.getPath());
            Log.i(TAG, "setWallpaper. inputStream.available = " + inputStream.available());
            TraceUtil.getInstance(context).logI(TAG, "setWallpaper. inputStream.available = " + inputStream.available());
            // Sends the saved and cropped file with no crop hint and allowBackup false. The
            // wallpaper comes from the file on disk, not from the caller's bitmap.
            mWallpaperManager.setStream(inputStream, null, false, which);
            isSuccess = true;
        } catch (Exception e) {
            Log.e(TAG, "setWallpaper e = " + e);
            TraceUtil.getInstance(context).logE(TAG, "setWallpaper e = " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.e(TAG, "setWallpaper ex = " + ex);
                    TraceUtil.getInstance(context).logE(TAG, "setWallpaper ex = " + ex);
                }
            }
        }
        // The given name is recorded only after a lock screen image is set, and never for the
        // desktop.
        if (isSuccess && which == 2) {
            updateWallpaperName(context, wallpaperName);
        }
    }

    /**
     * Crops for the given flag, saves the crop to path, and recycles the crop only when Utils
     * returned a new bitmap, so the caller's bitmap is never recycled here. The recycle runs
     * before a save failure is thrown, so the crop is freed on both outcomes.
     */
    private void saveBitmap(Context context, Bitmap bmp, String path, int which) {
        Bitmap result = Utils.generateCroppedBmp(context, bmp, which);
        if (result == null) {
            LogUtils.debugE(TAG, "saveBitmap. croppedBmp is null.");
            throw new IllegalStateException("saveBitmap. croppedBmp is null.");
        }
        Log.i(TAG, "saveBitmap. croppedBmp.getAllocationByteCount = " + result.getAllocationByteCount() + " , which = " + which + " , croppedBmp = " + result);
        TraceUtil.getInstance(context).logI(TAG, "saveBitmap. croppedBmp.getAllocationByteCount = " + result.getAllocationByteCount() + " , which = " + which + " , croppedBmp = " + result);
        boolean result1 = ImageProcess.saveBitmap(result, path);
        Log.i(TAG, "saveBitmap. result = " + result1);
        TraceUtil.getInstance(context).logI(TAG, "saveBitmap. result = " + result1);

        if (result != bmp) {
            result.recycle();
        }
        if (!result1) {
            throw new IllegalStateException("saveBitmap. save failed.");
        }
    }

    /**
     * Rewrites one or both halves of the stored pair. For example, stored "a;b" with KEYGUARD and
     * "c" becomes "a;c". A missing setting starts from "default_wallpaper;default_wallpaper".
     */
    public void setWallpaperName(WallpaperType wallpaperType, String name) {
        if (DEBUG) {
            Log.d(TAG, "setWallpaperName. wallpaperType = " + wallpaperType + " , wallpaperName = " + name);
        }
        if (TextUtils.isEmpty(name)) {
            Log.w(TAG, "setWallpaperName. wallpaperName is empty!");
            name = WALLPAPER_IGNORE;
        }
        // A name holding the separator would make three fields and break the next split, so it is
        // replaced.
        if (name.contains(";")) {
            Log.w(TAG, "setWallpaperName. wallpaperName contains ;!");
            name = WALLPAPER_IGNORE;
        }
        String newDesktopWallpaper = WALLPAPER_IGNORE;
        String newKeyguardWallpaper = WALLPAPER_IGNORE;
        ContentResolver contentResolver = mContext.getContentResolver();
        String currentSettingString = Settings.System.getString(contentResolver, KEY_WALLPAPER_SET);
        if (DEBUG) {
            Log.d(TAG, "setWallpaperName. currentSettingString = " + currentSettingString);
        }
        if (currentSettingString == null) {
            newDesktopWallpaper = WALLPAPER_DEFAULT;
            newKeyguardWallpaper = WALLPAPER_DEFAULT;
        } else {
            // A malformed value resets both halves to ignore_wallpaper before the override. For
            // example, "a;b;c" gives three parts, and "a;" gives one because split drops trailing
            // empty strings.
            String[] datas = currentSettingString.split(";");
            if (datas != null && datas.length == 2) {
                newDesktopWallpaper = datas[0];
                newKeyguardWallpaper = datas[1];
            }
        }
        // ALL, and also a null type, falls through to the last branch and sets both halves.
        if (wallpaperType == WallpaperType.DESKTOP) {
            newDesktopWallpaper = name;
        } else if (wallpaperType == WallpaperType.KEYGUARD) {
            newKeyguardWallpaper = name;
        } else {
            newDesktopWallpaper = name;
            newKeyguardWallpaper = name;
        }
        if (DEBUG) {
            Log.d(TAG, "setWallpaperName. newDesktopWallpaper = " + newDesktopWallpaper + " , newKeyguardWallpaper = " + newKeyguardWallpaper);
        }
        Settings.System.putString(contentResolver, KEY_WALLPAPER_SET, newDesktopWallpaper + ";" + newKeyguardWallpaper);
    }

    /**
     * Writes the separate "currentwallpaper" setting, which setKeyguardWallpaper(Context, int,
     * boolean) reads back. A null name leaves the previous value in place.
     */
    private void updateWallpaperName(Context keyguardContext, String wallpaperName) {
        if (DEBUG) {
            Log.d(TAG, "updateWallpaperName wallpaperName = " + wallpaperName);
        }
        if (wallpaperName != null) {
            Settings.System.putString(mContext.getContentResolver(), "currentwallpaper", wallpaperName);
        }
    }

    /**
     * Nothing is sent on API levels above 35. Every call in this class passes false for both
     * flags, so the intent carries no extras.
     */
    private void sendBroadcast(String action, boolean cameraGuide, boolean needCameraSize) {
        if (Build.VERSION.SDK_INT > 35) {
            return;
        }
        if (mContext != null) {
            Intent intent = new Intent(action);
            if (needCameraSize) {
                intent.putExtra("close_pictorial_wallpaper", cameraGuide);
            }
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Same crop, cache-file and setStream pipeline as setWallpaper, fixed to flag 1 with its own
     * temp file. No name is recorded, and failures are only logged.
     */
    public void setDesktopWallpaper(Context context, Bitmap bmp) {
        File dir = null;
        FileInputStream inputStream = null;

        dir = new File(context.getFilesDir(), "wallpaper_setter_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, WALLPAPER_TEMP_NAME_DESKTOP);
        try {
            if (file.exists()) {
                file.delete();
            }
            // createNewFile's result is only logged; a false result does not stop the save.
            boolean result = file.createNewFile();
            Log.i(TAG, "setDesktopWallpaper. bmp.getAllocationByteCount = " + bmp.getAllocationByteCount() + " , bmp = " + bmp + " createNewFile result = " + result);
            TraceUtil.getInstance(context).logI(TAG, "setDesktopWallpaper. bmp.getAllocationByteCount = " + bmp.getAllocationByteCount() + " , bmp = " + bmp);
            saveBitmap(context, bmp, file.getPath(), 1);
            inputStream = new FileInputStream(file.getPath());
            Log.i(TAG, "setDesktopWallpaper. inputStream.available = " + inputStream.available());
            TraceUtil.getInstance(context).logI(TAG, "setDesktopWallpaper. inputStream.available = " + inputStream.available());
            mWallpaperManager.setStream(inputStream, null, false, 1);
        } catch (Exception e) {
            Log.e(TAG, "setDesktopWallpaper e = " + e);
            TraceUtil.getInstance(context).logE(TAG, "setDesktopWallpaper e = " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.e(TAG, "setDesktopWallpaper ex = " + ex);
                    TraceUtil.getInstance(context).logE(TAG, "setDesktopWallpaper ex = " + ex);
                }
            }
        }
    }


    /**
     * Uses the vendor manager with mode value 32 when the OS check passes and its class can be
     * loaded. On success it also stores "settings_live_set_key" as "true". On failure it returns
     * without falling back. The reflective setWallpaperComponent runs only when the vendor path is
     * unavailable.
     */
    public void setFoldDisplayDynamicWallpaper(ComponentName wallpaperComponent) {
        Class clazz = Utils.getOplusClass("android.app.OplusWallpaperManager");
        if (Utils.isAboveOS13() && clazz != null) {
            boolean result = OplusWallpaperManager.setWallpaperComponent(mContext, wallpaperComponent, 32);
            Log.d(TAG, "set wallpaper component result: " + result);
            if (result) {
                Settings.System.putString(mContext.getContentResolver(), "settings_live_set_key", "true");
                return;
            }
            return;
        }
        setWallpaperComponent(mWallpaperManager, wallpaperComponent);
    }

    /**
     * Decodes from mContext's resources and sets mNeedRecycle around the call. A resource that
     * can't be decoded yields null, which setKeyguardWallpaperBmp drops with a warning. The name
     * recorded is "unofficial".
     */
    public void setKeyguardWallpaper(int resId, boolean isFestival) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        mNeedRecycle = true;
        setKeyguardWallpaperBmp(bitmap, isFestival, UNOFFICIAL_WALLPAPER);
        mNeedRecycle = false;
    }

    /**
     * Same as the overload above, but records the caller's name in "currentwallpaper" after a
     * successful set.
     */
    public void setKeyguardWallpaper(int resId, boolean isFestival, String wallpaperName) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        mNeedRecycle = true;
        setKeyguardWallpaperBmp(bitmap, isFestival, wallpaperName);
        mNeedRecycle = false;
    }

    /**
     * Same behaviour as setKeyguardWallpaper(int, boolean).
     */
    public void setKeyguardWallpaperRes(int resId, boolean isFestival) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        mNeedRecycle = true;
        setKeyguardWallpaperBmp(bitmap, isFestival, UNOFFICIAL_WALLPAPER);
        mNeedRecycle = false;
    }

    /**
     * Copies a raw resource into the systemui lock image and manages the festival backup first.
     * Flag 0 with a festival image takes a backup. Flag 1 with a normal image empties the backup.
     * The other two cases touch no files. The flag is then written to match isFestival.
     */
    public void setKeyguardWallpaper(Context wallpaperResContext, boolean isFestival, int resId, String path) {
        boolean isSucess = true;
        if (wallpaperResContext == null) {
            Log.w(TAG, "setKeyguardWallpaper wallpaperResContext = null");
            return;
        }
        Context keyguardContext = getKeyguardManagerContext();
        int isFestivalDay = Settings.System.getInt(mContext.getContentResolver(), "festivel", 0);
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper isFestivalDay = " + isFestivalDay);
            Log.d(TAG, "setKeyguardWallpaper isFestival = " + isFestival);
        }
        if (isFestivalDay == 0) {
            if (isFestival) {
                backupWallpaperFile();
            }
        } else {
            if (!isFestival) {
                deleteWallpaperFile(KEYGUARDWALLPAPER_BACKUP);
            }
        }
        // The flag is written before the copy and whether or not the remote context exists or the
        // copy succeeds. For example, going from festival to festival keeps the first backup,
        // which still holds the pre-festival image.
        Settings.System.putInt(mContext.getContentResolver(), "festivel", isFestival ? 1 : 0);
        File file = null;
        if (keyguardContext != null) {
            file = keyguardContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper file = " + file);
        }
        if (file != null) {
            InputStream fis = null;
            FileOutputStream fos = null;
            try {
                // Bytes are copied as stored, with no decoding or cropping, and the resources come
                // from wallpaperResContext rather than mContext.
                fis = wallpaperResContext.getResources().openRawResource(resId);
                fos = keyguardContext.openFileOutput(KEYGUARD_WALLPAPER, 0);
                Utils.copyFile(fis, fos);
            } catch (Exception e) {
                isSucess = false;
                Log.e(TAG, "setKeyguardWallpaper Exception");
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e2) {
                    Log.e(TAG, "setKeyguardWallpaper Exception");
                }
            }
            if (DEBUG) {
                Log.d(TAG, "setKeyguardWallpaper isSucess  = " + isSucess);
            }
            if (isSucess) {
                // path is recorded as "currentwallpaper" and the change is broadcast only when the
                // copy succeeded. A null remote context skips both without an error.
                updateWallpaperName(keyguardContext, path);
                sendBroadcast(KEGUARD_WALLPAPER_CHANGED, false, false);
            }
        }
    }

    /**
     * Same flow as the resource overload, but the source bytes are read from the file at filePath.
     * path is the name recorded in "currentwallpaper" after a successful copy.
     */
    public void setKeyguardWallpaper(Context wallpaperResContext, boolean isFestival, String filePath, String path) {
        boolean isSucess = true;
        if (wallpaperResContext == null) {
            Log.w(TAG, "setKeyguardWallpaper wallpaperResContext = null");
            return;
        }
        Context keyguardContext = getKeyguardManagerContext();
        int isFestivalDay = Settings.System.getInt(mContext.getContentResolver(), "festivel", 0);
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper isFestivalDay = " + isFestivalDay);
            Log.d(TAG, "setKeyguardWallpaper isFestival = " + isFestival);
        }
        if (isFestivalDay == 0) {
            if (isFestival) {
                backupWallpaperFile();
            }
        } else {
            if (!isFestival) {
                deleteWallpaperFile(KEYGUARDWALLPAPER_BACKUP);
            }
        }
        Settings.System.putInt(mContext.getContentResolver(), "festivel", isFestival ? 1 : 0);
        File file = null;
        if (keyguardContext != null) {
            file = keyguardContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper file = " + file);
        }
        if (file != null) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                // A missing or unreadable filePath throws here, so isSucess becomes false and no
                // name is recorded and no broadcast is sent.
                fis = new FileInputStream(filePath);
                fos = keyguardContext.openFileOutput(KEYGUARD_WALLPAPER, 0);
                Utils.copyFile(fis, fos);
            } catch (Exception e) {
                isSucess = false;
                Log.e(TAG, "setKeyguardWallpaper Exception");
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e2) {
                    Log.e(TAG, "setKeyguardWallpaper Exception");
                }
            }
            if (DEBUG) {
                Log.d(TAG, "setKeyguardWallpaper isSucess  = " + isSucess);
            }
            if (isSucess) {
                updateWallpaperName(keyguardContext, path);
                sendBroadcast(KEGUARD_WALLPAPER_CHANGED, false, false);
            }
        }
    }

    /**
     * Passes the resource straight to WallpaperManager.setResource, unlike setDesktopWallpaper,
     * which crops and goes through a cache file. An IOException is only logged.
     */
    public void setDeskWallpaper(int resId) {
        try {
            if (mWallpaperManager != null) {
                Log.i(TAG, "setDeskWallpaper. resid = " + resId);
                mWallpaperManager.setResource(resId);
            }
        } catch (IOException e) {
            Log.e(TAG, "setDeskWallpaper IOException");
        }
    }

    /**
     * Passes the bitmap straight to WallpaperManager.setBitmap with no cropping. An IOException is
     * only logged, and no name is recorded.
     */
    public void setDeskWallpaper(Bitmap bitmap) {
        try {
            if (mWallpaperManager != null) {
                Log.i(TAG, "setDeskWallpaper. bitmap = " + bitmap);
                mWallpaperManager.setBitmap(bitmap);
            }
        } catch (IOException e) {
            Log.e(TAG, "setDeskWallpaper IOException");
        }
    }

    /**
     * Builds the rect from systemui dimension resources, with the height stretched by 1.5 and
     * truncated to int. For example, top 100, left 40, height 200 and width 600 give Rect(40, 100,
     * 640, 400).
     */
    public Rect getKeyguardColorableTextPositionRect() {
        Context keyguardContext = getKeyguardManagerContext();
        int clockTextTop = Utils.getRemoteDimensionRes(keyguardContext, "clock_view_margin_top");
        int clockTextLeft = Utils.getRemoteDimensionRes(keyguardContext, "clock_view_margin_left");
        float clockTextHeight = Utils.getRemoteDimensionRes(keyguardContext, "clock_time_height_limit") * EXTENSION_FACTOR;
        int clockTextWidth = Utils.getRemoteDimensionRes(keyguardContext, "clock_time_width_limit");
        return new Rect(clockTextLeft, clockTextTop, clockTextWidth + clockTextLeft, ((int) clockTextHeight) + clockTextTop);
    }

    public void setKeyguardTextColor(int color) {
        Logger2.getInstance().debug(TAG, "setKeyguardTextColor, color = " + color);
        // The color is stored in Settings.System under KEYGUARD_COLOR for other components to
        // read.
        Settings.System.putInt(mContext.getContentResolver(), KEYGUARD_COLOR, color);
    }

    /**
     * Passes the current "currentwallpaper" value as the name, so a successful copy writes back
     * the same name. If that setting is null, updateWallpaperName leaves it untouched.
     */
    public void setKeyguardWallpaper(Context wallpaperResContext, int resId, boolean isFestival) {
        mNeedRecycle = true;
        setKeyguardWallpaper(wallpaperResContext, isFestival, resId, Settings.System.getString(mContext.getContentResolver(), "currentwallpaper"));
        mNeedRecycle = false;
    }

    /**
     * Records "unofficial" as the name after a successful set.
     */
    public void setKeyguardWallpaper(Bitmap bitmap, boolean isFestival) {
        setKeyguardWallpaperBmp(bitmap, isFestival, UNOFFICIAL_WALLPAPER);
    }

    /**
     * Records "unofficial" as the name, and forwards needNotify to the four-argument
     * setKeyguardWallpaperBmp.
     */
    public void setKeyguardWallpaper(Bitmap bitmap, boolean isFestival, boolean needNotify) {
        setKeyguardWallpaperBmp(bitmap, isFestival, UNOFFICIAL_WALLPAPER, needNotify);
    }

    public void setKeyguardWallpaperBmp(Bitmap bitmap, boolean isFestival, String wallpaperName) {
        setKeyguardWallpaperBmp(bitmap, isFestival, wallpaperName, true);
    }

    /**
     * A null bitmap is logged and ignored. Otherwise the image goes to setWallpaper with the lock
     * flag 2 and mContext. Unlike the resource and file overloads, this path writes no festival
     * flag and sends no broadcast.
     */
    private void setKeyguardWallpaperBmp(Bitmap bitmap, boolean isFestival, String wallpaperName, boolean needNotify) {
        if (bitmap == null) {
            Log.w(TAG, "setKeyguardWallpaperBmp bitmap = null");
            return;
        }
        setWallpaper(mContext, bitmap, 2, wallpaperName);
    }
}
