/*
 * Checks that ContentProviderBinder elements in a Lockscreen manifest query a content uri and
 * write column values and a row count into engine variables. Each test writes a manifest into a
 * fresh temporary folder and loads it with loadUntilOneRow, which builds a PictorialEngineManager
 * and then calls waitUntilOne. waitUntilOne runs the main looper until the named count variable
 * reads 1 or 5 s pass. The variables are then read from the engine's variableManager, and each
 * manager is destroyed at the end. DeviceProvider supplies the one device row; the calendar and
 * usage tests register no provider of their own.
 */
package ralneRia.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.belnevio.engine.lk_view.TextElementView;
import com.renrenix.engine.enginemanager.EngineContext;
import com.renrenix.engine.enginemanager.EngineManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;
import ralneRia.engine2.DefaultComponentFactory;
import ralneRia.lockscreen.PictorialEngineManager;
import ralneRia.cache.ThemeBitmapManager;

/** T6: a ContentProviderBinder's rows reach the engine variables through the lock-screen host's data model. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderBinderTest {
    /**
     * TemporaryFolder gives each test its own directories and deletes them afterwards, so
     * manifests from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The device data provider, answering one row. */
    public static class DeviceProvider extends TestProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The column names are the ones the manifest's Variable elements name in their column
            // attributes.
            MatrixCursor cursor = new MatrixCursor(new String[]{"model", "level", "charge"});
            // One value of each kind: a string, an int and a double. This lets the test check that
            // each conversion reaches its variable.
            cursor.addRow(new Object[]{"Phone X", 87, 0.5});
            return cursor;
        }
    }

    @Test
    public void binderRowsBecomeVariablesShownByText() throws Exception {
        // The model queries the uri with the current user (0) in its authority, which the platform
        // strips and Robolectric's resolver does not: the provider is registered under that form.
        Robolectric.setupContentProvider(DeviceProvider.class, "0@deepthinker_data_expositor");
        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(), ("<Lockscreen screenWidth=\"720\">"
                + "<VariableBinders><ContentProviderBinder uri=\"content://deepthinker_data_expositor/device\" countName=\"rows\">"
                + "<Variable name=\"dev_model\" type=\"string\" column=\"model\"/>"
                + "<Variable name=\"dev_level\" type=\"int\" column=\"level\"/>"
                + "<Variable name=\"dev_charge\" type=\"double\" column=\"charge\"/>"
                + "</ContentProviderBinder></VariableBinders>"
                + "<Text name=\"label\" x=\"0\" y=\"0\" format=\"%s %d\" paras=\"@dev_model,#dev_level\"/>"
                + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        // loadUntilOneRow waits on "rows", the binder's countName, so by now the single row has
        // been written.
        EngineManager manager = loadUntilOneRow(dir);
        ThemeEngine engine = manager.getEngine();
        assertEquals("Phone X", engine.variableManager.getStringValue("dev_model"));
        assertEquals(87, engine.variableManager.getFloatValue("dev_level"), 0);
        // The double column read as a string variable comes back as "0.5".
        assertEquals("0.5", engine.variableManager.getStringValue("dev_charge"));
        // The shown text is held in a private field, so it is read by reflection.
        Field text = TextElementView.class.getDeclaredField("text");
        text.setAccessible(true);
        // The format "%s %d" is filled from @dev_model and #dev_level, giving "Phone X" and 87,
        // hence "Phone X 87".
        assertEquals("Phone X 87", text.get(engine.namedElements.get("label")));
        manager.onDestroy();
    }

    @Test
    public void datedCalendarBinderGivesThatDaysLunarDate() throws Exception {
        // A fixed where clause selects the row for that date; its md_lunar column becomes the
        // variable md.
        assertEquals("正月初一", lunarDate("where=\"date=20240210\""));
    }

    @Test
    public void whereFormatFiltersRowsAndKeepsTheUri() throws Exception {
        // whereFormat "date=%d" filled with whereParas 20240210 builds the same filter as the test
        // above, so the same lunar date must come back while the uri keeps its query_func part.
        assertEquals("正月初一", lunarDate("whereFormat=\"date=%d\" whereParas=\"20240210\""));
    }

    @Test
    public void twoUsageBindersForOnePackageBothGetTheirCount() throws Exception {
        File dir = tmp.newFolder();
        // String.format fills the plain %s slots in order and %1$s from the first argument. For
        // ("1", "first") that gives recent_day '1', countName "first" and variable name t1.
        String binder = "<ContentProviderBinder uri=\"content://app_usage_stats\" columns=\"total_time_used\" "
                + "where=\"package_name='com.android.settings' and recent_day='%s'\" countName=\"%s\">"
                + "<Variable name=\"t%1$s\" type=\"string\" column=\"total_time_used\"/></ContentProviderBinder>";
        Files.write(new File(dir, "manifest.xml").toPath(), ("<Lockscreen screenWidth=\"720\"><VariableBinders>"
                + String.format(binder, "1", "first") + String.format(binder, "7", "rows")
                + "</VariableBinders></Lockscreen>").getBytes(StandardCharsets.UTF_8));
        // loadUntilOneRow waits only on "rows", the count of the second binder (recent_day 7).
        EngineManager manager = loadUntilOneRow(dir);
        // The two registrations query on separate threads, so the first may land a little later.
        waitUntilOne(manager, "first");
        assertEquals(1, manager.getEngine().variableManager.getFloatValue("first"), 0);
        assertEquals(1, manager.getEngine().variableManager.getFloatValue("rows"), 0);
        manager.onDestroy();
    }

    /** The lunar date that a calendar binder with these where attributes gives for its one row. */
    private String lunarDate(String where) throws Exception {
        // Each call writes its own manifest, with the where attributes spliced into the binder
        // tag.
        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(), ("<Lockscreen screenWidth=\"720\"><VariableBinders>"
                + "<ContentProviderBinder uri=\"content://deepthinker_data_expositor/calendar?query_func=lunar\" " + where + " countName=\"rows\">"
                + "<Variable name=\"md\" type=\"string\" column=\"md_lunar\"/></ContentProviderBinder></VariableBinders></Lockscreen>")
                .getBytes(StandardCharsets.UTF_8));
        EngineManager manager = loadUntilOneRow(dir);
        // The value is read before onDestroy releases the engine.
        String md = manager.getEngine().variableManager.getStringValue("md");
        manager.onDestroy();
        return md;
    }

    /** Loads the theme in dir on the lock screen's engine manager and waits for its binder's one row. */
    private static EngineManager loadUntilOneRow(File dir) throws InterruptedException {
        // The same Tracker goes to both the EngineContext and the component factory.
        Tracker tracker = new Tracker();
        EngineManager manager = new PictorialEngineManager(new EngineContext(RuntimeEnvironment.getApplication(), tracker),
                new DefaultComponentFactory(tracker, new ViewArgs(720, 1600, null, null, 0)));
        // The bitmap manager wraps the manager's own engine and is set before init and loadView
        // run.
        manager.setEngineBitmapManager(new ThemeBitmapManager(manager.getEngine()));
        manager.init();
        manager.loadView(dir.getPath() + "/manifest.xml", dir.getPath());
        // The count variable reaching 1 is the sign that the binder's single row has arrived.
        waitUntilOne(manager, "rows");
        return manager;
    }

    /** Runs the main looper until the engine variable is 1, for at most 5 s. */
    private static void waitUntilOne(EngineManager manager, String variable) throws InterruptedException {
        // When the 5 s deadline passes this simply returns, and the caller's assertions then
        // report the missing value.
        long end = System.currentTimeMillis() + 5000;
        while (manager.getEngine().variableManager.getFloatValue(variable) != 1 && System.currentTimeMillis() < end) {
            // Idling runs whatever has been posted to the main looper. The sleep gives work on
            // other threads time to post its result.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
