/*
 * Turns a theme manifest into a live view tree and drives it afterwards. The constructor builds
 * the variable manager, click manager, command managers and the tag table. loadView then resolves
 * the folder and manifest, creates a fresh EngineView as rootView and walks the XML with parse,
 * which sends every start tag through parseTag to its mapper; the mappers call the static steps
 * here, which add elements to rootView and namedElements. onParseEnd starts the time variables and
 * receivers and fires the "init" trigger. The host's start, resume, pause, stop and destroy calls
 * then fan out to every registered animatable, the animation manager, the frame-rate controller,
 * collision worlds and the entrance manager.
 */
package ralneRia.clock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;

import com.belnevio.engine.lk_command.BaseCommand;
import com.belnevio.engine.lk_command.TriggerGroup;
import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.EngineVideoView;
import com.belnevio.engine.lk_view.EngineView;
import com.belnevio.engine.lk_view.FpsMaskElement;
import com.belnevio.engine.lk_view.GroupElement;
import com.belnevio.engine.lk_view.MemoryMaskElement;
import com.belnevio.engine.lk_view.WaterImageElementView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.animation.AnimationManager;
import ralneRia.animation.Ticker;
import ralneRia.command.ExternalCommands;
import ralneRia.compat.Tracker;
import ralneRia.element.Animatable;
import ralneRia.element.EngineHost;
import ralneRia.element.Mapper;
import ralneRia.element.TriggerListener;
import ralneRia.host.WidgetBitmap;
import ralneRia.host.WidgetHost;
import ralneRia.input.InputGroup;
import ralneRia.provider.VariableChangeListener;
import ralneRia.provider.VariableManager;
import ralneRia.timeline.Timeline;
import ralneRia.util2.FittedResFounder;

/**
 * The script engine of a theme: it reads the theme's manifest (root Lockscreen) and hands each
 * tag to its mapper in the tag table, which builds the element into rootView and registers it by
 * name. It owns the variables, the time variables, the click manager, the animation manager and
 * the host commands, and forwards the host's lifecycle to the parts that registered for it.
 */
public class ThemeEngine implements ScriptContext {
    /**
     * Log tag passed to the tracker by every log call in this class.
     */
    private static final String TAG = "EngineUtil";
    /**
     * Design width used when the root tag has no screenWidth or it fails to parse; with it a 1080
     * px wide view gets scale 1080 / 720 = 1.5.
     */
    private static final float DEFAULT_SCREEN_WIDTH = 720.0f;

    /**
     * Static, so one value is shared by every engine in the process.
     */
    public static int sEngineMode;

    // context and host
    public Context context;
    public Context appContext;
    public WidgetHost host;
    public Tracker tracker;
    public ViewArgs viewArgs;

    // the one variable manager, name map, click manager and handler
    public VariableManager variableManager;
    /**
     * Element name to element, filled by the mappers, addParsedElement, registerElement and
     * createFilamentView; a second element with the same name replaces the first. A wrapper engine
     * shares this map by reference, and onDestroy2 clears it.
     */
    public HashMap<String, TriggerListener> namedElements = new HashMap<>();
    public ClickableManager clickableManager;
    /**
     * Bound to the main looper whatever thread builds the engine; onDestroy2 removes all its
     * pending callbacks, so tasks queued through addTask are dropped once the engine is destroyed.
     */
    public Handler handler;
    public Thread mainThread;
    /**
     * Created anew by each loadView and null before the first one; refresh and onBitmapReady check
     * for null, while the static parse steps rely on loadView having set it before parsing.
     */
    public EngineView rootView;

    // scale and size
    public float scale = 1.0f;
    public float density;
    /**
     * Raw pixels; updateScreenSize divides this by scale to get back the design width, so both
     * must stay in step.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * From ViewArgs when positive, otherwise the shorter display side, with the longer side as the
     * height, so the defaults are portrait even on a landscape display.
     */
    public int viewWidth;
    public int viewHeight;
    public float memoryThreshold = 10240.0f;

    // paths
    public String resourceDir;
    /**
     * The manifest path actually chosen by loadView; layoutFileName below holds just its file
     * name.
     */
    public String xmlPath;
    public String layoutFileName;

    // state
    public volatile boolean destroyed;
    public boolean renderPaused;
    public boolean pressureEnabled;
    /**
     * Set only after a parse that saw a root tag and after onParseEnd has run.
     */
    public boolean mLoadViewComplete;
    /**
     * Copied from mScriptVersion whenever the root tag's version parses.
     */
    public float oldVersion;
    public int checkBoxCounter;
    public final AtomicReference<Object> settings = new AtomicReference<>();

    // parsed parts
    public InputGroup inputGroup;
    public JSONObject inputData;
    public TriggerGroup triggerGroup;
    public Timeline framerateController;
    public ArrayList<GroupElement> collisionWorlds;
    public ArrayList<GroupElement> groupElements = new ArrayList<>();
    public final ArrayList<ralneRia.bridge.MusicBridge> musicBridges = new ArrayList<>();
    public final ArrayList<com.belnevio.engine.lk_music.MusicPlayerView> musicControls = new ArrayList<>();
    public final HashMap<String, ralneRia.widget.WidgetLoader> widgetLoaders = new HashMap<>();
    public final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    public final ArrayList<com.belnevio.engine.lk_view.filament.FilamentView> filamentViews = new ArrayList<>();
    /**
     * Shown by onResume and hidden by onPause; a wrapper engine shares the other engine's
     * instance.
     */
    public com.belnevio.engine.entrance.EntranceManager entranceManager;
    /**
     * Set to rootView by loadView.
     */
    public View contentView;
    /** How a host runs this engine: as a theme card (enabled) or as a hosted widget. */
    public final Config config = new Config();


    public View.OnClickListener clickListener;
    public boolean clickEnabled;
    public ralneRia.gesture.MatrixChangeListener matrixChangeListener;
    /**
     * Battery state names; applyBatteryState hands such a name to ExternalCommands, which runs the
     * trigger of that name.
     */
    public final String batteryFullState = "BatteryFull";
    public final String chargingState = "Charging";
    public final String batteryLowState = "BatteryLow";
    public final String normalState = "Normal";

    /**
     * Handed to the host as its index listener by getIndexListener; addCategoryListener also
     * registers listeners on it.
     */
    private final ralneRia.bridge.BatteryStateReporter mBatteryReporter = new ralneRia.bridge.BatteryStateReporter(this);
    /**
     * Handed to the host as its widget listener by getWidgetListener.
     */
    private final ralneRia.bridge.CallCountReporter mCallCountReporter = new ralneRia.bridge.CallCountReporter(this);
    /**
     * Filled by the FluidsView mapper through getFluidsViews.
     */
    private final ArrayList<com.belnevio.engine.lk_liquid.FluidsView> mFluidsViews = new ArrayList<>();
    /**
     * Named sound settings created by loadSound and changed in place by the setSound methods.
     */
    private final HashMap<String, SoundManager.SoundOptions> mSounds = new HashMap<>();
    /**
     * True when loadView was given script text instead of a manifest file; several feature flags
     * below read it.
     */
    private boolean mPreviewMode;
    private boolean mEditMode;
    private boolean mCropMode;
    private boolean mLayoutSuspended;
    /**
     * Together with mUnlockBlockedUntil it holds back unlocks; see isUnlockBlocked.
     */
    private long mUnlockDelay;
    private long mUnlockBlockedUntil;
    private String mInputFileNames;
    /**
     * Per scene a long[3]: start time in ms, frames counted, expected frames per second.
     */
    private final HashMap<String, long[]> mFpsScenes = new HashMap<>();

