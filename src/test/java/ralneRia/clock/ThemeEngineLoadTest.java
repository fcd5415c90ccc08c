/*
 * Writes small manifests into temporary folders and loads each with ThemeEngine.loadView at a 1080
 * by 1920 ViewArgs. The tests then check the resulting element views, variables and host calls.
 * FolderHost acts as the host: it decodes images from the theme folder at the engine's scale and
 * records started intents. Element views are looked up in engine.namedElements by their name
 * attributes. The main looper is idled after each load that gives a view, and every test whose
 * theme loads calls onDestroy2.
 */
package ralneRia.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;

import com.belnevio.engine.lk_command.ButtonElement;
import com.belnevio.engine.lk_opengl.GLVRView;
import com.belnevio.engine.lk_view.DateTimeView;
import com.belnevio.engine.lk_view.EngineView;
import com.belnevio.engine.lk_view.ImageElementView;
import com.belnevio.engine.lk_view.TextElementView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ralneRia.compat.Tracker;
import ralneRia.element.EngineHost;
import ralneRia.element.Marker;
import ralneRia.host.SoundVibrator;
import ralneRia.host.WidgetBitmap;
import ralneRia.host.WidgetHost;
import ralneRia.host.WidgetManager;
import ralneRia.widget2.WidgetInfo;

/** A manifest becomes a view tree, and a tap on its button runs the button's variable command. */
@RunWith(RobolectricTestRunner.class)
public class ThemeEngineLoadTest {
    /**
     * Each test's theme folder is made under this folder and removed with it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * With screenWidth 720 loaded 1080 wide the scale is 1.5. The label sits at x 100·1.5 = 150
     * and y (0·10+200)·1.5 = 300, and pic at x 10·1.5 = 15. Each button click adds 1 to count,
     * which feeds half, the label's %d and its y expression.
     */
    private static final String MANIFEST = "<Lockscreen screenWidth=\"720\" version=\"1\">\n"
            + "  <Var name=\"count\" expression=\"0\"/>\n"
            + "  <Var name=\"half\" expression=\"#count/2\"/>\n"
            + "  <Text name=\"label\" x=\"100\" y=\"#count*10+200\" size=\"40\" color=\"#FFFFFFFF\" format=\"Count: %d\" paras=\"#count\"/>\n"
            + "  <Image name=\"pic\" x=\"10\" y=\"20\" src=\"pic.png\"/>\n"
            + "  <DateTime name=\"date\" x=\"0\" y=\"300\" size=\"30\" format=\"yyyy\"/>\n"
            + "  <Button name=\"btn\" x=\"0\" y=\"400\" w=\"200\" h=\"100\">\n"
            + "    <Trigger action=\"click\">\n"
            + "      <VariableCommand name=\"count\" expression=\"#count+1\"/>\n"
            + "    </Trigger>\n"
            + "  </Button>\n"
            + "</Lockscreen>\n";

    /** Host side: images are read from the theme folder. */
    private static final class FolderHost implements WidgetHost {
        /**
         * The theme folder that image paths are resolved against.
         */
        final File dir;
        /**
         * Intents passed to startActivity, in call order, for the button tests to count.
         */
        final java.util.List<Intent> started = new java.util.ArrayList<>();

        FolderHost(File dir) {
            this.dir = dir;
        }

