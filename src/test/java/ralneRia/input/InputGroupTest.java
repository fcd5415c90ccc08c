/*
 * Tests InputGroup. parseInputData reads input_data/config.json under a folder into a JSONObject.
 * parse reads Input elements from XML and sets each named variable from engine.inputData when that
 * key is present, otherwise from the element's own default. Further tests cover a date default
 * being published as milliseconds, and a theme loaded with loadView picking up saved data from its
 * own folder after a background read.
 */
package ralneRia.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;

/** The theme store's input_data/config.json sets the theme's input variables. */
@RunWith(RobolectricTestRunner.class)
public class InputGroupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void configJsonOverridesDefaultsAndMissingKeysKeepThem() throws Exception {
        File dir = tmp.newFolder("data");
        new File(dir, "input_data").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "input_data/config.json"))) {
            // The embedded newline checks that the content is read whole rather than as a single
            // line.
            out.write("{\"title\":\"Hello\",\n\"color\":\"#FF0000\"}".getBytes(StandardCharsets.UTF_8));
        }
        Tracker tracker = new Tracker();
        // A folder with no input_data/config.json yields null, not an empty object.
        assertNull(InputGroup.parseInputData(tmp.newFolder("none").getPath(), tracker));
        JSONObject data = InputGroup.parseInputData(dir.getPath(), tracker);
        assertEquals("Hello", data.getString("title"));

        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, tracker, new ViewArgs());
        // parse looks up overrides here, so the data must be set before it runs.
        engine.inputData = data;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<InputGroup>"
                + "<Input present=\"text\" name=\"title\" value=\"Default\"/>"
                + "<Input present=\"text\" name=\"subtitle\" value=\"Sub\"/>"
                + "<Input present=\"nosuch\" name=\"other\" value=\"x\"/>"
                + "<Input present=\"bgselector\" name=\"sel\" valueIndex=\"1\"><Item value=\"selA.png\"/><Item value=\"selB.png\"/></Input>"
                + "</InputGroup>"));
        parser.nextTag();
        InputGroup group = new InputGroup(engine);
        assertTrue(group.parse(parser, "InputGroup"));

        assertEquals("Hello", engine.variableManager.getStringValue("title"));
        // subtitle is absent from the JSON, so the XML default stays.
        assertEquals("Sub", engine.variableManager.getStringValue("subtitle"));
        assertEquals("selB.png", engine.variableManager.getStringValue("sel"));   // valueIndex picks the default
        // Four Input elements produce three list entries.
        assertEquals(3, group.toJsonList().size());
    }

    @Test
    public void dateDefaultAtNoonIsPublishedInMillisecondsWhenDataLacksIt() throws Exception {
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs());
        // The data has no "day" key, so the date default is used.
        engine.inputData = new JSONObject("{\"title\":\"Hello\"}");
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<InputGroup><Input present=\"date\" name=\"day\" value=\"2024-05-01@12:30\"/></InputGroup>"));
        parser.nextTag();
        assertTrue(new InputGroup(engine).parse(parser, "InputGroup"));

        // The expected value is the same wall-clock time parsed in the default time zone, so the
        // check holds whatever zone the test runs in.
        long noon = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse("2024-05-01 12:30").getTime();
        assertEquals(String.valueOf(noon), engine.variableManager.getStringValue("day"));
    }

    @Test
    public void themeReadsItsSavedInputDataFromItsOwnFolder() throws Exception {
        File dir = tmp.newFolder("theme");
        new File(dir, "input_data").mkdirs();
        Files.write(new File(dir, "input_data/config.json").toPath(), "{\"title\":\"Saved\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "manifest.xml").toPath(), ("<Lockscreen><InputGroup>"
                + "<Input present=\"text\" name=\"title\" value=\"Default\"/></InputGroup></Lockscreen>").getBytes(StandardCharsets.UTF_8));
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs());
        // loadView reads manifest.xml from this folder, and the InputGroup in it takes its
        // overrides from the folder's input_data/config.json.
        engine.loadView(dir.getPath());
        long end = System.currentTimeMillis() + 5000;   // the file is read off the main thread
        // Polls for up to five seconds, draining the main looper so posted results land and
        // sleeping briefly so the background read can finish.
        while (!"Saved".equals(engine.variableManager.getStringValue("title")) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // If the wait timed out, this assertion reports the value that was actually set.
        assertEquals("Saved", engine.variableManager.getStringValue("title"));
    }
}
