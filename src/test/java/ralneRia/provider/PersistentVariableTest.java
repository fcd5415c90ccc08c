/*
 * Checks that a persistent Var keeps a value changed by a command across a reload, and that a
 * VarArray variable follows an expression item. theme writes a manifest wrapping the given
 * elements into a new temporary folder. load builds a fresh 720x1600 ThemeEngine on it and idles
 * the main looper so that loading finishes. text reads the label element's private text field by
 * reflection. Each engine is destroyed with onDestroy2 before the test ends or the theme is loaded
 * again.
 */
package ralneRia.provider;

import static org.junit.Assert.assertEquals;

import com.belnevio.engine.lk_command.ButtonElement;
import com.belnevio.engine.lk_view.TextElementView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;

/** T2: a persistent Var changed by a command keeps its value when the theme is loaded again. */
@RunWith(RobolectricTestRunner.class)
public class PersistentVariableTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ThemeEngine load(File dir) {
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(),
                new ViewArgs(720, 1600, null, null, 0));
        engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        // Work posted during loading must run before the test reads variables or text.
        ShadowLooper.idleMainLooper();
        return engine;
    }

    /** A new theme folder whose manifest holds these elements. */
    private File theme(String elements) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(),
                ("<Lockscreen screenWidth=\"720\">" + elements + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private static String text(ThemeEngine engine) throws Exception {
        Field f = TextElementView.class.getDeclaredField("text");
        f.setAccessible(true);
        // This expects the manifest to contain a Text element named label; any other element type
        // fails the cast or the field read.
        return (String) f.get(engine.namedElements.get("label"));
    }

    @Test
    public void persistentVarSurvivesReload() throws Exception {
        // score and plain both start at 0 and the same button adds 1 to each, but only score has
        // persist set.
        File dir = theme("<Var name=\"score\" expression=\"0\" persist=\"true\"/><Var name=\"plain\" expression=\"0\"/>"
                + "<Text name=\"label\" x=\"0\" y=\"0\" format=\"%d\" paras=\"#score\"/>"
                + "<Button name=\"add\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"><Trigger action=\"click\">"
                + "<VariableCommand name=\"score\" expression=\"#score+1\"/>"
                + "<VariableCommand name=\"plain\" expression=\"#plain+1\"/></Trigger></Button>");
        ThemeEngine first = load(dir);
        assertEquals("0", text(first));
        ButtonElement add = (ButtonElement) first.namedElements.get("add");
        // Two clicks take both variables to 2.
        add.onClick();
        add.onClick();
        // Anything the clicks posted to the main looper runs before the label is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2", text(first));
        // The store writes its file on its own thread; give it time before the engine goes.
        Thread.sleep(500);
        // The first engine is destroyed before the second load, so the second engine must read
        // score from storage.
        first.onDestroy2();

        // The same folder is loaded again, so the manifest's expression 0 competes with the stored
        // 2.
        ThemeEngine second = load(dir);
        assertEquals(2, second.variableManager.getFloatValue("score"), 0);
        // plain has no persist, so it starts again from its expression 0.
        assertEquals(0, second.variableManager.getFloatValue("plain"), 0);
        assertEquals("2", text(second));
        second.onDestroy2();
    }

    @Test
    public void varArrayVarFollowsItsExpressionItem() throws Exception {
        // Var sel takes index 1, the second item, whose expression is #x, rather than the first
        // item's fixed 7.
        ThemeEngine engine = load(theme("<VarArray type=\"number\"><Vars><Var name=\"sel\" index=\"1\"/></Vars>"
                + "<Items><Item value=\"7\"/><Item expression=\"#x\"/></Items></VarArray>"));
        // x is set after loading, so sel must follow the expression's current value, giving 5.
        engine.variableManager.setValue("x", "5");
        assertEquals(5, engine.variableManager.getFloatValue("sel"), 0);
        engine.onDestroy2();
    }
}
