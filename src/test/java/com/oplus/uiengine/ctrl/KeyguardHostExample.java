/*
 * Runs the keyguard engine by hand against a theme, a card or a live wallpaper named on the
 * command line, and supplies the host, bundle and zip helpers that the tests share. run sets up a
 * locked, interactive device with an OpenGL ES 3 configuration and builds the bundle from -Dbundle
 * and the flag. It then calls beInflated and waits for the host to be called back. Next it walks
 * the controller through finish inflate, show and screen off and on, prints the tree, saves a PNG,
 * optionally taps, and finally hides and cleans up. Host is the object the engine calls back; its
 * load callbacks keep the root view and set mDone to end the waiting. Without -Dtheme, run returns
 * at once, so ordinary test runs pass straight through it.
 */
package com.oplus.uiengine.ctrl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The keyguard's part, run by hand: mvn -B test -Dtest=KeyguardHostExample -Dtheme=/path [-Dflag=0x40|0x100]
 * [-Dbundle="key=value;key=value"] [-Dtap=x,y] [-Dout=file.png]. theme is a theme folder or zip; with flag 0x40 a
 * card folder or zip (passed as card_uri), with 0x100 a live wallpaper folder (passed as res_path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = HostWallpaperShadow.class)
public class KeyguardHostExample {

    /** The keyguard object the engine calls back by reflection. */
    public static class Host {
        public final FrameLayout mContent;
        public View mRoot;
        /**
         * Volatile, so the polling loops on the test thread see a write made by a callback on
         * another thread.
         */
        public volatile boolean mDone;
        /**
         * Counts keyguardDone calls; the type passed in is only logged.
         */
        public int mKeyguardDone;
        public android.os.Bundle mVersionInfo;

        public Host(FrameLayout content) {
            mContent = content;
        }

        public void setContentView(View view) {
            HostOutput.log("setContentView " + view.getClass().getSimpleName());
            mRoot = view;
            mContent.removeAllViews();
            // -1 is MATCH_PARENT for both width and height, and the view replaces whatever
            // mContent held before.
            mContent.addView(view, -1, -1);
        }

        public void setBackground(Drawable drawable) {
            HostOutput.log("setBackground " + drawable);
        }

        public void onLockstyleLoadComplete() {
            HostOutput.log("onLockstyleLoadComplete");
            mDone = true;
        }

        public void keyguardDone(int type) {
            HostOutput.log("keyguardDone " + type);
            mKeyguardDone++;
        }

        public void onLoadFailed(String message) {
            HostOutput.log("onLoadFailed " + message);
            mDone = true;
        }

        public void onLoadFailed(int code, String message) {
            HostOutput.log("onLoadFailed code=" + code + " " + message);
            mDone = true;
        }

        public void onLoadView(View root) {
            mRoot = root;
            // When the engine has already placed root in mContent, the tree is left as it is.
            if (root.getParent() != mContent) {
                mContent.removeAllViews();
                mContent.addView(root, -1, -1);
            }
            Object version = root.getTag(com.oplus.uiengine.R.id.tag_version_info);
            // The version tag is kept only when it is a Bundle; any other value leaves
            // mVersionInfo null.
            mVersionInfo = version instanceof android.os.Bundle ? (android.os.Bundle) version : null;
            HostOutput.log("onLoadView tag=" + root.getTag(0x03000000) + " version=" + version);
            mDone = true;
        }

        public Boolean startActivity(View view, Intent intent) {
            HostOutput.log("startActivity " + intent);
            // Answers TRUE without starting anything; the intent is only logged.
            return Boolean.TRUE;
        }

        public void onReportMemoryData(Map<String, String> data) {
            HostOutput.log("onReportMemoryData " + data);
        }
    }