    /**
     * Keys are lower-cased with Locale.ROOT by put, and parseTag lower-cases the same way, so tag
     * lookup ignores case.
     */
    private final HashMap<String, Mapper> mTagParsers = new HashMap<>();
    /**
     * The state parsers get this map by reference when the tag table is built; the wrapper
     * constructor swaps in the other engine's map and rebuilds the table for that reason.
     */
    private HashMap<String, Object> mStates = new HashMap<>();
    private DelayCommandManager mCommandManager;
    private ArrayList<BaseCommand> mSwitchCommands = new ArrayList<>();
    /**
     * Copy-on-write, so the lifecycle loops iterate a snapshot and an animatable added or removed
     * during a callback does not disturb the loop in progress.
     */
    private CopyOnWriteArrayList<Animatable> mAnimatables = new CopyOnWriteArrayList<>();
    private AnimationManager mAnimationManager = new AnimationManager();
    private ExternalCommands mExternalCommands;
    private TimeInfoUpdater mTimeInfoUpdater;
    /**
     * These three are null while unregistered; registerReceivers and unregisterReceivers test for
     * null so each is registered at most once at a time.
     */
    private ConnectivityReceiver mConnectivityReceiver;
    private VolumeReceiver mVolumeReceiver;
    private TorchStateCallback mTorchCallback;
    /**
     * Created on first use by getSoundManager.
     */
    private SoundManager mSoundManager;
    private float mScriptVersion;
    /**
     * Replaced by the root tag's frameRate through setFrameRate.
     */
    private int mFrameRate = 60;
    private boolean mResumed;
    private boolean mStarted;
    private boolean mReady;
    /**
     * Start time and duration are only stored and returned here.
     */
    private long mStartTime;
    private long mDuration;
    private String mThemeName;
    /**
     * Absolute path of the app's files directory; stays null without a context.
     */
    private String mDataDir;

