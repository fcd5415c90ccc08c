/*
 * Drives the preview provider the way its caller would. First attachInfo is called with a freshly
 * set-up activity. Then call(method, arg, extras) handles requests, and inflateView(folder,
 * extras, callback) builds the previews, whose answer arrives as a Message on the callback. The
 * answer's obj is a map from "lock" and "launcher" to views. Later "lock" and "onEditApply" calls
 * change those views and write into the inflated folder. Each test builds its own theme folders
 * under the temporary-folder rule, so a file written by one test is never seen by another.
 */
package com.oplus.uiengine.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belnevio.engine.lk_view.ImageElementView;
import com.belnevio.engine.lk_view.TextElementView;

import org.json.JSONObject;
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
import java.util.Map;

/** P1-P4: the theme store's preview provider: its answers before setup and to unknown calls, the previews, and the saved edit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi", shadows = HostWallpaperShadow.class)
public class PreviewCtrlFactoryTest {
    /**
     * Each test's theme folders are made under this folder and removed with it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Inflates with a fresh click list that the caller never reads, for tests that make no taps.
     */
    private Message inflate(PreviewCtrlFactory factory, String dir) throws InterruptedException {
        return inflate(factory, dir, new ArrayList<>());
    }

    /** Menu clicks (what 5000) go to clicks; the inflate's answer is returned. */
    private Message inflate(PreviewCtrlFactory factory, String dir, ArrayList<Message> clicks) throws InterruptedException {
        // A one-element array, because the lambda may only change an effectively final local
        // through its contents.
        Message[] result = new Message[1];
        Bundle extras = new Bundle();
        // The request code comes back as the answer's what: previewsLoadAndAnAppliedEditIsSaved
        // checks that 7 returns as 7.
        extras.putInt("requestCode", 7);
        Handler.Callback callback = msg -> {
            if (msg.what == 5000) {
                // Copies are kept rather than msg itself, so the test holds Message objects of its
                // own after the callback returns.
                clicks.add(Message.obtain(msg));
            } else {
                result[0] = Message.obtain(msg);
            }
            return true;
        };
        factory.inflateView(dir, extras, callback);
        // Waits at most 20 s of wall time. Each pass runs what is queued on the main looper, then
        // sleeps 20 ms so work done off that looper can progress. On timeout result[0] is still
        // null, and null is returned.
        long end = System.currentTimeMillis() + 20000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void callsBeforeSetupAndUnknownCallsAreRefused() {
        // A call before attachInfo gives -400. Afterwards an unknown method, or "lock" with any
        // arg other than "lock", gives -404, while getStatInfo answers 0.
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        assertEquals(-400, factory.call("lock", "lock", new Bundle()).getInt("resultCode"));
        factory.attachInfo(Robolectric.buildActivity(Activity.class).setup().get(), new ProviderInfo());
        assertEquals(-404, factory.call("nothing", null, new Bundle()).getInt("resultCode"));
        assertEquals(-404, factory.call("lock", "elsewhere", new Bundle()).getInt("resultCode"));
        assertEquals(0, factory.call("getStatInfo", null, new Bundle()).getInt("resultCode"));
    }

    @Test
    public void aRefreshOrStateSwitchWithoutExtrasIsAnswered() {
        // Null extras must not throw: refresh still returns a Bundle, and the unknown-arg case
        // still reaches its -404 answer.
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        factory.attachInfo(Robolectric.buildActivity(Activity.class).setup().get(), new ProviderInfo());
        assertNotNull(factory.call("refresh", null, null));
        assertEquals(-404, factory.call("lock", "elsewhere", null).getInt("resultCode"));
    }

    @Test
    public void previewsLoadAndAnAppliedEditIsSaved() throws Exception {
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        factory.attachInfo(Robolectric.buildActivity(Activity.class).setup().get(), new ProviderInfo());
        // An empty folder has no manifest.xml. The inflate still answers, with -404 in its data,
        // rather than timing out.
        File empty = tmp.newFolder();
        assertEquals(-404, inflate(factory, empty.getAbsolutePath() + "/").getData().getInt("resultCode"));

        File dir = tmp.newFolder();
        // A one-Text theme is enough for both the lock and the launcher preview to come back.
        Files.write(new File(dir, "manifest.xml").toPath(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"preview\"/></Lockscreen>".getBytes(StandardCharsets.UTF_8));
        Message message = inflate(factory, dir.getAbsolutePath() + "/");
        assertEquals(7, message.what);
        assertEquals(0, message.getData().getInt("resultCode"));
        Map<?, ?> views = (Map<?, ?>) message.obj;
        assertNotNull(views.get("lock"));
        assertNotNull(views.get("launcher"));

        // One menu entry, varName user_text with varValue edited, is applied. It must be saved as
        // the pair user_text: "edited" in input_data/config.json inside the inflated folder.
        Bundle menu = new Bundle();
        menu.putString("varName", "user_text");
        menu.putString("varValue", "edited");
        ArrayList<Bundle> menus = new ArrayList<>();
        menus.add(menu);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("menuData", menus);
        factory.call("onEditApply", null, extras);
        File config = new File(dir, "input_data/config.json");
        assertTrue(config.exists());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        assertEquals("edited", saved.getString("user_text"));
    }

    /** A theme whose wp.config names main.xml: an image input over an image, and an InputMask in a Res. */
    private String scriptTheme() throws Exception {
        // Both manifest.xml and main.xml hold a Text named which whose text names its own file, so
        // the loaded text shows which script was used. userB.png is a single byte, and the tests
        // check only the path the Image takes, never its pixels.
        File dir = tmp.newFolder();
        new File(dir, "input_data").mkdirs();
        Files.write(new File(dir, "input_data/userB.png").toPath(), new byte[]{1});
        Files.write(new File(dir, "wp.config").toPath(), "id=1\nscriptFile=main.xml\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "manifest.xml").toPath(),
                "<Lockscreen screenWidth=\"720\"><Text name=\"which\" text=\"manifest.xml\"/></Lockscreen>".getBytes(StandardCharsets.UTF_8));
        // The Image and the InputMask share the box x 100–300, y 300–500 in theme units, and both
        // refer to the input userImg: the Image through src "@userImg", the mask through bind.
        Files.write(new File(dir, "main.xml").toPath(), ("<Lockscreen screenWidth=\"720\">"
                + "<InputGroup><Input present=\"img\" name=\"userImg\" value=\"userA.png\"/></InputGroup>"
                + "<Text name=\"which\" text=\"main.xml\"/>"
                + "<Image name=\"photo\" x=\"100\" y=\"300\" w=\"200\" h=\"200\" src=\"@userImg\"/>"
                + "<Res><InputMask name=\"mask\" x=\"100\" y=\"300\" w=\"200\" h=\"200\" bind=\"userImg\"/></Res>"
                + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Looks only at direct children and returns the first of the given type, or null when there is
     * none.
     */
    private static View child(ViewGroup root, Class<?> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * 720 by 1560 px is the configured w360dp-h780dp screen at xhdpi's density of 2.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1560, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1560);
    }

    private static Bundle menuExtras(String varName, String varValue) {
        Bundle menu = new Bundle();
        menu.putInt("menuType", 1);
        menu.putString("varName", varName);
        menu.putString("varValue", varValue);
        ArrayList<Bundle> menus = new ArrayList<>();
        menus.add(menu);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("menuData", menus);
        return extras;
    }

    @Test
    public void theWpConfigScriptLoadsAndItsInputImagesComeFromTheThemeFolder() throws Exception {
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        factory.attachInfo(Robolectric.buildActivity(Activity.class).setup().get(), new ProviderInfo());
        // main.xml is loaded, not manifest.xml, because wp.config names it as scriptFile.
        ViewGroup lock = (ViewGroup) ((Map<?, ?>) inflate(factory, scriptTheme()).obj).get("lock");
        assertEquals("main.xml", HostOutput.text(child(lock, TextElementView.class)));

        // Applying userImg = userB.png through the "lock" call repoints the Image to the file
        // under input_data in the theme folder.
        factory.call("lock", "lock", menuExtras("userImg", "userB.png"));
        assertEquals("input_data/userB.png", ((ImageElementView) child(lock, ImageElementView.class)).getSrc());
    }

    @Test
    public void aTapOnAnInputMaskSendsItsMenu() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        factory.attachInfo(activity, new ProviderInfo());
        ArrayList<Message> clicks = new ArrayList<>();
        View lock = (View) ((Map<?, ?>) inflate(factory, scriptTheme(), clicks).obj).get("lock");
        // The preview is put in the activity's window and laid out, so touches reach it at real
        // coordinates.
        activity.setContentView(lock);
        layout(lock);
        long now = SystemClock.uptimeMillis();
        // The point (200, 400) lies inside the InputMask's 100–300 by 300–500 box. The 720-wide
        // theme on a 720 px layout applies no scaling that would move it.
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 400, 0));
        // The looper is run before counting, so that a click message posted by the tap is
        // delivered too. Exactly one must arrive, naming userImg.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertEquals("userImg", clicks.get(0).getData().getString("varName"));
    }

    @Test
    public void theAppliedEditsScreenshotHasThePreviewsSize() throws Exception {
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        factory.attachInfo(Robolectric.buildActivity(Activity.class).setup().get(), new ProviderInfo());
        // The lock preview is laid out at 720 by 1560 before the edit calls, and the screenshot
        // path from onEditApply must decode to that same size.
        layout((View) ((Map<?, ?>) inflate(factory, scriptTheme()).obj).get("lock"));
        factory.call("onEditComplete", null, new Bundle());
        String shot = factory.call("onEditApply", null, menuExtras("userImg", "userB.png")).getString("lockScreenshot");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(shot, size);
        assertEquals(720, size.outWidth);
        assertEquals(1560, size.outHeight);
    }
}
