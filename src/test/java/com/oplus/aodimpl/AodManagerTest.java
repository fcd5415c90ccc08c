/*
 * Drives AodManager as its host would, under Robolectric. setUp writes a style folder holding one
 * layout.xml into a temporary directory, selects that folder by name through a secure setting,
 * builds the view into a Container and lays it out at 720 by 1600. Each test then sends host
 * messages, calls the burn-in, ramless-area or data entry points, or rebuilds the view under other
 * settings, and checks the resulting widgets, visibilities, texts or pixels. System properties,
 * the scene-support flag and the default time zone are shared by all tests, so tearDown resets
 * them and one test's rebuild does not carry into the next.
 */
package com.oplus.aodimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oplus.aodimpl.scene.SceneUtilsKt;
import com.oplus.aodimpl.utils.AodFeatureOptions;
import com.oplus.egview.R;
import com.oplus.egview.layout.AodGroupLayout;
import com.oplus.egview.widget.AodSceneView;
import com.oplus.egview.widget.AodTextView;
import com.oplus.egview.widget.BatteryView;
import com.oplus.egview.widget.DateView;
import com.oplus.egview.widget.GifView;
import com.oplus.egview.widget.LunarView;
import com.oplus.egview.widget.NotificationView;
import com.oplus.egview.widget.TimeView;
import com.oplus.uxenginelib.INotificationObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * AodManager as the AOD service drives it: the view built from a style folder, and the path of
 * each host message.
 */
@RunWith(RobolectricTestRunner.class)
public class AodManagerTest {

    /** The host container; records the ramless areas the plug-in reports by name. */
    public static class Container extends FrameLayout {
        /**
         * One entry per call, in call order, so a test can check both which area types were
         * reported and in what sequence.
         */
        final List<Integer> mTypes = new ArrayList<>();

        public Container(Context context) {
            super(context);
        }

        public void updateRamlessArea(int type, Integer[] rect) {
            mTypes.add(type);
        }
    }

    /**
     * The TimeView sits inside its own group 10001, so in the built tree it is one level deeper
     * than the other widgets.
     */
    private static final String LAYOUT = "<GroupLayout id=\"clock_layout\" width=\"match_parent\""
            + " height=\"wrap_content\" groupLayout=\"vertical\">"
            + "<GroupLayout id=\"10001\" width=\"wrap_content\" height=\"wrap_content\">"
            + "<TimeView id=\"time\" width=\"wrap_content\" height=\"wrap_content\" textSize=\"40\"/></GroupLayout>"
            + "<DateView id=\"date\" width=\"wrap_content\" height=\"wrap_content\" textSize=\"16\"/>"
            + "<LunarView id=\"lunar\" width=\"wrap_content\" height=\"wrap_content\" textSize=\"14\"/>"
            + "<BatteryView id=\"battery\" width=\"wrap_content\" height=\"wrap_content\"/>"
            + "<AodTextView id=\"note\" width=\"wrap_content\" height=\"wrap_content\" text=\"hello\"/>"
            + "<WeatherView id=\"weather\" width=\"wrap_content\" height=\"wrap_content\"/>"
            + "</GroupLayout>";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Captured when the test instance is created, before any test moves the default zone, so
     * tearDown can put it back.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    private Context mContext;

    private Container mContainer;

    private AodManager mManager;

