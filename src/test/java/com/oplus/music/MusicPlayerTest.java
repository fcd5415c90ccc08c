/*
 * Checks that MusicPlayer finds, binds and talks to a playback service, using a service built from
 * a dynamic proxy in this process. The first test declares a service component with an intent
 * filter for ServiceConst.ACTION_SERVICE_COMMAND in Robolectric's package manager and has the
 * shadow application return the proxy's binder when that component is bound. The second test
 * declares nothing. In both tests the main looper is idled after getMusicPlayer so that the bind
 * result is delivered before the assertions run. The proxy's playing state lives in a one-element
 * boolean array that the test and the proxy handler share.
 */
package com.oplus.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Looper;
import android.os.UserHandle;

import com.oplus.music.media.Track;
import com.oplus.music.service.IMediaPlaybackService;
import com.oplus.music.service.ServiceConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /** What a played service answers to a call it does not play: zero, false or null. */
    public static Object zeroOf(Class<?> type) {
        // Only boolean, long, float and int get a zero value; every other return type, void
        // included, gets null.
        if (type == boolean.class) {
            return false;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return type == int.class ? 0 : null;
    }

    /**
     * Plays the music app's playback service in this process: it holds a current track and a
     * playing flag; every other call answers zero or null.
     */
    private static Binder playbackService(Track track, boolean[] playing) {
        // The binder is made first so the proxy's asBinder can return it; attachInterface then
        // registers the same proxy under the descriptor string, so a local-interface lookup on
        // this binder returns the proxy directly.
        Binder binder = new Binder();
        IMediaPlaybackService service = (IMediaPlaybackService) Proxy.newProxyInstance(
                IMediaPlaybackService.class.getClassLoader(), new Class<?>[] {IMediaPlaybackService.class},
                (proxy, method, args) -> {
                    // Calls are matched by method name only, so any overloads of a name share one
                    // branch.
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "getCurrentTrack":
                            return track;
                        case "isPlaying":
                            // The flag sits in an array so the lambda can change it: play sets it
                            // to true and pause sets it to false, and isPlaying reads back
                            // whichever came last.
                            return playing[0];
                        case "play":
                            playing[0] = true;
                            return null;
                        case "pause":
                            playing[0] = false;
                            return null;
                        default:
                            return zeroOf(method.getReturnType());
                    }
                });
        binder.attachInterface(service, "com.oplus.music.service.IMediaPlaybackService");
        return binder;
    }

    @Test
    public void playerBindsTheServiceAndReturnsItsTrack() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("com.example.music", "com.example.music.PlaybackService");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // Declaring the service and its ACTION_SERVICE_COMMAND filter is what lets MusicPlayer
        // resolve a component to bind; the second test leaves this out and expects no bind.
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(ServiceConst.ACTION_SERVICE_COMMAND));
        Track track = new Track();
        track.setTrackName("Morning Song");
        boolean[] playing = {false};
        // Any bind to this component is answered with the proxy's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(component, playbackService(track, playing));

        MusicPlayer player = MusicPlayer.getMusicPlayer(app, UserHandle.of(0));
        // Connection callbacks are posted to the main looper, so isBindSucceed and the track are
        // only available after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.isBindSucceed());
        assertEquals("Morning Song", player.getTrackName());
        assertFalse(player.isPlaying());
        // play reaches the proxy, which sets playing[0] to true, so the next isPlaying call
        // answers true.
        player.play();
        assertTrue(player.isPlaying());
    }

    @Test
    public void withoutAMusicServiceNothingIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        MusicPlayer player = MusicPlayer.getMusicPlayer(app, UserHandle.of(0));
        shadowOf(Looper.getMainLooper()).idle();

        // With no matching service the bind fails, and the track name is expected to come back
        // null rather than as an empty string.
        assertFalse(player.isBindSucceed());
        assertNull(player.getTrackName());
    }
}
