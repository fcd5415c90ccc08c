/*
 * Checks that a swipe which starts on the camera entrance button of a loaded keyguard theme
 * launches the secure still-image camera intent. The test makes the keyguard report a locked,
 * interactive device and registers one exported activity that answers that intent. It then
 * inflates a minimal theme through the keyguard host helper, feeds the button a down, ten moves
 * and an up, and reads the next started activity from the application shadow. The expected action
 * string must match the filter set up here, or nothing resolves and the started intent is null.
 */
package com.belnevio.engine.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.oplus.uiengine.ctrl.EngineKeyguardCtrl;
import com.oplus.uiengine.ctrl.HostWallpaperShadow;
import com.oplus.uiengine.ctrl.KeyguardHostExample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** T9: on the keyguard's theme, the camera entrance button swiped away from its corner starts the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = HostWallpaperShadow.class)
public class CameraEntranceButtonTest {
    /**
     * Gives the theme inflation its own fresh folder for each test run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sends a one-pointer event straight to the view, with equal down and event times; it is
     * recycled after dispatch because obtain takes events from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipeFromTheCameraButtonStartsTheCamera() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Restricted input mode makes the keyguard report itself locked, and an interactive power
        // state means the screen is on, so the button sees a lock screen that is awake.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        // A camera app that takes the secure capture intent.
        android.content.pm.ActivityInfo camera = new android.content.pm.ActivityInfo();
        camera.packageName = "com.example.camera";
        camera.name = "com.example.camera.Capture";
        camera.exported = true;
        android.content.ComponentName component = new android.content.ComponentName(camera.packageName, camera.name);
        // Registering the activity and a default-category filter for the secure action lets the
        // package manager shadow resolve the intent the button is expected to send.
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(camera);
        android.content.IntentFilter filter = new android.content.IntentFilter("android.media.action.STILL_IMAGE_CAMERA_SECURE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        KeyguardHostExample.Host host = new KeyguardHostExample.Host(content);
        // The manifest holds only a text element, so the camera button found below has to come
        // from the keyguard host rather than from the theme.
        EngineKeyguardCtrl ctrl = KeyguardHostExample.inflate(activity, content, host, tmp.newFolder(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"t\"/></Lockscreen>");
        ctrl.show();
        // Running a second of queued main-looper work lets the shown keyguard finish building
        // before the button is searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CameraEntranceButton button = KeyguardHostExample.find(content, CameraEntranceButton.class);
        assertNotNull(button);

        // The down lands at the icon centre: the button origin, plus its padding, plus half the
        // icon size.
        float x = button.mButtonX + button.mPadding + button.iconWidth / 2f;
        float y = button.mButtonY + button.mPadding + button.iconHeight / 2f;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        // Each move steps 60 pixels left and 120 up, so the tenth move sits 600 left and 1200 up
        // of the centre, which is where the up lands.
        for (int i = 1; i <= 10; i++) {
            touch(button, MotionEvent.ACTION_MOVE, x - 60 * i, y - 120 * i);
        }
        touch(button, MotionEvent.ACTION_UP, x - 600, y - 1200);
        // Lets any launch work posted by the up run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA_SECURE", started.getAction());
        ctrl.cleanUp();
    }
}
