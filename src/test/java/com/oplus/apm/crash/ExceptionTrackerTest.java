/*
 * Checks that the exception tracker, once enabled and started, reports an uncaught exception to
 * the reporter set on the APM manager, then hands it on to the handler that was default before it
 * started. It also checks that a default config leaves reporting off. setUp installs a recording
 * default handler and a reporter that records only reportException. tearDown releases the tracker
 * and restores the original handler, so other tests are unaffected.
 */
package com.oplus.apm.crash;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.oplus.apm.ApmManager;
import com.oplus.apm.memory.MemoryData;
import com.oplus.apm.report.IReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExceptionTrackerTest {

    private final Throwable[] mReported = new Throwable[1];
    private final Throwable[] mForwarded = new Throwable[1];
    private Thread.UncaughtExceptionHandler mSaved;

    @Before
    public void setUp() {
        mSaved = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before startTrack, so it is the handler the tracker finds in place and
        // forwards to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> mForwarded[0] = e);
        // The manager is initialised with the application before the reporter is set, so
        // exceptions have somewhere to be reported.
        ApmManager.getInstance().init(RuntimeEnvironment.getApplication());
        ApmManager.getInstance().setReporter(new IReport() {
            @Override
            public boolean isEnable() {
                return true;
            }

            @Override
            public void report(String name, Map<String, String> ext) {
            }

            @Override
            public void reportException(Throwable e) {
                mReported[0] = e;
            }

            @Override
            public void reportMemoryException(String tag, MemoryData old, MemoryData current) {
            }

            @Override
            public void reportTime(String tag, long time) {
            }
        });
    }

    @After
    public void tearDown() {
        ExceptionTracker.getInstance().release();
        Thread.setDefaultUncaughtExceptionHandler(mSaved);
    }

    @Test
    public void uncaughtExceptionIsReportedThenForwarded() {
        ExceptionTracker.getInstance().setConfig(new ExceptionTracker.Config(0, 0, null, true));
        ExceptionTracker.getInstance().startTrack();

        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the current default handler, which after startTrack is the tracker's, directly
        // rather than throwing. This way the test thread keeps running and can make its
        // assertions.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, mReported[0]);
        assertSame(crash, mForwarded[0]);
    }

    @Test
    public void disabledTrackerLeavesTheHandler() {
        ExceptionTracker.getInstance().setConfig(new ExceptionTracker.Config());
        ExceptionTracker.getInstance().startTrack();

        // Only the absence of a report is checked here; forwarding is not asserted.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());

        assertNull(mReported[0]);
    }
}
