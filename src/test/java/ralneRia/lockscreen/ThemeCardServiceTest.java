/*
 * Inflates theme cards from zipped folders and checks several outcomes. These are the layout shown
 * for the requested size, the morph sizes reported, and the state views shown for an expired card
 * or a missing bundle. Every test gets a fresh activity, content frame, host and controller from
 * setUp, and each test cleans up its controller. Cards load asynchronously, so stateOrCard polls
 * the host's root for an expected text. Each card is built as one folder per size or layout, each
 * with its own manifest, plus an empty res folder, and is then zipped behind a file Uri.
 */
package ralneRia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.belnevio.lockscreen.oplus.card.ThemeCardStateView;
import com.oplus.uiengine.R;
import com.oplus.uiengine.ctrl.EngineKeyguardCtrl;
import com.oplus.uiengine.ctrl.EngineKeyguardCtrlTest;
import com.oplus.uiengine.ctrl.KeyguardHostExample;

import org.junit.Before;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** K5: a card from its Uri with its morph sizes, and the state views of an expired or missing card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = com.oplus.uiengine.ctrl.HostWallpaperShadow.class)
public class ThemeCardServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private FrameLayout content;
    private KeyguardHostExample.Host host;
    private EngineKeyguardCtrl ctrl;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
        host = new KeyguardHostExample.Host(content);
        ctrl = new EngineKeyguardCtrl(activity, host);
    }

    /**
     * The card id is built from the flag, giving "cardfalse" or "cardtrue", so the morph-size
     * lookup can name the card. The 4x2 size is requested, with 2x2 packaged as well.
     */
    private Bundle card(boolean expired) throws Exception {
        File dir = tmp.newFolder();
        for (String size : new String[] {"2x2", "4x2"}) {
            File sizeDir = new File(dir, size);
            sizeDir.mkdirs();
            Files.write(new File(sizeDir, "manifest.xml").toPath(),
                    ("<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"card " + size + "\"/></Lockscreen>").getBytes(StandardCharsets.UTF_8));
        }
        // The res folder is part of every card here, though it stays empty.
        new File(dir, "res").mkdirs();
        Bundle bundle = new Bundle();
        bundle.putString("card_id", "card" + expired);
        bundle.putString("card_size", "4x2");
        bundle.putString("res_expired", String.valueOf(expired));
        bundle.putParcelable("card_uri", Uri.fromFile(KeyguardHostExample.zipped(dir)));
        return bundle;
    }

    /**
     * Idles and sleeps for up to 20 seconds until the text appears. On timeout it still returns
     * the root, so the caller's assertion reports the failure.
     */
    private View stateOrCard(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (host.mRoot != null && EngineKeyguardCtrlTest.hasText(host.mRoot, text)) {
                return host.mRoot;
            }
            Thread.sleep(20);
        }
        return host.mRoot;
    }

    @Test
    public void cardFromItsUriShowsItsSizeAndReportsMorphSizes() throws Exception {
        // The flag value 0x40 selects the card path. A return of 0 means the bundle was accepted.
        assertEquals(0, ctrl.beInflated(activity, content, 0x40, card(false)));
        assertTrue(EngineKeyguardCtrlTest.hasText(stateOrCard("card 4x2"), "card 4x2"));
        // The package holds two size folders, and two sizes are expected back. They are sorted
        // first so that the order they come in does not matter.
        List<Integer> sizes = new ArrayList<>(ctrl.getSupportedMorphSize("cardfalse"));
        Collections.sort(sizes);
        assertEquals(List.of(1, 2), sizes);
        ctrl.cleanUp();
    }

    @Test
    public void tallCardWithTwoLayoutsOfOneRatioShowsTheShorter() throws Exception {
        File dir = tmp.newFolder();
        // The layouts 300x600 and 200x400 both have a height twice their width, so they share one
        // ratio.
        for (String layout : new String[] {"300x600", "200x400"}) {
            File layoutDir = new File(dir, "2x4/" + layout);
            layoutDir.mkdirs();
            Files.write(new File(layoutDir, "manifest.xml").toPath(),
                    ("<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"card " + layout + "\"/></Lockscreen>").getBytes(StandardCharsets.UTF_8));
        }
        new File(dir, "res").mkdirs();
        Bundle bundle = new Bundle();
        bundle.putString("card_id", "tall");
        bundle.putString("card_size", "2x4");
        bundle.putString("res_expired", "false");
        bundle.putParcelable("card_uri", Uri.fromFile(KeyguardHostExample.zipped(dir)));
        assertEquals(0, ctrl.beInflated(activity, content, 0x40, bundle));
        // Of the two same-ratio layouts, the shorter 200x400 one is expected to be shown.
        assertTrue(EngineKeyguardCtrlTest.hasText(stateOrCard("card 200x400"), "card 200x400"));
        ctrl.cleanUp();
    }

    @Test
    public void expiredCardShowsItsStateAndTheButtonAsksTheStore() throws Exception {
        // The return value is not checked here; only the state view matters.
        ctrl.beInflated(activity, content, 0x40, card(true));
        String title = activity.getString(R.string.themecard_res_expired_title);
        View root = stateOrCard(title);
        assertTrue(EngineKeyguardCtrlTest.hasText(root, title));
        // The state view is expected as the root's first child.
        ThemeCardStateView state = (ThemeCardStateView) ((FrameLayout) root).getChildAt(0);
        // Pressing the state view's button is expected to start an activity in the theme store for
        // switching the card.
        state.findViewById(R.id.tv_button).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.oplus.themestore.action.widgetcard_switch", started.getAction());
        ctrl.cleanUp();
    }

    @Test
    public void cardWithoutBundleShowsTheResourceError() throws Exception {
        // A null bundle is expected to give 1 and still show a state view with the resource-error
        // title.
        assertEquals(1, ctrl.beInflated(activity, content, 0x40, null));
        String title = activity.getString(R.string.themecard_res_error_title);
        assertTrue(EngineKeyguardCtrlTest.hasText(stateOrCard(title), title));
        ctrl.cleanUp();
    }
}
