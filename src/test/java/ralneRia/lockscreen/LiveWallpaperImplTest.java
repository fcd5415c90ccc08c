/*
 * Inflates a lock screen from a plain folder named in the bundle and checks what reaches the host.
 * It checks that the host receives a version bundle and that the theme's Text is shown. The
 * manifest is written into a temporary folder, whose path goes in as res_path together with a
 * res_id. EngineKeyguardCtrl.beInflated is called with the flag value 0x100. The main looper is
 * idled before the checks, so posted inflation and callback work has finished.
 */
package ralneRia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.oplus.uiengine.ctrl.EngineKeyguardCtrl;
import com.oplus.uiengine.ctrl.EngineKeyguardCtrlTest;
import com.oplus.uiengine.ctrl.KeyguardHostExample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** K6: a live wallpaper from its res_path reaches the host with the engine version tag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = com.oplus.uiengine.ctrl.HostWallpaperShadow.class)
public class LiveWallpaperImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wallpaperFromResPathIsLoadedAndTagged() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        KeyguardHostExample.Host host = new KeyguardHostExample.Host(content);
        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"wallpaper\"/></Lockscreen>".getBytes(StandardCharsets.UTF_8));
        Bundle bundle = new Bundle();
        bundle.putString("res_id", "w1");
        // The folder path is passed with a trailing separator, so it reads as a directory prefix.
        bundle.putString("res_path", dir.getAbsolutePath() + "/");

        EngineKeyguardCtrl ctrl = new EngineKeyguardCtrl(activity, host);
        // A return of 0 from beInflated is expected for this bundle and flag.
        assertEquals(0, ctrl.beInflated(activity, content, 0x100, bundle));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.mVersionInfo);
        // The version bundle is checked for the exact engine version code.
        assertEquals(13517, host.mVersionInfo.getInt("engine_version_code"));
        // Finding the manifest's text in the host's root proves the folder's theme was actually
        // rendered, not just accepted.
        assertTrue(EngineKeyguardCtrlTest.hasText(host.mRoot, "wallpaper"));
        ctrl.cleanUp();
    }
}
