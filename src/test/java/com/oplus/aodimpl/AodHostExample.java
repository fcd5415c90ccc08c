/*
 * Runs the AOD plug-in through a host-like sequence under Robolectric and prints each callback,
 * the view tree and PNG snapshots. It first prepares secure settings, a system property, a sticky
 * battery broadcast and an unbindable component. It then asks AodManager for the AOD view inside a
 * ClockContainer and hands it a PluginCall whose methods only log. After that it sends message ids
 * 1000, 1003, 1004 and 1007 through send, followed by a data card and three burn-in steps. settle
 * runs after each step, so posted work and layout finish before the tree is printed or drawn. The
 * run ends with destoryRootView and removal of the container's children.
 */
package com.oplus.aodimpl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.egview.attribute.AttributeTextView;
import com.oplus.egview.widget.BaseView;
import com.oplus.egview.widget.BatteryView;
import com.oplus.egview.widget.BaseViewGroup;
import com.oplus.flashbackmsgsdk.MonitorConfig;
import com.oplus.uxenginelib.INotificationObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Example AOD host: does what the AOD service does with the plug-in, and prints what it receives.
 *
 * mvn -B test -Dtest=AodHostExample -Dstyle=/path/to/style -Dsurefire.failIfNoSpecifiedTests=false
 *
 * -Dstyle names a style folder holding layout.xml (without it the built-in default style is shown);
 * -Dout names the PNG of the clock face (default target/aod-example.png; the face with the info
 * capsule goes beside it as *-capsule.png); -Dwait=false skips waiting for the next
 * minute before the time tick; -Dlocale=zh-rCN runs in that locale (the lunar date shows only in
 * Chinese); -Dlog=true prints the log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class AodHostExample {

    /** The host's clock container: the plug-in reports the ramless areas back to it by name. */
    public static class ClockContainer extends FrameLayout {
        public ClockContainer(Context context) {
            super(context);
        }

        /**
         * Only prints its arguments; Arrays.toString renders the rectangle as [a, b, ...], or as
         * null if the array itself is null.
         */
        public void updateRamlessArea(int type, Integer[] rect) {
            System.out.println("container <- updateRamlessArea(" + type + ", " + Arrays.toString(rect) + ")");
        }
    }

    /** The host's plug-in call object: the methods the widgets call by name. */
    public static class PluginCall {
        /**
         * Every host callback prints through here with the "host <-" prefix, which keeps host
         * calls apart from container calls in the output.
         */
        private static void log(String call) {
            System.out.println("host <- " + call);
        }

        public void addMediaListener(Object listener) {
            log("addMediaListener");
        }

        public void removeMediaListener() {
            log("removeMediaListener");
        }

        /**
         * Stays null until the plug-in calls addNotificationListener, and run checks for that
         * before pushing a notification.
         */
        private INotificationObserver mNotificationObserver;

        public void addNotificationListener(Object listener) {
            log("addNotificationListener");
            // The cast throws ClassCastException if the plug-in passes a listener that does not
            // implement INotificationObserver.
            mNotificationObserver = (INotificationObserver) listener;
        }

        public void addLockScreenNotificationIconData(Object listener) {
            log("addLockScreenNotificationIconData");
        }

        public void addUpdateNotification(Object listener) {
            log("addUpdateNotification");
        }

        public void removeNotificationListener() {
            log("removeNotificationListener");
        }

        public void notifyAodNotificationViewShow(boolean shown) {
            log("notifyAodNotificationViewShow(" + shown + ")");
        }

        public void addFingerprintListener(Object listener) {
            log("addFingerprintListener");
        }

        public void removeFingerprintListener() {
            log("removeFingerprintListener");
        }

        /**
         * Always reports that no fingerprint detection is running.
         */
        public boolean isFingerprintAuthDetecting() {
            return false;
        }

        /**
         * Each invoke method logs only the method name and returns null, so the plug-in gets no
         * data back from the host.
         */
        public Object invokeNotifyHelperMethod(String name, Object[] args) {
            log("invokeNotifyHelperMethod(" + name + ")");
            return null;
        }

        public Object invokeClockHelperMethod(String name, Object[] args) {
            log("invokeClockHelperMethod(" + name + ")");
            return null;
        }

        public Object invokeWeatherSliceMethod(String name, Object[] args) {
            log("invokeWeatherSliceMethod(" + name + ")");
            return null;
        }

        public Object invokeDataMethod(String name, Object[] args) {
            log("invokeDataMethod(" + name + ")");
            return null;
        }

        public void notifyAodSceneViewShow(boolean shown) {
            log("notifyAodSceneViewShow(" + shown + ")");
        }

        public void notifyAodSceneViewSeedling(boolean entered) {
            log("notifyAodSceneViewSeedling(" + entered + ")");
        }
    }

    /**
     * settle and savePng measure, lay out and draw at exactly WIDTH x HEIGHT. This matches the
     * qualifiers: 360x800 dp at xhdpi (density 2) is 720x1600 px.
     */
    private static final int WIDTH = 720;

    private static final int HEIGHT = 1600;

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean reads a system property, so -Dlog=true sends the Robolectric log to
        // stdout and overrides persist.sys.assert.panic to true.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
            ShadowSystemProperties.override("persist.sys.assert.panic", "true");
        }
        String locale = System.getProperty("locale");
        if (locale != null && !locale.isEmpty()) {
            // The leading + adds the locale to the current qualifiers, so the size and density
            // from @Config are kept.
            RuntimeEnvironment.setQualifiers("+" + locale);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        ContentResolver resolver = context.getContentResolver();
        String style = System.getProperty("style");
        String filesDir = null;
        // The style path is split: its parent becomes the files dir passed to getAODView, and its
        // last name goes into the secure setting. For example, /path/to/style gives filesDir
        // /path/to and setting "style". Without -Dstyle, filesDir stays null.
        if (style != null && !style.isEmpty()) {
            File folder = new File(style).getAbsoluteFile();
            filesDir = folder.getParent();
            Settings.Secure.putString(resolver, "Setting_AodClockModeFolder", folder.getName());
        }
        // The device declares the info scene, and the user has the info scene, the lunar date and
        // the battery turned on.
        System.setProperty("com.oplus.aod.scene_info_enable", "true");
        Settings.Secure.putInt(resolver, "Setting_AodSceneInfoSwitchEnable", 1);
        Settings.Secure.putInt(resolver, "Setting_AodAdditionalLunar", 1);

        // The system's sticky battery broadcast, as a device at 76% on battery sends it.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 76);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Because the broadcast is sticky, a receiver the plug-in registers later still gets this
        // intent as soon as it registers.
        context.sendStickyBroadcast(battery);

        // No flashback app here: its service cannot be bound, as on a device without it.
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(
                MonitorConfig.SERVICE_PKG, MonitorConfig.SERVICE_COMPONENT_NAME));

        ClockContainer container = new ClockContainer(context);
        container.setBackgroundColor(Color.BLACK);
        activity.setContentView(container);
        AodManager manager = new AodManager(context);
        PluginCall call = new PluginCall();
        // The call object is passed as a plain PluginCall, and the returned root fills the
        // container.
        View root = manager.getAODView(container, context, filesDir, call);
        container.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Each printTree follows a settle, so the printed sizes and positions come from a finished
        // layout.
        settle(container);
        printTree("getAODView", container);

        // A notification view that shows (-Doplus.software.display.aod_support=true) takes the
        // host's active notifications.
        if (call.mNotificationObserver != null) {
            // The single notification carries package com.example.chat as both pkg and opPkg, id
            // 1, no tag, uid 0 and user 0.
            Notification notification = new Notification.Builder(context, "chat")
                    .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
            call.mNotificationObserver.onActiveNotifications(new StatusBarNotification[] {new StatusBarNotification(
                    "com.example.chat", "com.example.chat", 1, null, 0, 0, notification, UserHandle.of(0), null, 0)});
            settle(container);
            printTree("onActiveNotifications(com.example.chat)", container);
        }

        // Message 1000 is sent before the ramless areas are requested, and any report back through
        // ClockContainer prints as a "container <-" line.
        send(manager, container, 1000, null);
        manager.updateRamlessArea();
        settle(container);

        // Unless -Dwait=false, polls every 500 ms until the minute changes, so the 1003 tick lands
        // in a new minute; this can block for up to a minute.
        if (!"false".equals(System.getProperty("wait"))) {
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            while (Calendar.getInstance().get(Calendar.MINUTE) == minute) {
                Thread.sleep(500);
            }
        }
        send(manager, container, 1003, null);
        printTree("1003 time tick", container);

        // The date changes with the time zone: the host moves to a zone where it is another day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12, because Etc zones invert the sign. They
        // are 26 hours apart and always on different dates, so at least one differs from today.
        // The first zone that differs is the one left set.
        for (String zone : new String[] {"Etc/GMT-14", "Etc/GMT+12"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != today) {
                break;
            }
        }
        send(manager, container, 1004, null);
        printTree("1004 date change (" + TimeZone.getDefault().getID() + ")", container);

        // -Dout overrides the PNG path, and the parent folders are created by savePng.
        File out = new File(System.getProperty("out", "target/aod-example.png"));
        savePng(container, out);
        System.out.println("PNG: " + out.getAbsolutePath());

        Bundle brightness = new Bundle();
        brightness.putBoolean("BRIGHTNESS_STATE", true);
        // Message 1007 carries BRIGHTNESS_STATE=true in its bundle.
        send(manager, container, 1007, brightness);

        // The card is a plain key-to-value map handed to onReceiveData. The tree printed after it
        // and the capsule PNG show the face with the card applied.
        HashMap<String, Object> card = new HashMap<>();
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.WHITE);
        card.put("service_id", "example_service");
        card.put("timestamp", System.currentTimeMillis());
        card.put("icon", icon);
        card.put("title", "Taxi arriving");
        card.put("des", "Plate A 12345, 3 min away");
        card.put("is_milestone", true);
        card.put("should_show", true);
        card.put("package_name", "com.example.taxi");
        manager.onReceiveData(card);
        settle(container);
        printTree("onReceiveData", container);
        // Strips a trailing .png and appends -capsule.png, so target/aod-example.png becomes
        // target/aod-example-capsule.png. A name without .png, such as face, becomes
        // face-capsule.png.
        File capsulePng = new File(out.getPath().replaceAll("\\.png$", "") + "-capsule.png");
        savePng(container, capsulePng);
        System.out.println("PNG: " + capsulePng.getAbsolutePath());

        // Three burn-in steps run; only the first passes true. Each step's return value is
        // printed, followed by the settled tree.
        for (int i = 0; i < 3; i++) {
            System.out.println("nextBurninStep -> " + manager.nextBurninStep(i == 0));
            settle(container);
            printTree("burn-in step " + i, container);
        }

        // The feature, animation and lookup queries are printed only when the root implements
        // IAodView.
        if (root instanceof com.oplus.uxenginelib.IAodView) {
            com.oplus.uxenginelib.IAodView aodView = (com.oplus.uxenginelib.IAodView) root;
            System.out.println("hasFeature(1001) -> " + aodView.hasFeature(1001));
            System.out.println("getCustomAnimate(1) -> " + aodView.getCustomAnimate(1, null));
            System.out.println("findViewById(\"time\") -> " + describe(aodView.findViewById("time")));
        }

        manager.destoryRootView();
        container.removeAllViews();
        System.out.println("destoryRootView done");
    }

    /**
     * Each message is logged before handleMessageFromAodViewManager and settled after it, so the
     * next printTree sees its effects.
     */
    private static void send(AodManager manager, View container, int id, Bundle bundle) {
        System.out.println("handleMessageFromAodViewManager(" + id + ")");
        manager.handleMessageFromAodViewManager(id, bundle);
        settle(container);
    }

    /**
     * Idles the main looper, lays out at exactly WIDTH x HEIGHT, then idles again so work posted
     * during measure or layout also runs before the tree is read.
     */
    private static void settle(View container) {
        shadowOf(Looper.getMainLooper()).idle();
        container.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, WIDTH, HEIGHT);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTree(String title, View container) {
        System.out.println("== " + title);
        printView(container, "");
    }

    /**
     * Walks the tree depth-first, indenting each level by two more spaces than its parent.
     */
    private static void printView(View view, String indent) {
        System.out.println(indent + describe(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Produces a line of the form: class name, optional " id=...", "[left,top WxH]" in window
     * coordinates, the visibility, and any non-empty text in quotes.
     */
    private static String describe(View view) {
        if (view == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName());
        String id = null;
        // Only BaseView and BaseViewGroup carry a bean id; other views print without one.
        if (view instanceof BaseView) {
            id = ((BaseView) view).getViewBeanId();
        } else if (view instanceof BaseViewGroup) {
            id = ((BaseViewGroup) view).getViewBeanId();
        }
        if (id != null && !id.isEmpty()) {
            sb.append(" id=").append(id);
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        sb.append(" [").append(location[0]).append(',').append(location[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        sb.append(view.getVisibility() == View.VISIBLE ? " visible"
                : view.getVisibility() == View.INVISIBLE ? " invisible" : " gone");
        CharSequence text = null;
        // The first matching branch supplies the text, so a view matching more than one branch
        // shows the text of the earliest.
        if (view instanceof BatteryView) {
            text = ((BatteryView) view).getPercent(false);
        } else if (view instanceof AttributeTextView) {
            text = ((AttributeTextView) view).getText();
        } else if (view instanceof TextView) {
            text = ((TextView) view).getText();
        }
        if (text != null && text.length() > 0) {
            sb.append(" \"").append(text).append('"');
        }
        return sb.toString();
    }

    private static void savePng(View view, File out) throws Exception {
        // Draws the view into a fresh WIDTH x HEIGHT bitmap, and creates missing parent folders
        // before writing. The quality value 100 has no effect, since PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
