/*
 * Exercises the data-provider manager's query routing. Paths such as lunar and solar_term are
 * answered with no foreign provider set up. Other paths are answered from other apps' providers.
 * Unknown or mismatched uris, bad selections and missing permissions come back as Result error
 * codes. RowsProvider is registered under whichever foreign authority a test needs. Its static
 * lists, bundle and last selection are cleared in setUp, and the manager singleton is destroyed
 * before and after each test so no cached state carries over.
 */
package com.oplus.dataprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.oplus.dataprovider.base.Result;
import com.oplus.dataprovider.utils.DataProviderUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ralneRia.provider.TestProvider;

@RunWith(RobolectricTestRunner.class)
public class DataProviderManagerTest {

    /** Plays another app's provider: query() serves the rows put in for a path, call() the bundle put in. */
    public static class RowsProvider extends TestProvider {
        /**
         * Parallel lists: the cursor at index i answers a uri whose last path segment equals
         * sPaths.get(i). If a path is put twice, the first match wins.
         */
        static final List<String> sPaths = new ArrayList<>();
        static final List<MatrixCursor> sRows = new ArrayList<>();
        static Bundle sCallResult;
        /**
         * The selection of the most recent query, kept so a test can check what the manager passed
         * on.
         */
        static String sSelection;

        static void put(String path, String[] columns, Object... row) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Each put holds a single row, and the same MatrixCursor instance is returned on every
            // query for that path.
            cursor.addRow(row);
            sPaths.add(path);
            sRows.add(cursor);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            sSelection = selection;
            int index = sPaths.indexOf(uri.getLastPathSegment());
            // An unregistered path returns null rather than an empty cursor.
            return index < 0 ? null : sRows.get(index);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns the same bundle whatever the method or argument is, or null after setUp
            // clears it.
            return sCallResult;
        }
    }

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        DataProviderManager.destroy();
        RowsProvider.sPaths.clear();
        RowsProvider.sRows.clear();
        RowsProvider.sCallResult = null;
        RowsProvider.sSelection = null;
    }

    @After
    public void tearDown() {
        DataProviderManager.destroy();
    }

    private static Object value(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // Integer columns come back boxed as Long and all others as String, which is why the
        // assertions compare against literals such as 2024L.
        return cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(index) : cursor.getString(index);
    }

    @Test
    public void lunarQueryComputesTheGivenDate() {
        // The date goes in the selection text as date=yyyyMMdd, not as a selection argument.
        Result result = DataProviderManager.get(mContext).query("content://data_provider/lunar", null, "date=20240210", null, null);

        assertEquals(Result.SUCCESS, result.getCode());
        Cursor cursor = result.getCursor();
        assertTrue(cursor.moveToFirst());
        assertEquals(2024L, value(cursor, "year_lunar_number"));
        assertEquals(1L, value(cursor, "month_lunar_number"));
        assertEquals(1L, value(cursor, "day_lunar_number"));
        assertEquals("正月初一", value(cursor, "md_lunar"));
        assertEquals("甲辰", value(cursor, "year_chinese_era"));
        assertEquals("龙年", value(cursor, "year_animal"));
        assertEquals("丙寅月甲辰日", value(cursor, "md_chinese_era"));
        assertEquals(0L, value(cursor, "has_solar_term"));
    }

    @Test
    public void deepThinkerUriReachesTheSolarTerm() {
        // The function is picked by the query_func parameter. The date arrives as the first
        // selection argument, in yyyyMMdd form.
        Result result = DataProviderManager.get(mContext).queryDeepThinkerData(
                Uri.parse("content://deepthinker_data_expositor/calendar?query_func=solar_term"), null, null,
                new String[] {"20241221"}, null);

        assertTrue(result.isSuccess());
        assertTrue(result.getCursor().moveToFirst());
        assertEquals("冬至", result.getCursor().getString(0));
    }

    @Test
    public void unknownUrisGiveTheirErrorCodes() {
        DataProviderManager manager = DataProviderManager.get(mContext);
        // A data_provider uri with an unknown path gives PROVIDER_NOT_FOUND. A deepthinker uri
        // with an unsupported function, or a data_provider uri sent to the deepthinker entry
        // point, gives INVALID_URI.
        assertEquals(Result.ERROR_PROVIDER_NOT_FOUND, manager.query("content://data_provider/nothing", null, null, null, null).getCode());
        assertEquals(Result.ERROR_INVALID_URI,
                manager.query("content://deepthinker_data_expositor/device?query_func=home_wifi", null, null, null, null).getCode());
        assertEquals(Result.ERROR_INVALID_URI, manager.queryDeepThinkerData(Uri.parse("content://data_provider/lunar"), null, null, null, null).getCode());
        // No term falls on 2024-02-10.
        assertEquals(Result.ERROR_EMPTY, manager.query("content://data_provider/solar_term", null, "date=20240210", null, null).getCode());
    }

    @Test
    public void stepComesFromTheHealthProvider() {
        // With a provider registered under the step authority, the count is taken from its call()
        // bundle.
        Robolectric.setupContentProvider(RowsProvider.class, "com.oplus.healthservice.stepprovider");
        RowsProvider.sCallResult = new Bundle();
        // The value is a JSON array of day records, and the step column shows the record's offset,
        // 4321.
        RowsProvider.sCallResult.putString("query_result_from_table_day_step_data", "[{\"offset\":4321}]");

        Result result = DataProviderManager.get(mContext).query("content://data_provider/step", null, null, null, null);

        assertTrue(result.isSuccess());
        assertTrue(result.getCursor().moveToFirst());
        assertEquals(4321, result.getCursor().getInt(result.getCursor().getColumnIndexOrThrow("step")));
    }

    @Test
    public void stepWithoutProviderOrHealthAppIsAnUnknownError() {
        // No provider answers, so the health SDK is asked; the health app is not installed.
        Result result = DataProviderManager.get(mContext).query("content://data_provider/step", null, null, null, null);

        assertEquals(Result.ERROR_UNKNOWN, result.getCode());
        assertTrue(result.getMessage().contains("100007"));
    }

    @Test
    public void actualWeatherMapsTheWeatherServiceRow() {
        Robolectric.setupContentProvider(RowsProvider.class, "com.oplusos.weather.service.provider.data");
        // Both rows use id 7, so the city row and the weather row match each other.
        RowsProvider.put("attent_city", new String[] {"_id", "city_name"}, 7, "Xi'an");
        RowsProvider.put("oplus_weather_info", new String[] {"city_id", "date", "weather_id", "current_temp", "avg_aqi", "pm10"},
                7, 1700000000000L, 3, "23", "", "41");

        DataProviderManager manager = DataProviderManager.get(mContext);
        // The provider is present, yet the query is refused until the weather-service setting is
        // 1.
        assertEquals(Result.ERROR_NO_PERMISSION, manager.query("content://data_provider/actual_weather", null, null, null, null).getCode());

        // The same manager instance is reused after this write, so the setting is read when the
        // query is made, not fixed when the manager is created.
        Settings.System.putInt(mContext.getContentResolver(), "key_com_oplus_weather_service", 1);
        Result result = manager.query("content://data_provider/actual_weather", null, null, null, null);

        assertTrue(result.isSuccess());
        Cursor cursor = result.getCursor();
        assertTrue(cursor.moveToFirst());
        assertEquals("23", cursor.getString(cursor.getColumnIndexOrThrow("temperature")));
        assertEquals(3, cursor.getInt(cursor.getColumnIndexOrThrow("code")));
        // An empty average AQI falls back to pm10.
        assertEquals("41", cursor.getString(cursor.getColumnIndexOrThrow("aq_index")));
        // Only one weather row exists, so the result holds exactly one row.
        assertFalse(cursor.moveToNext());
    }

    @Test
    public void livingIndexComesFromTheWeatherServiceSdk() {
        // The test sets up an installed package whose metadata has support_deepthinker true, its
        // provider, and the enabling setting.
        PackageInfo weatherService = new PackageInfo();
        weatherService.packageName = "com.coloros.weather.service";
        weatherService.applicationInfo = new ApplicationInfo();
        weatherService.applicationInfo.packageName = weatherService.packageName;
        weatherService.applicationInfo.metaData = new Bundle();
        weatherService.applicationInfo.metaData.putBoolean("support_deepthinker", true);
        shadowOf(mContext.getPackageManager()).installPackage(weatherService);
        Robolectric.setupContentProvider(RowsProvider.class, "com.coloros.weather.service.provider.data");
        RowsProvider.sCallResult = new Bundle();
        // lifeIndexDataList holds two entries; the desc field surfaces as the description column.
        RowsProvider.sCallResult.putString("result", "{\"lifeIndexDataList\":["
                + "{\"name\":\"Car Wash Index\",\"desc\":\"Fine for washing\",\"level\":\"2\"},"
                + "{\"name\":\"UV Index\",\"desc\":\"Strong\",\"level\":\"4\"}]}");
        Settings.System.putInt(mContext.getContentResolver(), "key_com_oplus_weather_service", 1);
        DataProviderManager manager = DataProviderManager.get(mContext);

        // pos=2 yields a single row, the Car Wash entry, which is the first of the two. pos=99
        // gives INVALID_SELECTION rather than an empty cursor.
        Result result = manager.query("content://data_provider/living_index", null, "pos=2", null, null);

        assertTrue(result.isSuccess());
        Cursor cursor = result.getCursor();
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("Car Wash Index", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        assertEquals("Fine for washing", cursor.getString(cursor.getColumnIndexOrThrow("description")));
        assertEquals(Result.ERROR_INVALID_SELECTION,
                manager.query("content://data_provider/living_index", null, "pos=99", null, null).getCode());
    }

    @Test
    public void missedTypeIsReadFromItsOwnArgumentAfterAComparison() {
        // Selection arguments line up with the ? placeholders in order, so missed_type takes 11,
        // the second argument, not the 0 bound to the user_id comparison.
        Result result = DataProviderManager.get(mContext).query("content://data_provider/communication", null,
                "user_id>? and missed_type=?", new String[] {"0", "11"}, null);

        // Missed calls ask for the call log permission; a wrong type would be an invalid selection.
        assertEquals(Result.ERROR_NO_PERMISSION, result.getCode());
    }

    @Test
    public void aSpaceAfterTheAmpersandStillAsksForThePermission() {
        // The query_param value is empty and a space follows the ampersand, yet query_func is
        // still recognised and mapped to its permission.
        assertArrayEquals(new String[] {Manifest.permission.READ_CALENDAR}, DataProviderUtils.getRequiredPermissionByUri(
                Uri.parse("content://deepthinker_data_expositor/calendar?query_param=& query_func=next_event"), null, null));
        assertArrayEquals(new String[] {Manifest.permission.PACKAGE_USAGE_STATS}, DataProviderUtils.getRequiredPermissionByUri(
                Uri.parse("content://deepthinker_data_expositor/device?query_param=& query_func=total_use_duration"), null, null));
    }

    @Test
    public void nextEventTakesTheEventTypeAndEndTimeOfTheRequest() {
        // READ_CALENDAR is granted, so the request passes the permission check and reaches the
        // calendar provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(RowsProvider.class, "com.coloros.calendar");
        // The calendar's instances uri ends with the window's end.
        RowsProvider.put("4102444800000", new String[] {"title"}, "Trip");

        Result result = DataProviderManager.get(mContext).queryDeepThinkerData(Uri.parse(
                "content://deepthinker_data_expositor/calendar?query_func=next_event&event_type=2&end_time_mills=4102444800000"),
                null, null, null, null);

        assertTrue(result.isSuccess());
        // event_type=2 must show up in the selection sent to the provider; on failure, the
        // assertion message prints the actual selection.
        assertTrue(RowsProvider.sSelection, RowsProvider.sSelection.contains("hasExtendedProperties == 2"));
    }
}
