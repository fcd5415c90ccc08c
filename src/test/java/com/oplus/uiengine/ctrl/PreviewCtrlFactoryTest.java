package com.oplus.uiengine.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Message inflate(PreviewCtrlFactory factory, String dir) throws InterruptedException {
        Message[] result = new Message[1];
        Bundle extras = new Bundle();
        extras.putInt("requestCode", 7);
        Handler.Callback callback = msg -> {
            result[0] = Message.obtain(msg);
            return true;
        };
        factory.inflateView(dir, extras, callback);
        long end = System.currentTimeMillis() + 20000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void callsBeforeSetupAndUnknownCallsAreRefused() {
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        assertEquals(-400, factory.call("lock", "lock", new Bundle()).getInt("resultCode"));
        factory.attachInfo(Robolectric.buildActivity(Activity.class).setup().get(), new ProviderInfo());
        assertEquals(-404, factory.call("nothing", null, new Bundle()).getInt("resultCode"));
        assertEquals(-404, factory.call("lock", "elsewhere", new Bundle()).getInt("resultCode"));
        assertEquals(0, factory.call("getStatInfo", null, new Bundle()).getInt("resultCode"));
    }

    @Test
    public void previewsLoadAndAnAppliedEditIsSaved() throws Exception {
        PreviewCtrlFactory factory = new PreviewCtrlFactory();
        factory.attachInfo(Robolectric.buildActivity(Activity.class).setup().get(), new ProviderInfo());
        File empty = tmp.newFolder();
        assertEquals(-404, inflate(factory, empty.getAbsolutePath() + "/").getData().getInt("resultCode"));

        File dir = tmp.newFolder();
        Files.write(new File(dir, "manifest.xml").toPath(),
                "<Lockscreen screenWidth=\"720\"><Text x=\"10\" y=\"10\" text=\"preview\"/></Lockscreen>".getBytes(StandardCharsets.UTF_8));
        Message message = inflate(factory, dir.getAbsolutePath() + "/");
        assertEquals(7, message.what);
        assertEquals(0, message.getData().getInt("resultCode"));
        Map<?, ?> views = (Map<?, ?>) message.obj;
        assertNotNull(views.get("lock"));
        assertNotNull(views.get("launcher"));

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
}