    @Test
    public void run() throws Exception {
        String theme = System.getProperty("theme");
        if (theme == null || theme.isEmpty()) {
            HostOutput.log("no -Dtheme given, nothing to show");
            return;
        }
        // Integer.decode accepts a 0x prefix, so -Dflag=0x100 gives 256; with no -Dflag the flag
        // is 0.
        int flag = Integer.decode(System.getProperty("flag", "0"));
        // Frames come with the clock, as on a device, so an animation that runs on does not hold the looper.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The keyguard is showing and locked, on a screen that is on.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        // A phone's GPU (OpenGL ES 3).
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x30000;
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        Host host = new Host(content);

        // -Dbundle is parsed first so putDefault keeps any card or wallpaper id given there, while
        // res_path and the uri keys are always set from -Dtheme.
        Bundle bundle = bundle(System.getProperty("bundle", ""));
        File source = new File(theme);
        // The card bit is tested first, so 0x140 is treated as a card.
        if ((flag & 0x40) != 0) {
            bundle.putParcelable("card_uri", Uri.fromFile(zipped(source)));
            putDefault(bundle, "card_id", "example_card");
            putDefault(bundle, "card_size", "4x2");
        } else if ((flag & 0x100) != 0) {
            putDefault(bundle, "res_id", "example_wallpaper");
            bundle.putString("res_path", source.getAbsolutePath() + File.separator);
        } else {
            bundle.putParcelable("uri_lockstyle", Uri.fromFile(zipped(source)));
        }
        HostOutput.log("beInflated flag=0x" + Integer.toHexString(flag) + " bundle=" + bundle);

        EngineKeyguardCtrl ctrl = new EngineKeyguardCtrl(activity, host);
        int result = ctrl.beInflated(activity, content, flag, bundle);
        HostOutput.log("beInflated result=" + result);
        // Waiting for the callback before onFinishInflate and show means the host already holds
        // the loaded root when the controller is shown.
        waitFor(host);
        ctrl.onFinishInflate();
        ctrl.show();
        HostOutput.log("show");
        idle(300);
        ctrl.onScreenTurnedOff();
        HostOutput.log("onScreenTurnedOff");
        ctrl.onScreenTurnedOn();
        HostOutput.log("onScreenTurnedOn");
        idle(300);
        // Falls back to the content frame when no callback ever gave the host a root.
        View root = host.mRoot != null ? host.mRoot : content;
        // With the w360dp-h780dp-xhdpi qualifiers at a density of 2, this is 720 × 1560 pixels.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        HostOutput.printTree(root, width, height);
        HostOutput.savePng(root, System.getProperty("out", "target/keyguard.png"));
        String tap = System.getProperty("tap");
        if (tap != null && !tap.isEmpty()) {
            // The tap is "x,y" in pixels relative to the root.
            String[] xy = tap.split(",");
            tap(root, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            HostOutput.printTree(root, width, height);
        }
        ctrl.hide();
        HostOutput.log("hide");
        ctrl.cleanUp();
        HostOutput.log("cleanUp");
    }

    private static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        HostOutput.log("tap " + x + "," + y);
        // The down and the up share one down time and sit 50 ms apart, at the same point.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** Runs the main looper until the engine called back (the unzip runs on its own thread), at most 20 s. */
    private static void waitFor(Host host) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each round advances the looper's clock by 20 ms and then sleeps 20 ms of real time for
        // the unzip thread.
        while (!host.mDone && System.currentTimeMillis() < end) {
            idle(20);
            Thread.sleep(20);
        }
        // A final idle runs whatever is due at the current clock, also when the 20 s limit was
        // reached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs the messages and, with the
        // choreographer paused, the frames that fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The bundle keys the engine reads as ints. */
    static final java.util.Set<String> INT_KEYS = new java.util.HashSet<>(java.util.Arrays.asList(
            "card_width", "card_height", "target_size", "display_width", "display_height",
            "requestCode", "flag", "enterId", "realWidth", "realHeight"));

    /** key=value pairs separated by ";": the INT_KEYS become ints, is_review a boolean, the rest strings. */
    public static Bundle bundle(String text) {
        Bundle bundle = new Bundle();
        // Splitting "card_width=300;is_review=true;x" gives the int 300 and the boolean true, and
        // skips x, because a pair with no = or an empty key has eq ≤ 0.
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (INT_KEYS.contains(key)) {
                bundle.putInt(key, Integer.parseInt(value));
            } else if (key.equals("is_review")) {
                bundle.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                bundle.putString(key, value);
            }
        }
        return bundle;
    }

    private static void putDefault(Bundle bundle, String key, String value) {
        // A value already in the bundle, for example one given through -Dbundle, is never
        // overwritten.
        if (!bundle.containsKey(key)) {
            bundle.putString(key, value);
        }
    }

    /**
     * The tests' keyguard: writes manifest into dir, hands the zipped folder to a new
     * EngineKeyguardCtrl's beInflated as uri_lockstyle, and runs the main looper until the host has its theme.
     */
    public static EngineKeyguardCtrl inflate(Activity activity, FrameLayout content, Host host, File dir, String manifest)
            throws Exception {
        // Overwrites any manifest.xml already in dir; since dir then holds it at its top, zipped
        // stores everything under advance/.
        java.nio.file.Files.write(new File(dir, "manifest.xml").toPath(), manifest.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Bundle bundle = new Bundle();
        bundle.putParcelable("uri_lockstyle", Uri.fromFile(zipped(dir)));
        EngineKeyguardCtrl ctrl = new EngineKeyguardCtrl(activity, host);
        ctrl.beInflated(activity, content, 0, bundle);
        long end = System.currentTimeMillis() + 20000;
        // Returns the controller even if the host never reported done within the 20 s limit.
        while (!host.mDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ctrl;
    }

    /** The first view of the given type in the tree under view, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A zip is handed on as it is; a folder is zipped first, as the theme store ships it. */
    public static File zipped(File source) throws Exception {
        // Any existing file is passed on unchanged, without checking that it is a zip.
        if (source.isFile()) {
            return source;
        }
        File zip = File.createTempFile("theme", ".zip");
        // A theme's files sit in its "advance" folder; a folder holding manifest.xml is that folder.
        String prefix = new File(source, "manifest.xml").exists() ? "advance/" : "";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            add(out, source, prefix);
        }
        return zip;
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        // listFiles gives null for something that is not a folder or that cannot be read, and then
        // nothing is added.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Each folder gets its own entry ending in "/" before its contents, which are
                // added under the longer prefix; the entry order follows listFiles.
                out.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                out.closeEntry();
                add(out, file, prefix + file.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (FileInputStream in = new FileInputStream(file)) {
                    // Copies the file's bytes into the entry opened just above, which closeEntry
                    // then finishes.
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
    }
}
