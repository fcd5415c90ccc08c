package ralneRia.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.belnevio.engine.lk_command.ButtonElement;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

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
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        final File dir;

        FolderHost(File dir) {
            this.dir = dir;
        }

        @Override
        public WidgetBitmap getBitmap(String path, float scale, int flags, EngineHost engineHost) {
            final Bitmap b = BitmapFactory.decodeFile(new File(dir, path).getPath());
            if (b == null) {
                return null;
            }
            final Bitmap scaled = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scale), (int) (b.getHeight() * scale), true);
            return new WidgetBitmap() {
                public Bitmap getBitmap() { return scaled; }
                public int getHeight() { return scaled.getHeight(); }
                public int getWidth() { return scaled.getWidth(); }
                public void recycle() { }
            };
        }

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
        public void startActivity(Intent intent) { }
        public SoundVibrator getSoundVibrateUtil() { return null; }
    }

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
        Bitmap png = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), new FolderHost(dir), new Tracker(),
                new ViewArgs(1080, 1920, null, null, 0));
        View root = engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(root instanceof EngineView);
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
        assertEquals(60, pic.getWidthValue(), 0);

        ButtonElement button = (ButtonElement) engine.namedElements.get("btn");
        button.onClick();
        button.onClick();
        assertEquals(2, engine.variableManager.getFloatValue("count"), 0);
        assertEquals(1, engine.variableManager.getFloatValue("half"), 0);
        assertEquals("Count: 2", textOf(label));
        assertEquals(330, label.getTranslationY(), 0);
        engine.onDestroy2();
    }

    @Test
    public void missingManifestGivesNoView() throws Exception {
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs());
        assertNull(engine.loadView(tmp.newFolder("empty").getPath()));
    }
}
