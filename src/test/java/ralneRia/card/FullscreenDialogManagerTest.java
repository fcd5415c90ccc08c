/*
 * Loads a card from a folder holding manifest.xml and sub.xml and shows it inside an activity. It
 * then asks the card's dialog manager to open sub.xml by name. The test checks that the newest
 * Robolectric dialog shows the sub card's text and stops showing after closeDialog.
 */
package ralneRia.card;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.oplus.uiengine.ctrl.EngineKeyguardCtrlTest;
import com.renrenix.engine.enginemanager.EngineContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ralneRia.compat.Tracker;
import ralneRia.engine2.DefaultComponentFactory;

/** K8: a card opens a full-screen sub-card of its folder in a dialog, and closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = com.oplus.uiengine.ctrl.HostWallpaperShadow.class)
public class FullscreenDialogManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void subCardOpensInADialogAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"card\"/></Lockscreen>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "sub.xml").toPath(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"sub card\"/></Lockscreen>".getBytes(StandardCharsets.UTF_8));
        Tracker tracker = new Tracker(0x40);
        // The EngineContext and the DefaultComponentFactory share one Tracker, and init comes
        // before loadView.
        CardEngineManagerImpl card = new CardEngineManagerImpl(new EngineContext(activity, tracker), new DefaultComponentFactory(tracker));
        card.init();
        FrameLayout root = new FrameLayout(activity);
        // The card's view sits in a FrameLayout that is set as the activity's content before any
        // dialog is asked for.
        root.addView(card.loadView(dir.getAbsolutePath() + "/"));
        activity.setContentView(root);

        // getDialogManager is cast to FullscreenDialogManager, so the test needs the card to
        // return that type.
        FullscreenDialogManager dialogs = (FullscreenDialogManager) card.getDialogManager();
        dialogs.showDialog("sub.xml");
        // The main looper is idled after showDialog and again after closeDialog, so each check
        // sees the result of the call before it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The sub card's Text is searched for in the dialog window's decor view.
        assertTrue(EngineKeyguardCtrlTest.hasText(dialog.getWindow().getDecorView(), "sub card"));

        dialogs.closeDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        card.onDestroy();
    }
}