        @Override
        public WidgetBitmap getBitmap(String path, float scale, int flags, EngineHost engineHost) {
            // Returns null when the file is missing or cannot be decoded. The copy is scaled by
            // the engine's scale, with the size truncated to int: 40 by 30 at 1.5 becomes 60 by
            // 45.
            final Bitmap b = BitmapFactory.decodeFile(new File(dir, path).getPath());
            if (b == null) {
                return null;
            }
            final Bitmap scaled = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scale), (int) (b.getHeight() * scale), true);
            return new WidgetBitmap() {
                public Bitmap getBitmap() { return scaled; }
                public int getHeight() { return scaled.getHeight(); }
                public int getWidth() { return scaled.getWidth(); }
                // recycle does nothing, so the scaled bitmap stays usable for the whole test.
                public void recycle() { }
            };
        }

        /**
         * The remaining hooks are stubs returning null, false or fixed strings; of them, only
         * startActivity has an effect.
         */
        public WidgetBitmap getBitmap(int w, int h, Bitmap.Config config) { return null; }
        public void unlock() { }
        public void unlockWithStartActivity(Intent intent) { }
        public void registContentProvider(String a, String b, String[] c, String d, String e, String[] f, String g, String h, String[] i, String[] j, String[] k) { }
        public boolean isMusicSupport() { return false; }
        public void musicPlay() { }
        public void musicPause() { }
        public void musicNext() { }
        public void musicPrev() { }
        public void registSensorBinder(String name, String[] params) { }
        public void removeBitmap(String path, float scale) { }
        public void removeBitmap(WidgetBitmap bitmap) { }
        public void parseManifestStart() { }
        public void parseManifestEnd() { }
        public void setWallpaperInfo(Bitmap bitmap) { }
        public void updateWeatherData() { }
        public String getThemeUUId() { return "test"; }
        public String getUserDefineText() { return ""; }
        public WidgetManager createWidgetManager(WidgetInfo info) { return null; }
        public void doExtraCommand(String command) { }
        public Marker getDialogManager() { return null; }
        public void startActivity(Intent intent) { started.add(intent); }
        public SoundVibrator getSoundVibrateUtil() { return null; }
    }

    /**
     * Reads TextElementView's private text field by reflection; it holds the formatted string,
     * such as "Count: 0".
     */
    private static String textOf(TextElementView view) throws Exception {
        Field f = TextElementView.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(view);
    }

    @Test
    public void manifestLoadsAndButtonTapChangesVariableAndText() throws Exception {
        File dir = tmp.newFolder("theme");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.xml"))) {
            out.write(MANIFEST.getBytes(StandardCharsets.UTF_8));
        }
        // A blank 40 by 30 PNG, saved as pic.png in the theme folder.
        Bitmap png = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), new FolderHost(dir), new Tracker(),
                new ViewArgs(1080, 1920, null, null, 0));
        // loadView takes the manifest path and the folder. Images named in the manifest are
        // fetched through FolderHost from that folder.
        View root = engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(root instanceof EngineView);
        // 1.5 is the 1080 px ViewArgs width divided by the theme's 720.
        assertEquals(1.5f, engine.scale, 0);

        TextElementView label = (TextElementView) engine.namedElements.get("label");
        ImageElementView pic = (ImageElementView) engine.namedElements.get("pic");
        assertNotNull(engine.namedElements.get("date"));
        assertTrue(engine.namedElements.get("date") instanceof DateTimeView);
        assertEquals(3, ((EngineView) root).getChildCount());
        assertEquals("Count: 0", textOf(label));
        assertEquals(150, label.getTranslationX(), 0);
        assertEquals(300, label.getTranslationY(), 0);
        assertEquals(15, pic.getTranslationX(), 0);
        // pic's width is the 40 px picture times 1.5.
        assertEquals(60, pic.getWidthValue(), 0);

        ButtonElement button = (ButtonElement) engine.namedElements.get("btn");
        // Two clicks give count 2, half 2/2 = 1, the text "Count: 2", and y (2·10+200)·1.5 = 330.
        button.onClick();
        button.onClick();
        assertEquals(2, engine.variableManager.getFloatValue("count"), 0);
        assertEquals(1, engine.variableManager.getFloatValue("half"), 0);
        assertEquals("Count: 2", textOf(label));
        assertEquals(330, label.getTranslationY(), 0);
        engine.onDestroy2();
    }

    /**
     * The theme is 1080 wide and loaded 1080 wide, so theme units are pixels in the layout checks.
     * The GLVRView has no bounds; every other GL and physics element has its own box.
     */
    private static final String GL_MANIFEST = "<Lockscreen screenWidth=\"1080\" version=\"1\">\n"
            + "  <GLVRView src=\"pic.png\"/>\n"
            + "  <Text name=\"label\" x=\"10\" y=\"10\" size=\"40\" text=\"GL\"/>\n"
            + "  <FilamentView name=\"filament\" x=\"0\" y=\"100\" w=\"400\" h=\"200\"/>\n"
            + "  <CollisionWorld name=\"world\" x=\"500\" y=\"100\" w=\"400\" h=\"400\" vecY=\"10\" defBourderLine=\"1\">\n"
            + "    <CollBody name=\"ball\" x=\"100\" y=\"0\" w=\"80\" h=\"80\" type=\"2\" shape=\"1\" radius=\"40\"/>\n"
            + "  </CollisionWorld>\n"
            + "  <FluidsView name=\"fluids\" x=\"0\" y=\"600\" w=\"400\" h=\"200\"><CircleShape type=\"water\" x=\"100\" y=\"100\" radius=\"50\"/></FluidsView>\n"
            + "  <GLModel name=\"model\" x=\"500\" y=\"600\" w=\"400\" h=\"200\" src=\"m.obj\"/>\n"
            + "  <StereoView name=\"stereo\" x=\"0\" y=\"900\" w=\"400\" h=\"200\">"
            + "<StereoGroup><Image x=\"0\" y=\"0\" src=\"pic.png\"/></StereoGroup><StereoGroup><Image x=\"0\" y=\"0\" src=\"pic.png\"/></StereoGroup></StereoView>\n"
            + "  <MeshImage name=\"mesh\" x=\"500\" y=\"900\" w=\"400\" h=\"200\" src=\"pic.png\" mesh=\"2,2\"/>\n"
            + "</Lockscreen>\n";

    /** Beside a Text, each GL and physics element stands in the view tree at its bounds, and the world steps on its stand-in. */
    @Test
    public void glElementsLoadInPlaceBesideText() throws Exception {
        File dir = tmp.newFolder("gl");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.xml"))) {
            out.write(GL_MANIFEST.getBytes(StandardCharsets.UTF_8));
        }
        // The 40 by 30 pic.png serves the GLVRView, both stereo groups and the mesh.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A device with OpenGL ES 3; frames come only as time passes (the world steps endlessly).
        ConfigurationInfo glInfo = new ConfigurationInfo();
        glInfo.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(glInfo);
        ShadowChoreographer.setPaused(true);

        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), new FolderHost(dir), new Tracker(),
                new ViewArgs(1080, 1920, null, null, 0));
        EngineView root = (EngineView) engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        ShadowLooper.idleMainLooper();
        // The root is measured and laid out at 1080 by 1920 so that getWidth and getX/getY give
        // laid-out values.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        assertTrue(root.getChildAt(0) instanceof GLVRView);
        // The GLVRView has no w in the theme, yet it is laid out across the full 1080 width.
        assertEquals(1080, root.getChildAt(0).getWidth());
        assertTrue(root.getChildAt(1) instanceof TextElementView);
        // filament, the world's view, its ball, fluids, model, stereo, mesh: [x, y] in theme order
        int[][] at = {{0, 100}, {500, 100}, {600, 100}, {0, 600}, {500, 600}, {0, 900}, {500, 900}};
        // The GLVRView and the Text come first, then the seven listed above. The ball is its own
        // child after the world's view, at x 500 + 100 = 600, and it alone is 80 wide.
        assertEquals(2 + at.length, root.getChildCount());
        for (int i = 0; i < at.length; i++) {
            View v = root.getChildAt(2 + i);
            assertEquals(at[i][0], v.getX(), 0);
            assertEquals(at[i][1], v.getY(), 0);
            assertEquals(i == 2 ? 80 : 400, v.getWidth());
        }
        // The fluids element named in the theme is the very object held first in the engine's
        // fluids list.
        assertSame(engine.namedElements.get("fluids"), engine.getFluidsViews().get(0));

        // Index 4 is the two leading children plus the ball's position, 2, in the list above.
        View ball = root.getChildAt(4);
        engine.onResume();
        // 30 steps of 16 ms pass 480 ms of clock. With vecY 10, the ball, which starts at y 100,
        // must end up more than 50 px lower.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(ball.getY() > 150);
        engine.onDestroy2();
    }

    /**
     * Writes manifest.xml into the host's folder and loads it at 1080 by 1920. The main looper is
     * idled so that work queued during the load has run before the caller's checks.
     */
    private ThemeEngine load(FolderHost host, String manifest) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(host.dir, "manifest.xml"))) {
            out.write(manifest.getBytes(StandardCharsets.UTF_8));
        }
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), host, new Tracker(),
                new ViewArgs(1080, 1920, null, null, 0));
        engine.loadView(host.dir.getPath() + "/manifest.xml", host.dir.getPath(), null);
        ShadowLooper.idleMainLooper();
        return engine;
    }

    /** Loads a theme whose button "go" starts a view intent holding these children. */
    private ThemeEngine loadIntentButton(FolderHost host, String children) throws Exception {
        // The button covers 0–100 in both axes of a 1080-wide theme, so on a 1080 px root it is
        // also 0–100 px.
        return load(host, "<Lockscreen screenWidth=\"1080\">"
                + "<Button name=\"go\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"><Trigger action=\"click\">"
                + "<IntentCommand action=\"android.intent.action.VIEW\" uri=\"https://example.com\">" + children + "</IntentCommand>"
                + "</Trigger></Button></Lockscreen>");
    }

    /** A tap on a button whose intent has an Extra without a type still starts the intent. */
    @Test
    public void intentWithAnUntypedExtraStarts() throws Exception {
        FolderHost host = new FolderHost(tmp.newFolder());
        ThemeEngine engine = loadIntentButton(host, "<Extra name=\"k\" expression=\"1\"/>");
        ((ButtonElement) engine.namedElements.get("go")).onClick();
        // The looper is idled so that a start posted by the click is counted too.
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.started.size());
        engine.onDestroy2();
    }

    /** A tap whose click is still waiting out the double-tap time does not start the intent once the engine is gone. */
    @Test
    public void tapPendingAtDestroyStartsNothing() throws Exception {
        FolderHost host = new FolderHost(tmp.newFolder());
        ThemeEngine engine = loadIntentButton(host, "");
        // The root is laid out so that the touch at (50, 50) lands inside the go button.
        View root = engine.rootView;
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
        // onDestroy2 runs right after the up event and before the looper runs, so the click is
        // still pending. The 1 s idle then passes the double-tap wait.
        engine.onDestroy2();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, host.started.size());
    }

    /** A MeshImage without a src draws (nothing) instead of throwing. */
    @Test
    public void meshImageWithoutSrcDraws() throws Exception {
        ThemeEngine engine = load(new FolderHost(tmp.newFolder()), "<Lockscreen screenWidth=\"1080\">"
                + "<MeshImage name=\"mesh\" x=\"0\" y=\"0\" w=\"400\" h=\"200\" mesh=\"2,2\"/></Lockscreen>");
        // The mesh is measured, laid out and drawn onto a 400 by 200 bitmap; the test passes if
        // draw throws nothing.
        View mesh = (View) engine.namedElements.get("mesh");
        mesh.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        mesh.layout(0, 0, 400, 200);
        mesh.draw(new android.graphics.Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        engine.onDestroy2();
    }

    /** A shadow given as a radius alone still gives a Text. */
    @Test
    public void textWithOnlyAShadowRadiusLoads() throws Exception {
        ThemeEngine engine = load(new FolderHost(tmp.newFolder()), "<Lockscreen screenWidth=\"1080\">"
                + "<Text name=\"t\" x=\"0\" y=\"0\" size=\"40\" text=\"hi\" shadow=\"4\"/></Lockscreen>");
        assertTrue(engine.namedElements.get("t") instanceof TextElementView);
        engine.onDestroy2();
    }

    /** A srcid goes before the extension, or at the end of a name without one: "bg" with srcid 3 is "bg_3". */
    @Test
    public void wallpaperSrcIdWithoutExtension() throws Exception {
        FolderHost host = new FolderHost(tmp.newFolder());
        try (FileOutputStream out = new FileOutputStream(new File(host.dir, "bg_3"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThemeEngine engine = load(host, "<Lockscreen screenWidth=\"1080\"><Wallpaper name=\"wall\" src=\"bg\" srcid=\"3\"/></Lockscreen>");
        ImageElementView wall = (ImageElementView) engine.namedElements.get("wall");
        assertNotNull(wall);
        // The wallpaper takes the 1080 theme width, not the 40 px width of the picture.
        assertEquals(1080, wall.getWidthValue(), 0);
        engine.onDestroy2();
    }

    /** A world that tilts with the device stops listening to the accelerometer when it is destroyed. */
    @Test
    public void destroyedTiltWorldIgnoresTheAccelerometer() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered before the load so the tilting world has a sensor to
        // listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ThemeEngine engine = load(new FolderHost(tmp.newFolder()), "<Lockscreen screenWidth=\"1080\">"
                + "<CollisionWorld name=\"world\" x=\"0\" y=\"0\" w=\"400\" h=\"400\" accCoef=\"2\">"
                + "<CollBody name=\"ball\" x=\"100\" y=\"0\" w=\"80\" h=\"80\" type=\"2\" shape=\"1\" radius=\"40\"/>"
                + "</CollisionWorld></Lockscreen>");
        engine.onResume();
        engine.onDestroy2();
        // The test passes if delivering a reading of (0, 9.8, 0) after onDestroy2 throws nothing.
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{0f, 9.8f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    /** A Var named like a system variable is renamed, and so are its references, but not a longer name. */
    @Test
    public void renamedSystemVarKeepsLongerNames() throws Exception {
        ThemeEngine engine = load(new FolderHost(tmp.newFolder()), "<Lockscreen screenWidth=\"1080\">"
                + "<Var name=\"touch_x\" expression=\"0.25\"/><Var name=\"touch_xy\" expression=\"3\"/>"
                + "<Var name=\"sum\" expression=\"#touch_x * 2 + #touch_xy\"/></Lockscreen>");
        // 0.25·2 + 3 = 3.5, so touch_x and touch_xy each resolve to their own value.
        assertEquals(3.5f, engine.variableManager.getFloatValue("sum"), 0);
        engine.onDestroy2();
    }

    /** A narrower view scales the theme down: x 100 of a 720 wide theme is at 150 px on 1080 and at 100 px on 720. */
    @Test
    public void newWidthRescalesElements() throws Exception {
        ThemeEngine engine = load(new FolderHost(tmp.newFolder()), "<Lockscreen screenWidth=\"720\">"
                + "<Text name=\"label\" x=\"100\" y=\"0\" size=\"40\" text=\"hi\"/></Lockscreen>");
        View label = (View) engine.namedElements.get("label");
        assertEquals(150, label.getTranslationX(), 0);
        // Resizing to 720 by 1280 makes the scale 720/720 = 1.
        engine.onSizeChanged(720, 1280);
        ShadowLooper.idleMainLooper();
        assertEquals(100, label.getTranslationX(), 0);
        engine.onDestroy2();
    }

    /** A theme with the pictorial swipe button loads when the pictorial app declares no meta-data. */
    @Test
    public void pictorialButtonLoadsWhenThePictorialAppHasNoMetaData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The settings flag is set to 1, and the package is installed with an ApplicationInfo that
        // holds no metaData.
        android.provider.Settings.System.putInt(app.getContentResolver(), "oplus_customize_pictorial_apply", 1);
        android.content.pm.PackageInfo pictorial = new android.content.pm.PackageInfo();
        pictorial.packageName = "com.heytap.pictorial";
        pictorial.applicationInfo = new android.content.pm.ApplicationInfo();
        pictorial.applicationInfo.packageName = pictorial.packageName;
        shadowOf(app.getPackageManager()).installPackage(pictorial);
        ThemeEngine engine = load(new FolderHost(tmp.newFolder()), "<Lockscreen screenWidth=\"1080\">"
                + "<SupportPictorialButton name=\"swipe\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"/>"
                + "<Text name=\"t\" x=\"0\" y=\"0\" size=\"40\" text=\"hi\"/></Lockscreen>");
        // The swipe button gives the root a refresh view, and loading goes on to the Text after
        // it.
        assertTrue(engine.rootView.hasRefreshView());
        assertTrue(engine.namedElements.get("t") instanceof TextElementView);
        engine.onDestroy2();
    }

    /** A fitCenter water wallpaper from an opaque picture leaves its margins clear, not black. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void fitCenterWallpaperMarginsStayClear() throws Exception {
        FolderHost host = new FolderHost(tmp.newFolder());
        // An opaque red 80 by 40 picture, saved as a JPEG, which has no alpha.
        Bitmap opaque = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(android.graphics.Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(host.dir, "bg.jpg"))) {
            opaque.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ThemeEngine engine = load(host, "<Lockscreen screenWidth=\"1080\">"
                + "<WaterWallpaper name=\"w\" src=\"bg.jpg\" w=\"100\" h=\"100\" scaleType=\"fitCenter\"/></Lockscreen>");
        Field f = ImageElementView.class.getDeclaredField("imageSource");
        f.setAccessible(true);
        // imageSource is private, so the shown bitmap is read by reflection.
        Bitmap shown = ((WidgetBitmap) f.get(engine.namedElements.get("w"))).getBitmap();
        // Drawing onto white shows what the bitmap lets through. fitCenter scales 80 by 40 by
        // min(100/80, 100/40) = 1.25 to 100 by 50. The picture is centred in the 100 px box with a
        // 25 px margin above, so (50, 5) is in the margin and must come out white.
        Bitmap screen = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(android.graphics.Color.WHITE);
        new android.graphics.Canvas(screen).drawBitmap(shown, 0, 0, null);
        assertEquals(100, shown.getHeight());
        assertEquals(android.graphics.Color.WHITE, screen.getPixel(50, 5));
        engine.onDestroy2();
    }

    @Test
    public void missingManifestGivesNoView() throws Exception {
        // Uses a null host and default ViewArgs. loadView is given only a folder that holds no
        // manifest.xml, and must return null.
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs());
        assertNull(engine.loadView(tmp.newFolder("empty").getPath()));
    }
}
