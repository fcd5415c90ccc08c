/*
 * Loads small manifests through ThemeEngine into view trees and checks the element rules on the
 * result. Each test calls load, which writes a 40x20 bg.png, ten 8x12 digit images n_0 to n_9 and
 * a manifest into a fresh folder, then builds the engine with a proxy host. The proxy records
 * every host call in hostCalls and decodes getBitmap requests from the theme folder. find, all and
 * button locate views and touch targets by name or type, and tap presses a button and drains the
 * main looper. Expected positions are theme units multiplied by engine.scale.
 */
package com.belnevio.engine.lk_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Xml;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;



import com.belnevio.engine.entrance.EntranceElementView;
import com.belnevio.engine.lk_command.ButtonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.Tracker;
import ralneRia.element.TouchTarget;
import ralneRia.host.WidgetBitmap;
import ralneRia.host.WidgetHost;

/**
 * The element layer as a theme author meets it: a manifest loads into element views through
 * ThemeEngine, and the element rules (alignment, visibility and alpha from expressions, group
 * position, command dispatch) hold on the loaded views.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementLayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced by each call to load, so it always refers to the latest theme.
     */
    private ThemeEngine engine;
    /**
     * The folder of the latest load; the proxy's getBitmap resolves relative image paths against
     * it.
     */
    private File themeDir;
    /** The engine's tracker; a flag of 0x40 loads the theme as a theme card. */
    private Tracker tracker;
    /** Calls the engine made on its host, by method name, with their arguments. */
    private final List<Object[]> hostCalls = new ArrayList<>();

    /**
     * The host's part: images are decoded from the theme folder, everything else is recorded.
     */
    private WidgetHost host() {
        // The handler runs for every WidgetHost method and records the method name and its
        // argument array before choosing a return value.
        return (WidgetHost) Proxy.newProxyInstance(WidgetHost.class.getClassLoader(), new Class<?>[]{WidgetHost.class},
                (proxy, method, args) -> {
                    hostCalls.add(new Object[]{method.getName(), args});
                    // Only the four-argument getBitmap with a string path is served: an absolute
                    // path is used as given, any other is taken relative to themeDir, and a file
                    // that fails to decode yields null.
                    if ("getBitmap".equals(method.getName()) && args != null && args.length == 4 && args[0] instanceof String) {
                        String path = (String) args[0];
                        File file = new File(path).isAbsolute() ? new File(path) : new File(themeDir, path);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        return bitmap == null ? null : new TestBitmap(bitmap);
                    }
                    // Every other method gets a default by return type: false for boolean, 0 for
                    // other primitives, and null for void and object types.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type.isPrimitive() && type != void.class) {
                        return 0;
                    }
                    return null;
                });
    }

    /**
     * Wraps a decoded Bitmap as the host's bitmap type; recycle does nothing, so the bitmap stays
     * readable after the engine calls it.
     */
    private static final class TestBitmap implements WidgetBitmap {
        private final Bitmap bitmap;

        TestBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public int getHeight() {
            return bitmap.getHeight();
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }

        @Override
        public void recycle() {
        }
    }

    /**
     * True once any recorded host call has that method name; order and arguments are not checked.
     */
    private boolean hostCalled(String name) {
        for (Object[] call : hostCalls) {
            if (name.equals(call[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The body goes between Lockscreen tags at 30 frames per second. The tracker field is read
     * here, so a test that needs one must set it before calling load. Idling the main looper lets
     * work posted during loading finish before the test asserts.
     */
    private View load(String body) throws Exception {
        File dir = tmp.newFolder();
        themeDir = dir;
        png(new File(dir, "bg.png"), 40, 20);
        for (int i = 0; i < 10; i++) {
            png(new File(dir, "n_" + i + ".png"), 8, 12);
        }
        try (FileWriter out = new FileWriter(new File(dir, "manifest.xml"))) {
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Lockscreen version=\"1\" frameRate=\"30\">\n"
                    + body + "\n</Lockscreen>\n");
        }
        engine = new ThemeEngine(RuntimeEnvironment.getApplication(), host(), tracker, null);
        View root = engine.loadView(dir.getAbsolutePath());
        ShadowLooper.idleMainLooper();
        return root;
    }

    /**
     * Fills the image with opaque red, so every pixel it draws is nonzero; the time test relies on
     * this when it counts drawn pixels.
     */
    private static void png(File file, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first search that tests a view before its children and returns the first ElementView
     * with a matching name, or null when none matches.
     */
    private static ElementView find(View view, String name) {
        if (view instanceof ElementView && name.equals(((ElementView) view).getName())) {
            return (ElementView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ElementView found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Adds every view of the type in pre-order to out and returns that same list, so a call can be
     * used inline.
     */
    private static <T> List<T> all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all(group.getChildAt(i), type, out);
            }
        }
        return out;
    }

    /**
     * Searches the engine's clickable list rather than the view tree, and fails the test when no
     * button has the name.
     */
    private ButtonElement button(String name) {
        for (TouchTarget target : engine.clickableManager.clickableList) {
            if (target instanceof ButtonElement && name.equals(((ButtonElement) target).getName())) {
                return (ButtonElement) target;
            }
        }
        throw new AssertionError("no button " + name);
    }

    /**
     * Down and up at (5, 5), inside each button these tests declare; the idle runs whatever the
     * trigger posts.
     */
    private void tap(ButtonElement button) {
        button.onTouchDown(5, 5);
        button.onTouchUp(5, 5);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Tapping btn runs count = count + 1, so the label bound to #count goes from "0" to "1"; the
     * image sits at its x of 10 times the scale and has its bitmap from the host.
     */
    @Test
    public void manifestLoadsIntoElementViewsAndButtonRunsItsCommand() throws Exception {
        View root = load("<Var name=\"count\" expression=\"0\" type=\"number\"/>\n"
                + "<Image name=\"img\" x=\"10\" y=\"20\" src=\"bg.png\"/>\n"
                + "<ImageNumber name=\"num\" x=\"0\" y=\"0\" number=\"#count\" src=\"n.png\"/>\n"
                + "<Text name=\"label\" x=\"100\" y=\"200\" size=\"30\" color=\"#ffffffff\" textExp=\"#count\"/>\n"
                + "<Group name=\"grp\" x=\"50\" y=\"60\"><Text name=\"inner\" x=\"5\" y=\"6\" text=\"in\"/></Group>\n"
                + "<CheckBox name=\"check\" x=\"0\" y=\"300\" text=\"on\"/>\n"
                + "<ViewFlipper name=\"flip\" x=\"0\" y=\"400\" w=\"100\" h=\"100\"><Group><Text text=\"a\"/></Group></ViewFlipper>\n"
                + "<Slider name=\"slider\"/>\n"
                + "<Button name=\"btn\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"><Trigger action=\"up\">"
                + "<VariableCommand name=\"count\" expression=\"#count+1\" type=\"number\"/></Trigger></Button>\n"
                + "<Entrance name=\"entry\" x=\"20\" y=\"500\" text=\"go\" uri=\"oaps://theme/home\"/>");
        assertTrue(root instanceof EngineView);
        assertTrue(find(root, "img") instanceof ImageElementView);
        assertNotNull(find(root, "num"));
        TextElementView label = (TextElementView) find(root, "label");
        assertEquals("0", label.text);
        assertEquals("in", ((TextElementView) find(root, "inner")).text);
        assertTrue(find(root, "check") instanceof CheckBoxElementView);
        assertTrue(find(root, "flip") instanceof ViewFlipperElementView);
        assertEquals(1, all(root, EntranceElementView.class, new ArrayList<>()).size());
        ImageElementView img = (ImageElementView) find(root, "img");
        assertEquals(10f * engine.scale, img.getTranslationX(), 0.01f);
        assertNotNull(img.getBitmap());

        tap(button("btn"));
        assertEquals("1", label.text);
    }

    /**
     * Centre alignment shifts x by half the width, 100 - 40 / 2 = 80; bottom alignment shifts y by
     * the full height, 100 - 20 = 80; right alignment shifts x by the full width, 100 - 40 = 60.
     */
    @Test
    public void alignmentShiftsTheViewByItsSize() throws Exception {
        View root = load("<Image name=\"c\" x=\"100\" y=\"100\" w=\"40\" h=\"20\" align=\"center\" alignV=\"bottom\" src=\"bg.png\"/>\n"
                + "<Image name=\"r\" x=\"100\" y=\"100\" w=\"40\" h=\"20\" align=\"right\" src=\"bg.png\"/>");
        View center = find(root, "c");
        // Positions and sizes are in theme units, drawn at the engine scale.
        float s = engine.scale;
        assertEquals(80f * s, center.getTranslationX(), 0.01f);
        assertEquals(80f * s, center.getTranslationY(), 0.01f);
        assertEquals(60f * s, find(root, "r").getTranslationX(), 0.01f);
    }

    /**
     * A visibility of 0 gives INVISIBLE rather than GONE, and alpha runs from 0 to 255, so 51 maps
     * to 51 / 255 = 0.2.
     */
    @Test
    public void visibilityAndAlphaFollowTheirExpressions() throws Exception {
        View root = load("<Var name=\"show\" expression=\"1\" type=\"number\"/><Var name=\"a\" expression=\"255\" type=\"number\"/>\n"
                + "<Image name=\"img\" x=\"0\" y=\"0\" src=\"bg.png\" visibility=\"#show\" alpha=\"#a\"/>");
        View img = find(root, "img");
        assertEquals(View.VISIBLE, img.getVisibility());
        engine.variableManager.setValue("show", "0");
        engine.variableManager.setValue("a", "51");
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, img.getVisibility());
        assertEquals(0.2f, img.getAlpha(), 0.01f);
    }

    /**
     * The child's x is the group's #gx plus its own: 50 + 10 = 60, and y is 60 + 20 = 80; after gx
     * becomes 150 the child moves to 150 + 10 = 160.
     */
    @Test
    public void groupPositionIsAddedToItsChildren() throws Exception {
        View root = load("<Var name=\"gx\" expression=\"50\" type=\"number\"/>\n"
                + "<Group name=\"grp\" x=\"#gx\" y=\"60\"><Image name=\"child\" x=\"10\" y=\"20\" src=\"bg.png\"/></Group>");
        View child = find(root, "child");
        float s = engine.scale;
        assertEquals(60f * s, child.getTranslationX(), 0.01f);
        assertEquals(80f * s, child.getTranslationY(), 0.01f);
        engine.variableManager.setValue("gx", "150");
        ShadowLooper.idleMainLooper();
        assertEquals(160f * s, child.getTranslationX(), 0.01f);
    }

    /**
     * Offsets add up through every enclosing group: img is at x 100 + 50 + 10 = 160 and y 1300 + 0
     * + 100 = 1400, and the button's look, with no x of its own, is at 100 + 20 = 120.
     */
    @Test
    public void nestedGroupsAddUpTheirPositions() throws Exception {
        View root = load("<Group x=\"100\" y=\"1300\"><Group x=\"50\" y=\"0\"><Image name=\"img\" x=\"10\" y=\"100\" src=\"bg.png\"/></Group>"
                + "<Button name=\"btn\" w=\"100\" h=\"100\"><Normal><Group x=\"20\" y=\"0\"><Image name=\"look\" src=\"bg.png\"/></Group></Normal></Button></Group>");
        float s = engine.scale;
        assertEquals(160f * s, find(root, "img").getTranslationX(), 0.01f);
        assertEquals(1400f * s, find(root, "img").getTranslationY(), 0.01f);
        assertEquals(120f * s, find(root, "look").getTranslationX(), 0.01f);
    }

    /** Shows the loaded root in a window, as the host does, and runs the frames that follow. */
    private static void show(View root) {
        // A new activity on each call; setting the content view attaches root to a window, and the
        // idle then runs the frames that follow the attach.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The non-looping animation is expected to have reached its last key, 100, which is added to
     * the image's own x of 10: 110.
     */
    @Test
    public void elementAnimationRunsFromTheShow() throws Exception {
        View root = load("<Image name=\"img\" x=\"10\" y=\"0\" src=\"bg.png\"><PositionAnimation loop=\"false\">"
                + "<Position x=\"0\" y=\"0\" time=\"0\"/><Position x=\"100\" y=\"0\" time=\"200\"/></PositionAnimation></Image>");
        show(root);
        assertEquals(110f * engine.scale, find(root, "img").getTranslationX(), 0.01f);
    }

    /**
     * The group's animated 100 is added to its x of 10, the inner group's 0 and the image's 5:
     * 115.
     */
    @Test
    public void groupAnimationRunsFromTheShow() throws Exception {
        View root = load("<Group x=\"10\" y=\"0\"><PositionAnimation loop=\"false\"><Position x=\"0\" y=\"0\" time=\"0\"/>"
                + "<Position x=\"100\" y=\"0\" time=\"200\"/></PositionAnimation><Group><Image name=\"img\" x=\"5\" src=\"bg.png\"/></Group></Group>");
        show(root);
        assertEquals(115f * engine.scale, find(root, "img").getTranslationX(), 0.01f);
    }

    /**
     * n_1.png is 8 wide and bg.png 40 wide, so a width of 8 shows that the second frame loaded;
     * the loop waits on wall-clock time for up to five seconds rather than on the looper.
     */
    @Test
    public void sourcesAnimationStepsTheImageFrames() throws Exception {
        View root = load("<Image name=\"img\" x=\"0\" y=\"0\" src=\"bg.png\"><SourcesAnimation loop=\"false\">"
                + "<Source src=\"bg.png\" time=\"0\"/><Source src=\"n_1.png\" time=\"100\"/></SourcesAnimation></Image>");
        show(root);
        ImageElementView img = (ImageElementView) find(root, "img");
        long end = System.currentTimeMillis() + 5000;
        while ((img.loadedBitmap == null || img.loadedBitmap.getWidth() != 8) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(8, img.loadedBitmap.getWidth());   // n_1.png, decoded off the main thread
    }

    /**
     * Both buttons cover the same area, but tap presses each one directly, so only the chosen
     * button's trigger runs; the target "img.visibility" addresses the image's visibility by name.
     */
    @Test
    public void commandDispatchesToTheTargetElement() throws Exception {
        View root = load("<Image name=\"img\" x=\"0\" y=\"0\" src=\"bg.png\"/>\n"
                + "<Button name=\"hide\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"><Trigger action=\"up\">"
                + "<Command target=\"img.visibility\" value=\"false\"/></Trigger></Button>\n"
                + "<Button name=\"skip\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"><Trigger action=\"up\">"
                + "<Command target=\"img.visibility\" value=\"true\" condition=\"0\"/></Trigger></Button>");
        View img = find(root, "img");
        tap(button("hide"));
        assertEquals(View.INVISIBLE, img.getVisibility());
        // A command whose condition is 0 does not run.
        tap(button("skip"));
        assertEquals(View.INVISIBLE, img.getVisibility());
    }

    /**
     * The loop keeps the last recorded startActivity call; call[1] is the argument array, and its
     * first element is the Intent.
     */
    @Test
    public void intentCommandStartsItsIntentThroughTheHost() throws Exception {
        load("<Button name=\"open\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"><Trigger action=\"up\">"
                + "<IntentCommand action=\"android.intent.action.VIEW\" uri=\"https://example.org/\"/></Trigger></Button>");
        tap(button("open"));
        Intent started = null;
        for (Object[] call : hostCalls) {
            if ("startActivity".equals(call[0])) {
                started = (Intent) ((Object[]) call[1])[0];
            }
        }
        assertNotNull(started);
        assertEquals("android.intent.action.VIEW", started.getAction());
    }

    /**
     * Buttons named music_play and music_next inside a MusicControl are expected to reach the
     * host's musicPlay and musicNext; only the fact of each call is checked.
     */
    @Test
    public void musicControlButtonsDriveTheHostPlayer() throws Exception {
        load("<MusicControl name=\"music\" x=\"0\" y=\"0\">"
                + "<Button name=\"music_play\" x=\"0\" y=\"0\" w=\"50\" h=\"50\"/>"
                + "<Button name=\"music_next\" x=\"60\" y=\"0\" w=\"50\" h=\"50\"/>"
                + "<Text name=\"music_display\" x=\"0\" y=\"60\" text=\"\"/></MusicControl>");
        tap(button("music_play"));
        assertTrue(hostCalled("musicPlay"));
        tap(button("music_next"));
        assertTrue(hostCalled("musicNext"));
    }

    /**
     * Releasing each group starts its snap, and the one-second idle lets it finish. For mouth,
     * getX is the left edge: the bound 400 minus half the 100 width, 350, plus one. For avoid, the
     * centre ends one unit above the area's top of 500, so the top edge is 500 - 50 - 1 = 449,
     * that is 450 minus one.
     */
    @Test
    public void floatGroupSnapsToTheEdgeOfItsArea() throws Exception {
        load("<FloatGroup name=\"mouth\" x=\"100\" y=\"100\" w=\"100\" h=\"100\">"
                + "<FloatArea align=\"right\" left=\"0\" top=\"0\" right=\"400\" bottom=\"400\"/></FloatGroup>\n"
                + "<FloatGroup name=\"avoid\" x=\"100\" y=\"600\" w=\"100\" h=\"100\">"
                + "<FloatArea type=\"avoid\" left=\"10\" top=\"500\" right=\"5000\" bottom=\"5000\"/></FloatGroup>");
        GroupElement mouth = (GroupElement) engine.namedElements.get("mouth");
        GroupElement avoid = (GroupElement) engine.namedElements.get("avoid");
        ((TouchTarget) mouth).onTouchUp(0, 0);
        ((TouchTarget) avoid).onTouchUp(0, 0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        float s = engine.scale;
        // The centre lands one unit past the right bound, at its own height.
        assertEquals(350f * s + 1, mouth.getX(), 0.01f);
        assertEquals(100f * s, mouth.getY(), 0.01f);
        // The top has the most free space, so the view leaves the area upwards.
        assertEquals(100f * s, avoid.getX(), 0.01f);
        assertEquals(450f * s - 1, avoid.getY(), 0.01f);
    }

    /**
     * A gravity sensor is added so the element can register; after onResume the MultiLayer element
     * itself is expected to be the sensor listener.
     */
    @Test
    public void multiLayerTakesTiltFromTheGravitySensor() throws Exception {
        SensorManager sensors = (SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sensors).addSensor(
                ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        load("<MultiLayer name=\"ml\" w=\"100\" h=\"100\" renderType=\"texture\"><Layer src=\"bg.png\" w=\"40\" h=\"20\"/></MultiLayer>");
        engine.onResume();
        assertTrue(Shadows.shadowOf(sensors).hasListener(
                (SensorEventListener) engine.namedElements.get("ml")));
    }

    /**
     * Each digit adds 8 to the width, so "12" is 16 wide and "345" is 24, and the height is the
     * digit height of 12.
     */
    @Test
    public void imageNumbersShowTheirFirstNumberAtLoad() throws Exception {
        View root = load("<ImageNumber name=\"a\" x=\"0\" y=\"0\" number=\"12\" src=\"n.png\"/>\n"
                + "<ImageNumber name=\"b\" x=\"0\" y=\"50\" number=\"345\" src=\"n.png\"/>");
        // Each digit image is 8x12.
        assertEquals(16, find(root, "a").mShowRect.width());
        assertEquals(24, find(root, "b").mShowRect.width());
        assertEquals(12, find(root, "b").mShowRect.height());
    }

    /**
     * A tracker flag of 0x40 is set before load, which reads it, so the image number is built as a
     * theme card; "305" is three digits wide, 3 x 8 = 24.
     */
    @Test
    public void cardImageNumberHearsTheFirstValueOfItsNumber() throws Exception {
        tracker = new Tracker(0x40);
        View root = load("<ImageNumber name=\"a\" x=\"0\" y=\"0\" number=\"305\" src=\"n.png\"/>");
        assertTrue(find(root, "a") instanceof ThemeCardImageNumber);
        assertEquals(24, find(root, "a").mShowRect.width());
    }

    /**
     * Pressing shows only the Pressed look, and releasing shows only the Normal look again.
     */
    @Test
    public void buttonShowsItsNormalLookAgainAfterAPress() throws Exception {
        View root = load("<Button name=\"btn\" x=\"0\" y=\"0\" w=\"100\" h=\"100\">"
                + "<Normal><Image name=\"up\" src=\"bg.png\"/></Normal><Pressed><Image name=\"down\" src=\"bg.png\"/></Pressed></Button>");
        ButtonElement btn = button("btn");
        btn.onTouchDown(5, 5);
        assertEquals(View.INVISIBLE, find(root, "up").getVisibility());
        assertEquals(View.VISIBLE, find(root, "down").getVisibility());
        btn.onTouchUp(5, 5);
        assertEquals(View.VISIBLE, find(root, "up").getVisibility());
        assertEquals(View.INVISIBLE, find(root, "down").getVisibility());
    }

    /**
     * The button sits at the group's 100 plus its own 10 = 110. The point (30, 40) would hit a
     * button at its own (10, 20) without the group's offset, so its miss shows the offset is
     * applied. The touch at (130, 240) falls inside 110 to 160 by 220 to 260 and goes through the
     * root's normal dispatch, and the click raises count to 1.
     */
    @Test
    public void buttonInAGroupIsHitAndShownAtItsOwnPlace() throws Exception {
        View root = load("<Var name=\"count\" expression=\"0\" type=\"number\"/>\n"
                + "<Group name=\"grp\" x=\"100\" y=\"200\"><Button name=\"go\" x=\"10\" y=\"20\" w=\"50\" h=\"40\" text=\"go\">"
                + "<Trigger action=\"click\"><VariableCommand name=\"count\" expression=\"#count+1\" type=\"number\"/></Trigger>"
                + "</Button></Group>");
        float s = engine.scale;
        // The text look is the button's own tag, placed in its group.
        assertEquals(110f * s, find(root, "go").getTranslationX(), 0.01f);
        assertFalse(button("go").isTouched(30 * s, 40 * s));
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 130 * s, 240 * s, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 130 * s, 240 * s, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1f, engine.variableManager.getFloatValue("count"), 0f);
    }

    /**
     * After one second of idling the popup is shown; setting show to 0 and straight back to 1 must
     * neither run the hide trigger nor lower the extra alpha from 255.
     */
    @Test
    public void popupShownAgainWhileFadingOutFiresNoHideAndKeepsItsAlpha() throws Exception {
        load("<Var name=\"show\" expression=\"0\" type=\"number\"/><Var name=\"hides\" expression=\"0\" type=\"number\"/>\n"
                + "<PopupGroup name=\"pop\" show=\"#show\"><Trigger action=\"hide\">"
                + "<VariableCommand name=\"hides\" expression=\"#hides+1\" type=\"number\"/></Trigger>"
                + "<Image name=\"img\" src=\"bg.png\"/></PopupGroup>");
        GroupElement pop = (GroupElement) engine.namedElements.get("pop");
        engine.variableManager.setValue("show", "1");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The fade-out has started and is still at full alpha when the popup is shown again.
        engine.variableManager.setValue("show", "0");
        engine.variableManager.setValue("show", "1");
        assertEquals(0f, engine.variableManager.getFloatValue("hides"), 0f);
        assertEquals(255f, pop.mExtraAlpha, 0f);
    }

    /**
     * Two widths in a row check that the width follows each change of #uw, not only the first; the
     * expected pixel width is width times scale, truncated to an int.
     */
    @Test
    public void userTextTakesEachNewWidthOfItsExpression() throws Exception {
        View root = load("<Var name=\"uw\" expression=\"300\" type=\"number\"/>\n"
                + "<UserDefineText name=\"u\" x=\"0\" y=\"0\" w=\"#uw\" h=\"80\"/>");
        show(root);
        View text = all(root, UserDefineTextView.class, new ArrayList<>()).get(0);
        for (int width : new int[]{400, 500}) {
            engine.variableManager.setValue("uw", "" + width);
            ShadowLooper.idleMainLooper();
            assertEquals((int) (width * engine.scale), text.getWidth());
        }
    }

    /**
     * Digit i is 2 + i pixels wide, so "12" comes to 3 + 4 = 7 and "34" to 5 + 6 = 11. The drawn
     * width is counted along row 6 from the left until the first transparent pixel, which works
     * because the digit images are opaque red; each message names the format, so a failure shows
     * which one broke.
     */
    @Test
    public void timeWithOneFormatPartDrawsThatPartAtItsMeasuredWidth() throws Exception {
        load("<Text name=\"t\" text=\"t\"/>");
        // Digit i is 2 + i pixels wide, so "12" is 7 wide and "34" is 11.
        for (int i = 0; i < 10; i++) {
            png(new File(themeDir, "d_" + i + ".png"), 2 + i, 12);
        }
        for (String format : new String[]{"hh", "mm"}) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader("<Time src=\"d.png\" formatExp=\"" + format + "\"/>"));
            // Moves the parser onto the Time start tag before the view parses it.
            parser.next();
            // The view sets the clock's variables when made, so the time is set after it.
            TimeView time = new TimeView(engine);
            engine.variableManager.setValue("hour12", "12");
            engine.variableManager.setValue("hour24", "12");
            engine.variableManager.setValue("minute", "34");
            assertTrue(time.parseElementSafely(parser, "Time"));
            Bitmap out = Bitmap.createBitmap(40, 12, Bitmap.Config.ARGB_8888);
            time.draw(new Canvas(out));
            int drawn = 0;
            while (out.getPixel(drawn, 6) != 0) {
                drawn++;
            }
            assertEquals(format, "hh".equals(format) ? 7 : 11, time.mShowRect.width());
            // The width actually drawn must equal the measured show rectangle, so the digits are
            // drawn at their measured width.
            assertEquals(format, time.mShowRect.width(), drawn);
        }
    }

    /**
     * Media info of 1000 ms is registered under the path the video view is expected to open, and a
     * Surface is supplied so playback can start. Muting sets the volume to 0, and unmuting
     * restores the manifest's sound of 0.5.
     */
    @Test
    public void videoStartsOnStartStopsOnStopAndMutesItsSound() throws Exception {
        load("<Video name=\"v\" x=\"0\" y=\"0\" w=\"100\" h=\"100\" src=\"clip.mp4\" sound=\"0.5\"/>");
        EngineVideoView video = (EngineVideoView) engine.namedElements.get("v");
        VideoTextureView texture = (VideoTextureView) video.getChildAt(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(engine.resourceDir + "clip.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        texture.surface = new Surface(new SurfaceTexture(false));
        video.startPlayback();
        assertTrue(texture.resumed);
        ShadowMediaPlayer player = Shadows.shadowOf(texture.mediaPlayer);
        video.setMuted(true);
        assertEquals(0f, player.getLeftVolume(), 0f);
        video.setMuted(false);
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        assertTrue(texture.play);
        video.stopPlayback();
        assertFalse(texture.resumed);
    }

    /**
     * The load must report its failure through onFailure; the test polls up to 500 times, 20 ms
     * apart, roughly ten seconds, draining the main looper each time. The failure is cast to
     * GlideException and must have an UnsatisfiedLinkError among its root causes.
     */
    @Test
    public void webpLoadReachesTheWebpDecoder() throws Exception {
        load("<Text name=\"t\" text=\"t\"/>");
        // A one-frame animated WebP.
        File webp = new File(themeDir, "a.webp");
        java.nio.file.Files.write(webp.toPath(), java.util.Base64.getDecoder().decode("UklGRlIAAABXRUJQVlA4WAoAAAASAAAAAAAAAAAAQU5JTQYAAAAAAAAAAABBTk1GJgAAAAAAAAAAAAAAAAAAAGQAAABWUDhMDQAAAC8AAAAQBxAREYiI/gcA"));
        android.widget.ImageView view = new android.widget.ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 50, 50);
        Exception[] failure = new Exception[1];
        new ralneRia.util2.WebpManager(engine).load(webp.getAbsolutePath(), view, new ralneRia.util2.WebpManager.WebpCallback() {
            @Override
            public void onFailure(Exception e) {
                failure[0] = e;
            }

            @Override
            public void onSuccess(com.bumptech.glide.integration.webp.decoder.WebpDrawable drawable) {
            }
        });
        for (int i = 0; i < 500 && failure[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The native decoder cannot load here, so the decode fails inside the WebP decoder.
        assertTrue(String.valueOf(failure[0]), ((com.bumptech.glide.load.engine.GlideException) failure[0]).getRootCauses().stream()
                .anyMatch(cause -> cause instanceof UnsatisfiedLinkError));
    }
}
