/*
 * Hosts a theme engine inside an Android screen and acts as its bridge to the device. The engine
 * is built by a ComponentFactory with this object passed as its host, and it is served bitmaps,
 * sensors, content providers, music controls, battery and call counts, unlocking and activity
 * launches from here. A caller attaches collaborators through the setters, loads a view through
 * loadView or loadPreview, and then drives onResume, onPause and onDestroy. Sensor readings are
 * written into engine variables by name, only while resumed. Intents from theme XML pass through
 * resolveUnsafeIntent before launch, which refuses call intents, unresolvable targets and
 * unexported activities outside the whitelist.
 */
package com.renrenix.engine.enginemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.belnevio.engine.lk_view.EngineView;
import com.belnevio.engine.rus.RusUtils;
import com.renrenix.engine.model.ProviderRegistry;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.cache.BitmapHost;
import ralneRia.cache.BitmapManager;
import ralneRia.cache.ThemeBitmapManager;
import ralneRia.compat.FeatureSwitch;
import ralneRia.compat.LockUtil;
import ralneRia.compat.StatisticsUtils;
import ralneRia.compat.SysApiCompat;
import ralneRia.compat.Tracker;
import ralneRia.element.EngineHost;
import ralneRia.element.Tag;
import ralneRia.engine.ActivityStarter;
import ralneRia.engine.BatteryModel;
import ralneRia.engine.CallAndMmsCounter;
import ralneRia.engine.Engine2;
import ralneRia.engine.FeedbackPlayer;
import ralneRia.engine.Marker;
import ralneRia.engine2.ComponentFactory;
import ralneRia.engine2.DefaultComponentFactory;
import ralneRia.feature.BaseFeature;
import ralneRia.host.IndexListener;
import ralneRia.host.PreferenceStore;
import ralneRia.host.SoundVibrator;
import ralneRia.host.WidgetBitmap;
import ralneRia.host.WidgetHost;
import ralneRia.host.WidgetListener;
import ralneRia.host.WidgetManager;
import ralneRia.lockscreen.LockscreenService;
import ralneRia.lockscreen.MusicListenerImpl;
import ralneRia.rus.RusPrefs;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.util2.ColorParser;
import ralneRia.widget2.WidgetInfo;

/**
 * Most bitmap and music calls cast the injected collaborators to concrete classes. So the
 * BitmapHost given to setEngineBitmapManager must be both a ThemeBitmapManager and a
 * BitmapManager, and the Marker given to setIMusicListener must be a MusicListenerImpl.
 */
public class EngineManager implements WidgetHost, SensorEventListener {
    public static final String TAG = "EngineManager";
    private static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    public String mXmlPath;
    protected final EngineContext mContext;
    protected final ThemeEngine mEngine;
    protected BitmapHost mEngineBitmapManager;
    protected IndexListener mIBattery;
    protected WidgetListener mICallAndMms;
    protected SoundVibrator mISoundVibrateUtil;
    protected Tag mIUnlockInterface;
    /**
     * Smoothed accelerometer x, y and z carried between events by handleAccVar; replaced with
     * zeros each time registSensorBinder obtains a SensorManager.
     */
    private float[] mLastSensorValue;
    protected String mOwerInfo;
    protected boolean mRegisted;
    public boolean mResumed = false;
    /**
     * Engine variable names for one sensor kind, filled by getSensorVarName; index i receives
     * value i of the event, and a null entry skips that index.
     */
    private String[] mAccVariables;
    protected ActivityStarter mActivityLauncher;
    private String[] mGravityVariables;
    private String[] mGyroVariables;
    protected ArrayList<PreferenceStore> mIMusicMap;
    private String[] mLinearAccVariables;
    private String[] mOriVariables;
    /**
     * Shared by every sensor type without its own array, so the last such sensor registered
     * decides the names for all of them.
     */
    private String[] mOthersVariables;
    protected View mView = null;
    private String[] mPressureVariables;
    /**
     * True from the first strong reading of a shake until a calm reading arrives more than a
     * second after it; this keeps one burst from counting twice.
     */
    private boolean mShaked;
    private long mShakedTime;
    protected Marker mIMusicListener;
    protected SensorManager mSensorManager;
    private final ProviderRegistry mModelManager;
    /**
     * Maps a sensor name to its registered sensor; guarded by its own monitor because the
     * registration thread and onResume both use it.
     */
    private HashMap<String, Sensor> mSensorMap = new HashMap<>();
    /**
     * Maps a lower-case sensor name to its Sensor type constant; built lazily by initSensorTypes
     * and emptied in onDestroy.
     */
    private HashMap<String, Integer> SENSOR_TYPES;

    /**
     * Starts from a ViewArgs of zero width and height, two nulls and the tracker's flag;
     * setViewArgs can apply real values later.
     */
    public EngineManager(EngineContext context, Tracker tracker) {
        this(context, tracker, new ViewArgs(0, 0, null, null, tracker.getFlag()));
    }

