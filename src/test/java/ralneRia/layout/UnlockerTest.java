/*
 * Drives a real EngineView through dispatched MotionEvents and checks that releasing its Unlocker
 * slider over the end point reaches the host's keyguard-done counter. The keyguard shadow is set
 * to restricted input mode before inflation. The theme is inflated through KeyguardHostExample
 * into a temporary folder, and the EngineView is found in the host's root. Every touch goes
 * through the touch helper, which idles the main looper after each event, so the assertions see
 * all the work that event posted.
 */
package ralneRia.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belnevio.engine.lk_view.EngineView;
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

/** T11: the theme's Unlocker slider, dragged by the finger from its start onto its end point, unlocks the keyguard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = HostWallpaperShadow.class)
public class UnlockerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each event gets the same down and event time and a zero meta state. The event is recycled
     * after dispatch because MotionEvent.obtain takes it from a shared pool. Idling the main
     * looper afterwards runs whatever the dispatch posted before the caller checks any result.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sliderDraggedOntoItsEndPointCallsKeyguardDone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The keyguard shadow is put into restricted input mode before inflation, so the engine
        // sees a locked keyguard.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        KeyguardHostExample.Host host = new KeyguardHostExample.Host(content);
        EngineKeyguardCtrl ctrl = KeyguardHostExample.inflate(activity, content, host, tmp.newFolder(),
                "<Lockscreen screenWidth=\"720\"><Unlocker name=\"unlocker\">"
                + "<StartPoint x=\"0\" y=\"600\" w=\"100\" h=\"100\"/><EndPoint x=\"500\" y=\"600\" w=\"100\" h=\"100\"/>"
                + "</Unlocker></Lockscreen>");
        EngineView view = KeyguardHostExample.find(host.mRoot, EngineView.class);
        assertNotNull(view);
        // The theme is 720 wide: its units are scaled to the screen width.
        float s = view.getResources().getDisplayMetrics().widthPixels / 720f;
        touch(view, MotionEvent.ACTION_DOWN, 50 * s, 650 * s);
        touch(view, MotionEvent.ACTION_MOVE, 300 * s, 650 * s);
        // The finger passes through the middle of the track and then onto the end point, whose
        // rectangle spans x 500–600 and y 600–700.
        touch(view, MotionEvent.ACTION_MOVE, 550 * s, 650 * s);
        // Merely reaching the end point must not unlock; the unlock is expected only on release.
        assertEquals(0, host.mKeyguardDone);
        touch(view, MotionEvent.ACTION_UP, 550 * s, 650 * s);
        assertEquals(1, host.mKeyguardDone);
        ctrl.cleanUp();
    }
}
