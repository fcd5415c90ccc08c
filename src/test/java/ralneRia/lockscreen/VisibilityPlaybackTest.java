/*
 * Checks that the host's visibility changes pause and resume the ThemeEngine directly, as read
 * from engine.isResume. The keyguard shadow is put into restricted input mode and the power shadow
 * made interactive before inflation, so the visibility calls are the only thing that changes. The
 * engine is taken from the lockscreen service, and show is called first. That makes it resumed
 * before the visibility calls begin.
 */
package ralneRia.lockscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;

import com.oplus.uiengine.ctrl.EngineKeyguardCtrl;
import com.oplus.uiengine.ctrl.KeyguardHostExample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ralneRia.clock.ThemeEngine;

/** K3: the host's visibility changes pause and resume the theme engine itself while locked with the screen on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = com.oplus.uiengine.ctrl.HostWallpaperShadow.class)
public class VisibilityPlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void visibilityPausesAndResumesTheEngine() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        KeyguardHostExample.Host host = new KeyguardHostExample.Host(content);
        EngineKeyguardCtrl ctrl = KeyguardHostExample.inflate(activity, content, host, tmp.newFolder(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"t\"/></Lockscreen>");
        // The engine is fetched before show, so the same instance is checked across every call
        // that follows.
        ThemeEngine engine = ((LockscreenService) ctrl.getLockscreenInterface()).engine.getEngine();
        ctrl.show();
        assertTrue(engine.isResume());
        // GONE alone is expected to pause the engine; the screen and keyguard states stay the
        // same.
        ctrl.onVisibilityChanged(View.GONE);
        assertFalse(engine.isResume());
        // Making the host visible again is expected to resume the same engine without another
        // show.
        ctrl.onVisibilityChanged(View.VISIBLE);
        assertTrue(engine.isResume());
        ctrl.cleanUp();
    }
}
