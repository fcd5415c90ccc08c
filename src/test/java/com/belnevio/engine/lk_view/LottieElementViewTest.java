package com.belnevio.engine.lk_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.airbnb.lottie.LottieAnimationView;
import com.belnevio.engine.lk_command.ButtonElement;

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

/** A Lottie element loads its animation from the theme folder and plays and pauses with its play expression. */
@RunWith(RobolectricTestRunner.class)
public class LottieElementViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void animationLoadsAndFollowsThePlayVariable() throws Exception {
        File dir = tmp.newFolder("theme");
        write(new File(dir, "anim.json"), "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":100,\"h\":100,\"layers\":[]}");
        write(new File(dir, "manifest.xml"), "<Lockscreen screenWidth=\"1080\" version=\"1\">\n"
                + "  <Var name=\"playing\" expression=\"1\"/>\n"
                + "  <Lottie name=\"anim\" x=\"0\" y=\"0\" w=\"100\" h=\"100\" src=\"anim.json\" play=\"#playing\"/>\n"
                + "  <Button name=\"stop\" x=\"0\" y=\"200\" w=\"100\" h=\"100\">"
                + "<Trigger action=\"click\"><VariableCommand name=\"playing\" expression=\"0\"/></Trigger></Button>\n"
                + "</Lockscreen>\n");
        // A device with system animations on (Robolectric starts with the scale at 0).
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(),
                new ViewArgs(1080, 1920, null, null, 0));
        engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        LottieElementView element = (LottieElementView) engine.namedElements.get("anim");
        LottieAnimationView view = (LottieAnimationView) element.getChildAt(0);
        // The composition is parsed off the main thread and handed over through the main looper.
        for (int i = 0; i < 100 && view.getComposition() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(view.getComposition());
        assertEquals(60, view.getComposition().getEndFrame(), 0.1);
        // As when the host shows the engine view in a window.
        view.getDrawable().setVisible(true, false);

        // Checked before the looper runs: Robolectric plays animator frames out at once.
        engine.onResume();
        assertTrue(view.isAnimating());
        assertEquals("1", engine.variableManager.getStringValue("anim.isPlaying"));

        ((ButtonElement) engine.namedElements.get("stop")).onClick();
        assertFalse(view.isAnimating());
        assertEquals("2", engine.variableManager.getStringValue("anim.state"));
        assertEquals("0", engine.variableManager.getStringValue("anim.isPlaying"));
        engine.onDestroy2();
    }
}
