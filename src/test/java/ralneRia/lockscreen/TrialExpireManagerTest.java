/*
 * Writes a theme trial record whose end lies two minutes in the past, along with a package
 * setting. It then starts TrialExpireManager and advances the main looper by eleven seconds. The
 * manager is expected to delete the trial record and clear the package setting to an empty string.
 * The manager is released at the end.
 */
package ralneRia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** K9: a trial theme past its end, with no store to confirm it, is taken off the lock screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.oplus.uiengine.ctrl.HostWallpaperShadow.class)
public class TrialExpireManagerTest {

    @Test
    public void expiredTrialWithoutConfirmationRestoresTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putString(resolver, "oplus_customize_unlock_change_pkg", "com.oplus.uiengine");
        // The end time is 120000 ms, two minutes, before the current elapsed-realtime reading, so
        // the trial has already expired.
        long end = SystemClock.elapsedRealtime() - 120000;
        Settings.System.putString(resolver, "themestore_trial_expire_resource",
                "{\"type\":\"theme\",\"startTime\":\"0\",\"endTime\":\"" + end + "\"}");

        TrialExpireManager manager = TrialExpireManager.getInstance(context);
        manager.start();
        // Eleven seconds of looper time give the manager's scheduled check time to run; no store
        // confirms the trial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertNull(Settings.System.getString(resolver, "themestore_trial_expire_resource"));
        // The package setting is expected to be emptied, not removed: it reads back as "", while
        // the trial record reads back as null.
        assertEquals("", Settings.System.getString(resolver, "oplus_customize_unlock_change_pkg"));
        manager.release();
    }
}
