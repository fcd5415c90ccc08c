package com.oplus.uiengine.ctrl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * K11: the preview provider and a keyguard controller in one process share one setup; a controller's
 * cleanUp leaves it to the provider. No shadows on purpose: the provider keeps its share of the static manager for
 * the process's life, so this runs in another Robolectric sandbox than the tests that count from zero.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedSetupTest {
    @Test
    public void providerAndControllerShareOneSetup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri logSwitch = Settings.System.getUriFor("log_switch_type");
        new PreviewCtrlFactory().attachInfo(activity, new ProviderInfo());
        EngineKeyguardCtrl ctrl = new EngineKeyguardCtrl(activity, new Object());
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(logSwitch).size());
        ctrl.cleanUp();
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(logSwitch).size());
    }
}
