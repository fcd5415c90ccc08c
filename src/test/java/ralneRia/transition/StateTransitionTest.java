/*
 * Loads MANIFEST into a 1080x1920 ThemeEngine and checks that the Lock and Aod states become
 * triggers and that Lock2Aod animates label's x. triggerFor scans the command host's triggers and
 * returns the first one matching an action name, or null. The first test checks the state
 * triggers, the scaled start value, the transition's 400 ms duration and the end value after
 * dispatch, and that an empty Aod2Lock gives no trigger. The second test turns the animation into
 * a spring with no damping or stiffness and expects the trigger to remain, with a 500 ms duration.
 */
package ralneRia.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.belnevio.engine.lk_command.Trigger;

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
import java.util.concurrent.TimeUnit;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;
import ralneRia.expression.ExpressionValue;

import com.belnevio.engine.lk_view.ElementView;

/**
 * Each state becomes a trigger named after it; a transition animates an element from its current
 * value to the target state's value and reports its duration.
 */
@RunWith(RobolectricTestRunner.class)
public class StateTransitionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * screenWidth 720 drawn on the 1080-wide ViewArgs gives a scale of 1080 / 720 = 1.5 for
     * coordinates.
     */
    private static final String MANIFEST = "<Lockscreen screenWidth=\"720\" version=\"1\">\n"
            + "  <Text name=\"label\" x=\"10\" y=\"20\" size=\"30\" text=\"hi\"/>\n"
            + "  <Lock><Property resId=\"label\" x=\"100\"/></Lock>\n"
            + "  <Aod><Property resId=\"label\" x=\"300\"/></Aod>\n"
            + "  <Lock2Aod><PropertyAnimation resId=\"label\" property=\"x\" duration=\"400\"/></Lock2Aod>\n"
            + "  <Aod2Lock></Aod2Lock>\n"
            + "</Lockscreen>\n";

    private static Trigger triggerFor(ThemeEngine engine, String action) {
        for (Trigger trigger : engine.getCommandHost().getTriggers()) {
            if (trigger.matches(action, false)) {
                return trigger;
            }
        }
        return null;
    }

    @Test
    public void statesBecomeTriggersAndTheTransitionRunsToTheTargetState() throws Exception {
        File dir = tmp.newFolder("theme");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.xml"))) {
            out.write(MANIFEST.getBytes(StandardCharsets.UTF_8));
        }
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(),
                new ViewArgs(1080, 1920, null, null, 0));
        // Idling after loadView lets work posted during loading finish before triggers and
        // expressions are read.
        View root = engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        ShadowLooper.idleMainLooper();
        assertNotNull(root);
        ExpressionValue x = ((ElementView) engine.namedElements.get("label")).getExpressionByName("x");

        // Each state holds one Property, so each state trigger carries one command.
        assertEquals(1, triggerFor(engine, "LockState").getCommands().size());
        assertEquals(1, triggerFor(engine, "AodState").getCommands().size());
        // No state has been applied after loading, so x is still the element's own 10 scaled by
        // 1.5.
        assertEquals(15, x.getFloatValue(), 1e-3);         // 10 at scale 1.5

        Trigger lockToAod = triggerFor(engine, "Lock2Aod");
        assertNotNull(lockToAod);
        // The duration comes from the PropertyAnimation's duration attribute of 400.
        assertEquals(400, lockToAod.getDuration());
        lockToAod.dispatch(null);
        // 500 ms of main-looper time covers the whole 400 ms animation.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The animation ends on the Aod state's x of 300, scaled by 1.5.
        assertEquals(450, x.getFloatValue(), 1e-3);        // the Aod value 300 at scale 1.5
        // A transition with no animation adds no trigger, so the host falls back to the state.
        assertNull(triggerFor(engine, "Aod2Lock"));
    }

    @Test
    public void aSpringWithoutDampingOrStiffnessIsKept() throws Exception {
        File dir = tmp.newFolder("theme");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.xml"))) {
            // The replace drops the duration and makes the animation a spring, so neither damping
            // nor stiffness is given.
            out.write(MANIFEST.replace("property=\"x\" duration=\"400\"", "animType=\"spring\" property=\"x\"")
                    .getBytes(StandardCharsets.UTF_8));
        }
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(),
                new ViewArgs(1080, 1920, null, null, 0));
        engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        ShadowLooper.idleMainLooper();

        // A spring runs 500 ms; a rejected one leaves the transition without a trigger.
        assertEquals(500, triggerFor(engine, "Lock2Aod").getDuration());
    }
}
