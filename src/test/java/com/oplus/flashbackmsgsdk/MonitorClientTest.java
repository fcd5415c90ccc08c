/*
 * Tests the flashback message client against FakeMonitorService, which Robolectric returns when
 * the client binds to the monitor component. Each message sent is handed to every registered
 * listener, and the send callback gets 0. The tests check delivery and button filtering, and that
 * a listener removed before the binding connects never reaches the service. They also check that,
 * with an always-on-display view built from a temporary style folder and the OS version property
 * at 26, a sent message appears among the scene capsule's shown messages. Each test idles the main
 * looper so the bind connection and posted work run.
 */
package com.oplus.flashbackmsgsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.oplus.aodimpl.AodManager;
import com.oplus.aodimpl.scene.SceneUtilsKt;
import com.oplus.aodimpl.scene.bean.SceneUIData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorClientTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** Plays the flashback monitor service: keeps its listeners and hands each message sent to it on to them. */
    static class FakeMonitorService extends IMonitorService.Stub {
        /**
         * A plain list: a listener registered twice is kept twice and gets each message twice,
         * while remove drops only its first occurrence.
         */
        final List<IMonitorListener> mListeners = new ArrayList<>();

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public void registerListener(IMonitorListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void registerListenerWithOption(IMonitorListener listener, Bundle bundle) {
            mListeners.add(listener);
        }

        @Override
        public void registerPackageListener(String packageName, IMonitorListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void registerTagListener(int tag, IMonitorListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void send(MessageStub messageStub, int buttonKey, ISendCallback callback) throws RemoteException {
            for (IMonitorListener listener : mListeners) {
                // Delivers in registration order, then reports 0 through the callback after every
                // listener has run.
                listener.onChanged(messageStub, buttonKey);
            }
            callback.onResult(0);
        }

        @Override
        public void unregisterListener(IMonitorListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void unregisterPackageListener(String packageName, IMonitorListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void unregisterTagListener(int tag, IMonitorListener listener) {
            mListeners.remove(listener);
        }
    }

    @Test
    public void messageSentThroughTheServiceReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        // After this, binding to this component connects straight to the fake, handing the client
        // its Stub as the binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(MonitorConfig.SERVICE_PKG, MonitorConfig.SERVICE_COMPONENT_NAME), new FakeMonitorService());
        List<MessageStub> received = new ArrayList<>();
        MonitorListener listener = (stub, reason) -> received.add(stub);
        MonitorClient.getInstance().registerListenerWithOption(app, listener, MonitorOptions.makeBasic().toBundle());
        // Idled before any send, so the bind connection has run and the listener is with the
        // service.
        shadowOf(Looper.getMainLooper()).idle();

        BasicMessage message = new BasicMessage();
        message.setTitle("Car arriving");
        message.setTag(MessageTag.TAG_TAXI);
        MessageStub stub = new MessageStub();
        stub.setMessage(message);
        // Starts at -1, so a callback that never runs leaves a value distinct from both 0 and 3.
        int[] result = {-1};
        // The assertions follow with no idle, so delivery and the callback have both happened by
        // the time send returns.
        MonitorClient.getInstance().send(app, stub, ButtonMessage.KEY_BUTTON_CENTER, code -> result[0] = code);

        assertEquals(1, received.size());
        assertEquals("Car arriving", received.get(0).getMessage().getTitle());
        assertEquals(0, result[0]);

        // A button no message carries is refused before the service: result 3.
        MonitorClient.getInstance().send(app, stub, 9, code -> result[0] = code);
        assertEquals(3, result[0]);
        // Still one: the refused message never reached the listener.
        assertEquals(1, received.size());
        MonitorClient.getInstance().unregisterListener(app, listener);
    }

    @Test
    public void aListenerUnregisteredBeforeTheServiceConnectsIsNotRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        FakeMonitorService service = new FakeMonitorService();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(MonitorConfig.SERVICE_PKG, MonitorConfig.SERVICE_COMPONENT_NAME), service);
        // A fresh delegate rather than the client singleton, so this test's registrations start
        // empty.
        MonitorDelegate delegate = new MonitorDelegate();
        MonitorListener listener = (stub, reason) -> { };
        delegate.registerListener(listener);
        // Both calls come before bindService, so the pending listener must be forgotten rather
        // than registered when the connection arrives.
        delegate.unregisterListener(listener);
        delegate.bindService(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, service.mListeners.size());
    }

    @Test
    public void flashbackMessageReachesTheAodCapsuleBelowOsLevel27() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(MonitorConfig.SERVICE_PKG, MonitorConfig.SERVICE_COMPONENT_NAME), new FakeMonitorService());
        // The temporary root holds the styles, and mystyle is one folder inside it, named again in
        // the Secure setting below.
        File styles = mFolder.getRoot();
        File style = mFolder.newFolder("mystyle");
        Files.write(new File(style, "layout.xml").toPath(), ("<GroupLayout id=\"clock_layout\" width=\"match_parent\""
                + " height=\"wrap_content\"><TimeView id=\"time\" width=\"wrap_content\" height=\"wrap_content\"/>"
                + "</GroupLayout>").getBytes(StandardCharsets.UTF_8));
        Settings.Secure.putString(app.getContentResolver(), "Setting_AodClockModeFolder", "mystyle");
        Settings.Secure.putInt(app.getContentResolver(), "Setting_AodSceneInfoSwitchEnable", 1);
        System.setProperty("com.oplus.aod.scene_info_enable", "true");
        // Version 26 keeps the OS level below 27, the case this test covers.
        System.setProperty("oplus.os.version", "26");
        // The cached scene-support flag is cleared so it is worked out afresh here; the finally
        // block clears it again for later tests.
        SceneUtilsKt.setSHasGetSceneSupport(false);
        AodManager manager = new AodManager(app);
        FrameLayout container = new FrameLayout(app);
        try {
            // The last argument is a bare Object; only the view tree built from the style matters
            // here.
            View root = manager.getAODView(container, app, styles.getPath(), new Object());
            container.addView(root);
            // Runs posted work, including the bind connection, before the message is sent.
            shadowOf(Looper.getMainLooper()).idle();

            BasicMessage message = new BasicMessage();
            message.setTitle("Car arriving");
            message.setTag(MessageTag.TAG_TAXI);
            message.setPackageName("com.example.taxi");
            MessageStub stub = new MessageStub();
            stub.setMessage(message);
            MonitorClient.getInstance().send(app, stub, ButtonMessage.KEY_BUTTON_CENTER, code -> { });
            shadowOf(Looper.getMainLooper()).idle();

            // The capsule's shown messages.
            List<String> shown = new ArrayList<>();
            // The shown-message map is static state; only its values' titles are compared.
            for (SceneUIData data : SceneUtilsKt.getShowMessageList().values()) {
                shown.add(data.getMTitle());
            }
            // Exactly one title, so the message arrived once and nothing else was shown.
            assertEquals(List.of("Car arriving"), shown);
        } finally {
            // Cleanup sits in finally, so the view, the properties and the flag are reset even
            // when an assertion fails.
            manager.destoryRootView();
            System.clearProperty("com.oplus.aod.scene_info_enable");
            System.clearProperty("oplus.os.version");
            SceneUtilsKt.setSHasGetSceneSupport(false);
        }
    }
}
