/*
 * Checks that a button trigger calls a content provider with the extras parsed from the manifest,
 * that a delayed variable command can be cancelled by its tag, and that a command's condition is
 * read again on each run. A manifest with two buttons is written to a temporary folder and loaded
 * by ThemeEngine. The test clicks the buttons directly, advances the main looper so delayed
 * commands can fire, and reads the results from the shared CALLS list and the variable manager.
 */
package com.belnevio.engine.lk_command;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;
import ralneRia.provider.TestProvider;

/** T3: a button's trigger calls a content provider, and a delayed command can be cancelled before it runs. */
@RunWith(RobolectricTestRunner.class)
public class ProviderCommandTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static so the provider instance that Robolectric creates can report to the test; it is
     * cleared at the start of the test, since it outlives each run.
     */
    static final List<String> CALLS = new ArrayList<>();

    /** Records each call it is given. */
    public static class CommandProvider extends TestProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The manifest's extras "k=v and x=1" are expected to arrive as two string entries, so
            // one call records "ping k=v x=1".
            CALLS.add(method + " k=" + extras.getString("k") + " x=" + extras.getString("x"));
            return null;
        }
    }

    @Test
    public void buttonCallsProviderAndDelayedCommandCanBeCancelled() throws Exception {
        // Registers the provider under the authority that the ProviderCommand names, so the
        // trigger's call reaches it.
        Robolectric.setupContentProvider(CommandProvider.class, "test.commands");
        CALLS.clear();
        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(), ("<Lockscreen screenWidth=\"720\">"
                + "<Var name=\"n\" expression=\"0\"/><Var name=\"armed\" expression=\"1\"/>"
                + "<Button name=\"go\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"><Trigger action=\"click\">"
                + "<ProviderCommand authority=\"test.commands\" action=\"call\" method=\"ping\" extras=\"k=v and x=1\" condition=\"#armed\"/>"
                + "<VariableCommand name=\"n\" expression=\"#n+5\" delay=\"1000\" tag=\"later\"/></Trigger></Button>"
                + "<Button name=\"stop\" x=\"0\" y=\"100\" w=\"100\" h=\"100\"><Trigger action=\"click\">"
                + "<CancelDelayCommand target=\"later\"/></Trigger></Button>"
                + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(),
                new ViewArgs(720, 1600, null, null, 0));
        engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        ButtonElement go = (ButtonElement) engine.namedElements.get("go");
        ButtonElement stop = (ButtonElement) engine.namedElements.get("stop");

        // With armed at 1, the first click calls the provider at once and schedules n = n + 5 for
        // 1000 ms later under the tag "later".
        go.onClick();
        assertEquals(1, CALLS.size());
        assertEquals("ping k=v x=1", CALLS.get(0));
        // The cancel runs before the 1000 ms delay passes, so idling two seconds leaves n at 0.
        stop.onClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, engine.variableManager.getFloatValue("n"), 0);

        // The second click schedules the command again; n stays 0 until the looper passes the
        // delay, then becomes 0 + 5 = 5, and the provider has now been called twice.
        go.onClick();
        assertEquals(0, engine.variableManager.getFloatValue("n"), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, engine.variableManager.getFloatValue("n"), 0);
        assertEquals(2, CALLS.size());

        // The provider call's condition is read at each run.
        engine.variableManager.setValue("armed", "0");
        // With armed now 0, the provider is not called, so CALLS stays at 2.
        go.onClick();
        assertEquals(2, CALLS.size());
        engine.onDestroy2();
    }
}
