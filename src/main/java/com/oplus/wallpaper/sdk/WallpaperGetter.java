/*
 * Resolves the device's built-in default wallpaper and answers queries about wallpaper files.
 * getBuiltInDrawable checks, in order, for a cota, carrier, BIGBALL_DIR, region or operator
 * default image. If any of them exists, it returns the static default from getDefaultWallpaper;
 * otherwise it prefers the thumbnail of the default live-wallpaper component and falls back to
 * that static default. The component comes from a reflected system helper or from a phone-color
 * XML map parsed with XmlPullParser, and parsed results are kept in a static cache. Directory
 * roots are found at class load by reflecting on Environment, with fixed paths as fallbacks. The
 * other public methods pair main and sub-display files by a file-name prefix, and read a file list
 * and a version from WallpaperFileUtils.
 */
package com.oplus.wallpaper.sdk;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.oplus.content.OplusFeatureConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;
import ralneRia.text.ConcatBuilder;
import ralneRia.animation.FileChecker;

/**
 * WallpaperGetter.
 */
public class WallpaperGetter {
    private static final String TAG = "WS.WallpaperGetter";

    /**
     * Base names of the system and lock default images; callers append .png, or
     * getWallpaperFileName accepts another single extension.
     */
    private static final String DEFAULT_WALLPAPER_NAME = "default_wallpaper";
    private static final String DEFAULT_LOCK_WALLPAPER_NAME = "default_wallpaper_lock";
    /**
     * Names looked up under the cota and custom media directories; they hold the same values as
     * the two default names above.
     */
    private static final String CUSTOM_WALLPAPER_NAME = "default_wallpaper";
    private static final String CUSTOM_LOCK_WALLPAPER_NAME = "default_wallpaper_lock";
    /**
     * Element names read from the phone-color XML map: PhoneColor opens one color's block and its
     * first attribute carries the color name, while DefaultWallpaperComponent holds a flattened
     * ComponentName.
     */
    private static final String TAG_PHONE_COLOR = "PhoneColor";
    private static final String TAG_DEFAULT_WALLPAPER_COMPONENT = "DefaultWallpaperComponent";
    private static final String XML_ENCODING = "UTF-8";
    private static final String WALLPAPER_SUFFIX = ".png";
    private static final String SUB_DISPLAY_PREFIX = "sub_display_";

    /**
     * Legacy names, decoded once at class load by Utils.decodeBase64. They are used when
     * Utils.isAboveOS113() is false and as fallbacks when the current-name file is absent. The
     * last two also serve as the keys of sDefaultFileNameCache.
     */
    private static final String DEFAULT_LOCK_WALLPAPER_NAME_BELOW_OS_11_2 = Utils.decodeBase64(
            "b3Bwb19kZWZhdWx0X3dhbGxwYXBlcl9sb2Nr");
    private static final String DEFAULT_WALLPAPER_NAME_BELOW_OS_11_2 = Utils.decodeBase64(
            "b3Bwb19kZWZhdWx0X3dhbGxwYXBlcg==");
    private static final String DEFAULT_MULTI_SYS_WALLPAPER_NAME_BELOW_OS_11_2 = Utils.decodeBase64(
            "b3Bwb19kZWZhdWx0X211bHRpX3N5c193YWxscGFwZXI=");
    private static final String TAG_DYNAMIC_WALLPAPER_PACKAGE_NAME_BELOW_OS_11_2 = Utils.decodeBase64(
            "b3Bwb19kZWZhdWx0X2R5bmFtaWNfd2FsbHBhcGVyX3BhY2thZ2VfbmFtZQ==");
    private static final String TAG_DYNAMIC_WALLPAPER_CLASS_NAME_BELOW_OS_11_2 = Utils.decodeBase64(
            "b3Bwb19kZWZhdWx0X2R5bmFtaWNfd2FsbHBhcGVyX2NsYXNzX25hbWU=");

    /**
     * Default images and color maps sit under <root>/decouping_wallpaper/default/, where root is
     * the version or product directory.
     */
    private static final String BASE_WALLPAPER_DEFAULT_DIR = "/decouping_wallpaper/";
    private static final String BASE_PRODUCT_DEFAULT_DIR = BASE_WALLPAPER_DEFAULT_DIR + "default/";
    private static final String PHONE_COLOR_MAPS_FILE_SUFFIX = ".xml";
    private static final String PHONE_COLOR_MAPS_FILE_NAME = "phone_color_default_theme_maps";
    private static final String PHONE_COLOR_MAPS_DYNAMIC_FILE_NAME = "phone_color_dynamic_default_theme_maps";
    /**
     * System property whose value selects the PhoneColor block in the color map.
     */
    private static final String PROP_HW_PHONE_COLOR = "ro.hw.phone.color";
    private static final String PRODUCT_ROOT_PATH = "/oppo_product";
    private static final String METHOD_GET_PRODUCT_DIR_Q = "getOppoProductDirectory";
    private static final String METHOD_GET_PRODUCT_DIR_R = "getOplusProductDirectory";
    /**
     * Static fields initialize in textual order, so this reflective call runs during class
     * loading. It relies only on the string constants above, which are compile-time constants and
     * therefore already set.
     */
    private static final String PRODUCT_DIR = getProductDirectory().getAbsolutePath();

    private static final String CUSTOM_ROOT_PATH = "/oppo_custom";
    private static final String METHOD_GET_CUSTOM_DIR_Q = "getOppoCustomDirectory";
    private static final String METHOD_GET_CUSTOM_DIR_R = "getOplusCustomDirectory";
    private static final String CUSTOM_DIR = getCustomDirectory().getAbsolutePath();
    /**
     * Bit tested in the theme-flag property by isCurrentCustomTheme.
     */
    private static final int CUSTOM_THEME_FLAG = 0x00000100;

    private static final String COTA_ROOT_PATH = "/my_cota";
    private static final String METHOD_GET_COTA_DIR_Q = "getOppoCotaDirectory";
    private static final String METHOD_GET_COTA_DIR_R = "getOplusCotaDirectory";
    private static final String COTA_DIR = getCotaDirectory().getAbsolutePath();
    /**
     * Relative path appended to COTA_DIR and CUSTOM_DIR to reach overriding default images.
     */
    private static final String WALLPAPER_CUSTOM_FILE_DIR = "/media/wallpaper/default";
    /**
     * Computed once at class load by Utils and later passed as pathDir to
     * getCarrierOrBigballFileName.
     */
    private static final String CARRIER_DIR = Utils.getMyOperatorDirectoryPath();
    private static final String BIGBALL_DIR = Utils.getBigBallDirectoryPath();
    private static final String REGION_DIR = Utils.getRegionDirectoryPath();

