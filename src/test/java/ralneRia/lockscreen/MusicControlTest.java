/*
 * Checks that a theme's MusicControl shows the track from a music playback service and that its
 * next button calls into that service. The service is a dynamic proxy attached to a local Binder,
 * and Robolectric hands it out for bindService on a component registered for the service-command
 * action. After show, the main looper is advanced by one second so the binding and the first track
 * update can run. The test then reads the music variables from the ThemeEngine and presses the
 * button directly. The calls list, filled by the proxy, proves the press reached the service.
 */
package ralneRia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.FrameLayout;

import com.belnevio.engine.lk_command.ButtonElement;
import com.oplus.music.media.PlaylistItem;
import com.oplus.music.media.Track;
import com.oplus.music.service.IMediaPlaybackService;
import com.oplus.music.service.ServiceConst;
import com.oplus.uiengine.ctrl.EngineKeyguardCtrl;
import com.oplus.uiengine.ctrl.KeyguardHostExample;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ralneRia.clock.ThemeEngine;

/** T8: a theme's MusicControl shows the music service's track and its buttons reach the service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = com.oplus.uiengine.ctrl.HostWallpaperShadow.class)
public class MusicControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The music app's playback service in this process: one current track; records the calls. */
    private static Binder playbackService(Track track, List<String> calls) {
        // Attaching the proxy to this Binder under the interface descriptor lets the usual AIDL
        // asInterface return the proxy in the same process, without marshalling.
        Binder binder = new Binder();
        PlaylistItem item = new PlaylistItem(PlaylistItem.ITEM_TYPE_LOCAL, 1);
        IMediaPlaybackService service = (IMediaPlaybackService) Proxy.newProxyInstance(
                IMediaPlaybackService.class.getClassLoader(), new Class<?>[] {IMediaPlaybackService.class},
                (proxy, method, args) -> {
                    // Every call is recorded by method name before dispatch, so the test can later
                    // check that "next" was called.
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        // Both track getters return the same Track, so the control sees one
                        // current track whichever getter it uses.
                        case "getCurrentTrack":
                        case "getTrack":
                            return track;
                        case "getCurrentPlaylistItem":
                            return item;
                        case "getPlaylistLength":
                            return 1;
                        default:
                            // Other methods get the zero value that MusicPlayerTest.zeroOf gives
                            // for their return type, so unhandled calls do not fail.
                            return com.oplus.music.MusicPlayerTest.zeroOf(method.getReturnType());
                    }
                });
        binder.attachInterface(service, "com.oplus.music.service.IMediaPlaybackService");
        return binder;
    }

    @Test
    public void musicControlShowsTheTrackAndSkips() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        ComponentName component = new ComponentName("com.example.music", "com.example.music.PlaybackService");
        // Registering the component with a filter for the service-command action lets the engine's
        // intent resolve to it.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(ServiceConst.ACTION_SERVICE_COMMAND));
        Track track = new Track();
        track.setTrackName("Morning Song");
        track.setArtistName("The Band");
        List<String> calls = new ArrayList<>();
        // From here on, a bindService to this component delivers the proxy's Binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(component,
                playbackService(track, calls));

        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        KeyguardHostExample.Host host = new KeyguardHostExample.Host(content);
        EngineKeyguardCtrl ctrl = KeyguardHostExample.inflate(activity, content, host, tmp.newFolder(),
                "<Lockscreen screenWidth=\"720\">"
                + "<MusicControl name=\"music\" x=\"0\" y=\"0\" w=\"720\" h=\"300\">"
                + "<Text name=\"music_track\" x=\"10\" y=\"10\" text=\"-\"/>"
                + "<Button name=\"music_next\" x=\"10\" y=\"100\" w=\"100\" h=\"100\"/>"
                + "</MusicControl></Lockscreen>");
        ctrl.show();
        // Advancing the looper by a second gives the bind and the first track update time to post
        // and run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ThemeEngine engine = ((LockscreenService) ctrl.getLockscreenInterface()).engine.getEngine();
        try {
            // The title is expected to be the track name and artist joined by three spaces:
            // "Morning Song" and "The Band" give "Morning Song   The Band".
            assertEquals("Morning Song   The Band", engine.variableManager.getStringValue("music.title"));
            assertEquals("The Band", engine.variableManager.getStringValue("music.artist"));
            ((ButtonElement) engine.namedElements.get("music_next")).onTouchUp(20, 120);
            // The button covers theme x 10–110 and y 100–200, so releasing at (20, 120) is inside
            // it and is expected to call next on the service.
            assertTrue(calls.contains("next"));
        } finally {
            // The finally block ensures the controller is cleaned up even when an assertion fails.
            ctrl.cleanUp();
        }
    }
}
