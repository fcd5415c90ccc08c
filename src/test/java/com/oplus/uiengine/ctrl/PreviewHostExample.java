/*
 * Runs the preview provider by hand against a theme folder named on the command line and writes
 * out what it returns. The inflate's answer code and menu entries go to the log. Each returned
 * preview is laid out, its view tree is printed, and it is saved as a PNG. Then each requested
 * call is made and the previews are saved again. With no -Dtheme the test returns at once, so it
 * passes in an ordinary test run.
 */
package com.oplus.uiengine.ctrl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The theme store's part, run by hand: mvn -B test -Dtest=PreviewHostExample -Dtheme=/path/theme
 * [-Dcalls="aod:lock,lock2launcher:lock,onEditApply,getStatInfo"] [-Dbundle="key=value;..."] [-Dout=dir].
 * Each call is method[:arg]; every call gets the menu data of the inflate as extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = HostWallpaperShadow.class)
public class PreviewHostExample {

    /** Longer than a theme's state transitions, which run on the clock. */
    private static final long TRANSITION_MILLIS = 3000;

    @Test
    public void run() throws Exception {
        String theme = System.getProperty("theme");
        if (theme == null || theme.isEmpty()) {
            HostOutput.log("no -Dtheme given, nothing to preview");
            return;
        }
        // A trailing separator is added when missing, since the folder path is passed on to
        // inflateView ending in one.
        String dir = theme.endsWith(File.separator) ? theme : theme + File.separator;
        // Frames come with the clock, as on a device, so an animation that runs on does not hold the looper.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        factory.attachInfo(activity, new ProviderInfo());
        HostOutput.log("attachInfo");

        Bundle extras = KeyguardHostExample.bundle(System.getProperty("bundle", ""));
        final Message[] result = new Message[1];
        // Every message is copied, but only an answer other than a menu click (what 5000) is kept;
        // clicks are only logged.
        factory.inflateView(dir, extras, msg -> {
            Message copy = Message.obtain(msg);
            if (msg.what == 5000) {
                HostOutput.log("menu click " + msg.getData());
            } else {
                result[0] = copy;
            }
            return true;
        });
        // Waits up to 20 s of wall time, pumping with KeyguardHostExample.idle(20) and sleeping 20
        // ms each pass. A null result afterwards ends the run with a log line.
        long end = System.currentTimeMillis() + 20000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            KeyguardHostExample.idle(20);
            Thread.sleep(20);
        }
        // One more idle runs whatever is still queued on the main looper before the answer is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        if (result[0] == null) {
            HostOutput.log("inflateView gave no answer");
            return;
        }
        Bundle data = result[0].getData();
        HostOutput.log("inflateView what=" + result[0].what + " resultCode=" + data.getInt("resultCode"));
        ArrayList<Bundle> menuData = data.getParcelableArrayList("menuData");
        if (menuData != null) {
            for (Bundle menu : menuData) {
                HostOutput.log("menu " + menu);
            }
        }
        String out = System.getProperty("out", "target");
        // The screen size in pixels, 720 by 1560 under the configured qualifiers, is what
        // printTree is given for each view.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        if (result[0].obj instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) result[0].obj).entrySet()) {
                HostOutput.log("view " + entry.getKey());
                View view = (View) entry.getValue();
                if (view != null) {
                    // Only a view without a parent is added to the activity, because adding a view
                    // that already has a parent throws IllegalStateException.
                    if (view.getParent() == null) {
                        activity.addContentView(view, new android.view.ViewGroup.LayoutParams(-1, -1));
                    }
                    KeyguardHostExample.idle(20);   // a frame: laid out and drawn
                    HostOutput.printTree(view, width, height);
                    HostOutput.savePng(view, out + File.separator + "preview_" + entry.getKey() + ".png");
                }
            }
        }
        // Every call gets these same extras, holding the inflate's menu list, which is null when
        // the answer carried none.
        Bundle callExtras = new Bundle();
        callExtras.putParcelableArrayList("menuData", menuData);
        for (String call : System.getProperty("calls", "").split(",")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            // "aod:lock" splits into method aod and arg lock. A call without a colon gets a null
            // arg, and any text after a second colon is dropped.
            String[] parts = call.trim().split(":");
            Bundle answer = factory.call(parts[0], parts.length > 1 ? parts[1] : null, callExtras);
            // After each call the looper is idled for TRANSITION_MILLIS, so a state switch it
            // starts has ended before the next call and before the after-calls PNGs.
            KeyguardHostExample.idle(TRANSITION_MILLIS);
            HostOutput.log("call " + call.trim() + " -> " + answer);
        }
        // The previews again, as the calls left them (menu data applied, states switched).
        if (!System.getProperty("calls", "").trim().isEmpty() && result[0].obj instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) result[0].obj).entrySet()) {
                if (entry.getValue() != null) {
                    HostOutput.printTree((View) entry.getValue(), width, height);
                    HostOutput.savePng((View) entry.getValue(), out + File.separator + "preview_" + entry.getKey() + "_after_calls.png");
                }
            }
        }
    }
}