    public ThemeEngine(Context context, WidgetHost host, Tracker tracker, ViewArgs viewArgs) {
        this.context = context;
        // Null with a null context; getApplicationContext then falls back to context.
        this.appContext = context == null ? null : context.getApplicationContext();
        this.host = host;
        // Falls back to the process tracker so the log methods never see a null tracker.
        this.tracker = tracker != null ? tracker : Tracker.getInstance();
        this.viewArgs = viewArgs != null ? viewArgs : new ViewArgs();
        this.handler = new Handler(Looper.getMainLooper());
        this.mainThread = Looper.getMainLooper().getThread();
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            this.density = dm.density;
            // With no ViewArgs size on a 1080 x 2400 display this gives 1080 x 2400, and the same
            // on the display turned to 2400 x 1080.
            this.viewWidth = this.viewArgs.getWidth() > 0 ? this.viewArgs.getWidth() : Math.min(dm.widthPixels, dm.heightPixels);
            this.viewHeight = this.viewArgs.getHeight() > 0 ? this.viewArgs.getHeight() : Math.max(dm.widthPixels, dm.heightPixels);
            this.mDataDir = context.getFilesDir() == null ? null : context.getFilesDir().getAbsolutePath();
        }
        // The variable manager is a LegacyHourScript; every variable setter in this class goes
        // through it.
        this.variableManager = new LegacyHourScript(this);
        this.clickableManager = new ClickableManager2(context, this.tracker);
        this.mCommandManager = new DelayCommandManager(this.tracker);
        this.mExternalCommands = new ExternalCommands(this);
        this.entranceManager = new com.belnevio.engine.entrance.EntranceManager(this);
        this.mTimeInfoUpdater = new TimeInfoUpdater(this, true);
        // Last, so the mappers are built once all the managers they read exist.
        initTagParsers();
    }

    /**
     * An engine over another one (a wrapper that forwards to it): it shares the other's variables,
     * name map, click manager, views, commands and lifecycle parts.
     */
    public ThemeEngine(ThemeEngine other, WidgetHost host) {
        // Builds a complete engine of its own first; the assignments below then replace its parts
        // with the other engine's, by reference, so changes on either side are seen by both. The
        // time updater, receivers, sound manager, host and config stay this engine's own.
        this(other.context, host, other.tracker, other.viewArgs);
        this.appContext = other.appContext;
        this.variableManager = other.variableManager;
        this.namedElements = other.namedElements;
        this.clickableManager = other.clickableManager;
        this.handler = other.handler;
        this.mainThread = other.mainThread;
        this.rootView = other.rootView;
        this.scale = other.scale;
        this.density = other.density;
        this.screenWidth = other.screenWidth;
        this.screenHeight = other.screenHeight;
        this.viewWidth = other.viewWidth;
        this.viewHeight = other.viewHeight;
        this.resourceDir = other.resourceDir;
        this.xmlPath = other.xmlPath;
        this.triggerGroup = other.triggerGroup;
        this.entranceManager = other.entranceManager;
        this.groupElements = other.groupElements;
        // Must come before the initTagParsers call below, which rebuilds the table so the state
        // parsers hold the shared map instead of the one made by this(...); put replaces the
        // earlier entries tag by tag.
        this.mStates = other.mStates;
        initTagParsers();
        this.mCommandManager = other.mCommandManager;
        this.mSwitchCommands = other.mSwitchCommands;
        this.mAnimatables = other.mAnimatables;
        this.mAnimationManager = other.mAnimationManager;
        this.mExternalCommands = other.mExternalCommands;
        this.mScriptVersion = other.mScriptVersion;
    }

    // ------------------------------------------------------------------ the tag table

    private void initTagParsers() {
        // Both root tag names go to the same step, which ends in parseScreen.
        put("Lockscreen", new ScreenParseStep(this));
        put("Screen", new ScreenParseStep(this));
        put("Var", new GlobalStringParser(this));
        put("VarArray", new ConfigParser(this));
        put("Image", new ImageParser(this));
        put("ImageNumber", new ImageNumberParser(this));
        put("Text", new TextParser(this));
        put("Time", new TimeViewParser(this));
        put("DateTime", new DateTimeViewParser(this));
        put("TextClock", new TextClockParser(this));
        put("AnalogClock", new AnalogClockParser(this));
        put("Group", new GroupElementParser(this));
        put("Button", new ButtonParser(this));
        put("CheckBox", new CheckBoxParser(this));
        put("ViewFlipper", new ViewFlipperParser(this));
        put("Slider", new SliderParser(this));
        put("SliderEx", new SliderExParser(this));
        put("Unlocker", new UnlockerParser(this));
        put("Wallpaper", new WallpaperParser(this));
        put("BgImage", new BgImageParser(this));
        put("SourceImage", new SourceImageParser(this));
        put("Lottie", new LottieParser(this));
        put("WebpImage", new WebpImageParser(this));
        put("MusicControl", new MusicControlParser(this));
        put("WidgetView", new WidgetViewParser(this));
        put("VirtualScreen", new VirtualScreenParser(this));
        put("Res", new ResourceParser(this));
        put("GestureImage", new GestureImageParser(this));
        put("MeshImage", new MeshImageParser(this));
        put("MultiLayer", new MultiLayerParser(this));
        put("ParticleView", new ParticleViewParser(this));
        put("StereoView", new StereoViewParser(this));
        put("StereDropView", new StereDropViewParser(this));
        put("GLModel", new GLModelParser(this));
        put("FilamentView", new FilamentViewParser(this));
        put("CollisionWorld", new CollisionWorldParser(this));
        put("GLVRView", new GLVRViewParser(this));
        put("FluidsView", new FluidsViewParser(this));
        put("FloatGroup", new FloatGroupParser(this));
        put("FloatMenu", new FloatMenuParser(this));
        put("PopupGroup", new PopupGroupParser(this));
        put("WaterWallpaper", new WaterWallpaperParser(this));
        put("SupportPictorialButton", new SupportPictorialButtonParser(this));
        put("VariableBinders", new VariableBindersParser(this));
        put("InputGroup", new InputGroupParser(this));
        put("FramerateController", new FramerateControllerParser(this));
        put("Trigger", new CommandParser(this));
        put("ExternalCommands", new ActionParser(this));
        put("Entrance", new EntranceParser(this));
        put("Video", new DirectParser(this));
        put("WaterImage", new ProcessParser(this));
        put("UserDefineText", new ProcessTagParser(this));
        put("UserText", new ProcessTagAltParser(this));
        // FpsMask and MemoryMask have separate mapper classes, but parseAttribute picks the
        // element from the tag name.
        put("FpsMask", new AttributeParser(this));
        put("MemoryMask", new AttributeParser2(this));
        put("Container", new ContainerParser(this));
        put("Elements", new GroupTagParser(this));
        put("List", new ListParser(this));
        // The lock, AOD and launcher state parsers and their transitions all write into the one
        // mStates map.
        put("Lock", new LockStateParser(this, mStates));
        put("Aod", new AodStateParser(this, mStates));
        put("Launcher", new LauncherStateParser(this, mStates));
        put("Lock2Aod", new Lock2AodParser(this, mStates));
        put("Lock2Launcher", new Lock2LauncherParser(this, mStates));
        put("Aod2Lock", new Aod2LockParser(this, mStates));
        put("Aod2Launcher", new Aod2LauncherParser(this, mStates));
        put("Launcher2Lock", new Launcher2LockParser(this, mStates));
        put("Launcher2Aod", new Launcher2AodParser(this, mStates));
    }

    private void put(String tag, Mapper mapper) {
        // Registering a tag twice keeps only the later mapper.
        mTagParsers.put(tag.toLowerCase(Locale.ROOT), mapper);
    }

    /** Hands the tag the parser stands on to its mapper; false for an unknown tag. */
    public boolean parseTag(XmlPullParser parser) {
        String tag = parser.getName();
        // A null name maps to the empty key, which is never registered, so it counts as unknown.
        Mapper mapper = mTagParsers.get(tag == null ? "" : tag.toLowerCase(Locale.ROOT));
        if (mapper == null) {
            return false;
        }
        // The mapper's return value is not used; mappers report success through the elements they
        // register.
        mapper.apply(parser);
        return true;
    }

    // the static steps the mappers call

    /** The root tag: the theme's design width, version and frame rate. */
    static void parseScreen(ThemeEngine engine, XmlPullParser parser) {
        // Example: screenWidth="1080" on a 1440 px view gives scale 1440 / 1080 ≈ 1.333 and a
        // screen_width variable of 1080.0; a value that fails to parse keeps the 720 default.
        String width = parser.getAttributeValue(null, "screenWidth");
        float designWidth = DEFAULT_SCREEN_WIDTH;
        if (!TextUtils.isEmpty(width)) {
            try {
                designWidth = Float.parseFloat(width);
            } catch (NumberFormatException e) {
                engine.logWarn(TAG, "bad screenWidth " + width);
            }
        }
        // A zero or negative design width, or no view width yet, keeps the current scale (1.0
        // unless changed).
        if (designWidth > 0 && engine.viewWidth > 0) {
            engine.scale = engine.viewWidth / designWidth;
        }
        // screenWidth and screenHeight are raw pixels, while the variables below are in design
        // units except the raw_ ones.
        engine.screenWidth = engine.viewWidth;
        engine.screenHeight = engine.viewHeight;
        String version = parser.getAttributeValue(null, "version");
        if (!TextUtils.isEmpty(version)) {
            try {
                engine.mScriptVersion = Float.parseFloat(version);
                engine.oldVersion = engine.mScriptVersion;
            } catch (NumberFormatException e) {
                engine.logWarn(TAG, "bad version " + version);
            }
        }
        String frameRate = parser.getAttributeValue(null, "frameRate");
        if (!TextUtils.isEmpty(frameRate)) {
            try {
                // Parsed as a float then truncated, so "30.5" gives 30.
                engine.setFrameRate((int) Float.parseFloat(frameRate));
            } catch (NumberFormatException e) {
                engine.logWarn(TAG, "bad frameRate " + frameRate);
            }
        }
        // The string form of a float, so values read like "1080.0".
        engine.variableManager.setValue("screen_width", "" + engine.viewWidth / engine.scale);
        engine.variableManager.setValue("screen_height", "" + engine.viewHeight / engine.scale);
        engine.variableManager.setValue("view_width", "" + engine.viewWidth / engine.scale);
        engine.variableManager.setValue("view_height", "" + engine.viewHeight / engine.scale);
        engine.variableManager.setValue("raw_screen_width", "" + engine.viewWidth);
        engine.variableManager.setValue("raw_screen_height", "" + engine.viewHeight);
    }

    /** ExternalCommands: the host commands' triggers. */
    static void parseAction(ThemeEngine engine, XmlPullParser parser) {
        engine.mExternalCommands.parseElement(parser, parser.getName());
    }

    /** FpsMask: the frame-rate overlay. */
    static void parseAttribute(ThemeEngine engine, XmlPullParser parser) {
        String tag = parser.getName();
        // Any tag other than MemoryMask, compared ignoring case, gets the frame-rate overlay.
        ElementView view = "MemoryMask".equalsIgnoreCase(tag) ? new MemoryMaskElement(engine) : new FpsMaskElement(engine);
        engine.addParsedElement(view, parser, tag);
    }

    /** Container: a group of elements. */
    static void parseContainer(ThemeEngine engine, XmlPullParser parser) {
        GroupElement group = new GroupElement(engine);
        // Only a group that parses is added to the view, to groupElements and, when named, to
        // namedElements.
        if (group.parseElementSafely(parser, parser.getName())) {
            engine.rootView.addElement(group);
            engine.groupElements.add(group);
            if (group.getName() != null) {
                engine.namedElements.put(group.getName(), group);
            }
        }
    }

    /** Video: a video element. */
    static void parseDirect(ThemeEngine engine, XmlPullParser parser) {
        EngineVideoView view = new EngineVideoView(engine);
        if (view.parseVideo(parser, parser.getName())) {
            // Unlike most elements, the video is added as a view posted to the UI thread rather
            // than through addElement.
            engine.rootView.addViewOnUiThread(view);
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
        }
    }

    /** Elements: a wrapper whose child tags go through the table. */
    static void parseGroupTag(ThemeEngine engine, XmlPullParser parser) {
        // Each child start tag goes to parseTag; the loop returns at the first end tag whose name
        // equals this tag's, ignoring case, or at document end.
        String endTag = parser.getName();
        try {
            int type = parser.next();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    engine.parseTag(parser);
                } else if (type == XmlPullParser.END_TAG && endTag.equalsIgnoreCase(parser.getName())) {
                    return;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so the outer parse goes on from wherever the parser
            // stopped.
            engine.logError(TAG, "parse " + endTag + " failed", e);
        }
    }

    /** List: a list bound to a provider; not supported by this engine, its tag is skipped. */
    static void parseList(ThemeEngine engine, XmlPullParser parser) {
        // Only the parser's position is left as is, so the List's child tags still reach parseTag
        // through the outer loop.
        engine.logWarn(TAG, "List is not supported, skipped");
    }

    /** WaterImage: an image with a water ripple. */
    static void parseProcess(ThemeEngine engine, XmlPullParser parser) {
        engine.addParsedElement(new WaterImageElementView(engine), parser, parser.getName());
    }

    /** UserDefineText: the host's user text. */
    static void parseProcessTag(ThemeEngine engine, XmlPullParser parser) {
        com.belnevio.engine.lk_view.UserDefineTextView view = new com.belnevio.engine.lk_view.UserDefineTextView(engine);
        // Added to the view when its attributes parse, but never entered into namedElements.
        if (view.parseAttributes(parser)) {
            engine.rootView.addElement(view);
        }
    }

    private void addParsedElement(ElementView view, XmlPullParser parser, String tag) {
        // A view that fails to parse is dropped: not added and not named.
        if (view.parseElementSafely(parser, tag)) {
            rootView.addElement(view);
            if (view.getName() != null) {
                namedElements.put(view.getName(), view);
            }
        }
    }

    // ------------------------------------------------------------------ loading

    public View loadView(String folder) {
        // With no manifest path and no script, the manifest is chosen by getXmlFileName.
        return loadView(null, folder, null);
    }

    /**
     * Loads the theme in folder: the given script text (a preview's), else the manifest at
     * xmlPath, or else the variant that getXmlFileName picks. folder is the resource folder.
     * Returns the root view, or null when the manifest cannot be read.
     */
    public View loadView(String xmlPath, String folder, String script) {
        // Example: xmlPath "/t/a/manifest.xml" with folder null gives dir "/t/a/"; the trailing
        // separator lets resolvePath simply append relative paths.
        String dir = folder;
        if (dir == null && xmlPath != null) {
            dir = new File(xmlPath).getParent();
        }
        if (dir != null && !dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        this.resourceDir = dir;
        // The theme name is the folder as given, null when only xmlPath was passed.
        this.mThemeName = folder;
        this.mPreviewMode = script != null;
        String manifest = xmlPath;
        // A manifest is searched for only when none was given and there is no script; a null name
        // from getXmlFileName falls back to manifest.xml.
        if (manifest == null && dir != null && script == null) {
            String name = getXmlFileName(dir);
            manifest = dir + (name == null ? "manifest.xml" : name);
        }
        this.xmlPath = manifest;
        this.layoutFileName = manifest == null ? null : new File(manifest).getName();
        // Script text needs no file, so this check applies only to manifest loads.
        if (script == null && (manifest == null || !new File(manifest).isFile())) {
            logWarn(TAG, "loadView: no manifest " + manifest);
            return null;
        }
        logDebug(TAG, "loadView manifest=" + manifest + " resourceDir=" + resourceDir);
        try {
            // A replacement file is used only when replaceXml names a file that exists; any
            // failure keeps the chosen manifest.
            String replaced = script != null ? null : new XmlResourceManager().replaceXml(this, manifest);
            if (!TextUtils.isEmpty(replaced) && new File(replaced).isFile()) {
                manifest = replaced;
            }
        } catch (Throwable e) {
            logWarn(TAG, "replaceXml failed: " + e);
        }
        this.rootView = new EngineView(this);
        this.contentView = this.rootView;
        // parseManifestStart and parseManifestEnd bracket the parse; the end call runs even after
        // a parse failure because that exception is caught below.
        if (host != null) {
            host.parseManifestStart();
        }
        boolean parsed = false;
        // Script text is fed as UTF-8 bytes; passing a null encoding to setInput lets the parser
        // detect it. The stream is closed by try-with-resources.
        try (InputStream in = script != null
                ? new java.io.ByteArrayInputStream(script.getBytes(java.nio.charset.StandardCharsets.UTF_8))
                : new FileInputStream(manifest)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            parsed = parse(parser);
        } catch (Exception e) {
            logError(TAG, "loadView parse failed: " + manifest, e);
        }
        if (host != null) {
            host.parseManifestEnd();
        }
        // A failed or empty parse returns null and skips onParseEnd, though rootView and
        // contentView keep the new, partly filled view.
        if (!parsed) {
            return null;
        }
        onParseEnd();
        mLoadViewComplete = true;
        return rootView;
    }

    /** Reads the whole document: each start tag goes to its mapper, unknown tags are passed over. */
    protected boolean parse(XmlPullParser parser) throws Exception {
        // Every start tag, the root included, goes through parseTag, so the root reaches the
        // screen step; an unexpected root name is only logged. Returns true once any start tag was
        // read; parser exceptions go up to loadView.
        boolean rootSeen = false;
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                if (!rootSeen) {
                    rootSeen = true;
                    String root = parser.getName();
                    if (!"Lockscreen".equalsIgnoreCase(root) && !"Screen".equalsIgnoreCase(root)) {
                        logWarn(TAG, "unexpected root " + root);
                    }
                }
                parseTag(parser);
            }
            type = parser.next();
        }
        return rootSeen;
    }

    /** The manifest to use in dir, relative to it. */
    protected String getXmlFileName(String dir) {
        try {
            // Example: 1080 x 2400 gives 2400 / 1080 ≈ 2.22; with no view width the 16 / 9 ratio
            // is used.
            float ratio = viewWidth > 0 ? (float) viewHeight / viewWidth : 16f / 9f;
            return new FittedResFounder(tracker).findSuitableXmlFile(context, dir, viewArgs, ratio);
        } catch (Throwable e) {
            // Any failure in the lookup falls back to manifest.xml.
            logWarn(TAG, "getXmlFileName failed: " + e);
            return "manifest.xml";
        }
    }

    /** After the parse: time variables, receivers and observers start, values are pushed once. */
    public void onParseEnd() {
        // Fields are bound and filled before the "init" trigger fires, so init commands see
        // current time values.
        mTimeInfoUpdater.bindFields();
        mTimeInfoUpdater.refresh();
        registerReceivers();
        if (triggerGroup != null) {
            triggerGroup.onTrigger("init", null);
        }
        // Set only here; isReady stays false after a failed load.
        mReady = true;
    }

    /**
     * Runs after the parse, so the torch check can see whether the theme declared isTorchOpened or
     * torchStrengthLevel; the torch callback is only registered then, and it runs on the
     * main-thread handler. A failure is logged and leaves any receivers registered before it in
     * place.
     */
    private void registerReceivers() {
        if (appContext == null) {
            return;
        }
        try {
            if (mConnectivityReceiver == null) {
                mConnectivityReceiver = new ConnectivityReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                appContext.registerReceiver(mConnectivityReceiver, filter, Context.RECEIVER_EXPORTED);
            }
            if (mVolumeReceiver == null) {
                mVolumeReceiver = new VolumeReceiver(this);
                appContext.registerReceiver(mVolumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"), Context.RECEIVER_EXPORTED);
            }
            if (mTorchCallback == null && (variableManager.hasVariable("isTorchOpened") || variableManager.hasVariable("torchStrengthLevel"))) {
                CameraManager cm = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
                if (cm != null) {
                    mTorchCallback = new TorchStateCallback(this);
                    cm.registerTorchCallback(mTorchCallback, handler);
                }
            }
        } catch (Throwable e) {
            logWarn(TAG, "registerReceivers failed: " + e);
        }
    }

    /**
     * Each field is reset to null so a later registerReceivers can register again; the torch field
     * is cleared even when no CameraManager is returned.
     */
    private void unregisterReceivers() {
        if (appContext == null) {
            return;
        }
        try {
            if (mConnectivityReceiver != null) {
                appContext.unregisterReceiver(mConnectivityReceiver);
                mConnectivityReceiver = null;
            }
            if (mVolumeReceiver != null) {
                appContext.unregisterReceiver(mVolumeReceiver);
                mVolumeReceiver = null;
            }
            if (mTorchCallback != null) {
                CameraManager cm = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
                if (cm != null) {
                    cm.unregisterTorchCallback(mTorchCallback);
                }
                mTorchCallback = null;
            }
        } catch (Throwable e) {
            logWarn(TAG, "unregisterReceivers failed: " + e);
        }
    }

    // ------------------------------------------------------------------ lifecycle

    public void onStart() {
        // No destroyed check: after destroy the animatable list is empty, so only the flag
        // changes.
        mStarted = true;
        for (Animatable a : mAnimatables) {
            a.onStart();
        }
    }

    public void onResume() {
        // Once destroyed, resuming does nothing, so no ticks or animations restart.
        if (destroyed) {
            return;
        }
        mResumed = true;
        if (mTimeInfoUpdater != null) {
            mTimeInfoUpdater.refresh();
        }
        mAnimationManager.onResume();
        if (framerateController != null) framerateController.resume();
        // Switch commands re-read their state on each resume.
        for (BaseCommand command : mSwitchCommands) {
            command.refresh();
        }
        for (Animatable a : mAnimatables) {
            a.onResume();
        }
        if (collisionWorlds != null) {
            for (GroupElement world : collisionWorlds) {
                world.onResume();
            }
        }
        // Entrance views come back on resume and are hidden again by onPause.
        entranceManager.showAll();
    }

    public void onResume2() {
        onResume();
    }

    /**
     * Sets mResumed false first, so animatables added during the pause callbacks are not resumed
     * by addAnimatable.
     */
    public void onPause() {
        mResumed = false;
        if (mTimeInfoUpdater != null) {
            // Stops the time tick; onResume restarts the values through refresh.
            mTimeInfoUpdater.cancelTick();
        }
        mAnimationManager.onPause();
        if (framerateController != null) framerateController.pause();
        for (Animatable a : mAnimatables) {
            a.onPause();
        }
        if (collisionWorlds != null) {
            for (GroupElement world : collisionWorlds) {
                ((com.belnevio.physicsengine.CollisionWorld) world).pausePhysics();
            }
        }
        entranceManager.hideAll();
    }

    public void onStop() {
        mStarted = false;
        for (Animatable a : mAnimatables) {
            a.onStop();
        }
    }

    public void onDestroy() {
        onDestroy2();
    }

    /** Releases everything; the engine is unusable afterwards. */
    public void onDestroy2() {
        // Idempotent: a second call returns at once.
        if (destroyed) {
            return;
        }
        destroyed = true;
        mResumed = false;
        for (Animatable a : mAnimatables) {
            // Each onDestroy is guarded so one failing animatable does not keep the rest from
            // being released.
            try {
                a.onDestroy();
            } catch (Throwable e) {
                logWarn(TAG, "onDestroy of " + a + " failed: " + e);
            }
        }
        // Cleared so later lifecycle calls reach no released animatable.
        mAnimatables.clear();
        if (collisionWorlds != null) {
            for (GroupElement world : collisionWorlds) {
                ((com.belnevio.physicsengine.CollisionWorld) world).releaseResources();
            }
        }
        mAnimationManager.onDestroy();
        if (framerateController != null) framerateController.release();
        if (mTimeInfoUpdater != null) {
            mTimeInfoUpdater.unregisterTimeReceiver();
        }
        unregisterReceivers();
        if (mSoundManager != null) {
            mSoundManager.release();
        }
        // Drops every pending task posted to the handler, including those from addTask.
        handler.removeCallbacksAndMessages(null);
        // These three may be shared with a wrapper engine by reference, so destroying either
        // engine clears them for both.
        clickableManager.clear();
        namedElements.clear();
        variableManager.destroy();
    }

    public void release() {
        onDestroy2();
    }

    /**
     * Re-reads the time variables and asks the view for a new layout and a redraw.
     */
    public void refresh() {
        if (mTimeInfoUpdater != null) {
            mTimeInfoUpdater.refresh();
        }
        if (rootView != null) {
            rootView.requestLayout();
            rootView.invalidate();
        }
    }

    /**
     * Only the time format is re-read.
     */
    public void refreshConfiguration() {
        if (mTimeInfoUpdater != null) {
            mTimeInfoUpdater.refreshTimeFormat();
        }
    }

    /** The view's measured size: a new width changes the scale, and the scaled values follow. */
    public void updateScreenSize(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (screenWidth > 0 && scale > 0) {
            float designWidth = screenWidth / scale;
            // As in EngineView.onMeasure: the width at the old scale first, so that screen_width
            // changes below and the scaled values follow the new scale.
            variableManager.setValue("screen_width", "" + w / scale);
            this.scale = w / designWidth;
            variableManager.setValue("screen_width", "" + w / scale);
            variableManager.setValue("screen_height", "" + h / scale);
            variableManager.setValue("view_width", "" + viewWidth / scale);
            variableManager.setValue("view_height", "" + viewHeight / scale);
            variableManager.setValue("raw_screen_width", "" + w);
            variableManager.setValue("raw_screen_height", "" + h);
        }
        this.screenWidth = w;
        this.screenHeight = h;
    }

    public void setSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        updateScreenSize(w, h);
    }

    public boolean onSizeChanged(int w, int h) {
        // Returns false and changes nothing when the size is the same.
        if (w == viewWidth && h == viewHeight) {
            return false;
        }
        setSize(w, h);
        return true;
    }

    public void applyViewArgs(ViewArgs args) {
        if (args == null) {
            return;
        }
        // The args are kept even when they carry no size; the size applies only when both sides
        // are positive.
        this.viewArgs = args;
        if (args.getWidth() > 0 && args.getHeight() > 0) {
            setSize(args.getWidth(), args.getHeight());
        }
    }

    public void setEnginePackageContext(Context packageContext) {
        // A null package context keeps the current one.
        if (packageContext != null) {
            this.appContext = packageContext;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------------ ScriptContext

    @Override
    public AnimationManager getAnimationManager() {
        return mAnimationManager;
    }

    @Override
    public Context getApplicationContext() {
        // Falls back to the activity context when no application context is known.
        return appContext != null ? appContext : context;
    }

    @Override
    public DelayCommandManager getCommandManager() {
        return mCommandManager;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public WidgetHost getControl() {
        return host;
    }

    public WidgetHost getHost() {
        return host;
    }

    @Override
    public String getDataDir() {
        return mDataDir;
    }

    @Override
    public TriggerGroup getGlobalTriggerGroup() {
        return triggerGroup;
    }

    @Override
    public String getResourceDir() {
        return resourceDir;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getScriptVersion() {
        return mScriptVersion;
    }

    @Override
    public List<BaseCommand> getSwitchCommands() {
        return mSwitchCommands;
    }

    @Override
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public HashMap<String, TriggerListener> getTriggeAbles() {
        // Returns the live name map, so callers see and change the engine's own entries.
        return namedElements;
    }

    @Override
    public VariableManager getVariableManager() {
        return variableManager;
    }

    @Override
    public boolean isResume() {
        return mResumed;
    }

    @Override
    public void registerContentProvider(String name, String uri, String[] columns, String where, String sortOrder,
                                        String[] whereArgs, String countName, String listName, String[] variableNames,
                                        String[] columnNames, String[] variableTypes) {
        // Without a host the request is dropped.
        if (host != null) {
            host.registContentProvider(name, uri, columns, where, sortOrder, whereArgs, countName, listName,
                    variableNames, columnNames, variableTypes);
        }
    }

    public ExternalCommands getCommandHost() {
        return mExternalCommands;
    }

    public TimeInfoUpdater getTimeInfoUpdater() {
        return mTimeInfoUpdater;
    }

    public Handler getMainHandler() {
        return handler;
    }

    /**
     * The live states map shared with the state parsers.
     */
    public Map<String, Object> getStates() {
        return mStates;
    }

    // ------------------------------------------------------------------ variables

    public void setVariable(String name, String value) {
        variableManager.setValue(name, value);
    }

    /** A system value (touch position, pressure) under its alias when the theme declared one. */
    public void setSystemValue(String name, String value) {
        // Example: if the theme aliased touch_x to tx, the value is stored under tx; an empty or
        // null alias stores it under the name itself.
        String alias = variableManager.getAlias(name);
        variableManager.setValue(TextUtils.isEmpty(alias) ? name : alias, value);
    }

    public void setGlobalVariable(String name, String value) {
        variableManager.setValue(name, value);
    }

    public void setFloatVariable(String name, float value) {
        variableManager.setValue(name, String.valueOf(value));
    }

    public void setStringVariable(String name, String value) {
        variableManager.setValue(name, value);
    }

    public void setBooleanVariable(String name, boolean value) {
        // Booleans are stored as "1" and "0".
        variableManager.setValue(name, value ? "1" : "0");
    }

    public void addVariableListener(String name, VariableChangeListener listener) {
        variableManager.addListener(name, listener);
    }

    public void addVariableChangeListener(String name, VariableChangeListener listener) {
        variableManager.addListener(name, listener);
    }

    // ------------------------------------------------------------------ registration

    public void addAnimatable(Animatable animatable) {
        // An animatable already in the list is ignored, as contains compares with equals. One
        // added while the engine is resumed gets onResume at once so it matches the others;
        // onStart is not replayed.
        if (animatable != null && !mAnimatables.contains(animatable)) {
            mAnimatables.add(animatable);
            if (mResumed) {
                animatable.onResume();
            }
        }
    }

    public void registerAnimatable(Animatable animatable) {
        addAnimatable(animatable);
    }

    public void addLifecycleListener(Animatable animatable) {
        addAnimatable(animatable);
    }

    public void registerTicker(Ticker ticker) {
        // All three ticker methods register with the same animation manager.
        mAnimationManager.register(ticker);
    }

    public void addTicker(Ticker ticker) {
        mAnimationManager.register(ticker);
    }

    public void registerAnimation(Ticker ticker) {
        mAnimationManager.register(ticker);
    }

    // ------------------------------------------------------------------ bitmaps

    /** The theme's image at path (relative to the theme), loaded for owner at the engine scale. */
    public WidgetBitmap loadBitmap(String path, EngineHost owner, boolean forceLoad) {
        // Null without a host or for an empty path; forceLoad asks for level 4, otherwise 3, on
        // the scale described at loadBitmap(String, Object, int).
        if (host == null || TextUtils.isEmpty(path)) {
            return null;
        }
        return host.getBitmap(path, scale, forceLoad ? 4 : 3, owner);
    }

    public WidgetBitmap loadWidgetBitmap(String path, EngineHost owner, boolean forceLoad) {
        return loadBitmap(path, owner, forceLoad);
    }

    public WidgetBitmap getBitmapResource(String path, EngineHost owner, boolean forceLoad) {
        return loadBitmap(path, owner, forceLoad);
    }

    public Bitmap getBitmap(String path) {
        // Decodes the file directly with BitmapFactory, outside the host's bitmap cache.
        String file = resolvePath(path);
        return file == null ? null : BitmapFactory.decodeFile(file);
    }

    /** A path relative to the theme folder, or an absolute one, as a file path. */
    public String resolvePath(String path) {
        // Example: "img/a.png" with resourceDir "/t/a/" gives "/t/a/img/a.png"; a path starting
        // with the separator, or any path when no folder is known, comes back unchanged.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith(File.separator) || resourceDir == null) {
            return path;
        }
        return resourceDir + path;
    }

    // ------------------------------------------------------------------ misc

    public int getFrameRate() {
        return mFrameRate;
    }

    public void setFrameRate(int fps) {
        // The animation manager is told too, so its ticks follow the new rate.
        mFrameRate = fps;
        mAnimationManager.setFrameRate(fps);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Runs a host command by name through the ExternalCommands triggers. */
    public void sendCommand(String action, String value) {
        // The value is stored under the command's name before the trigger runs, so the trigger's
        // commands read the new value.
        if (value != null) {
            variableManager.setValue(action, value);
        }
        mExternalCommands.onExternalCommand(action);
    }

    public SoundManager getSoundManager() {
        // Created on first use; setSoundPlaying's pause path does not create it.
        if (mSoundManager == null) {
            mSoundManager = new SoundManager(this);
        }
        return mSoundManager;
    }

    public float getDensity() {
        return density;
    }

    // ------------------------------------------------------------------ logging

    public void logDebug(String tag, String msg) {
        // Every log method forwards to the tracker; the two-argument error forms pass a null
        // throwable.
        tracker.logDebug(tag, msg);
    }

    public void logInfo(String tag, String msg) {
        tracker.logInfo(tag, msg);
    }

    public void logWarn(String tag, String msg) {
        tracker.logWarn(tag, msg);
    }

    public void logError(String tag, String msg) {
        tracker.logError(tag, msg, null);
    }

    public void logError(String tag, String msg, Throwable e) {
        tracker.logError(tag, msg, e);
    }

    public void logVerbose(String tag, String msg) {
        tracker.logVerbose(tag, msg);
    }

    // ------------------------------------------------------------------ more logging

    public void log(String tag, String msg) {
        tracker.logInfo(tag, msg);
    }

    public void debug(String tag, String msg) {
        tracker.logDebug(tag, msg);
    }

    public void warn(String tag, String msg) {
        tracker.logWarn(tag, msg);
    }

    public void error(String tag, String msg) {
        tracker.logError(tag, msg, null);
    }

    public void error(String tag, String msg, Throwable e) {
        tracker.logError(tag, msg, e);
    }

    public void logWarning(String tag, String msg) {
        tracker.logWarn(tag, msg);
    }

    public void logException(String tag, String msg, Throwable e) {
        tracker.logError(tag, msg, e);
    }

    // ------------------------------------------------------------------ modes and flags

    /** Themes of script version 10000 and above use the new layout rules. */
    public boolean isNewFormat() {
        // The version comes from the root tag, so before a parse it is 0 and the engine counts as
        // legacy; "10001" would count as new.
        return mScriptVersion >= 10000.0f;
    }

    public boolean isNewVersion() {
        return isNewFormat();
    }

    public boolean isLegacyMode() {
        return !isNewFormat();
    }

    public boolean useExpressionSize() {
        return isNewFormat();
    }

    public boolean isThemeCard() {
        return tracker.isThemeCard();
    }

    public boolean isCardMode() {
        // Card mode either from the tracker or from the host's config.
        return tracker.isThemeCard() || config.isEnabled();
    }

    public boolean isResizable() {
        return tracker.isThemeCard();
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    public boolean isThemeCardPreview() {
        return tracker.isThemeCard() && mPreviewMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public boolean isCropMode() {
        return mCropMode;
    }

    public void setCropMode(boolean cropMode) {
        mCropMode = cropMode;
    }

    /** A still rendering, as for a preview image: nothing animates. */
    public boolean isStaticMode() {
        // A preview that is not resumed counts as static.
        return mPreviewMode && !mResumed;
    }

    public boolean isLayoutSuspended() {
        return mLayoutSuspended;
    }

    public void setLayoutSuspended(boolean suspended) {
        mLayoutSuspended = suspended;
    }

    public boolean isInteractive() {
        android.os.PowerManager pm = context == null ? null
                : (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With no context or no PowerManager the device counts as interactive.
        return pm == null || pm.isInteractive();
    }

    public boolean isDebug() {
        return ralneRia.compat.Logger2.debugEnabled;
    }

    public boolean isGLSupported() {
        android.app.ActivityManager am = context == null ? null
                : (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // False without a context or ActivityManager.
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean isEntranceAllowed() {
        // Entrance views are off for theme cards, previews and widget mode.
        return !tracker.isThemeCard() && !mPreviewMode && !config.isWidgetMode();
    }

    public boolean isUnlockBlocked() {
        // Example: setUnlockDelay(500) at time t blocks until t + 500 ms; a delay of 0 or less
        // never blocks.
        return mUnlockDelay > 0 && System.currentTimeMillis() < mUnlockBlockedUntil;
    }

    /** The next unlock is held back for delay ms. */
    public void setUnlockDelay(long delay) {
        mUnlockDelay = delay;
        mUnlockBlockedUntil = System.currentTimeMillis() + delay;
    }

    public void notifyUnlock() {
        if (host != null) {
            host.unlock();
        }
    }

    public int getOrientation() {
        // 0 without a context; otherwise the configuration's orientation constant.
        return context == null ? 0 : context.getResources().getConfiguration().orientation;
    }

    public int getRotation() {
        android.view.WindowManager wm = context == null ? null
                : (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 0 without a context or WindowManager, otherwise the default display's rotation constant.
        return wm == null ? 0 : wm.getDefaultDisplay().getRotation();
    }

    public int getDisplayRotation() {
        return getRotation();
    }

    public int getDefaultFrameRate() {
        return 60;
    }

    /** The frame rate when nothing animates. */
    public int getIdleFrameRate() {
        return 1;
    }

    public int getTargetDensity() {
        return context == null ? DisplayMetrics.DENSITY_DEFAULT : context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The density the theme's images are drawn for: the target density divided by the scale. */
    public int getSourceDensity() {
        // Example: densityDpi 480 at scale 1.5 gives 320; a non-positive scale counts as 1.
        return (int) (getTargetDensity() / (scale > 0 ? scale : 1.0f));
    }

    /** The feast or solar term of today, as the time variables give it. */
    public String getHolidayText() {
        // The feast first; when it is empty the solar term, which may itself be empty or null.
        String feast = variableManager.getStringValue("feast");
        if (TextUtils.isEmpty(feast)) {
            feast = variableManager.getStringValue("lunar_solar_term");
        }
        return feast;
    }

    public String getStatisticsInfo() {
        return tracker.getStyleName();
    }

    // ------------------------------------------------------------------ host-facing parts

    public ralneRia.host.IndexListener getIndexListener() {
        return mBatteryReporter;
    }

    public ralneRia.host.WidgetListener getWidgetListener() {
        return mCallCountReporter;
    }

    public ArrayList<ralneRia.host.PreferenceStore> getPreferenceStores() {
        // A new list, so changes to it do not touch musicBridges.
        return new ArrayList<ralneRia.host.PreferenceStore>(musicBridges);
    }

    public void addCategoryListener(ralneRia.element.CategoryListener listener) {
        mBatteryReporter.addListener(listener);
    }

    /** A battery state: the ExternalCommands trigger of that name runs. */
    public void applyBatteryState(String state) {
        mExternalCommands.onExternalCommand(state);
    }

    public List<com.belnevio.engine.lk_liquid.FluidsView> getFluidsViews() {
        return mFluidsViews;
    }

    public void addTouchHandler(ralneRia.layout.TouchBase touchBase) {
        // Inserted at the front of the click list, ahead of the handlers already registered.
        clickableManager.clickableList.add(0, touchBase);
    }

    public void setClickListener(View.OnClickListener listener, boolean enabled,
                                 ralneRia.gesture.MatrixChangeListener matrixChangeListener) {
        this.clickListener = listener;
        this.clickEnabled = enabled;
        this.matrixChangeListener = matrixChangeListener;
    }

    /** Sets the given keys of data as variables. */
    public void bindVariables(JSONObject data, String[] keys) {
        // Keys missing from data are skipped; optString gives each value's string form.
        if (data == null || keys == null) {
            return;
        }
        for (String key : keys) {
            if (data.has(key)) {
                variableManager.setValue(key, data.optString(key));
            }
        }
    }

    /** Applies theme-store input data: the input group takes it, and the given keys become variables. */
    public void applyInputs(JSONObject data, String[] keys) {
        // The input group sees the data before the keys become variables; with null keys only the
        // input group is updated, as applyJsonData does.
        if (data == null) {
            return;
        }
        this.inputData = data;
        if (inputGroup != null) {
            inputGroup.visit(data);
        }
        bindVariables(data, keys);
    }

    public void updateVariables(JSONObject data, String[] keys) {
        applyInputs(data, keys);
    }

    public void applyJsonData(JSONObject data) {
        applyInputs(data, null);
    }

    public void setInputFileNames(String names) {
        mInputFileNames = names;
    }

    public String getInputFileNames() {
        return mInputFileNames;
    }

    public ArrayList<JSONObject> getInputList() {
        // Null when the theme has no input group.
        return inputGroup == null ? null : inputGroup.toJsonList();
    }

    // ------------------------------------------------------------------ sounds

    public void loadSound(String name, String src) {
        // The path is resolved against the theme folder; a new sound starts unlooped at volume
        // 1.0, and loading a name again replaces its settings.
        mSounds.put(name, new SoundManager.SoundOptions(resolvePath(src), false, false, 1.0f, 0));
    }

    public void setSoundLoop(String name, boolean loop) {
        SoundManager.SoundOptions options = mSounds.get(name);
        if (options != null) {
            options.loop = loop;
        }
    }

    public void setSoundVolume(String name, float volume) {
        SoundManager.SoundOptions options = mSounds.get(name);
        if (options != null) {
            options.volume = volume;
        }
    }

    /**
     * Unknown names are ignored; stopping pauses every sound of the sound manager, not just this
     * one.
     */
    public void setSoundPlaying(String name, boolean playing) {
        SoundManager.SoundOptions options = mSounds.get(name);
        if (options == null) {
            return;
        }
        if (playing) {
            getSoundManager().playSound(options, null);
        } else if (mSoundManager != null) {
            mSoundManager.pauseAll();
        }
    }

    // ------------------------------------------------------------------ more registration

    public void registerElement(ElementView element) {
        // Names the element and, when it is animatable, joins it to the lifecycle.
        if (element.getName() != null) {
            namedElements.put(element.getName(), element);
        }
        if (element instanceof Animatable) {
            addAnimatable((Animatable) element);
        }
    }

    public void register(Animatable animatable) {
        addAnimatable(animatable);
    }

    public void addTask(Runnable task) {
        // Runs later on the main thread; tasks still pending at destroy are dropped.
        handler.post(task);
    }


    // ------------------------------------------------------------------ more bitmaps

    /** forceLevel as the bitmap manager takes it: 0 cached only ... 4 decode now. */
    public WidgetBitmap loadBitmap(String path, Object owner, int forceLevel) {
        if (host == null || TextUtils.isEmpty(path)) {
            return null;
        }
        // An owner that is not an EngineHost is passed on as null.
        return host.getBitmap(path, scale, forceLevel, owner instanceof EngineHost ? (EngineHost) owner : null);
    }

    public WidgetBitmap loadScaledBitmap(String path, EngineHost owner, float bitmapScale, boolean forceLoad) {
        if (host == null || TextUtils.isEmpty(path)) {
            return null;
        }
        // Uses the given scale instead of the engine's.
        return host.getBitmap(path, bitmapScale, forceLoad ? 4 : 3, owner);
    }

    /** Queues the image's bytes so a later load is quick. */
    public WidgetBitmap preloadImage(String path, EngineHost owner, boolean forceLoad) {
        // One level below loadBitmap's: 3 with forceLoad, otherwise 2.
        return loadBitmap(path, owner, forceLoad ? 3 : 2);
    }

    public Bitmap decodeBitmap(String path, EngineHost owner, int forceLevel) {
        WidgetBitmap wb = loadBitmap(path, owner, forceLevel);
        return wb == null ? null : wb.getBitmap();
    }

    /** The view drawn into a bitmap of its size times s. */
    public WidgetBitmap createScaledWidgetBitmap(String name, View view, float s, int flags) {
        // Example: a 200 x 100 view at s = 0.5 gives a 100 x 50 bitmap, and the canvas is scaled
        // by 0.5 so the whole view fits.
        int w = (int) (view.getWidth() * s);
        int h = (int) (view.getHeight() * s);
        if (host == null || w <= 0 || h <= 0) {
            return null;
        }
        WidgetBitmap wb = host.getBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A bitmap holder without pixels is returned undrawn.
        if (wb == null || wb.getBitmap() == null) {
            return wb;
        }
        android.graphics.Canvas canvas = new android.graphics.Canvas(wb.getBitmap());
        canvas.scale(s, s);
        view.draw(canvas);
        return wb;
    }

    public WidgetBitmap createWidgetBitmap(String name, View view, int flags) {
        return createScaledWidgetBitmap(name, view, 1.0f, flags);
    }

    public void removeWidgetBitmap(WidgetBitmap bitmap) {
        if (host != null && bitmap != null) {
            host.removeBitmap(bitmap);
        }
    }

    /** An input image was replaced: the old one is released and the input data names the new one. */
    public void releaseInputData(WidgetBitmap bitmap, String oldPath, String inputName) {
        // Only the old bitmap is released and the change logged; the input data is not changed
        // here.
        removeWidgetBitmap(bitmap);
        logDebug(TAG, "releaseInputData old=" + oldPath + " input=" + inputName);
    }

    public void updateInputPath(WidgetBitmap bitmap, String oldPath, String inputName) {
        releaseInputData(bitmap, oldPath, inputName);
    }

    public void updateBitmapPath(WidgetBitmap bitmap, String oldPath, String newPath) {
        removeWidgetBitmap(bitmap);
        logDebug(TAG, "updateBitmapPath " + oldPath + " -> " + newPath);
    }

    /** The bitmap manager's callbacks: a loaded bitmap redraws the view. */
    public void onBitmapReady(Object request) {
        // postInvalidate works from any thread, so bitmaps finishing off the main thread can call
        // this.
        if (rootView != null) {
            rootView.postInvalidate();
        }
    }

    public void onBitmapsPreloaded() {
        logDebug(TAG, "bitmaps preloaded");
    }

    public void onBitmapsTrimmed() {
        logDebug(TAG, "bitmaps trimmed");
    }

    // ------------------------------------------------------------------ frame tracking

    /** Frame counting for a named scene, logged with its frame rate when it stops. */
    public void registerFpsScene(String tag, String desc, int expectedFps, int flags) {
        // Registering a tag again restarts its count and clock.
        mFpsScenes.put(tag, new long[]{System.currentTimeMillis(), 0, expectedFps});
    }

    public void markSceneFrame(String tag) {
        long[] scene = mFpsScenes.get(tag);
        if (scene != null) {
            scene[1]++;
        }
    }

    public void unregisterFpsScene(String tag) {
        long[] scene = mFpsScenes.remove(tag);
        if (scene != null) {
            // At least 1 ms avoids a divide by zero. Example: 120 frames in 2000 ms is 60 fps;
            // nothing is logged against 60 expected, but it is logged against 90.
            long ms = Math.max(1, System.currentTimeMillis() - scene[0]);
            float fps = scene[1] * 1000f / ms;
            if (fps < scene[2]) {
                logInfo(TAG, "scene " + tag + " ran at " + fps + " fps, below " + scene[2]);
            }
        }
    }

    public void startTrack(String tag, String desc, int expectedFps, int flags) {
        registerFpsScene(tag, desc, expectedFps, flags);
    }

    public void stopTrack(String tag) {
        unregisterFpsScene(tag);
    }

    public void clearTrack(String tag) {
        // Drops the scene without checking its rate.
        mFpsScenes.remove(tag);
    }

    // ------------------------------------------------------------------ feature flags

    public boolean isDelayLoad() {
        return tracker.isThemeCard();
    }

    public boolean isTextureRender() {
        return false;
    }

    public boolean isRefreshDisabled() {
        // Previews neither refresh nor preload.
        return mPreviewMode;
    }

    public boolean isPreloadEnabled() {
        return !mPreviewMode;
    }

    public boolean needsFontRefresh() {
        return false;
    }

    public boolean keepsPlayerAlive() {
        return tracker.isWallpaperType();
    }

    public boolean isColorfulEngine() {
        return false;
    }

    public boolean skipsEnterReferer() {
        return tracker.isThemeCard();
    }

    /** Whether stereo groups take their position from the tag's attributes (new themes). */
    public boolean getSceneRoot() {
        // Tied to the new script format rather than to any stored scene root.
        return isNewFormat();
    }

    /** A data model needs a permission: the host is asked to open the theme's settings. */
    public void clickToRequestPermission() {
        // Runs the "requestPermission" trigger of ExternalCommands.
        mExternalCommands.onExternalCommand("requestPermission");
    }

    public com.belnevio.engine.lk_view.filament.FilamentView parseFilamentView(XmlPullParser parser) {
        return createFilamentView(parser);
    }

    public com.belnevio.engine.lk_view.filament.FilamentView createFilamentView(XmlPullParser parser) {
        com.belnevio.engine.lk_view.filament.FilamentView view = new com.belnevio.engine.lk_view.filament.FilamentView(this);
        // A view that fails to parse returns null. It is not added to rootView here, only to
        // filamentViews and, when named, to namedElements.
        if (!view.parseElementSafely(parser, parser.getName())) {
            return null;
        }
        filamentViews.add(view);
        if (view.getName() != null) {
            namedElements.put(view.getName(), view);
        }
        return view;
    }


    /** The host's settings for this engine. */
    public static final class Config {
        /**
         * Both flags start false, so a new engine is neither in card mode through config nor in
         * widget mode.
         */
        private boolean mEnabled;
        private boolean mWidgetMode;

        /** Card mode: the engine draws a theme card. */
        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        /** Widget mode: the engine draws a widget inside another host, without entrance buttons. */
        public void setWidgetMode(boolean widgetMode) {
            mWidgetMode = widgetMode;
        }

        public boolean isWidgetMode() {
            return mWidgetMode;
        }
    }
}
