/*
 * Places a pet package at the fixed path where the store keeps it, and a theme package behind a
 * file Uri. It then checks that the pet view ends up on top of the theme inside the service's root
 * layout. The test records which missing ancestor folders of the pet path it creates, so the
 * finally block removes only those. A Secure setting with the pet's md5 is written before
 * inflation. Because the pet appears only after work that the test cannot drive directly, the test
 * polls. Each pass idles the main looper and sleeps, for up to 20 seconds, until the host reports
 * done and the pet view exists.
 */
package ralneRia.lockscreen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** K7: the theme store's pet package, named by its md5 setting, is shown over the lock-screen theme. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = com.oplus.uiengine.ctrl.HostWallpaperShadow.class)
public class LockPetManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the given manifest at the top of a fresh temporary folder and returns the zip that
     * KeyguardHostExample builds from it.
     */
    private File zip(String manifest) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
        return KeyguardHostExample.zipped(dir);
    }

    @Test
    public void petPackageIsShownOverTheTheme() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        KeyguardHostExample.Host host = new KeyguardHostExample.Host(content);
        // Where the theme store puts the pet of user 0, and the setting it then writes.
        File pet = new File("/data/theme/lockpet/lockstyle");
        File made = pet.getParentFile();
        // Climbs from the pet's parent to the highest folder that mkdirs would have to create. If
        // /data exists but /data/theme does not, made ends at /data/theme.
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        // Cleanup is allowed only when this test created the folders. If made already existed,
        // fresh is false and no folder is deleted later.
        boolean fresh = !made.exists() && pet.getParentFile().mkdirs();
        try {
            // The pet package holds its manifest at the top, not in an "advance" folder.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pet))) {
                out.putNextEntry(new ZipEntry("manifest.xml"));
                out.write("<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"900\" text=\"pet\"/></Lockscreen>".getBytes(StandardCharsets.UTF_8));
            }
            Settings.Secure.putString(activity.getContentResolver(), "themestore_lockpet_md5", "m1");
            Bundle bundle = new Bundle();
            bundle.putParcelable("uri_lockstyle", Uri.fromFile(zip(
                    "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"theme\"/></Lockscreen>")));
            EngineKeyguardCtrl ctrl = new EngineKeyguardCtrl(activity, host);
            ctrl.beInflated(activity, content, 0, bundle);
            LockscreenService service = (LockscreenService) ctrl.getLockscreenInterface();
            // Sleeping between idles lets work on other threads progress; the deadline keeps a
            // broken load from hanging the run.
            long end = System.currentTimeMillis() + 20000;
            while ((!host.mDone || service.lockPet == null || service.lockPet.petView == null) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(service.lockPet.petView);
            // The pet is added to the theme's root after the theme's own view, so it draws over it.
            FrameLayout root = service.rootLayout;
            // The pet view must be the last child of the root, so it draws over the theme.
            assertSame(service.lockPet.petView, root.getChildAt(root.getChildCount() - 1));
            assertTrue(EngineKeyguardCtrlTest.hasText(root, "theme"));
            assertTrue(EngineKeyguardCtrlTest.hasText(service.lockPet.petView, "pet"));
            ctrl.cleanUp();
        } finally {
            pet.delete();
            // Deletes from the pet's parent upward and stops once made is deleted. The delete runs
            // before the equality test, so made itself goes too. For example, lockpet is deleted,
            // then theme, then the loop stops. The loop also stops early if any delete fails.
            for (File dir = pet.getParentFile(); fresh && dir.delete() && !dir.equals(made); dir = dir.getParentFile()) {
                // Drops only the folders this test made.
            }
        }
    }
}