    public EngineManager(EngineContext context, Tracker tracker, ViewArgs viewArgs) {
        this(context, new DefaultComponentFactory(tracker, viewArgs));
    }

    /**
     * The engine is created with this manager as its host before the constructor finishes, so
     * mModelManager is still null while factory.create runs.
     */
    public EngineManager(EngineContext context, ComponentFactory factory) {
        mContext = context;
        mEngine = factory.create(context, this);
        mEngine.logDebug(TAG, "EngineManager-context=" + context);
        mEngine.setEnginePackageContext(context.enginePackageContext);
        mModelManager = new ProviderRegistry(mEngine);
        mEngine.logDebug(TAG, "EngineManager+");
    }

    /**
     * Static, so setIsMusicSupport changes the answer of isMusicSupport for every EngineManager in
     * the process.
     */
    protected static boolean mIsMusicSupport = true;

    protected void onParseStart() {
    }

    protected void onParseEnd() {
    }

    /**
     * Fallback whitelist source: opens the bundled app_uiengine_common_config.xml, hands a UTF-8
     * pull parser to RusUtils.parseIntentWhitelist, then reads the same preference set that
     * isComponentInWhitelist reads. Any failure, including a missing asset, returns null, which
     * the caller treats as no whitelist. XML errors are reported as parse failures and all other
     * errors as Java exceptions.
     */
    private Set<String> getDefaultIntentWhitelist() {
        try (InputStream in = mContext.enginePackageContext.getAssets().open("app_uiengine_common_config.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in,
                    StandardCharsets.UTF_8.name());
            RusUtils.parseIntentWhitelist(mContext, parser);
            return RusPrefs.getStringSet2(mContext, "uiengine_rus_content_sp", "rus_intent_whitelist_key", null);
        } catch (Exception e) {
            mEngine.logInfo(TAG, "getDefaultIntentWhitelist failed! e=" + e);
            if (e instanceof XmlPullParserException) {
                StatisticsUtils.sendParseFailedEvent(mEngine.getTracker(), "app_uiengine_common_config.xml", e);
            } else {
                StatisticsUtils.sendJavaExceptionEvent(mEngine.getTracker(), "get default intent white list failed!", e, null);
            }
            return null;
        }
    }

    /**
     * Unknown names map to 0, which matches none of the types sorted in getSensorVarName, so their
     * variable names fall into mOthersVariables.
     */
    private int getSensorType(String sensorName) {
        Integer type = SENSOR_TYPES.get(sensorName);
        return type == null ? 0 : type;
    }

    /**
     * Despite its name it returns nothing; it stores the names into the field for the sensor kind.
     * Null or empty arrays leave the previous names in place.
     */
    private void getSensorVarName(int type, String[] varNames) {
        if (varNames == null || varNames.length <= 0) {
            return;
        }
        if (type == Sensor.TYPE_ACCELEROMETER) {
            mAccVariables = varNames;
        } else if (type == Sensor.TYPE_ORIENTATION) {
            mOriVariables = varNames;
        } else if (type == Sensor.TYPE_LINEAR_ACCELERATION) {
            mLinearAccVariables = varNames;
        } else if (type == Sensor.TYPE_GRAVITY) {
            mGravityVariables = varNames;
        } else if (type == Sensor.TYPE_PRESSURE) {
            mPressureVariables = varNames;
        } else if (type == Sensor.TYPE_GYROSCOPE) {
            mGyroVariables = varNames;
        } else {
            mOthersVariables = varNames;
        }
    }

