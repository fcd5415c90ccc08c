/*
 * Checks that RusManager, on a ROM update broadcast naming the compat package list, queries the
 * update provider and stores the list in shared preferences. UpdateListProvider answers a row only
 * once sXml is set, so the first init stores nothing. The test then sets sXml, sends the broadcast
 * and polls the preferences until a value appears. The stored set is compared with the flattened
 * XML.
 */
package ralneRia.rus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import ralneRia.provider.TestProvider;

@RunWith(RobolectricTestRunner.class)
public class RusManagerTest {

    /** Plays the ROM update provider: one row (version, xml) for the compat package list once put in. */
    public static class UpdateListProvider extends TestProvider {
        /**
         * Set on the test thread and read in query; volatile makes the new value visible to
         * whichever thread runs the query.
         */
        static volatile String sXml;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"version", "xml"});
            // A row is returned only when the selection names the compat list; any other query
            // gets an empty cursor with the two columns.
            if (sXml != null && selection != null && selection.contains("app_uiengine_compat_package_list")) {
                cursor.addRow(new Object[] {5, sXml});
            }
            return cursor;
        }
    }

    private static Set<String> compatList(Application app) {
        // Returns null until the key has been written.
        return app.getSharedPreferences("uiengine_rus_content_sp", 0).getStringSet("rus_content_key", null);
    }

    @Test
    public void rusBroadcastReloadsTheCompatList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("oplus.permission.OPLUS_COMPONENT_SAFE");
        Robolectric.setupContentProvider(UpdateListProvider.class, "com.oplus.romupdate.provider.db");
        // The static field outlives a single test, so it is cleared before init queries the
        // provider.
        UpdateListProvider.sXml = null;
        RusManager.getInstance().init(app);
        // The query made during init finds no row, so the preference key must still be absent.
        Thread.sleep(100);
        assertNull(compatList(app));

        UpdateListProvider.sXml = "<list><app package=\"com.a\" class=\"com.a.Main\"><fix-app package=\"com.b\" class=\"com.b.Fix\"/></app></list>";
        app.sendBroadcast(new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS").putStringArrayListExtra(
                "ROM_UPDATE_CONFIG_LIST", new ArrayList<>(Collections.singletonList("app_uiengine_compat_package_list"))));
        // Polls up to 100 times at 20 ms, about 2 s, running the main looper each time so the
        // broadcast is delivered and handled.
        for (int i = 0; i < 100 && compatList(app) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The whole list is stored as one set entry: the app's package and class, then its
        // fix-app's package and class, in one bracketed string.
        assertEquals(Collections.singleton("[com.a, com.a.Main, com.b, com.b.Fix]"), compatList(app));
        RusManager.getInstance().destroy(app);
    }
}