    private static final String VERSION_ROOT_PATH = "/oppo_version";
    private static final String METHOD_GET_VERSION_DIR_Q = "getOppoVersionDirectory";
    private static final String METHOD_GET_VERSION_DIR_R = "getOplusVersionDirectory";

    /**
     * A candidate file name must split on '.' into exactly two parts: the base name and one
     * extension.
     */
    private static final int DEFAULT_WALLPAPER_FILE_NAME_LENGTH = 2;
    /**
     * Infix of operator-specific names, giving <base>_operator_<name>.png.
     */
    private static final String OPERATOR = "operator";

    /**
     * Lazily created singleton; see getInstance.
     */
    private static WallpaperGetter sWallpaperGetter = null;

    private Context mContext = null;
    /**
     * Static, so shared by every instance. It maps the two legacy tag strings to the package and
     * class parsed from the color map, which lets later calls below 11.3 skip re-parsing. Entries
     * are written through setDefaultFileNameCache.
     */
    private static Map<String, String> sDefaultFileNameCache = new ArrayMap<String, String>();

    private WallpaperGetter(Context context) {
        // Keeps the application context so the long-lived singleton does not retain the caller's
        // Activity or Service context.
        mContext = context.getApplicationContext();
    }

    /**
     * Scans the phone-color map for the live-wallpaper component of the given color and returns
     * {package, class}. It returns null only when the map file is absent; otherwise the array may
     * hold nulls when nothing matched or parsing stopped part way.
     */
    private String[] findPhoneColorDefaultDynamicWallpaper(String phoneColorName) {
        // An empty name is only logged. A null name reaches equals on the first PhoneColor element
        // and throws; the outer catch logs it and the array is returned as filled so far.
        if (TextUtils.isEmpty(phoneColorName)) {
            Log.d(TAG, "findPhoneColorDefaultDynamicWallpaper: The phoneColorName is empty!");
        }
        InputStream inputStream = null;
        String[] defaultDynamicWallpaper = new String[2];
        String matchedColorName = null;
        boolean isRightColorName = false;
        try {
            File phoneColorMapFile;
            // Which map file is read depends on Utils.isAboveOS113(); both live in
            // getDefaultWallpaperPath()/decouping_wallpaper/default/ with an .xml suffix.
            if (Utils.isAboveOS113()) {
                phoneColorMapFile = new File(
                        getDefaultWallpaperPath().getAbsolutePath() + BASE_PRODUCT_DEFAULT_DIR + PHONE_COLOR_MAPS_FILE_NAME + PHONE_COLOR_MAPS_FILE_SUFFIX);
            } else {
                phoneColorMapFile = new File(
                        getDefaultWallpaperPath().getAbsolutePath() + BASE_PRODUCT_DEFAULT_DIR + PHONE_COLOR_MAPS_DYNAMIC_FILE_NAME + PHONE_COLOR_MAPS_FILE_SUFFIX);
            }
            if (!phoneColorMapFile.exists()) {
                Log.e(TAG, "findPhoneColorDefaultDynamicWallpaper: The phone color map file is not exists!");
                return null;
            }
            LogUtils.debugI(TAG, "findPhoneColorDefaultDynamicWallpaper: phoneColorMapFile = " + phoneColorMapFile + ", phoneColorName = " + phoneColorName);

            inputStream = new FileInputStream(phoneColorMapFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, XML_ENCODING);
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        // On entering a PhoneColor block with a matching name, matchedColorName
                        // stays set. Otherwise any values read so far are discarded and
                        // isRightColorName is set, which blocks DefaultWallpaperComponent reads
                        // until the block's end tag clears it.
                        if (TAG_PHONE_COLOR.equals(parser.getName())) {
                            matchedColorName = new String(parser.getAttributeValue(0));
                            if (phoneColorName.equals(matchedColorName)) {
                                isRightColorName = true;
                            } else {
                                defaultDynamicWallpaper[0] = null;
                                defaultDynamicWallpaper[1] = null;
                                matchedColorName = null;
                                isRightColorName = true;
                            }
                        } else if (TAG_DEFAULT_WALLPAPER_COMPONENT.equals(parser.getName())) {
                            // Read only inside the matching block or outside every PhoneColor
                            // block, since isRightColorName starts false and is cleared at each
                            // PhoneColor end tag. So a top-level element can supply the component,
                            // while one inside a non-matching block is skipped.
                            if (matchedColorName != null || !isRightColorName) {
                                String successName = parser.nextText();
                                if (!TextUtils.isEmpty(successName)) {
                                    try {
                                        // Expects the flattened form package/class. A string
                                        // without a slash yields null, which is turned into an
                                        // exception; the inner catch logs it and parsing continues
                                        // with the next event.
                                        ComponentName defaultWallpaperComponentName = ComponentName.unflattenFromString(successName);
                                        if (defaultWallpaperComponentName == null) {
                                            throw new IllegalStateException("Fail to inflate component str: " + successName);
                                        }
                                        defaultDynamicWallpaper[0] = defaultWallpaperComponentName.getPackageName();
                                        defaultDynamicWallpaper[1] = defaultWallpaperComponentName.getClassName();
                                    } catch (Exception e) {
                                        Log.e(TAG, "findPhoneColorDefaultDynamicWallpaper: e = " + e);
                                    }
                                }
                            }
                        } else if (matchedColorName != null) {
                            String label = parser.getName();
                            if (TAG_DYNAMIC_WALLPAPER_PACKAGE_NAME_BELOW_OS_11_2.equals(label)) {
                                defaultDynamicWallpaper[0] = parser.nextText();
                            } else if (TAG_DYNAMIC_WALLPAPER_CLASS_NAME_BELOW_OS_11_2.equals(label)) {
                                defaultDynamicWallpaper[1] = parser.nextText();
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (TAG_PHONE_COLOR.equals(parser.getName())) {
                            isRightColorName = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // This break sits outside the switch, so it leaves the while loop as soon as
                // package and class are both known; later blocks cannot overwrite them.
                if (!TextUtils.isEmpty(defaultDynamicWallpaper[0]) && !TextUtils.isEmpty(defaultDynamicWallpaper[1])) {
                    break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "findPhoneColorDefaultDynamicWallpaper: e = " + e);
        } finally {
            // The stream is closed whether parsing finished, broke early or threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "findPhoneColorDefaultDynamicWallpaper: Closing inputStream. e = " + e);
                }
            }
        }
        Log.i(TAG, "findPhoneColorDefaultDynamicWallpaper: defaultTheme = " + defaultDynamicWallpaper[1]);
        return defaultDynamicWallpaper;
    }

    /**
     * Looks for a lock or system default image under pathDir. It returns the path when the file
     * exists, otherwise null, and it always returns null when Utils.isAboveOS121() is false.
     */
    private String getCarrierOrBigballFileName(Context context, int which,
                                               String pathDir) {
        String fileName = null;
        if (!Utils.isAboveOS121()) {
            return fileName;
        }
        String carrierFileName = null;
        Log.d(TAG, "pathDir = " + pathDir);
        // FLAG_LOCK picks the lock name; any other which value, including FLAG_SYSTEM, picks the
        // system name.
        if (which == WallpaperManager.FLAG_LOCK) {
            carrierFileName = ConcatBuilder.concat(pathDir, BASE_PRODUCT_DEFAULT_DIR, DEFAULT_LOCK_WALLPAPER_NAME, WALLPAPER_SUFFIX);
        } else {
            carrierFileName = ConcatBuilder.concat(pathDir, BASE_PRODUCT_DEFAULT_DIR, DEFAULT_WALLPAPER_NAME, WALLPAPER_SUFFIX);
        }
        File carrierFile = new File(carrierFileName);

        Log.d(TAG, "getCarrierOrBigballFileName fileName = " + carrierFileName);
        if (!carrierFile.exists()) {
            Log.d(TAG, "getCarrierOrBigballFileName not exist ");
            return fileName;
        }

        fileName = carrierFileName;
        return fileName;
    }

    /**
     * Finds the installed WallpaperService in componentPackageName whose service class equals
     * componentClassName and returns its thumbnail, or null when no service matches. A service
     * whose wallpaper meta-data fail to parse is skipped rather than ending the search.
     */
    private Drawable getComponentDrawable(Context context, String componentPackageName, String componentClassName) {
        PackageManager pm = context.getPackageManager();
        // Look for the original component
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        intent.setPackage(componentPackageName);
        // GET_META_DATA is needed because WallpaperInfo reads each service's wallpaper meta-data
        // XML.
        List<ResolveInfo> apps = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
        int numApps = apps == null ? 0 : apps.size();

        for (int i = 0; i < numApps; i++) {
            ResolveInfo app = apps.get(i);
            ServiceInfo si = app.serviceInfo;
            WallpaperInfo info;
            try {
                info = new WallpaperInfo(context, app);
            } catch (XmlPullParserException e) {
                Log.w(TAG, "findLiveWallpapers " + "Skipping wallpaper " + si, e);
                continue;
            } catch (IOException e) {
                Log.w(TAG, "findLiveWallpapers " + "Skipping wallpaper " + si, e);
                continue;
            }
            String mComponentPackageName = info.getPackageName();
            String mComponentClassName = info.getServiceName();
            LogUtils.debugI(TAG, ConcatBuilder.concat("getComponentDrawable: infoPackageName = ", mComponentPackageName, " , infoClassName = ", mComponentClassName));
            // Package and class must both match. loadThumbnail can still return null when the
            // wallpaper declares no thumbnail, and that null is returned as is.
            if (componentPackageName.equals(mComponentPackageName) && componentClassName.equals(mComponentClassName)) {
                return info.loadThumbnail(pm);
            }
        }
        return null;
    }

    /**
     * Reflects the cota-directory getter on Environment, falling back to the fixed root when the
     * getter is missing or returns no File.
     */
    private static File getCotaDirectory() {
        File cotaDirectory = invokeEnvironmentGetMethod(isAboveR() ? METHOD_GET_COTA_DIR_R : METHOD_GET_COTA_DIR_Q);
        if (cotaDirectory != null) {
            return cotaDirectory;
        }
        return new File(COTA_ROOT_PATH);
    }

    /**
     * Returns the absolute path of the cota override image when it exists under
     * COTA_DIR/media/wallpaper/default, otherwise null. FLAG_LOCK selects the lock name and any
     * other value the system name.
     */
    private static String getCotaFileName(Context context, int which) {
        String fileName = null;
        File cotaDir = new File(COTA_DIR + WALLPAPER_CUSTOM_FILE_DIR);

        if (which == WallpaperManager.FLAG_LOCK) {
            File cotaWallpaperLock = new File(cotaDir, CUSTOM_LOCK_WALLPAPER_NAME + WALLPAPER_SUFFIX);
            if (!cotaWallpaperLock.exists()) {
                Log.d(TAG, "getCotaFileName cotaWallpaperLock not exist");
            } else {
                Log.d(TAG, "getCotaFileName cotaWallpaperLock exist");
                fileName = cotaWallpaperLock.getAbsolutePath();
            }
        } else {
            File cotaWallpaperSystem = new File(cotaDir, CUSTOM_WALLPAPER_NAME + WALLPAPER_SUFFIX);
            if (!cotaWallpaperSystem.exists()) {
                Log.d(TAG, "getCotaFileName cotaWallpaperSystem not exist ");
            } else {
                Log.d(TAG, "getCotaFileName cotaWallpaperSystem exist");
                fileName = cotaWallpaperSystem.getAbsolutePath();
            }
        }
        return fileName;
    }

    /**
     * Same reflective lookup as the cota directory, for the custom directory with its own fixed
     * fallback root.
     */
    private static File getCustomDirectory() {
        File customDirectory = invokeEnvironmentGetMethod(isAboveR() ? METHOD_GET_CUSTOM_DIR_R : METHOD_GET_CUSTOM_DIR_Q);
        if (customDirectory != null) {
            return customDirectory;
        }
        return new File(CUSTOM_ROOT_PATH);
    }

    /**
     * Same lookup as getCotaFileName, but under CUSTOM_DIR/media/wallpaper/default.
     */
    private static String getCustomFileName(Context context, int which) {
        String fileName = null;
        File customDir = new File(CUSTOM_DIR + WALLPAPER_CUSTOM_FILE_DIR);
        if (which == WallpaperManager.FLAG_LOCK) {
            File customWallpaperLock = new File(customDir, CUSTOM_LOCK_WALLPAPER_NAME + WALLPAPER_SUFFIX);
            if (!customWallpaperLock.exists()) {
                Log.d(TAG, "getCustomFileName customWallpaperLock not exist");
            } else {
                Log.d(TAG, "getCustomFileName customWallpaperLock exist");
                fileName = customWallpaperLock.getAbsolutePath();
            }
        } else {
            File customWallpaperSystem = new File(customDir, CUSTOM_WALLPAPER_NAME + WALLPAPER_SUFFIX);
            if (!customWallpaperSystem.exists()) {
                Log.d(TAG, "getCustomFileName customWallpaperSystem not exist ");
            } else {
                Log.d(TAG, "getCustomFileName customWallpaperSystem exist");
                fileName = customWallpaperSystem.getAbsolutePath();
            }
        }
        return fileName;
    }

    /**
     * Resolves the default live-wallpaper component and returns its thumbnail. It returns null
     * when the context is null, the user is a multi-system user, no component is known or the
     * lookup throws.
     */
    private Drawable getDefaultDyWallpaperByComponentName(Context context, int which) {
        if (context == null) {
            LogUtils.debugE(TAG, "getDefaultDyWallpaperByComponentName: context is null ");
            return null;
        }
        if (Utils.isMultiSystem(context)) {
            Log.i(TAG, "getDefaultDyWallpaperByComponentName: isMultiSystemUserId " + Utils.getUserId(
                    context));
            return null;
        }

        String[] defaultDynamicWallpaperComponent = new String[2];
        // On 11.3 and later the component comes from getDefaultWallpaperComponent. Earlier, the
        // cache is read first, and the color map is parsed (and cached) only when either cached
        // value is empty.
        if (Utils.isAboveOS113()) {
            ComponentName defaultWallpaperComponentName = getDefaultWallpaperComponent(context);
            if (defaultWallpaperComponentName != null) {
                defaultDynamicWallpaperComponent[0] = defaultWallpaperComponentName.getPackageName();
                defaultDynamicWallpaperComponent[1] = defaultWallpaperComponentName.getClassName();
            }
        } else {
            defaultDynamicWallpaperComponent[0] = sDefaultFileNameCache.get(TAG_DYNAMIC_WALLPAPER_PACKAGE_NAME_BELOW_OS_11_2);
            defaultDynamicWallpaperComponent[1] = sDefaultFileNameCache.get(TAG_DYNAMIC_WALLPAPER_CLASS_NAME_BELOW_OS_11_2);
            if (TextUtils.isEmpty(defaultDynamicWallpaperComponent[0]) || TextUtils.isEmpty(defaultDynamicWallpaperComponent[1])) {
                defaultDynamicWallpaperComponent = getDynamicColorComponentName(context);
            }
        }

        Drawable drawable = null;
        // getDynamicColorComponentName can return null, hence the null check before the array is
        // indexed.
        if (defaultDynamicWallpaperComponent != null && !TextUtils.isEmpty(
                defaultDynamicWallpaperComponent[0]) && !TextUtils.isEmpty(
                defaultDynamicWallpaperComponent[1])) {
            try {
                drawable = getComponentDrawable(context, defaultDynamicWallpaperComponent[0],
                        defaultDynamicWallpaperComponent[1]);
            } catch (Exception e) {
                LogUtils.debugE(TAG, "getDefaultDyWallpaperByComponentName: Exception e =  " + e);
            }
        }
        return drawable;
    }

    /**
     * Returns the static default image. With the custom-theme bit set, getNoColorDefaultWallpaper
     * is tried first; when it is not set, or that file-based image is missing,
     * WallpaperManager.getBuiltInDrawable(which) supplies it.
     */
    private Drawable getDefaultWallpaper(Context context, int which) {
        if (context == null) {
            Log.e(TAG, "getDefaultWallpaper: context is null ");
            return null;
        }
        Drawable drawable;
        if (isCurrentCustomTheme(context)) {
            drawable = getNoColorDefaultWallpaper(context, which);
            if (drawable != null) {
                return drawable;
            }
        }

        WallpaperManager pm = WallpaperManager.getInstance(context);
        if (pm == null) {
            Log.e(TAG, "getDefaultWallpaper: WallpaperManager.getInstance is null ");
            return null;
        }
        drawable = pm.getBuiltInDrawable(which);
        return drawable;
    }

    /**
     * Uses the version directory when it contains decouping_wallpaper/, otherwise the product
     * directory, which is not itself checked for existence.
     */
    private File getDefaultWallpaperPath() {
        File defaultWallpaperPath = getVersionDirectory();
        if (!new File(defaultWallpaperPath.getAbsolutePath() + BASE_WALLPAPER_DEFAULT_DIR).exists()) {
            defaultWallpaperPath = getProductDirectory();
        }
        return defaultWallpaperPath;
    }

    /**
     * Reads the phone-color property, parses the matching component from the color map and caches
     * both parts. It returns the array only when package and class are both non-empty, else null.
     */
    private String[] getDynamicColorComponentName(Context context) {
        String phoneColorName = Utils.getSystemPropties(PROP_HW_PHONE_COLOR);
        String[] wallpaperComponent = findPhoneColorDefaultDynamicWallpaper(phoneColorName);
        if (wallpaperComponent != null && !TextUtils.isEmpty(wallpaperComponent[0]) /*PkgName*/ && !TextUtils.isEmpty(
                wallpaperComponent[1])) {
            /*ClsName*/
            String componentPackageName = wallpaperComponent[0];
            String componentClassName = wallpaperComponent[1];
            setDefaultFileNameCache(TAG_DYNAMIC_WALLPAPER_PACKAGE_NAME_BELOW_OS_11_2, componentPackageName);
            setDefaultFileNameCache(TAG_DYNAMIC_WALLPAPER_CLASS_NAME_BELOW_OS_11_2, componentClassName);
        } else {
            LogUtils.debugI(TAG, "DynamicWallpaper not exist");
            wallpaperComponent = null;
        }
        return wallpaperComponent;
    }

    /**
     * Creates the singleton on the first call from that call's context; later calls ignore their
     * argument and return the same instance.
     */
    public static WallpaperGetter getInstance(Context context) {
        if (sWallpaperGetter == null) {
            sWallpaperGetter = new WallpaperGetter(context);
        }
        return sWallpaperGetter;
    }

    /**
     * Picks a default image file for which and decodes it, returning null when no candidate exists
     * or decoding fails.
     */
    private static Drawable getNoColorDefaultWallpaper(Context context, int which) {
        if (context == null) {
            Log.e(TAG, "getNoColorDefaultWallpaper: context is null");
            return null;
        }
        File multiSysWallpaperFile = null;
        // Only the system wallpaper of a multi-system user takes this branch: the multi-sys image
        // is tried under its current name, then under its legacy name.
        if (which == WallpaperManager.FLAG_SYSTEM && Utils.isMultiSystem(context)) {
            Log.i(TAG, "getNoColorDefaultWallpaper: isMultiSystemUserId " + Utils.getUserId(
                    context));
            multiSysWallpaperFile = new File(
                    getProductDirectory().getAbsolutePath() + BASE_PRODUCT_DEFAULT_DIR + "default_multi_sys_wallpaper" + WALLPAPER_SUFFIX);
            if (!multiSysWallpaperFile.exists()) {
                multiSysWallpaperFile = new File(PathHelper.join(new StringBuilder().append(
                        getProductDirectory().getAbsolutePath()).append(BASE_PRODUCT_DEFAULT_DIR), DEFAULT_MULTI_SYS_WALLPAPER_NAME_BELOW_OS_11_2, WALLPAPER_SUFFIX));
            }
        }

        File defaultWallpaperFile = multiSysWallpaperFile;
        // Otherwise, or when neither multi-sys file exists, getWallpaperFileName looks in the
        // product default directory for the lock or system base name with .png or any single
        // extension.
        if (defaultWallpaperFile == null || !defaultWallpaperFile.exists()) {
            String fileName = (which == WallpaperManager.FLAG_LOCK) ? DEFAULT_LOCK_WALLPAPER_NAME : DEFAULT_WALLPAPER_NAME;
            fileName = getWallpaperFileName(getProductDirectory().getAbsolutePath() + BASE_PRODUCT_DEFAULT_DIR, fileName);
            defaultWallpaperFile = new File(fileName);
        }
        // Last resort: the legacy lock or system name with .png in the same product directory.
        if (!defaultWallpaperFile.exists()) {
            String fileName = PathHelper.join(new StringBuilder(), DEFAULT_WALLPAPER_NAME_BELOW_OS_11_2,
                    WALLPAPER_SUFFIX);
            if (which == WallpaperManager.FLAG_LOCK) {
                fileName = PathHelper.join(new StringBuilder(), DEFAULT_LOCK_WALLPAPER_NAME_BELOW_OS_11_2,
                        WALLPAPER_SUFFIX);
            }
            defaultWallpaperFile = new File(getProductDirectory().getAbsolutePath() + BASE_PRODUCT_DEFAULT_DIR + fileName);
        }

        if (defaultWallpaperFile.exists()) {
            Bitmap bitmap = null;
            try {
                // decodeFile returns null for an unreadable or non-image file, which falls through
                // to the null result.
                bitmap = BitmapFactory.decodeFile(defaultWallpaperFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "getNoColorDefaultWallpaper: e = " + e);
            }
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } else {
            Log.w(TAG, "getNoColorDefaultWallpaper: defaultWallpaperFile is not exist");
        }
        return null;
    }

    /**
     * Returns the first non-empty result of the two property lookups below, in source order, or
     * null when neither operator image exists.
     */
    private static String getOperatorFileName(Context context, int which) {
        String fileName = getOplusOperatorFileName(context, which);
        if (TextUtils.isEmpty(fileName)) {
            fileName = getOppoOperatorFileName(context, which);
        }
        return fileName;
    }

    /**
     * Builds the operator image path from the vendor operator property, trimmed and lowercased.
     * For example, a value of " Xyz " with FLAG_LOCK on 11.3 and later gives
     * PRODUCT_DIR/decouping_wallpaper/default/default_wallpaper_lock_operator_xyz.png. The path is
     * returned only if that file exists.
     */
    private static String getOplusOperatorFileName(Context context, int which) {
        String sysOperatorName = Utils.getSystemPropties(
                "ro.vendor.oplus.operator");

        // When the property is empty on OS 13 and later, the feature flags are checked in this
        // order and the first one present names the operator. With none present the name stays
        // empty and null is returned.
        if (TextUtils.isEmpty(sysOperatorName) && Utils.isAboveOS13()) {
            if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.wallpaper_carrier_tim")) {
                sysOperatorName = "tim";
            } else if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.wallpaper_carrier_claro")) {
                sysOperatorName = "claro";
            } else if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.wallpaper_carrier_telcel")) {
                sysOperatorName = "telcel";
            }
            Log.d(TAG, "sysOperatorName is " + sysOperatorName);
        }
        String fileName = null;
        File file = null;
        if (!TextUtils.isEmpty(sysOperatorName)) {
            String fixName = sysOperatorName.trim();
            fixName = fixName.toLowerCase();
            fileName = null;
            if (which == WallpaperManager.FLAG_LOCK) {
                // Before 11.3 the legacy base names replace the current ones in the built path.
                if (Utils.isAboveOS113()) {
                    fileName = PRODUCT_DIR + BASE_PRODUCT_DEFAULT_DIR + DEFAULT_LOCK_WALLPAPER_NAME + "_" + OPERATOR + "_" + fixName + WALLPAPER_SUFFIX;
                } else {
                    fileName = PRODUCT_DIR + BASE_PRODUCT_DEFAULT_DIR + DEFAULT_LOCK_WALLPAPER_NAME_BELOW_OS_11_2 + "_" + OPERATOR + "_" + fixName + WALLPAPER_SUFFIX;
                }
            } else {
                if (Utils.isAboveOS113()) {
                    fileName = PRODUCT_DIR + BASE_PRODUCT_DEFAULT_DIR + DEFAULT_WALLPAPER_NAME + "_" + OPERATOR + "_" + fixName + WALLPAPER_SUFFIX;
                } else {
                    fileName = PRODUCT_DIR + BASE_PRODUCT_DEFAULT_DIR + DEFAULT_WALLPAPER_NAME_BELOW_OS_11_2 + "_" + OPERATOR + "_" + fixName + WALLPAPER_SUFFIX;
                }
            }
            file = new File(fileName);
            Log.d(TAG, "getOperatorFileName operator fileName = " + fileName);
            if (!file.exists()) {
                Log.d(TAG, "getOperatorFileName operator not exist ");
                fileName = null;
            }
        } else {
            Log.d(TAG, "getOperatorFileName valid operator  " + sysOperatorName);
        }

        return fileName;
    }

    /**
     * Same lookup on a second operator property, but with no feature-flag fallback and always with
     * the current base names.
     */
    private static String getOppoOperatorFileName(Context context, int which) {
        String sysOperatorName = Utils.getSystemPropties(
                "ro.oppo.operator");
        String fileName = null;
        File file = null;
        if (!TextUtils.isEmpty(sysOperatorName)) {
            String fixName = sysOperatorName.trim();
            // to lower case
            fixName = fixName.toLowerCase();
            fileName = null;
            if (which == WallpaperManager.FLAG_LOCK) {
                fileName = PRODUCT_DIR + BASE_PRODUCT_DEFAULT_DIR + DEFAULT_LOCK_WALLPAPER_NAME + "_" + OPERATOR + "_" + fixName + WALLPAPER_SUFFIX;
            } else {
                fileName = PRODUCT_DIR + BASE_PRODUCT_DEFAULT_DIR + DEFAULT_WALLPAPER_NAME + "_" + OPERATOR + "_" + fixName + WALLPAPER_SUFFIX;
            }
            file = new File(fileName);
            Log.d(TAG, "getOperatorFileName operator fileName = " + fileName);
            if (!file.exists()) {
                Log.d(TAG, "getOperatorFileName operator not exist ");
                fileName = null;
            }
        } else {
            Log.d(TAG, "getOperatorFileName valid operator  " + sysOperatorName);
        }

        return fileName;
    }

    /**
     * Reflects the product-directory getter on Environment, falling back to the fixed product
     * root. It is also called from the static initializer of PRODUCT_DIR.
     */
    private static File getProductDirectory() {
        File productDirectory =
                invokeEnvironmentGetMethod(isAboveR() ? METHOD_GET_PRODUCT_DIR_R : METHOD_GET_PRODUCT_DIR_Q);
        if (productDirectory != null) {
            return productDirectory;
        }
        return new File(PRODUCT_ROOT_PATH);
    }

    /**
     * Reflects the version-directory getter, falling back to the fixed version root; only
     * getDefaultWallpaperPath uses it.
     */
    private static File getVersionDirectory() {
        File versionDirectory =
                invokeEnvironmentGetMethod(isAboveR() ? METHOD_GET_VERSION_DIR_R : METHOD_GET_VERSION_DIR_Q);
        if (versionDirectory != null) {
            return versionDirectory;
        }
        return new File(VERSION_ROOT_PATH);
    }

    /**
     * Resolves basePath + fileName to a real file. The .png path wins when FileChecker.exists
     * reports it; otherwise the first non-directory entry of basePath whose name has exactly one
     * extension and a base equal to fileName is used.
     */
    private static String getWallpaperFileName(@NonNull String basePath, @NonNull String fileName) {
        String path = basePath + fileName + WALLPAPER_SUFFIX;
        if (FileChecker.exists(path)) {
            Log.d(TAG, "getWallpaperFileName, png wallpaper has exists");
            return path;
        }
        final File file = new File(basePath);
        // When basePath is not a directory or cannot be listed, the .png path is returned even
        // though it is absent; callers check existence themselves.
        if (file.isDirectory() == false) {
            return path;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return path;
        }
        // Example with fileName default_wallpaper: default_wallpaper.jpg splits into two parts and
        // matches, default_wallpaper.old.png gives three parts and is skipped, and
        // default_wallpaper_lock.webp has a different base. When several files match, listFiles
        // order decides which one is taken.
        for (File f : files) {
            if (f.isDirectory() == false) {
                String name = f.getName();
                String[] array = name.split("\\.");
                if (array != null && array.length == DEFAULT_WALLPAPER_FILE_NAME_LENGTH
                        && fileName.equals(array[0])) {
                    path = basePath + name;
                    Log.d(TAG, "getWallpaperFileName: " + path);
                    break;
                }
            }
        }
        return path;
    }

    /**
     * Calls a public static no-argument getter on Environment by name. It returns the result when
     * it is a File, and null when the method is missing, throws or returns anything else;
     * getMethod finds only public methods.
     */
    private static File invokeEnvironmentGetMethod(String methodName) {
        try {
            Method method = Environment.class.getMethod(methodName);
            method.setAccessible(true);
            Object object = method.invoke(null);
            if (object instanceof File) {
                return (File) object;
            }
        } catch (Exception e) {
            Log.e(TAG, "invokeEnvironmentGetMethod: e = " + e);
        }
        return null;
    }

    /**
     * Returns true unconditionally, so the directory lookups always use the R-named getters.
     */
    private static boolean isAboveR() {
        return true;
    }

    /**
     * Reads the theme flag for the context's user and tests CUSTOM_THEME_FLAG. For example, user
     * 10 reads persist.sys.themeflag.10, while user 0 reads the base key; a flag of 0x101 gives
     * true and 0x001 gives false.
     */
    private static boolean isCurrentCustomTheme(Context context) {
        int userId = Utils.getUserId(context);
        String key = "persist.sys.themeflag";
        if (context != null && userId > 0) {
            key += "." + userId;
        }
        // Utils.getSystemProptiesLong is given 0 as the default, so with no flag set this returns
        // false.
        long themeFlag = Utils.getSystemProptiesLong(key, 0L);
        Log.i(TAG, "isCurrentCustomTheme. themeFlag = " + themeFlag);
        return (themeFlag & (long) CUSTOM_THEME_FLAG) != 0L;
    }

    /**
     * Puts one entry into the shared static cache while holding this instance's monitor.
     */
    private synchronized void setDefaultFileNameCache(String key, String value) {
        sDefaultFileNameCache.put(key, value);
    }

    /**
     * Get default dynamic wallpaper
     *
     * @return A drawable object describes the default wallpaper
     */
    public Drawable getBuiltInDrawable() {
        return getBuiltInDrawable(WallpaperManager.FLAG_SYSTEM);
    }

    /**
     * @param which FLAG_SYSTEM or FLAG_LOCK.
     * @return A drawable object describes the default wallpaper.
     */
    public Drawable getBuiltInDrawable(int which) {
        Drawable drawable = null;
        try {
            // Precedence is cota, carrier, BIGBALL_DIR, region, then operator image. The found
            // paths are only logged; any hit skips the live-wallpaper thumbnail and leaves
            // getDefaultWallpaper to choose the image.
            String cotaFileName = getCotaFileName(mContext, which);
            if (cotaFileName != null) {
                Log.d(TAG, "getDefaultDyWallpaperComponentName: cota wallpaper " + cotaFileName + " exists, ignore DyWallpaper");
                return getDefaultWallpaper(mContext, which);
            }
            String carrierFileName = getCarrierOrBigballFileName(mContext, which, CARRIER_DIR);
            if (carrierFileName != null) {
                Log.d(TAG, "getDefaultDyWallpaperComponentName: carrier wallpaper " + carrierFileName + " exists, ignore DyWallpaper");
                return getDefaultWallpaper(mContext, which);
            }
            String bigballFileName = getCarrierOrBigballFileName(mContext, which, BIGBALL_DIR);
            if (bigballFileName != null) {
                Log.d(TAG, "getDefaultDyWallpaperComponentName: bigball wallpaper " + bigballFileName + " exists, ignore DyWallpaper");
                return getDefaultWallpaper(mContext, which);
            }
            String regionFileName = getCarrierOrBigballFileName(mContext, which, REGION_DIR);
            if (regionFileName != null) {
                Log.d(TAG, "getDefaultDyWallpaperComponentName: region wallpaper " + regionFileName + " exists, ignore DyWallpaper");
                return getDefaultWallpaper(mContext, which);
            }
            String operatorFileName = getOperatorFileName(mContext, which);
            if (operatorFileName != null) {
                Log.d(TAG, "getDefaultDyWallpaperComponentName: operator wallpaper " + operatorFileName + " exists, ignore DyWallpaper");
                return getDefaultWallpaper(mContext, which);
            }

            // Prefer the default live wallpaper's thumbnail, else the built-in static wallpaper.
            drawable = getDefaultDyWallpaperByComponentName(mContext, which);
            if (drawable == null) {
                drawable = getDefaultWallpaper(mContext, which);
            }
        } catch (Throwable e) {
            Log.e(TAG, "getDefaultDyWallpaperByComponentName: error " + e);
        }

        return drawable;
    }

    /**
     * Gets the category wallpapers.
     *
     * @return List<WallpaperGroup> the collection of WallpaperGroup or null.
     */
    public List<WallpaperGroup> getCategoryWallpaper() {
        List<WallpaperGroup> groups = null;
        try {
            // groups is null when WallpaperFileUtils throws, or when it returns null itself.
            groups = WallpaperFileUtils.getCategoryWallpaper();
        } catch (Exception e) {
            LogUtils.debugE(TAG, "parseWallpaperJSON: getCategoryWallpaper e = " + e);
        }
        return groups;
    }

    /**
     * Gets the default wallpaper component.
     *
     * @param context The context.
     * @return the ComponentName or null.
     */
    public ComponentName getDefaultWallpaperComponent(Context context) {
        ComponentName defaultWallpaperComponent = null, dynamicWallpaperComponentName;
        try {
            // Only a missing class or method, or a throwing call, leads to the color-map fallback;
            // a helper that returns null makes this method return null.
            Class<?> WallpaperManagerHelper = Class.forName("android.app.OplusWallpaperManagerHelper");
            Method getDefaultWallpaperComponent = WallpaperManagerHelper.getDeclaredMethod(
                    "getDefaultWallpaperComponent", Context.class);
            if (getDefaultWallpaperComponent != null) {
                // invoke passes the Class object as the receiver, which Java ignores when the
                // method is static.
                defaultWallpaperComponent = (ComponentName) getDefaultWallpaperComponent.invoke(
                        WallpaperManagerHelper, context);
            }
        } catch (Exception e) {
            LogUtils.debugE(TAG, PathHelper.join(TextBuilder.start("getDefaultWallpaperComponent failed. error = "), e.getMessage()));
            try {
                // The fallback parses the color map and caches the result through
                // getDynamicColorComponentName.
                String[] dynamicWallpaperComponent = getDynamicColorComponentName(context);
                String pkgName = null, clsName = null;
                if (dynamicWallpaperComponent != null && !TextUtils.isEmpty(
                        dynamicWallpaperComponent[0]) && !TextUtils.isEmpty(
                        dynamicWallpaperComponent[1])) {
                    pkgName = dynamicWallpaperComponent[0];
                    clsName = dynamicWallpaperComponent[1];
                    dynamicWallpaperComponentName = new ComponentName(pkgName, clsName);
                    return dynamicWallpaperComponentName;
                }
            } catch (Exception e2) {
                Log.e(TAG, "getDefaultWallpaperComponent: e = " + e2);
            }
        }
        return defaultWallpaperComponent;
    }

    /**
     * Gets the paired wallpaper file.
     *
     * @param wallpaperFile @NonNull String.
     * @return pairedWallpaperFile resource.
     */
    public String getPairedWallpaperFile(@NonNull String wallpaperFile) {
        // Starts empty, but every return path yields either an existing paired path or null.
        String pairedWallpaperFile = "";

        File file = new File(wallpaperFile);
        if (!file.exists() || file.isDirectory()) {
            LogUtils.debugE(TAG, ConcatBuilder.concat("getPairedWallpaperFile failed, wallpaperFile: ", wallpaperFile, " is illegal"));
            return null;
        }
        String name = file.getName();
        String path = file.getParent();
        if (path == null) {
            path = "";
        }

        // Pairing works in both directions: /w/sub_display_a.png maps to /w/a.png, and /w/a.png
        // maps to /w/sub_display_a.png. The result counts only if that file exists.
        if (name.startsWith(SUB_DISPLAY_PREFIX)) {
            pairedWallpaperFile = TextBuilder.start(path).append(File.separator).append(name.substring(SUB_DISPLAY_PREFIX.length())).toString();
        } else {
            pairedWallpaperFile = PathHelper.join(TextBuilder.start(path), File.separator, SUB_DISPLAY_PREFIX, name);
        }

        if (FileChecker.exists(pairedWallpaperFile)) {
            LogUtils.debugD(TAG, ConcatBuilder.concat("getPairedWallpaperFile succeed, wallpaperFile: ", wallpaperFile, " pairedWallpaperFile: ", pairedWallpaperFile));
        } else {
            LogUtils.debugE(TAG, ConcatBuilder.concat("getPairedWallpaperFile failed, wallpaperFile: ", wallpaperFile, " pairedWallpaperFile: ", pairedWallpaperFile));
            pairedWallpaperFile = null;
        }

        return pairedWallpaperFile;
    }

    /**
     * get sub display wallpaper files.
     *
     * @param includeUnpaired boolean.
     * @return wallpaperFile resource.
     */
    public List<String> getSubDisplayWallpaperFiles(boolean includeUnpaired) {
        // Null when getWallpaperFiles fails. Otherwise each non-null entry contributes its paired
        // file, or the entry itself when includeUnpaired is true and no pair exists. Because
        // pairing runs both ways, an entry that already has the prefix contributes its
        // main-display counterpart.
        List<String> wallpaperFiles = getWallpaperFiles();
        if (wallpaperFiles == null) {
            return null;
        }
        List<String> subDisplaysWallpaperFiles = new ArrayList<>();
        String subDisplayWallpaperFile;
        for (int i = 0; i < wallpaperFiles.size(); i++) {
            String wallpaperFile = wallpaperFiles.get(i);
            if (wallpaperFile != null) {
                subDisplayWallpaperFile = getPairedWallpaperFile(wallpaperFile);
                if (subDisplayWallpaperFile != null && !subDisplayWallpaperFile.isEmpty()) {
                    subDisplaysWallpaperFiles.add(subDisplayWallpaperFile);
                } else {
                    if (includeUnpaired) {
                        subDisplaysWallpaperFiles.add(wallpaperFile);
                    }
                }
            }
        }
        return subDisplaysWallpaperFiles;
    }

    /**
     * get wallpaper display type.
     *
     * @param wallpaperFile @NonNull String.
     * @return type resource.
     */
    public WallpaperDisplayType getWallpaperDisplayType(@NonNull String wallpaperFile) {
        // Missing paths and directories are INVALID_DISPLAY; otherwise only the name prefix
        // decides, so sub_display_a.png is SUB_DISPLAY and a.png is MAIN_DISPLAY.
        File file = new File(wallpaperFile);
        if (!file.exists() || file.isDirectory()) {
            return WallpaperDisplayType.INVALID_DISPLAY;
        }

        String name = file.getName();

        return (name.startsWith(SUB_DISPLAY_PREFIX) ? (WallpaperDisplayType.SUB_DISPLAY)
                : (WallpaperDisplayType.MAIN_DISPLAY));
    }

    /**
     * Gets the wallpaper file paths.
     *
     * @return List<String> the collection of wallpaperfile or null.
     */
    public List<String> getWallpaperFiles() {
        List<String> wallpaperFiles = null;
        try {
            // The 0, 0 arguments are passed as given; the file list is read from the
            // key_wallpaper_file_path entry.
            HashMap<String, List<String>> wallpaperResource = WallpaperFileUtils.getWallpaperResource(
                    mContext, 0, 0);
            if (wallpaperResource == null) {
                LogUtils.debugW(TAG, "getWallpaperFiles. wallpaperResource null");
                return null;
            }
            wallpaperFiles = wallpaperResource.get("key_wallpaper_file_path");
            LogUtils.debugI(TAG, "parseWallpaperJSONAll getWallpaperFiles. wallpaperFiles = " + wallpaperFiles);

            // drop duplicate paths, keeping their order
            if (wallpaperFiles != null) {
                // The list taken from the map is rewritten in place, so [a, b, a, c] becomes [a,
                // b, c]. A list that cannot be cleared throws, and the catch then returns null.
                Set<String> set = new LinkedHashSet(wallpaperFiles);
                wallpaperFiles.clear();
                wallpaperFiles.addAll(set);
                LogUtils.debugD(TAG, "parseWallpaperJSONAll getWallpaperFiles. list--set--list wallpaperFiles = " + wallpaperFiles);
            }
        } catch (Exception e) {
            LogUtils.debugE(TAG, "getWallpaperFiles: e = " + e);
            wallpaperFiles = null;
        }
        return wallpaperFiles;
    }

    /**
     * get Wallpaper Version
     */
    public int getWallpaperVersion() {
        // Stays -1 when the map is null, version_code is missing or empty, or its first entry is
        // not an integer; parseInt's exception is caught below.
        int wallpaperVersion = -1;
        try {
            HashMap<String, List<String>> wallpaperResource = WallpaperFileUtils.getWallpaperResource(
                    mContext, 0, 0);
            if (wallpaperResource == null) {
                LogUtils.debugW(TAG, "getWallpaperVersion. wallpaperResource null");
                return -1;
            }
            List<String> list = wallpaperResource.get("version_code");
            if (list != null && !list.isEmpty()) {
                wallpaperVersion = Integer.parseInt(list.get(0));
            }
            LogUtils.debugI(TAG, "getWallpaperVersion. wallpaperVersion = " + wallpaperVersion);
        } catch (Exception e) {
            LogUtils.debugE(TAG, "getWallpaperVersion: e = " + e);
        }
        return wallpaperVersion;
    }

    /**
     * has Paired Wallpaper.
     *
     * @param wallpaperFile @NonNull String.
     * @return boolean resource.
     */
    public boolean hasPairedWallpaper(@NonNull String wallpaperFile) {
        // True only when the paired file exists, as decided by getPairedWallpaperFile.
        return getPairedWallpaperFile(wallpaperFile) != null;
    }

    /**
     * Is default dynamic wallpaper.
     *
     * @return true, default dynamic wallpaper, else false.
     */
    public boolean isDefaultLiveWallpaper() {
        // True when the reflected helper names a default component. When the helper returns null
        // or reflection fails, the result is true only if a thumbnail loads for the color-map
        // component.
        try {
            Class<?> WallpaperManagerHelper = Class.forName("android.app.OplusWallpaperManagerHelper");
            Method getDefaultWallpaperComponent = WallpaperManagerHelper.getDeclaredMethod(
                    "getDefaultWallpaperComponent", Context.class);
            if (getDefaultWallpaperComponent != null && getDefaultWallpaperComponent.invoke(
                    WallpaperManagerHelper, mContext) != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isDefaultLiveWallpaper. e = " + e);
        }
        if (getDefaultDyWallpaperByComponentName(mContext, WallpaperManager.FLAG_SYSTEM) != null) {
            return true;
        }
        return false;
    }

    /**
     * WallpaperDisplayType.
     */
    public enum WallpaperDisplayType {
        MAIN_DISPLAY /** main display type.*/,
        SUB_DISPLAY /** sub display type.*/,
        INVALID_DISPLAY /** Invalid type.*/;
    }
}
