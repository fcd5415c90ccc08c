/*
 * Loads a manifest into a unified-wallpaper engine manager and steers it with host events.
 * onUiStateChanged moves an element between the x values of its Lock and Aod property blocks. The
 * keyguard and power-display events are sent with 0 to check that they are accepted. After each
 * state change the main looper is idled before the value is read, and each test ends with
 * onDestroy.
 */
package com.oplus.uiengine.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belnevio.engine.lk_view.ElementView;
import com.renrenix.engine.enginemanager.EngineContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;
import ralneRia.engine2.DefaultComponentFactory;

/** The host's UI state picks the theme's Lock or Aod state, and a missing transition falls back to its end state. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperStateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void elementFollowsTheUiState() throws Exception {
        File dir = tmp.newFolder("theme");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.xml"))) {
            // With screenWidth 1080 and a 1080-wide ViewArgs the theme is not scaled, so x reads
            // back as written: 10 at load, 100 in Lock, 300 in Aod.
            out.write(("<Lockscreen screenWidth=\"1080\" version=\"1\">\n"
                    + "  <Text name=\"label\" x=\"10\" y=\"20\" size=\"30\" text=\"hi\"/>\n"
                    + "  <Lock><Property resId=\"label\" x=\"100\"/></Lock>\n"
                    + "  <Aod><Property resId=\"label\" x=\"300\"/></Aod>\n"
                    + "</Lockscreen>\n").getBytes(StandardCharsets.UTF_8));
        }
        LiveWallpaperEngineManager manager = load(dir);
        ShadowLooper.idleMainLooper();
        ThemeEngine engine = manager.getEngine();
        ElementView label = (ElementView) engine.namedElements.get("label");
        assertEquals(10, label.getExpressionByName("x").getFloatValue(), 1e-3);

        // Going from state 0 to 2 applies the Lock properties, and sys_screen_ui_state holds the
        // new state as the string "2".
        manager.onUiStateChanged(0, 2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(100, label.getExpressionByName("x").getFloatValue(), 1e-3);
        assertEquals("2", engine.variableManager.getStringValue("sys_screen_ui_state"));

        // Going from 2 to 3 applies the Aod properties.
        manager.onUiStateChanged(2, 3, false);
        ShadowLooper.idleMainLooper();
        assertEquals(300, label.getExpressionByName("x").getFloatValue(), 1e-3);

        // No Aod2Lock transition in the theme: the Lock state is applied instead.
        manager.onUiStateChanged(3, 2, true);
        ShadowLooper.idleMainLooper();
        assertEquals(100, label.getExpressionByName("x").getFloatValue(), 1e-3);
        manager.onDestroy();
    }

    @Test
    public void eventZeroIsTakenWithoutAnException() throws Exception {
        File dir = tmp.newFolder("events");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.xml"))) {
            // The theme only declares sys_screen_ui_state. The test passes if the two 0 events and
            // onDestroy throw nothing.
            out.write(("<Lockscreen screenWidth=\"1080\"><Var name=\"sys_screen_ui_state\" expression=\"0\"/></Lockscreen>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        LiveWallpaperEngineManager manager = load(dir);
        manager.onKeyguardEvent(0);
        manager.onPowerDisplayEvent(0);
        manager.onDestroy();
    }

    /** A unified wallpaper's engine manager with the theme in dir loaded. */
    private static LiveWallpaperEngineManager load(File dir) {
        // One Tracker is shared by the EngineContext and the DefaultComponentFactory. init runs
        // before loadView, and a null view fails the test at once.
        Tracker tracker = new Tracker();
        LiveWallpaperEngineManager manager = new LiveWallpaperEngineManager(
                new EngineContext(RuntimeEnvironment.getApplication(), tracker),
                new DefaultComponentFactory(tracker, new ViewArgs(1080, 1920, null, null, 0)), "UnifiedWallpaper");
        manager.init();
        assertNotNull(manager.loadView(dir.getPath()));
        return manager;
    }
}
