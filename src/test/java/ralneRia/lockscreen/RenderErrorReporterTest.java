/*
 * Registers a content provider at the store's authority and checks that RenderErrorReporter sends
 * one "common_statistic" call per error type. Repeats of a type and an empty type are not
 * reported. The provider records each call's extras in the static CALLS list. Because the reports
 * arrive on other threads, the test polls for them.
 */
package ralneRia.lockscreen;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ralneRia.provider.TestProvider;

/** K10: render errors reach the theme store's provider at most once a day per type, with their count. */
@RunWith(RobolectricTestRunner.class)
public class RenderErrorReporterTest {
    /**
     * Static because Robolectric creates the provider instance itself, so the test reaches the
     * recorded extras through the class.
     */
    static final List<Bundle> CALLS = new ArrayList<>();

    public static class StoreProvider extends TestProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("common_statistic".equals(method)) {
                CALLS.add(extras);
            }
            return new Bundle();
        }
    }

    @Test
    public void reportsOncePerDayPerType() throws Exception {
        // The provider must be registered before getInstance and the reports, so the reporter's
        // calls have somewhere to go.
        Robolectric.setupContentProvider(StoreProvider.class, "com.heytap.themespace.partner.engineprovider");
        RenderErrorReporter reporter = RenderErrorReporter.getInstance(RuntimeEnvironment.getApplication());
        reporter.notifyRenderError("lockScreen");
        reporter.notifyRenderError("lockScreen");
        reporter.notifyRenderError("themeCard");
        // An empty type is sent as well; the expected total of two shows that it is dropped.
        reporter.notifyRenderError("");
        long end = System.currentTimeMillis() + 5000;
        while (CALLS.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra wait after two calls arrive catches a late third call, so the size check also
        // shows that nothing else is reported.
        Thread.sleep(200);
        assertEquals(2, CALLS.size());
        assertEquals("lockScreen", CALLS.get(0).getString("resource_type"));
        // The first report is expected to carry a count of "1", even though lockScreen was
        // reported twice.
        assertEquals("1", CALLS.get(0).getString("count"));
        assertEquals("themeCard", CALLS.get(1).getString("resource_type"));
    }
}
