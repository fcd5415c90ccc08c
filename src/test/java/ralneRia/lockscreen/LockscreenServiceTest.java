/*
 * Drives an inflated lock screen through show, screen off and on, and hide, checking the service's
 * isPlaying flag after each step. It then checks that an unlock from the engine increments the
 * host's keyguard-done counter. Before each controller call, the test first sets the power and
 * keyguard shadow states that the call should observe. This order matters: the expected flag
 * depends on those states at the moment of the call. The service is reached by casting the
 * controller's lockscreen interface.
 */
package ralneRia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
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

/** K3 and K4: playback follows the screen and keyguard, and an unlock from the theme reaches the host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = com.oplus.uiengine.ctrl.HostWallpaperShadow.class)
public class LockscreenServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playbackFollowsScreenAndUnlockCallsKeyguardDone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The keyguard starts in restricted input mode and the screen starts interactive, the
        // conditions under which show is expected to start playback.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        shadowOf(power).setIsInteractive(true);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        KeyguardHostExample.Host host = new KeyguardHostExample.Host(content);
        EngineKeyguardCtrl ctrl = KeyguardHostExample.inflate(activity, content, host, tmp.newFolder(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"t\"/></Lockscreen>");
        LockscreenService service = (LockscreenService) ctrl.getLockscreenInterface();
        ctrl.show();
        assertTrue(service.isPlaying);

        // The power shadow is made non-interactive before onScreenTurnedOff, so the screen state
        // and the callback agree.
        shadowOf(power).setIsInteractive(false);
        ctrl.onScreenTurnedOff();
        assertFalse(service.isPlaying);
        shadowOf(power).setIsInteractive(true);
        ctrl.onScreenTurnedOn();
        assertTrue(service.isPlaying);

        // The keyguard is taken out of restricted input mode before hide, so playback is expected
        // to stay stopped.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        ctrl.hide();
        assertFalse(service.isPlaying);

        // Calling unlock on the engine directly skips any touch input. It shows that the unlock
        // path alone reaches the host.
        service.engine.unlock();
        assertEquals(1, host.mKeyguardDone);
        ctrl.cleanUp();
    }
}
