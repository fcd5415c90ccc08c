/*
 * Checks that dragging a gesture image in a theme engine view moves its display matrix, and that
 * the same translation reaches both the matrix listener and the element's input data. A proxy acts
 * as the widget host and decodes images from the theme folder on request. The test writes a
 * 200x100 PNG and a manifest, and registers a map as the matrix listener before loading. It then
 * lays out the root, drives touch events into the PhotoView child, and reads the x translation
 * back from the saved matrix JSON. The listener has to be set before loadView, and layout has to
 * run before the touches so the view has a size.
 */
package com.belnevio.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;
import ralneRia.host.WidgetBitmap;
import ralneRia.host.WidgetHost;

/** A gesture image in an editing preview: a drag moves its matrix, which goes to the listener and the input data. */
@RunWith(RobolectricTestRunner.class)
public class GestureImageElementTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only a four-argument getBitmap call whose first argument is non-null gets a real answer,
     * decoded from that name inside dir. Methods returning boolean get false, so unboxing their
     * result does not throw, and every other call gets null.
     */
    private static WidgetHost host(File dir) {
        return (WidgetHost) Proxy.newProxyInstance(WidgetHost.class.getClassLoader(), new Class<?>[]{WidgetHost.class},
                (proxy, method, args) -> {
                    if ("getBitmap".equals(method.getName()) && args.length == 4 && args[0] != null) {
                        Bitmap b = BitmapFactory.decodeFile(new File(dir, (String) args[0]).getPath());
                        // A file that fails to decode gives null rather than a wrapper. recycle
                        // does nothing, so the decoded bitmap stays usable after the engine
                        // releases it.
                        return b == null ? null : new WidgetBitmap() {
                            public Bitmap getBitmap() { return b; }
                            public int getWidth() { return b.getWidth(); }
                            public int getHeight() { return b.getHeight(); }
                            public void recycle() { }
                        };
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    /**
     * Sends one single-pointer event at (x, y) with both down time and event time set to now. The
     * event is recycled because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragSavesTheMatrixUnderTheElementKey() throws Exception {
        File dir = tmp.newFolder("theme");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "bg.png"))) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.xml"))) {
            out.write(("<Lockscreen screenWidth=\"1080\" version=\"1\">\n"
                    + "  <GestureImage name=\"photo\" x=\"0\" y=\"0\" w=\"100\" background=\"bg.png\"/>\n"
                    + "</Lockscreen>\n").getBytes(StandardCharsets.UTF_8));
        }
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), host(dir), new Tracker(),
                new ViewArgs(1080, 1920, null, null, 0));
        // The listener fills this map with key and value pairs; the drag result is read back under
        // "photo.matrix".
        Map<String, String> saved = new HashMap<>();
        // The lock preview hands its click and matrix listeners to the engine before loading.
        engine.setClickListener(null, true, saved::put);
        View root = engine.loadView(dir.getPath() + "/manifest.xml", dir.getPath(), null);
        // Runs the work that loadView posted to the main looper before the element is looked up.
        ShadowLooper.idleMainLooper();
        GestureImageElement photo = (GestureImageElement) engine.namedElements.get("photo");
        assertNotNull(photo);
        // Exact 1080x1920 measure and layout give the views real sizes; without them the PhotoView
        // stays 0x0 and the size checks below fail.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        photo.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        PhotoView view = (PhotoView) photo.getChildAt(0);
        // No height in the manifest: the element takes the image's.
        assertEquals(100, view.getWidth());
        assertEquals(100, view.getHeight());

        // The 200x100 image is cropped to the 100x100 view; a drag to the left shows more of its right side.
        touch(view, MotionEvent.ACTION_DOWN, 60, 50);
        // The finger covers 40 px in two 20 px steps, yet the expected translation below is -20.
        touch(view, MotionEvent.ACTION_MOVE, 40, 50);
        touch(view, MotionEvent.ACTION_MOVE, 20, 50);
        touch(view, MotionEvent.ACTION_UP, 20, 50);
        // The matrix arrives as an 11-entry JSON array, and index 2 is read as the x translation
        // (MTRANS_X in Matrix's value order).
        JSONArray sent = new JSONArray(saved.get("photo.matrix"));
        assertEquals(11, sent.length());
        float dx = (float) sent.getDouble(2);
        assertEquals(-20, dx, 1e-3);

        JSONObject inputData = new JSONObject();
        // fillMatrixData writes into a caller-supplied object under the same key, so it must carry
        // the same translation the listener received.
        photo.fillMatrixData(inputData);
        assertEquals(dx, (float) inputData.getJSONArray("photo.matrix").getDouble(2), 1e-3);
        engine.onDestroy2();
    }
}
