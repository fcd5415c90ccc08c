package ralneRia.lockscreen;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** K10: render errors reach the theme store's provider at most once a day per type, with their count. */
@RunWith(RobolectricTestRunner.class)
public class RenderErrorReporterTest {
    static final List<Bundle> CALLS = new ArrayList<>();

    public static class StoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("common_statistic".equals(method)) {
                CALLS.add(extras);
            }
            return new Bundle();
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void reportsOncePerDayPerType() throws Exception {
        Robolectric.setupContentProvider(StoreProvider.class, "com.heytap.themespace.partner.engineprovider");
        RenderErrorReporter reporter = RenderErrorReporter.getInstance(RuntimeEnvironment.getApplication());
        reporter.notifyRenderError("lockScreen");
        reporter.notifyRenderError("lockScreen");
        reporter.notifyRenderError("themeCard");
        reporter.notifyRenderError("");
        long end = System.currentTimeMillis() + 5000;
        while (CALLS.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(2, CALLS.size());
        assertEquals("lockScreen", CALLS.get(0).getString("resource_type"));
        assertEquals("1", CALLS.get(0).getString("count"));
        assertEquals("themeCard", CALLS.get(1).getString("resource_type"));
    }
}