    private View mRoot;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The folder name must match the value written to the setting below; the manager gets only
        // the temporary root path and the setting names the subfolder inside it.
        File style = mFolder.newFolder("mystyle");
        Files.write(new File(style, "layout.xml").toPath(), LAYOUT.getBytes(StandardCharsets.UTF_8));
        Settings.Secure.putString(mContext.getContentResolver(), "Setting_AodClockModeFolder", "mystyle");
        mContainer = new Container(mContext);
        mManager = new AodManager(mContext);
        // The last argument is the host's call object; a plain Object is enough here, while the
        // notification test passes a NotificationHost instead.
        mRoot = mManager.getAODView(mContainer, mContext, mFolder.getRoot().getPath(), new Object());
        mContainer.addView(mRoot);
        // Lays out once so the widgets have sizes before any test reads them.
        layout();
    }

    @After
    public void tearDown() {
        // Releases the view the test built last; tests that rebuild destroy the earlier view
        // themselves before doing so.
        mManager.destoryRootView();
        // Undoes the property and scene flag set by showCapsuleStyle; the zone restored below is
        // the one changed by dateChangeShowsTheNewDate.
        System.clearProperty("com.oplus.aod.scene_info_enable");
        SceneUtilsKt.setSHasGetSceneSupport(false);
        TimeZone.setDefault(mZone);
    }

    private void layout() {
        // Runs posted main-thread work first, so measuring sees the views as setup and the
        // messages left them.
        shadowOf(Looper.getMainLooper()).idle();
        mContainer.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // Uses the same bounds as the exact measure specs, so the laid-out size is 720 by 1600.
        mContainer.layout(0, 0, 720, 1600);
    }

    @Test
    public void styleTagsBecomeTheirWidgets() {
        assertTrue(mRoot instanceof AodRootLayout);
        // The root's first child is the clock_layout group; its children follow the element order
        // of LAYOUT.
        ViewGroup group = (ViewGroup) ((ViewGroup) mRoot).getChildAt(0);
        assertTrue(group instanceof AodGroupLayout);
        // Index 0 is the 10001 group, so the TimeView is found one level further down.
        assertTrue(((ViewGroup) group.getChildAt(0)).getChildAt(0) instanceof TimeView);
        assertTrue(group.getChildAt(1) instanceof DateView);
        assertTrue(group.getChildAt(2) instanceof LunarView);
        assertTrue(group.getChildAt(3) instanceof BatteryView);
        assertTrue(group.getChildAt(4) instanceof AodTextView);
        // WeatherView maps to no widget, so its element is dropped.
        assertEquals(5, group.getChildCount());
        assertEquals("hello", ((AodTextView) group.getChildAt(4)).getText());
    }

    @Test
    public void resumeAndTimeTickShowTheCurrentTime() {
        TimeView time = (TimeView) ((AodRootLayout) mRoot).findViewById("time");
        // Both messages are expected to refresh the time; the text is cleared before each one so a
        // stale value cannot pass.
        for (int message : new int[] {1000, 1003}) {
            time.setText("");
            // Sampling the clock before and after the call lets the check pass when the minute
            // turns during it, e.g. before "9:59" and after "10:00", with either shown.
            String before = now();
            mManager.handleMessageFromAodViewManager(message, null);
            String after = now();
            assertTrue(time.getText().equals(before) || time.getText().equals(after));
        }
    }

    private String now() {
        // Follows the context's 12- or 24-hour setting, so 14:05 becomes "14:05" or "2:05".
        return new java.text.SimpleDateFormat(
                android.text.format.DateFormat.is24HourFormat(mContext) ? "HH:mm" : "h:mm")
                .format(new java.util.Date());
    }

    @Test
    public void dateChangeShowsTheNewDate() {
        DateView date = (DateView) ((AodRootLayout) mRoot).findViewById("date");
        String before = date.getText();
        // Day of year in the default zone before any change.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12; 26 hours apart, their dates always
        // differ, so at least one differs from today. If the first differs the loop stops on it,
        // otherwise the second stays set. E.g. default UTC at 05:00 on day 100: UTC+14 is 19:00 on
        // day 100, the same, and UTC-12 is 17:00 on day 99, so the second zone is kept.
        for (String zone : new String[] {"Etc/GMT-14", "Etc/GMT+12"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != today) {
                break;
            }
        }
        // Message 1004 is then expected to redraw the date in the new zone.
        mManager.handleMessageFromAodViewManager(1004, null);
        assertNotEquals(before, date.getText());
    }

    @Test
    public void ramlessAreasAreReportedToTheContainer() {
        mManager.updateRamlessArea();
        // The clock group 10001 is reported, then the closing call with type 0.
        assertEquals(List.of(1, 0), mContainer.mTypes);
    }

    @Test
    public void burninStepsNeedAProtectionAndNoPendingExpansion() {
        // A user style has no burn-in protection of its own: the host keeps shifting it.
        assertEquals(Integer.MAX_VALUE, mManager.nextBurninStep(false));

        // The built-in default style has its protection; the music capsule is on, as the host
        // sends 1010 only while it shows.
        mManager.destoryRootView();
        // Clearing the container before rebuilding keeps the old root from staying beside the new
        // one.
        mContainer.removeAllViews();
        Settings.Secure.putInt(mContext.getContentResolver(), "Setting_AodSceneMusicSwitchEnable", 1);
        // A null path selects the built-in style instead of the temporary folder.
        mRoot = mManager.getAODView(mContainer, mContext, null, new Object());
        mContainer.addView(mRoot);
        layout();
        View first = ((ViewGroup) ((ViewGroup) mRoot).getChildAt(0)).getChildAt(0);
        // The top margin of the clock's first child before stepping; a step that returns 0 is
        // expected to change it.
        int top = ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).topMargin;
        // 0 here, against Integer.MAX_VALUE for the user style above.
        assertEquals(0, mManager.nextBurninStep(false));
        assertNotEquals(top, ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).topMargin);

        Bundle expand = new Bundle();
        expand.putBoolean("key_goto_expanded", true);
        // With the capsule reported expanded through 1010, stepping is refused again and
        // Integer.MAX_VALUE comes back.
        mManager.handleMessageFromAodViewManager(1010, expand);
        assertEquals(Integer.MAX_VALUE, mManager.nextBurninStep(false));
    }

    /** Rebuilds the view as a device that declares the info capsule shows it, with the user's switch on. */
    private AodSceneView showCapsuleStyle() {
        mManager.destoryRootView();
        mContainer.removeAllViews();
        // Set before getAODView so the rebuild sees it.
        System.setProperty("com.oplus.aod.scene_info_enable", "true");
        // Reset before the rebuild, as tearDown also does.
        SceneUtilsKt.setSHasGetSceneSupport(false);
        Settings.Secure.putInt(mContext.getContentResolver(), "Setting_AodSceneInfoSwitchEnable", 1);
        mRoot = mManager.getAODView(mContainer, mContext, mFolder.getRoot().getPath(), new Object());
        mContainer.addView(mRoot);
        layout();
        // LAYOUT declares no such key, yet the capsule is found under it, so the manager adds it
        // to the style.
        return (AodSceneView) ((AodRootLayout) mRoot).findViewById("aod_scene_info");
    }

    private static HashMap<String, Object> card(String title) {
        // One card as onReceiveData takes it: the timestamp is now, the icon is a new 8 by 8
        // ARGB_8888 bitmap, which starts transparent, and service_id is the key the show list is
        // checked for.
        HashMap<String, Object> card = new HashMap<>();
        card.put("service_id", "taxi");
        card.put("timestamp", System.currentTimeMillis());
        card.put("icon", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        card.put("title", title);
        card.put("is_milestone", true);
        card.put("should_show", true);
        return card;
    }

    @Test
    public void receivedCardShowsTheInfoCapsule() {
        View capsule = showCapsuleStyle();
        mManager.onReceiveData(card("Taxi arriving"));
        // Visibility is read only after the looper idles and layout runs again.
        layout();
        assertEquals(View.VISIBLE, capsule.getVisibility());
        // "taxi" is the service_id set by card.
        assertTrue(SceneUtilsKt.getShowMessageList().containsKey("taxi"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capsuleTextStandsRightOfItsIcon() {
        AodSceneView capsule = showCapsuleStyle();
        mManager.onReceiveData(card("WWWW"));
        layout();
        // Same size as the laid-out capsule, so each pixel maps onto it.
        Bitmap drawn = Bitmap.createBitmap(capsule.getWidth(), capsule.getHeight(), Bitmap.Config.ARGB_8888);
        capsule.draw(new Canvas(drawn));
        // The icon here is transparent: the bright pixels are the title's. The capsule of this
        // style stands upright, its text running down.
        boolean upright = drawn.getHeight() > drawn.getWidth();
        // The capsule's length along its text direction; textStart starts at this value, so with
        // no bright pixel the final check fails.
        int length = Math.max(drawn.getWidth(), drawn.getHeight());
        int textStart = length;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                // A red channel above 0xC0 marks a bright pixel; the smallest coordinate along the
                // length is where the text begins, e.g. in an upright 40 by 300 capsule a pixel at
                // (20, 64) gives textStart 64.
                if (Color.red(drawn.getPixel(x, y)) > 0xC0) {
                    textStart = Math.min(textStart, upright ? y : x);
                }
            }
        }
        Resources res = mContext.getResources();
        // Padding plus icon size is the first coordinate past the icon, and the text must not
        // start before it.
        int iconEnd = res.getDimensionPixelSize(R.dimen.aod_scene_view_padding)
                + res.getDimensionPixelSize(R.dimen.aod_scene_view_bitmap_size);
        assertTrue("text from " + textStart, textStart >= iconEnd && textStart < length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gifNamedInItsStyleFolderLoads() throws Exception {
        mManager.destoryRootView();
        mContainer.removeAllViews();
        File style = mFolder.newFolder("gifstyle");
        // Copied from the test resources into the new style folder, so imageName="anim.gif" names
        // a file beside layout.xml.
        Files.copy(getClass().getResourceAsStream("/aod/anim.gif"), new File(style, "anim.gif").toPath());
        Files.write(new File(style, "layout.xml").toPath(), ("<GroupLayout id=\"clock_layout\" width=\"match_parent\""
                + " height=\"wrap_content\"><GifView id=\"gif\" width=\"wrap_content\" height=\"wrap_content\""
                + " imageName=\"anim.gif\"/></GroupLayout>").getBytes(StandardCharsets.UTF_8));
        Settings.Secure.putString(mContext.getContentResolver(), "Setting_AodClockModeFolder", "gifstyle");
        mRoot = mManager.getAODView(mContainer, mContext, mFolder.getRoot().getPath(), new Object());
        mContainer.addView(mRoot);
        layout();
        GifView gif = (GifView) ((AodRootLayout) mRoot).findViewById("gif");
        // Expects a nonzero size once laid out; native graphics mode lets Robolectric decode real
        // image data.
        assertTrue(gif.getWidth() > 0 && gif.getHeight() > 0);
    }

    /** The host's plug-in call object: keeps the notification observer that the view registers. */
    public static class NotificationHost {
        /**
         * Set by addNotificationListener and cleared by removeNotificationListener; the test calls
         * it directly to act as the host.
         */
        INotificationObserver mObserver;

        public void addNotificationListener(Object listener) {
            // The cast throws if the view registers anything other than an INotificationObserver.
            mObserver = (INotificationObserver) listener;
        }

        public void removeNotificationListener() {
            mObserver = null;
        }
    }

    @Test
    public void declaredAodFeatureShowsTheHostsNotificationsAsIcons() throws Exception {
        // Declared before the options object is built again below.
        System.setProperty("oplus.software.display.aod_support", "true");
        // Clears the singleton in the static field instance, so the next use of AodFeatureOptions
        // starts from null rather than from an instance made before the property was set; finally
        // clears it again so later tests do not keep this test's instance.
        Field options = AodFeatureOptions.class.getDeclaredField("instance");
        options.setAccessible(true);
        options.set(null, null);
        try {
            mManager.destoryRootView();
            mContainer.removeAllViews();
            File style = mFolder.newFolder("notestyle");
            Files.write(new File(style, "layout.xml").toPath(), ("<GroupLayout id=\"clock_layout\" width=\"match_parent\""
                    + " height=\"wrap_content\"><NotificationView id=\"notes\" width=\"wrap_content\""
                    + " height=\"wrap_content\"/></GroupLayout>").getBytes(StandardCharsets.UTF_8));
            Settings.Secure.putString(mContext.getContentResolver(), "Setting_AodClockModeFolder", "notestyle");
            NotificationHost host = new NotificationHost();
            // host is the call object, so the view registers its observer on it.
            mRoot = mManager.getAODView(mContainer, mContext, mFolder.getRoot().getPath(), host);
            mContainer.addView(mRoot);
            // Attaches the container to an activity window before layout.
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(mContainer);
            layout();

            Notification notification = new Notification.Builder(mContext, "chat")
                    .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
            // One active notification is pushed straight through the registered observer, and the
            // view is then expected to show it.
            host.mObserver.onActiveNotifications(new StatusBarNotification[] {new StatusBarNotification("com.example.chat",
                    "com.example.chat", 1, null, 0, 0, notification, UserHandle.of(0), null, 0)});
            NotificationView notes = (NotificationView) ((AodRootLayout) mRoot).findViewById("notes");
            assertEquals(View.VISIBLE, notes.getVisibility());
            assertFalse(notes.isNotificationEmpty());
        } finally {
            System.clearProperty("oplus.software.display.aod_support");
            options.set(null, null);
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void lunarDateReturnsWhenPlaybackStopsAfterATrackChange() {
        // The test runs under zh-rCN, and the first assertion expects the lunar view visible
        // there.
        LunarView lunar = (LunarView) ((AodRootLayout) mRoot).findViewById("lunar");
        assertEquals(View.VISIBLE, lunar.getVisibility());
        Bundle playing = new Bundle();
        playing.putBoolean("KEY_INTENT_PLAYING", true);
        // Two 1001 messages with playing true come before the view is expected gone; a bundle
        // without the key then brings it back.
        mManager.handleMessageFromAodViewManager(1001, playing);
        mManager.handleMessageFromAodViewManager(1001, playing);
        assertEquals(View.GONE, lunar.getVisibility());
        mManager.handleMessageFromAodViewManager(1001, new Bundle());
        assertEquals(View.VISIBLE, lunar.getVisibility());
    }

    @Test
    public void messagesAfterDestroyAreDropped() {
        // After destroy, a message must not throw, and stepping returns Integer.MAX_VALUE.
        mManager.destoryRootView();
        mManager.handleMessageFromAodViewManager(1000, null);
        assertEquals(Integer.MAX_VALUE, mManager.nextBurninStep(true));
    }
}