    /**
     * Reads only the first three values of the event, one per axis, and publishes smoothed values
     * rather than raw ones.
     */
    private void handleAccVar(SensorEvent e) {
        try {
            // Low-pass filter the accelerometer values before publishing them
            for (int i = 0; i < 3; i++) {
                if (mAccVariables[i] != null) {
                    // Each axis keeps 85% of its old value and adds 15% of the new reading.
                    // Starting from 0, two readings of 10 give 1.5 and then 1.5 × 0.85 + 1.5 =
                    // 2.775, so sudden spikes reach the variables gradually.
                    mLastSensorValue[i] = (mLastSensorValue[i] * 0.85f) + (e.values[i] * 0.150000006f);
                    mEngine.variableManager.setValue(mAccVariables[i], "" + mLastSensorValue[i]);
                }
            }
            // Count one shake per burst of strong acceleration; reset after a second of calm
            if (Math.abs(e.values[0]) > 17 || Math.abs(e.values[1]) > 17 || Math.abs(e.values[2]) > 17) {
                // The threshold of 17 is checked on the raw values, not the smoothed ones, and
                // only the first strong reading of a burst is counted.
                if (!mShaked) {
                    String shakeCount = mEngine.variableManager.getStringValue("shake");
                    // An unset or empty shake variable counts as zero, so the first shake sets it
                    // to 1.
                    if (shakeCount == null || shakeCount.isEmpty()) {
                        shakeCount = "0";
                    }
                    int count = Integer.parseInt(shakeCount) + 1;
                    mEngine.variableManager.setValue("shake", "" + count);
                    mShaked = true;
                    // The time is taken only at the first strong reading of a burst and is not
                    // updated while the burst lasts.
                    mShakedTime = SystemClock.uptimeMillis();
                }
            } else if (Math.abs(SystemClock.uptimeMillis() - mShakedTime) > 1000) {
                mShaked = false;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Writes value i of the event to name i as a string. Null names skip that index, and a null or
     * empty array writes nothing.
     */
    private void handleSensorVar(SensorEvent e, String[] varName) {
        if (varName != null && varName.length > 0) {
            for (int i = 0; i < e.values.length; i++) {
                if (varName[i] != null) {
                    mEngine.variableManager.setValue(varName[i], "" + e.values[i]);
                }
            }
        }
    }

    /**
     * Builds the name table by reflection over Sensor's public TYPE_ fields, dropping the prefix
     * and lower-casing, so TYPE_ACCELEROMETER becomes accelerometer mapped to
     * Sensor.TYPE_ACCELEROMETER. It rebuilds only when the table is null or empty, which is also
     * the case after onDestroy clears it.
     */
    private void initSensorTypes() {
        if (SENSOR_TYPES == null || SENSOR_TYPES.size() <= 0) {
            SENSOR_TYPES = new HashMap<>();
            try {
                Field[] fields = Sensor.class.getFields();
                for (Field field : fields) {
                    String name = field.getName();
                    // STRING_TYPE_ fields do not start with TYPE_, so only the int type constants
                    // are read.
                    if (name.startsWith("TYPE_")) {
                        try {
                            String typeName = name.substring("TYPE_".length()).toLowerCase(Locale.US);
                            SENSOR_TYPES.put(typeName, field.getInt(null));
                        } catch (IllegalAccessException e) {
                            mEngine.logInfo(TAG, "error e = " + e);
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Uses the RUS preference set when it has entries and falls back to getDefaultIntentWhitelist
     * only when that set is missing or empty. Matching is an exact string compare against the
     * pkg/class form built in isInvalidIntent.
     */
    private boolean isComponentInWhitelist(String component) {
        Set<String> whitelist = RusPrefs.getStringSet2(mContext, "uiengine_rus_content_sp", "rus_intent_whitelist_key", null);
        if (whitelist == null || whitelist.isEmpty()) {
            mEngine.logWarn(TAG, "rus intent whitelist is empty!");
            whitelist = getDefaultIntentWhitelist();
            if (whitelist == null || !whitelist.contains(component)) {
                return false;
            }
            return true;
        } else if (whitelist.contains(component)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true to block a launch. The checks run in this order: a null intent, then no
     * resolvable activity, then reporting. After that, exported activities are allowed and
     * unexported ones are refused on a theme card. Otherwise the launch is allowed when the jump
     * limit preference is 0, and in any other case only when the pkg/class pair is whitelisted.
     */
    private boolean isInvalidIntent(Intent intent) {
        if (intent == null) {
            return true;
        }
        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, 0);
        ActivityInfo activityInfo = resolveInfo != null ? resolveInfo.activityInfo : null;
        if (activityInfo == null) {
            mEngine.logWarn(TAG, "no resolved component to handle intent");
            return true;
        }
        // Reporting happens before any decision, so unexported or permission-protected targets are
        // recorded even when they are later allowed.
        reportIntentIfNeeded(intent, activityInfo);
        if (activityInfo.exported) {
            mEngine.logWarn(TAG, "exported component");
            return false;
        } else if (mEngine.getTracker().isThemeCard()) {
            mEngine.logError(TAG, "isInvalidIntent unexported activity is not supported at the theme card!");
            return true;
        } else {
            SharedPreferences pref = mContext.applicationContextWrapper.getSharedPreferences("uiengine_rus_content_sp", Context.MODE_PRIVATE);
            // A missing key defaults to 1, so the whitelist check applies unless the preference
            // explicitly holds 0.
            if (pref.getInt("rus_intent_jump_limit_key", 1) == 0) {
                mEngine.logWarn(TAG, "jump limit unusable");
                return false;
            }
            String pkg = intent.getPackage();
            ComponentName compName = intent.getComponent();
            String className = compName != null ? compName.getClassName() : "";
            // Example: package p.q with class p.q.Main gives p.q/p.q.Main. With no component the
            // class part is empty, giving p.q/, and a null package is written as the text null by
            // String.join.
            String component = String.join("/", Arrays.asList(pkg, className));
            boolean isWhitelisted = isComponentInWhitelist(component);
            mEngine.logWarn(TAG, "component " + component + " exported " + activityInfo.exported + ", in whitelist " + isWhitelisted);
            if (activityInfo.exported || isWhitelisted) {
                return false;
            }
            return true;
        }
    }

    /**
     * Sends a jump_invalid theme error describing the target, but only when the activity is
     * unexported or declares a permission. For a permission it also records the result of
     * ContextCompat.checkSelfPermission for this app. A JSONException drops the report without
     * affecting the launch decision.
     */
    private void reportIntentIfNeeded(Intent intent, ActivityInfo activityInfo) {
        if (intent != null && activityInfo != null) {
            if (!activityInfo.exported || !TextUtils.isEmpty(activityInfo.permission)) {
                try {
                    JSONObject info = new JSONObject();
                    info.put("pkg", activityInfo.packageName);
                    info.put("class", activityInfo.name);
                    info.put("exported", activityInfo.exported ? 1 : 0);
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        info.put("ext", extras.toString());
                    }
                    if (!TextUtils.isEmpty(activityInfo.permission)) {
                        info.put("permission", activityInfo.permission);
                        info.put("grant", androidx.core.content.ContextCompat.checkSelfPermission(mContext, activityInfo.permission));
                    }
                    ThemeError error = new ThemeError(ErrorType.DEFAULT, ErrorLevel.NORMAL);
                    error.setMessage("jump_invalid");
                    error.setDetail(info.toString());
                    StatisticsUtils.sendThemeErrEvent(mEngine.getTracker(), error);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Returns null to refuse a launch; otherwise it returns the same Intent object after changes,
     * so the caller's intent is altered in place. A CALL or CALL_PRIVILEGED action with a tel
     * scheme is refused before the package manager is consulted, while those actions with any
     * other scheme go on to isInvalidIntent.
     */
    private Intent resolveUnsafeIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        boolean containsCall = false;
        if ("android.intent.action.CALL".equals(intent.getAction()) || "android.intent.action.CALL_PRIVILEGED".equals(intent.getAction())) {
            containsCall = true;
        }
        if (containsCall && "tel".equalsIgnoreCase(intent.getScheme())) {
            mEngine.logWarn(TAG, "action call is not allowed");
            return null;
        } else if (isInvalidIntent(intent)) {
            mEngine.logWarn(TAG, "invalid jump " + intent);
            return null;
        } else {
            // Drop URI read/write grant flags and any selector
            intent.removeFlags(3);
            // A selector would be used for resolution in place of the intent itself, so clearing
            // it keeps the launch aimed at the target that was just checked.
            intent.setSelector(null);
            return intent;
        }
    }

    public static void setIsMusicSupport(boolean isSupport) {
        mIsMusicSupport = isSupport;
    }

    /**
     * Fills an empty package from LockUtil.getTargetPackage, then tries the injected
     * ActivityStarter. The platform launch through SysApiCompat runs when no starter is set or
     * when the starter returns false.
     */
    private void startActivityInternal(Intent intent) {
        if (TextUtils.isEmpty(intent.getPackage())) {
            intent.setPackage(LockUtil.getTargetPackage(mContext, intent));
        }
        if (mActivityLauncher == null || !mActivityLauncher.startActivity(intent)) {
            SysApiCompat.launchActivityAsUser(mContext, intent);
        }
    }

    public ActivityStarter getActivityLauncher() {
        return mActivityLauncher;
    }

    /**
     * Not served here; returns null regardless of name.
     */
    public WidgetBitmap getBitmap(String name) {
        return null;
    }

    /**
     * Uses request type 3 and no owner when the caller gives only a name and pivot.
     */
    public WidgetBitmap getBitmap(String name, float pivot) {
        return getBitmap(name, pivot, 3, null);
    }

    /**
     * Each bitmap call casts mEngineBitmapManager to ThemeBitmapManager and returns null while
     * none has been set.
     */
    @Override
    public WidgetBitmap getBitmap(String name, float pivot, int type, EngineHost owner) {
        if (mEngineBitmapManager != null) {
            return ((ThemeBitmapManager) mEngineBitmapManager).getBitmapRequest(name, pivot, type, owner);
        }
        return null;
    }

    @Override
    public void removeBitmap(WidgetBitmap bitmap) {
        if (mEngineBitmapManager != null) {
            ((ThemeBitmapManager) mEngineBitmapManager).releaseBitmap(bitmap);
        }
    }

    @Override
    public WidgetBitmap getBitmap(int size, int sampleSize, Bitmap.Config config) {
        if (mEngineBitmapManager != null) {
            return ((ThemeBitmapManager) mEngineBitmapManager).createManagedBitmap(size, sampleSize, config);
        }
        return null;
    }

    public ProviderRegistry getContentProviderModelManager() {
        return mModelManager;
    }

    public EngineContext getContext() {
        return mContext;
    }

    public ThemeEngine getEngine() {
        return mEngine;
    }

    @Override
    public ralneRia.element.Marker getDialogManager() {
        return null;
    }

    public BitmapHost getEngineBitmapManager() {
        return mEngineBitmapManager;
    }

    @Override
    public SoundVibrator getSoundVibrateUtil() {
        return mISoundVibrateUtil;
    }

    /**
     * Reads the theme id from system settings on every call; the result is null when the setting
     * is absent.
     */
    @Override
    public String getThemeUUId() {
        int i = LockUtil.DEFAULT_FLAG;
        return Settings.System.getString(mContext.getContentResolver(), "persist.sys.oppo.theme_uuid");
    }

    /**
     * Never returns null: a missing owner text is replaced once with an empty string, which is
     * then kept.
     */
    @Override
    public String getUserDefineText() {
        if (mOwerInfo == null) {
            mOwerInfo = "";
        }
        return mOwerInfo;
    }

    public View getView() {
        return mView;
    }

    /**
     * Returns null when no bitmap manager is set; otherwise returns the manager's default bitmap,
     * which setWallpaperInfo stores.
     */
    public Bitmap getWallpaperBitmap() {
        if (mEngineBitmapManager == null) {
            return null;
        }
        return ((ThemeBitmapManager) mEngineBitmapManager).getDefaultBitmap();
    }

    /**
     * Hands the engine to the sound and vibration helper, so setISoundVibrateUtil must be called
     * before init for the helper to be attached.
     */
    public void init() {
        mEngine.logDebug(TAG, "init");
        if (mISoundVibrateUtil != null) {
            ((BaseFeature) mISoundVibrateUtil).attachEngine(mEngine);
        }
    }

    /**
     * Drops only the view reference; the engine and bitmap manager are left as they are.
     */
    public void resetView() {
        mView = null;
    }

    /**
     * Without a bitmap manager nothing is parsed and the previous mView, possibly null, is
     * returned, though mXmlPath still changes. Otherwise it sets the theme name, the screen size
     * and the force-load window minIndex..maxIndex. It then brackets the engine's parse with the
     * onParseStart and onParseEnd hooks and resets the window afterward.
     */
    private View loadView(String themeName, int minIndex, int maxIndex, String previewFolder) {
        mEngine.logDebug(TAG, "loadView-");
        mEngine.logDebug(TAG, "xmlPath == " + themeName + " minForceLoad == " + minIndex + " maxForLoad == " + maxIndex);
        mXmlPath = themeName;
        BitmapManager bitmapManager = (BitmapManager) mEngineBitmapManager;
        if (mEngineBitmapManager != null) {
            // Only the theme name assignment is made under the manager's monitor; the setter calls
            // that follow are not.
            synchronized (bitmapManager) {
                bitmapManager.themeName = themeName;
            }
            ((BitmapManager) mEngineBitmapManager).setScreenSize(mEngine.viewWidth, mEngine.viewHeight);
            ((BitmapManager) mEngineBitmapManager).setMinForceLoad(minIndex);
            ((BitmapManager) mEngineBitmapManager).setMaxForceLoad(maxIndex);
            onParseStart();
            mView = mEngine.loadView(null, themeName, previewFolder);
            onParseEnd();
            ((BitmapManager) mEngineBitmapManager).resetForceLoad();
        }
        // Unless it is null, mXmlPath always ends with a slash afterward: themes/a becomes
        // themes/a/.
        if (!(mXmlPath == null || mXmlPath.endsWith("/"))) {
            mXmlPath = mXmlPath + "/";
        }
        mEngine.logDebug(TAG, "loadView+");
        return mView;
    }

    /**
     * Loads with force-load indices 0 to 4 and no preview folder.
     */
    public View loadView(String name) {
        return loadView(name, 0, 4, null);
    }

    /**
     * Unlike the private overload, this one uses the resource folder as the manager's theme name
     * and leaves mXmlPath untouched; the XML path goes to the engine separately.
     */
    public View loadView(String path, String folder) {
        mEngine.logDebug(TAG, "loadView realXmlPath=" + path + " resPath=" + folder + " viewWidth=" + mEngine.viewWidth + " viewHeight=" + mEngine.viewHeight);
        BitmapManager bitmapManager = (BitmapManager) mEngineBitmapManager;
        if (mEngineBitmapManager != null) {
            synchronized (bitmapManager) {
                bitmapManager.themeName = folder;
            }
            ((BitmapManager) mEngineBitmapManager).setScreenSize(mEngine.viewWidth, mEngine.viewHeight);
            ((BitmapManager) mEngineBitmapManager).setMinForceLoad(0);
            ((BitmapManager) mEngineBitmapManager).setMaxForceLoad(4);
            onParseStart();
            mView = mEngine.loadView(path, folder, null);
            onParseEnd();
            ((BitmapManager) mEngineBitmapManager).resetForceLoad();
        }
        mEngine.logDebug(TAG, "loadView+");
        return mView;
    }

    /**
     * Same as loadView(name), except that the folder is passed to the engine as the preview
     * folder.
     */
    public View loadPreview(String themePath, String folder) {
        return loadView(themePath, 0, 4, folder);
    }

    @Override
    public WidgetManager createWidgetManager(WidgetInfo widgetInfo) {
        return null;
    }

    @Override
    public void doExtraCommand(String command) {
    }

    @Override
    public boolean isMusicSupport() {
        return mIsMusicSupport;
    }

    @Override
    public void musicNext() {
        if (mIMusicListener != null) {
            ((MusicListenerImpl) mIMusicListener).disablePlayback();
        }
    }

    /**
     * Does nothing until setIMusicListener has been called; the same holds for the other music
     * controls.
     */
    @Override
    public void musicPause() {
        if (mIMusicListener != null) {
            ((MusicListenerImpl) mIMusicListener).pause();
        }
    }

    @Override
    public void musicPlay() {
        if (mIMusicListener != null) {
            ((MusicListenerImpl) mIMusicListener).play();
        }
    }

    @Override
    public void musicPrev() {
        if (mIMusicListener != null) {
            ((MusicListenerImpl) mIMusicListener).enablePlayback();
        }
    }

    /**
     * Tears down in this order: content providers, sensor listening, the engine, the bitmap
     * manager and helpers, the singleton listeners, and finally music and the view. Removing
     * mIBattery and mICallAndMms from BatteryModel and CallAndMmsCounter detaches this manager's
     * listeners from those shared instances.
     */
    public void onDestroy() {
        mEngine.logDebug(TAG, "onDestroy()");
        mModelManager.onDestroy();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mEngine.onDestroy2();
        if (mEngineBitmapManager != null) {
            ((ThemeBitmapManager) mEngineBitmapManager).destroy();
            mEngineBitmapManager = null;
        }
        if (mISoundVibrateUtil != null) {
            ((BaseFeature) mISoundVibrateUtil).release();
            mISoundVibrateUtil = null;
        }
        if (mIBattery != null) {
            BatteryModel.getInstance().removeListener(mIBattery);
            mIBattery = null;
        }
        if (mICallAndMms != null) {
            CallAndMmsCounter.getInstance().removeListener(mICallAndMms);
            mICallAndMms = null;
        }
        // Music entries are removed before both references are nulled, because the removal needs
        // the list.
        if (!(mIMusicMap == null || mIMusicMap.size() <= 0 || mIMusicListener == null)) {
            ((MusicListenerImpl) mIMusicListener).removeMusics(mIMusicMap);
        }
        mIMusicListener = null;
        mIMusicMap = null;
        if (mView instanceof EngineView) {
            ((EngineView) mView).clearBlurOverlay();
        }
        mView = null;
        if (mSensorMap != null) {
            mSensorMap.clear();
        }
        // Clearing the type table makes a later registSensorBinder rebuild it, while the cleared
        // sensor map leaves onResume nothing to register.
        if (SENSOR_TYPES != null) {
            SENSOR_TYPES.clear();
        }
    }

    public void onKeyguardEvent(int event) {
    }

    public void onPause() {
        // mResumed goes false first, so any sensor event still arriving is ignored by
        // onSensorChanged.
        mResumed = false;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (mISoundVibrateUtil != null) {
            ((FeedbackPlayer) mISoundVibrateUtil).stopSound();
        }
        mEngine.onPause();
        // Bitmap trimming is scheduled only when the engine reports the device as not interactive.
        if (mEngineBitmapManager != null && !mEngine.isInteractive()) {
            ((BitmapManager) mEngineBitmapManager).scheduleTrim();
        }
        if (!(mIMusicMap == null || mIMusicMap.size() <= 0 || mIMusicListener == null)) {
            ((MusicListenerImpl) mIMusicListener).onHide();
        }
    }

    public void onPowerDisplayEvent(int status) {
    }

    public void onResume() {
        mResumed = true;
        mEngine.onResume2();
        // Re-registers every sensor stored by registSensorBinder, because onPause unregistered
        // them all. mSensorManager is set whenever the map has entries, since entries are only
        // added after it is obtained.
        if (mSensorMap != null) {
            synchronized (mSensorMap) {
                for (Map.Entry<String, Sensor> entry : mSensorMap.entrySet()) {
                    Sensor sensor = entry.getValue();
                    if (sensor != null) {
                        // Rate 1 is SensorManager.SENSOR_DELAY_GAME.
                        mSensorManager.registerListener(this, sensor, 1);
                    }
                }
            }
        }
        if (!(mIMusicMap == null || mIMusicMap.size() <= 0 || mIMusicListener == null)) {
            ((MusicListenerImpl) mIMusicListener).onShow();
        }
        // Refreshing providers, pushing the current call and message counts and preloading bitmaps
        // bring the engine's data up to date on return.
        mModelManager.refresh();
        if (mICallAndMms != null) {
            CallAndMmsCounter.getInstance().notifyCounts(mICallAndMms);
        }
        if (mEngineBitmapManager != null) {
            ((ThemeBitmapManager) mEngineBitmapManager).preloadEntries();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent ev) {
        // Events are ignored unless resumed. The type numbers are the Sensor constants: 1
        // accelerometer, 3 orientation, 10 linear acceleration, 9 gravity, 6 pressure and 4
        // gyroscope.
        if (mResumed) {
            int type = ev.sensor.getType();
            if (type == 1) {
                // The accelerometer is rotated and then smoothed by handleAccVar instead of being
                // copied as is.
                FeatureSwitch.rotateVector(ev.values, mEngine.getRotation());
                handleAccVar(ev);
                return;
            }
            // Any type not matched below keeps the shared mOthersVariables names.
            String[] varName = mOthersVariables;
            if (type == 3) {
                varName = mOriVariables;
            }
            if (type == 10) {
                varName = mLinearAccVariables;
                // Vector sensors are rotated by the engine's rotation before publishing, while
                // orientation and pressure values are published as reported.
                FeatureSwitch.rotateVector(ev.values, mEngine.getRotation());
            }
            if (type == 9) {
                varName = mGravityVariables;
                FeatureSwitch.rotateVector(ev.values, mEngine.getRotation());
            }
            if (type == 6) {
                varName = mPressureVariables;
            }
            if (type == 4) {
                varName = mGyroVariables;
                FeatureSwitch.rotateVector(ev.values, mEngine.getRotation());
            }
            handleSensorVar(ev, varName);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onStart() {
        mEngine.onStart();
    }

    public void onStop() {
        mEngine.onStop();
    }

    /**
     * Runs only when a bitmap manager is set; without one, none of the battery, call and message,
     * or music listeners are attached. Each listener is fetched from the engine and attached to
     * its shared source with the application context only when the engine returns one.
     */
    @Override
    public void parseManifestEnd() {
        if (mEngineBitmapManager == null) {
            return;
        }
        ((BitmapManager) mEngineBitmapManager).resumeAsyncLoader();
        mIBattery = mEngine.getIndexListener();
        if (mIBattery != null) {
            BatteryModel.getInstance().attach(mContext.applicationContextWrapper);
            BatteryModel.getInstance().addListener(mIBattery);
        }
        mICallAndMms = mEngine.getWidgetListener();
        if (mICallAndMms != null) {
            CallAndMmsCounter.getInstance().setAppContext(mContext.applicationContextWrapper);
            CallAndMmsCounter.getInstance().addListener(mICallAndMms);
        }
        // mIMusicMap is stored even without a music listener; onResume, onPause and onDestroy act
        // on it only when a listener is also set.
        mIMusicMap = mEngine.getPreferenceStores();
        if (mIMusicMap != null && mIMusicMap.size() > 0 && mIMusicListener != null) {
            ((MusicListenerImpl) mIMusicListener).attachContext(mContext.applicationContextWrapper);
            ((MusicListenerImpl) mIMusicListener).addMusics(mIMusicMap);
        }
    }

    /**
     * Schedules the asynchronous bitmap loader with 300 before parsing begins; parseManifestEnd
     * resumes it.
     */
    @Override
    public void parseManifestStart() {
        if (mEngineBitmapManager != null) {
            ((BitmapManager) mEngineBitmapManager).scheduleAsyncLoad(300);
        }
    }

    /**
     * Forwards every argument unchanged to the ProviderRegistry; only typeName is logged.
     */
    @Override
    public void registContentProvider(String typeName, String name, String[] pkgNames, String packages, String prefix, String[] mimeTypes, String entryPrefix, String entryUri, String[] extraKeys, String[] extraValues, String[] extraIntKeys) {
        mEngine.logInfo(TAG, "registContentProvider uri=" + typeName);
        mModelManager.registerContentProvider(typeName, name, pkgNames, packages, prefix, mimeTypes, entryPrefix, entryUri, extraKeys, extraValues, extraIntKeys);
    }

    /**
     * The sensor lookup and registration run on a new thread that holds mSensorMap's lock, so
     * onResume never iterates the map mid-update. A sensor name is registered at most once, and a
     * repeat call only replaces the variable names. The names are stored even when the device
     * lacks the sensor, and any exception in the thread is swallowed.
     */
    @Override
    public void registSensorBinder(final String sensorName, final String[] varNames) {
        initSensorTypes();
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }
        if (mSensorManager != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (mSensorMap) {
                            int sensorType = getSensorType(sensorName);
                            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
                            getSensorVarName(sensorType, varNames);
                            if (sensor != null && !mSensorMap.containsKey(sensorName)) {
                                mSensorMap.put(sensorName, sensor);
                                // Registration can happen while paused; onSensorChanged drops
                                // events until mResumed is true, and the next onPause unregisters
                                // the listener.
                                mSensorManager.registerListener(EngineManager.this, sensor, 1);
                            }
                        }
                    } catch (Throwable th) {
                    }
                }
            }.start();
            // Each call that has a sensor manager resets the smoothing state to zeros on the
            // caller's thread, possibly before the new thread has registered anything.
            mLastSensorValue = new float[3];
        }
    }

    @Override
    public void removeBitmap(String name, float pivot) {
        if (mEngineBitmapManager != null) {
            ((ThemeBitmapManager) mEngineBitmapManager).removeRequest(name, pivot);
        }
    }

    /**
     * Optional; while it is null, startActivityInternal launches through SysApiCompat.
     */
    public void setActivityLauncher(ActivityStarter launcher) {
        mActivityLauncher = launcher;
    }

    public void setContntProvider(String name, Engine2 engine) {
        mModelManager.addProvider(name, engine);
    }

    /**
     * Must be set before loadView and parseManifestStart for any parsing or bitmap serving to
     * happen.
     */
    public void setEngineBitmapManager(BitmapHost manager) {
        mEngineBitmapManager = manager;
    }

    public void setIMusicListener(Marker listener) {
        mIMusicListener = listener;
    }

    public void setISoundVibrateUtil(SoundVibrator vibrateUtil) {
        mISoundVibrateUtil = vibrateUtil;
    }

    public void setIUnlockInterface(Tag unlockInterface) {
        mIUnlockInterface = unlockInterface;
    }

    public void setOwnerInfo(String info) {
        mOwerInfo = info;
    }

    /**
     * Calls toString on args, so a null args throws before reaching the engine.
     */
    public void setViewArgs(ViewArgs args) {
        mEngine.logWarn(TAG, "setViewArgs = " + args.toString());
        mEngine.applyViewArgs(args);
    }

    /**
     * Stored as the manager's default bitmap, which getWallpaperBitmap returns.
     */
    @Override
    public void setWallpaperInfo(Bitmap bitmap) {
        if (mEngineBitmapManager != null) {
            ((ThemeBitmapManager) mEngineBitmapManager).setDefaultBitmap(bitmap);
        }
    }

    /**
     * Every launch goes through resolveUnsafeIntent first. A target package containing .gallery3d
     * is swapped for a plain launcher intent to that package, which drops the original action and
     * extras. If the launch throws, a launcher intent for the original package is tried. If that
     * also fails, the failure is reported with ColorParser.isInstalledOrEmpty's result and the
     * first error's message.
     */
    @Override
    public void startActivity(Intent intent) {
        mEngine.logDebug(TAG, "startActivity handle xml intent == " + intent);
        Intent resolvedIntent = resolveUnsafeIntent(intent);
        if (resolvedIntent == null) {
            mEngine.logWarn(TAG, "invalid intent");
            return;
        }
        String targetPkg = resolvedIntent.getPackage();
        String action = resolvedIntent.getAction();
        try {
            if (!TextUtils.isEmpty(targetPkg) && targetPkg.contains(".gallery3d")) {
                // The replacement intent is built after the checks, so it does not pass through
                // resolveUnsafeIntent itself.
                resolvedIntent = new Intent();
                resolvedIntent.setAction("android.intent.action.MAIN");
                resolvedIntent.addCategory("android.intent.category.LAUNCHER");
                resolvedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resolvedIntent.setPackage(targetPkg);
            } else if ("android.media.action.STILL_IMAGE_CAMERA".equals(action)) {
                // The camera starts in a fresh task instead of on top of an existing one.
                resolvedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resolvedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivityInternal(resolvedIntent);
        } catch (Throwable t) {
            try {
                resolvedIntent = new Intent();
                resolvedIntent.setAction("android.intent.action.MAIN");
                resolvedIntent.addCategory("android.intent.category.LAUNCHER");
                resolvedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // targetPkg may be null or empty here, which gives a launcher intent with no
                // package that startActivityInternal then tries to fill.
                resolvedIntent.setPackage(targetPkg);
                startActivityInternal(resolvedIntent);
            } catch (Throwable tt) {
                tt.printStackTrace();
                boolean available = ColorParser.isInstalledOrEmpty(mContext, resolvedIntent.getPackage());
                StatisticsUtils.sendJumpFailedEvent(mEngine.getTracker(), resolvedIntent, "EngineManager", available, t.getMessage());
            }
        }
    }

    @Override
    public void updateWeatherData() {
    }

    /**
     * Does nothing until setIUnlockInterface has been called, and the interface must be a
     * LockscreenService.
     */
    @Override
    public void unlock() {
        mEngine.logDebug(TAG, "unlock() -");
        if (mIUnlockInterface != null) {
            ((LockscreenService) mIUnlockInterface).unlockKeyguard();
        }
    }

    /**
     * The intent is checked here and again inside startActivity, and unlock runs only after the
     * launch call. If startActivity throws, the throwable is swallowed and unlock is skipped.
     */
    @Override
    public void unlockWithStartActivity(Intent intent) {
        mEngine.logDebug(TAG, "unlockWithStartActivity handle xml intent == " + intent);
        Intent resolvedIntent = resolveUnsafeIntent(intent);
        if (resolvedIntent == null) {
            mEngine.logWarn(TAG, "invalid intent");
            return;
        }
        try {
            startActivity(resolvedIntent);
            unlock();
        } catch (Throwable e) {
        }
    }
}
