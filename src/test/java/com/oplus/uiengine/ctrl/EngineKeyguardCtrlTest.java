/*
 * Tests how EngineKeyguardCtrl.beInflated reacts to its flag and bundle: a theme zip given as
 * uri_lockstyle, a bundle with no uri, a theme that is not valid XML, card and live wallpaper
 * flags, and a null bundle. Each test uses a fresh activity whose keyguard manager reports
 * restricted input mode, with a FrameLayout as content wrapped in a KeyguardHostExample.Host that
 * the controller calls back. Loading runs partly off the main thread, so the tests poll the main
 * looper, for at most 20 seconds, until the host reports it is done or the default theme appears
 * on disk. tearDown cleans up whatever controller a test stored in ctrl. The last test checks the
 * shared setup through the content observers left on log_switch_type.
 */
package com.oplus.uiengine.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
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

import ralneRia.lockscreen.LiveWallpaperImpl;
import ralneRia.lockscreen.LockscreenService;
import ralneRia.lockscreen.ThemeCardService;

/** The keyguard's entry: which service a flag starts, where the theme comes from, and what the host gets back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = HostWallpaperShadow.class)
public class EngineKeyguardCtrlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private FrameLayout content;
    private KeyguardHostExample.Host host;
    private EngineKeyguardCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        // The shared setup is counted process-wide: start each test from no controller, whatever ran before.
        java.lang.reflect.Field instance = KeyguardCtrlManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so null is passed as the target object and then again as the new
        // value.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Restricted input mode is what the keyguard manager reports while the keyguard is
        // showing.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        content = new FrameLayout(activity);
        activity.setContentView(content);
        host = new KeyguardHostExample.Host(content);
    }

    @After
    public void tearDown() {
        // Tests that never store a controller in ctrl, such as the one that uses the locals first
        // and second, leave it null, so nothing is cleaned up twice.
        if (ctrl != null) {
            ctrl.cleanUp();
        }
    }

    private File theme(String manifest) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
        // The fresh folder holds manifest.xml at its top, so zipped stores its files under
        // advance/.
        return KeyguardHostExample.zipped(dir);
    }

    private void waitForHost() throws InterruptedException {
        // Real time bounds the wait because the theme is unzipped on another thread; on timeout
        // the method simply returns and the test's assertions report the failure.
        long end = System.currentTimeMillis() + 20000;
        while (!host.mDone && System.currentTimeMillis() < end) {
            // Idling runs the host callbacks already posted to the main looper, and the sleep
            // gives the background thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Depth first over the tree; HostOutput.text also reads theme elements that are not TextViews,
     * so their drawn text counts too.
     */
    public static boolean hasText(View view, String text) {
        if (view == null) {
            return false;
        }
        if (text.equals(HostOutput.text(view))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void themeFromTheBundleUriIsShownInTheHostView() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri_lockstyle", Uri.fromFile(theme(
                "<Lockscreen screenWidth=\"720\"><Text name=\"greeting\" x=\"100\" y=\"200\" size=\"40\" text=\"Hello keyguard\"/></Lockscreen>")));
        ctrl = new EngineKeyguardCtrl(activity, host);
        // With a theme in the bundle and flag 0, beInflated is expected to return 0 and finish
        // loading later.
        assertEquals(0, ctrl.beInflated(activity, content, 0, bundle));
        waitForHost();
        // Flag 0 with a uri_lockstyle is expected to pick LockscreenService.
        assertTrue(ctrl.getLockscreenInterface() instanceof LockscreenService);
        assertNotNull(host.mRoot);
        assertTrue(hasText(host.mRoot, "Hello keyguard"));
    }

    @Test
    public void widgetViewShowsItsScriptBesideTheOtherElements() throws Exception {
        File dir = tmp.newFolder();
        // The widget's own manifest goes in the w subfolder; inflate writes the outer manifest
        // into dir, so the zip holds advance/manifest.xml and advance/w/manifest.xml, and
        // scriptPath names the inner one relative to the theme.
        new File(dir, "w").mkdirs();
        Files.write(new File(dir, "w/manifest.xml").toPath(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"5\" y=\"5\" text=\"In the widget\"/></Lockscreen>".getBytes(StandardCharsets.UTF_8));
        ctrl = KeyguardHostExample.inflate(activity, content, host, dir, "<Lockscreen screenWidth=\"720\">"
                + "<WidgetView name=\"w\" x=\"0\" y=\"0\" w=\"300\" h=\"100\" scriptPath=\"w/manifest.xml\"/>"
                + "<Text x=\"10\" y=\"300\" text=\"Beside the widget\"/></Lockscreen>");
        // One more idle runs any work still posted after the host was called back, before the
        // widget's text is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(host.mRoot, "Beside the widget"));
        assertTrue(hasText(host.mRoot, "In the widget"));
    }

    /** The default theme the keyguard writes into its theme folder when it has nothing to show. */
    private boolean defaultThemeWritten() throws Exception {
        // The path under the app's files dir where the default theme is expected; the check passes
        // only once the file exists and contains the text "Slide up to unlock".
        File manifest = new File(activity.getFilesDir(), "olock0/advance/manifest.xml");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (manifest.isFile() && new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8).contains("Slide up to unlock")) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void themeThatGivesNoViewFallsBackToTheDefaultTheme() throws Exception {
        Bundle bundle = new Bundle();
        // The manifest is not valid XML, so no view can come of it and the default theme is
        // expected instead.
        bundle.putParcelable("uri_lockstyle", Uri.fromFile(theme("this is no theme <")));
        ctrl = new EngineKeyguardCtrl(activity, host);
        ctrl.beInflated(activity, content, 0, bundle);
        assertTrue(defaultThemeWritten());
    }

    @Test
    public void bundleWithoutUriGoesToTheFixedPathAndItsDefaultTheme() throws Exception {
        ctrl = new EngineKeyguardCtrl(activity, host);
        // Even with no uri_lockstyle, beInflated is expected to return 0 and load from its fixed
        // path.
        assertEquals(0, ctrl.beInflated(activity, content, 0, new Bundle()));
        assertTrue(defaultThemeWritten());
    }

    @Test
    public void flagPicksTheServiceAndCardWinsOverWallpaper() {
        ctrl = new EngineKeyguardCtrl(activity, host);
        Bundle card = new Bundle();
        card.putString("card_id", "c1");
        card.putString("card_size", "4x2");
        // 0x140 has both the card bit 0x40 and the wallpaper bit 0x100 set; expecting
        // ThemeCardService means the card bit wins.
        ctrl.beInflated(activity, content, 0x140, card);
        assertTrue(ctrl.getLockscreenInterface() instanceof ThemeCardService);

        Bundle wallpaper = new Bundle();
        wallpaper.putString("res_id", "w1");
        // The folder path ends in a separator, in the same form the example host builds it.
        wallpaper.putString("res_path", tmp.getRoot().getAbsolutePath() + "/");
        ctrl.beInflated(activity, content, 0x100, wallpaper);
        assertTrue(ctrl.getLockscreenInterface() instanceof LiveWallpaperImpl);

        // mDone is reset so the next check sees only the callback from the null-bundle call.
        host.mDone = false;
        // A null bundle is expected to return 1 at once and still call the host back once the
        // looper runs.
        assertEquals(1, ctrl.beInflated(activity, content, 0x100, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.mDone);
    }

    @Test
    public void sharedSetupLastsUntilTheLastControllerCleansUp() {
        Uri logSwitch = Settings.System.getUriFor("log_switch_type");
        EngineKeyguardCtrl first = new EngineKeyguardCtrl(activity, host);
        EngineKeyguardCtrl second = new EngineKeyguardCtrl(activity, host);
        // The log_switch_type observer must outlive the first cleanUp and disappear only after the
        // second, so the shared setup is counted per controller rather than tied to either one.
        assertFalse(shadowOf(activity.getApplicationContext().getContentResolver()).getContentObservers(logSwitch).isEmpty());
        first.cleanUp();
        assertFalse(shadowOf(activity.getApplicationContext().getContentResolver()).getContentObservers(logSwitch).isEmpty());
        second.cleanUp();
        assertTrue(shadowOf(activity.getApplicationContext().getContentResolver()).getContentObservers(logSwitch).isEmpty());
    }
}
