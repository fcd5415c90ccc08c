/*
 * Drives the remote-config manager against a test content provider registered under the update
 * authority. The provider returns whatever JSON text the test last put in its static field. The
 * manager loads that text on init, and again on each update broadcast naming this config. The
 * exception tracker's enable flag shows which version took effect. A second test checks that JSON
 * without memory limits leaves the memory tracker's default limits in place.
 */
package com.oplus.apm.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.oplus.apm.crash.ExceptionTracker;
import com.oplus.apm.memory.MemoryTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ralneRia.provider.TestProvider;

@RunWith(RobolectricTestRunner.class)
public class RusConfigManagerTest {
    private static final String CONFIG_NAME = "apm_test_config";

    /** Plays the ROM update provider: serves the config text put in for CONFIG_NAME. */
    public static class UpdateListProvider extends TestProvider {
        /**
         * Volatile so that a write by the test thread is seen by whichever thread queries the
         * provider. While it is null, query returns an empty cursor.
         */
        static volatile String sXml;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"xml"});
            // Only a request whose first selection argument is CONFIG_NAME gets the row. Any other
            // name, or null args, gets a cursor with the xml column and no rows.
            if (sXml != null && args != null && CONFIG_NAME.equals(args[0])) {
                cursor.addRow(new Object[] {sXml});
            }
            return cursor;
        }
    }

    /**
     * Polls at most 100 times, draining the main looper and sleeping 20 ms each round, so it gives
     * up after about two seconds. It returns silently either way, leaving the caller's assertion
     * to report a failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void rusBroadcastReloadsTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The update broadcast only reaches holders of the component-safe permission.
        shadowOf(app).grantPermissions("oplus.permission.OPLUS_COMPONENT_SAFE");
        Robolectric.setupContentProvider(UpdateListProvider.class, "com.oplus.romupdate.provider.db");
        ExceptionTracker tracker = ExceptionTracker.getInstance();
        // Resets the singleton's config so state left by another test cannot satisfy the wait
        // below.
        tracker.setConfig(new ExceptionTracker.Config());
        // The error entry is itself a JSON string nested inside the outer object, hence the double
        // escaping; enable is 1 at version 2.
        UpdateListProvider.sXml = "{\"version\":2,\"error\":\"{\\\"enable\\\":1}\"}";

        RusConfigManager manager = new RusConfigManager(app, CONFIG_NAME, true);
        manager.init();
        waitFor(() -> tracker.getConfig().getEnable());
        assertTrue(tracker.getConfig().getEnable());

        // A newer version switches the tracker off once the update broadcast names this config.
        UpdateListProvider.sXml = "{\"version\":3,\"error\":\"{\\\"enable\\\":0}\"}";
        ArrayList<String> changed = new ArrayList<>();
        changed.add(CONFIG_NAME);
        app.sendBroadcast(new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
                .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", changed));
        waitFor(() -> !tracker.getConfig().getEnable());
        assertFalse(tracker.getConfig().getEnable());

        // An older version is ignored.
        UpdateListProvider.sXml = "{\"version\":1,\"error\":\"{\\\"enable\\\":1}\"}";
        app.sendBroadcast(new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
                .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", changed));
        // An ignored update has no change to wait for, so the test drains the looper and sleeps
        // 200 ms before checking that the flag is still false.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertFalse(tracker.getConfig().getEnable());
        manager.release();
    }

    @Test
    public void aConfigWithoutMemoryLimitsKeepsTheDefaultLimits() {
        MemoryTracker.Config defaults = new MemoryTracker.Config();
        // Only a version is given, with no memory section at all.
        MemoryTracker.Config loaded = RusConfig.fromJson("{\"version\":2}").getMemConfig();
        assertEquals(defaults.getMaxAllocMemory(), loaded.getMaxAllocMemory());
        assertEquals(defaults.getMaxIncreaseMemory(), loaded.getMaxIncreaseMemory());
    }
}
