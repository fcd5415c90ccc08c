package com.oplus.flashbackmsgsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorClientTest {

    /** Plays the flashback monitor service: keeps its listeners and hands each message sent to it on to them. */
    static class FakeMonitorService extends IMonitorService.Stub {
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
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(MonitorConfig.SERVICE_PKG, MonitorConfig.SERVICE_COMPONENT_NAME), new FakeMonitorService());
        List<MessageStub> received = new ArrayList<>();
        MonitorListener listener = (stub, reason) -> received.add(stub);
        MonitorClient.getInstance().registerListenerWithOption(app, listener, MonitorOptions.makeBasic().toBundle());
        shadowOf(Looper.getMainLooper()).idle();

        BasicMessage message = new BasicMessage();
        message.setTitle("Car arriving");
        message.setTag(MessageTag.TAG_TAXI);
        MessageStub stub = new MessageStub();
        stub.setMessage(message);
        int[] result = {-1};
        MonitorClient.getInstance().send(app, stub, ButtonMessage.KEY_BUTTON_CENTER, code -> result[0] = code);

        assertEquals(1, received.size());
        assertEquals("Car arriving", received.get(0).getMessage().getTitle());
        assertEquals(0, result[0]);

        // A button no message carries is refused before the service: result 3.
        MonitorClient.getInstance().send(app, stub, 9, code -> result[0] = code);
        assertEquals(3, result[0]);
        assertEquals(1, received.size());
        MonitorClient.getInstance().unregisterListener(app, listener);
    }
}
