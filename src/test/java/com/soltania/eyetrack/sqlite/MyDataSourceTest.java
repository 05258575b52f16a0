/*
 * Exercises MyDataSource against a real SQLite file under Robolectric. Helpers write rows through
 * the class's own insert methods. Each test then reads them back either through its select methods
 * or through rows(), which opens database.db separately. selectLatLng and selectOtherLatLng also
 * fill the static MyDataSource.logTimeList, which logTimes() flattens for comparison. The
 * assertions on _id values such as 1 and 2 expect every test to start with empty tables.
 */
package com.soltania.eyetrack.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDataSourceTest {
    private Context context;
    private MyDataSource source;

    @Before
    public void setUp() {
        // The application context gives the path that rows() opens, so both sides see the same
        // database.db.
        context = RuntimeEnvironment.getApplication();
        source = new MyDataSource(context);
    }

    /**
     * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException at i
     * + 1, e.g. pairs("a", "1", "b") fails reading index 3.
     */
    private static List<NameValuePair> pairs(String... namesAndValues) {
        List<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            list.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return list;
    }

    private void geoLog(String lat, String logTime) {
        assertTrue(source.insert("geo_logs", pairs("user_id", "7", "lat", lat, "long", "72.5",
                "log_time", logTime, "gps_flag", "1")));
    }

    /**
     * Fills every track_users column the tests read back; insertLatLongs returns nothing, so a
     * failed insert shows up only in later assertions.
     */
    private void track(String userId, String lat, String logTime, String address) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("lat", lat);
        values.put("long", "72.5");
        values.put("log_time", logTime);
        values.put("address", address);
        values.put("distance", "1.2 km");
        values.put("time", "5 min");
        values.put("status", "moving");
        source.insertLatLongs(values);
    }

    /**
     * Only the user id and date vary; name and time are fixed so whole-row comparisons can spell
     * them out.
     */
    private void user(String userId, String date) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("name", "Asha");
        values.put("date", date);
        values.put("time", "09:30:00");
        source.insertUser(values);
    }

    /** Reads the file as another connection would: each row's columns joined by "|". */
    private List<String> rows(String sql) {
        // A separate read-only connection, so assertions see what reached the file rather than
        // anything held inside MyDataSource.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as text, and a NULL becomes the four letters "null"
                    // through StringBuilder.append, so a missing value still shows in the joined
                    // row.
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            // Closed in finally so a failing query does not leave the connection open; the cursor
            // is already closed by the try-with-resources.
            db.close();
        }
        return rows;
    }

    /**
     * Each entry is followed by ';', so two rows give "a;b;". Because the list is static, it holds
     * whatever the last select put there.
     */
    private static String logTimes() {
        StringBuilder times = new StringBuilder();
        for (HashMap<String, String> map : MyDataSource.logTimeList) {
            times.append(map.get("log_time")).append(';');
        }
        return times.toString();
    }

    @Test
    public void openMakesTheFourTablesAndAnotherInstanceKeepsTheRows() {
        // Internal sqlite tables and Android's android_metadata are excluded so only the four
        // application tables are compared, sorted by name.
        assertEquals(Arrays.asList("geo_logs", "track_users", "user_status", "user_status1"),
                rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%'"
                        + " AND name != 'android_metadata' ORDER BY name"));
        geoLog("23.1", "2020-01-05 10:00:00");

        assertEquals(1, new MyDataSource(context).selectAllData().size());
    }

    @Test
    public void insertWritesEachColumnWithItsValue() {
        assertTrue(source.insert("geo_logs", pairs("user_id", "7", "lat", "23.1", "long", "72.5",
                "log_time", "2020-01-05 10:00:00", "gps_flag", "1")));

        // status was not supplied, so the trailing 0 is its column default.
        assertEquals(Arrays.asList("7|23.1|72.5|2020-01-05 10:00:00|1|0"),
                rows("SELECT user_id, lat, long, log_time, gps_flag, status FROM geo_logs"));
    }

    @Test
    public void selectAllDataQueuesUnsentLogsOldestFirstUntilUpdated() throws Exception {
        geoLog("23.2", "2020-01-05 11:00:00");
        geoLog("23.1", "2020-01-05 10:00:00");
        // This third row is already marked sent with status 1, so selectAllData must leave it out.
        assertTrue(source.insert("geo_logs", pairs("user_id", "7", "lat", "23.3", "long", "72.5",
                "log_time", "2020-01-05 09:00:00", "gps_flag", "1", "status", "1")));

        ArrayList<Object> queue = source.selectAllData();
        assertEquals(2, queue.size());
        JSONObject oldest = (JSONObject) queue.get(0);
        // The row logged at 10:00 was inserted second and so has _id 2, yet it comes first: the
        // queue is ordered by log_time, not by insertion.
        assertEquals("2", oldest.getString("_id"));
        assertEquals("7", oldest.getString("user_id"));
        assertEquals("23.1", oldest.getString("lat"));
        assertEquals("72.5", oldest.getString("long"));
        assertEquals("2020-01-05 10:00:00", oldest.getString("log_time"));
        assertEquals("1", oldest.getString("gps_flag"));
        assertEquals("23.2", ((JSONObject) queue.get(1)).getString("lat"));

        // Marking _id 2 as sent drops it from the next selectAllData call, leaving only _id 1.
        assertTrue(source.updateRecord("UPDATE geo_logs SET status = 1 WHERE _id = 2"));
        queue = source.selectAllData();
        assertEquals(1, queue.size());
        assertEquals("1", ((JSONObject) queue.get(0)).getString("_id"));
    }

    @Test
    public void deleteRecordRemovesTheRowsItNames() {
        geoLog("23.1", "2020-01-05 10:00:00");
        geoLog("23.2", "2020-01-05 11:00:00");

        assertTrue(source.deleteRecord("DELETE FROM geo_logs WHERE lat = '23.1'"));

        assertEquals(Arrays.asList("23.2"), rows("SELECT lat FROM geo_logs"));
    }

    @Test
    public void selectLatLngGivesTheDaysPathWithItsLogTimes() {
        geoLog("23.1", "2020-01-05 10:00:00");
        geoLog("23.9", "2020-01-06 10:00:00");
        geoLog("23.2", "2020-01-05 11:00:00");

        // The 2020-01-06 row falls outside the date. The two remaining rows come back oldest first
        // even though 11:00 was inserted before 10:00 on the 6th.
        ArrayList<LatLng> path = source.selectLatLng("2020-01-05");

        assertEquals(2, path.size());
        assertEquals(23.1, path.get(0).latitude, 0);
        assertEquals(72.5, path.get(0).longitude, 0);
        assertEquals(23.2, path.get(1).latitude, 0);
        // selectLatLng refills logTimeList in the same order as the returned path.
        assertEquals("2020-01-05 10:00:00;2020-01-05 11:00:00;", logTimes());
    }

    @Test
    public void insertLatLongsAddsATrackedPosition() {
        track("3", "23.1", "2020-01-05 10:00:00", "Ring Road");

        assertEquals(Arrays.asList("3|23.1|72.5|2020-01-05 10:00:00|Ring Road|1.2 km|5 min|moving"),
                rows("SELECT user_id, lat, long, log_time, address, distance, time, status FROM track_users"));
    }

    @Test
    public void selectOtherLatLngGivesTheUsersRouteWithTimesAndAddresses() {
        track("3", "23.1", "2020-01-05 10:00:00", "Ring Road");
        track("3", "23.2", "2020-01-05 11:00:00", "Station Road");

        ArrayList<LatLng> route = source.selectOtherLatLng("2020-01-05", "3");

        assertEquals(2, route.size());
        assertEquals(23.1, route.get(0).latitude, 0);
        assertEquals(72.5, route.get(0).longitude, 0);
        assertEquals(23.2, route.get(1).latitude, 0);
        assertEquals("2020-01-05 10:00:00;2020-01-05 11:00:00;", logTimes());
        // Besides log_time, the list entries from selectOtherLatLng carry each row's address.
        assertEquals("Station Road", MyDataSource.logTimeList.get(1).get("address"));
    }

    @Test
    public void selectAddressGivesEachRowsDetails() {
        track("3", "23.1", "2020-01-05 10:00:00", "Ring Road");

        ArrayList<HashMap<String, String>> history = source.selectAddress("2020-01-05", "3");

        assertEquals(1, history.size());
        // HashMap equals Map.of by content, so this also proves the map holds exactly these five
        // keys and no id, lat or long.
        assertEquals(Map.of("log_time", "2020-01-05 10:00:00", "address", "Ring Road",
                "distance", "1.2 km", "time", "5 min", "status", "moving"), history.get(0));
    }

    @Test
    public void selectUserListGivesEveryListedUserAndSelectUserIDFindsOne() {
        assertTrue(source.insert("user_status1", pairs("user_id", "5", "name", "Asha", "date", "2020-01-05")));

        ArrayList<HashMap<String, String>> users = source.selectUserList();

        assertEquals(1, users.size());
        // time was never inserted, so "00:00:00" comes from the column default; the map also
        // includes _id.
        assertEquals(Map.of("_id", "1", "user_id", "5", "name", "Asha", "date", "2020-01-05",
                "time", "00:00:00"), users.get(0));
        // A found user gives back its user_id as a string.
        assertEquals("5", source.selectUserID("5"));
    }

    @Test
    public void insertUserAddsADaysStatusThatSelectUserID1AndSelectUserInfoFind() {
        user("5", "2020-01-05");

        assertEquals("5", source.selectUserID1("5", "2020-01-05"));
        ArrayList<HashMap<String, String>> info = source.selectUserInfo("2020-01-05", "5");
        assertEquals(1, info.size());
        assertEquals(Map.of("_id", "1", "user_id", "5", "name", "Asha", "date", "2020-01-05",
                "time", "09:30:00"), info.get(0));
    }

    @Test
    public void insertBindsValuesAndFailsOnABadListWithoutBreakingTheNextCall() {
        // An empty pair list gives false instead of running an insert with no columns.
        assertFalse(source.insert("user_status1", new ArrayList<NameValuePair>()));
        // A column the table lacks makes the insert fail and return false. The next call must
        // still succeed.
        assertFalse(source.insert("user_status1", pairs("user_id", "5", "nickname", "Ash")));

        // The apostrophe would break a value pasted into the SQL text, so storing it intact shows
        // the values are bound.
        assertTrue(source.insert("user_status1", pairs("user_id", "5", "name", "O'Brien", "date", "2020-01-05")));
        assertEquals(Arrays.asList("O'Brien"), rows("SELECT name FROM user_status1"));
    }

    @Test
    public void deleteAndUpdateAreTrueWhenNothingMatchesAndFalseWhenTheStatementFails() {
        // Statements matching zero rows still count as success; only a statement that errors
        // returns false.
        assertTrue(source.deleteRecord("DELETE FROM geo_logs WHERE _id = 99"));
        assertTrue(source.updateRecord("UPDATE geo_logs SET status = 1 WHERE _id = 99"));
        assertFalse(source.deleteRecord("DELETE FROM no_such_table"));
        assertFalse(source.updateRecord("UPDATE geo_logs SET no_such_column = 1"));
    }

    @Test
    public void selectAllDataGivesAtMostAHundredRows() {
        // 101 unsent rows are written; selectAllData caps its result at 100.
        for (int i = 0; i < 101; i++) {
            geoLog("23.1", "2020-01-05 10:00:00");
        }

        assertEquals(100, source.selectAllData().size());
    }

    @Test
    public void ownPathMatchesTheDateAtTheStartWhileTrackedUsersMatchItAnywhere() {
        geoLog("23.1", "2020-01-05 10:00:00");
        track("3", "23.1", "2020-01-05 10:00:00", "Ring Road");
        // User 4 shares the date, so only the user id filter keeps this row out of user 3's
        // results.
        track("4", "23.5", "2020-01-05 10:00:00", "Lake Road");

        // "01-05" occurs inside "2020-01-05 10:00:00" but not at its start. The own-path query
        // rejects it, while the tracked-user queries accept it.
        assertEquals(0, source.selectLatLng("01-05").size());
        ArrayList<LatLng> route = source.selectOtherLatLng("01-05", "3");
        assertEquals(1, route.size());
        assertEquals(23.1, route.get(0).latitude, 0);
        ArrayList<HashMap<String, String>> history = source.selectAddress("01-05", "3");
        assertEquals(1, history.size());
        assertEquals("Ring Road", history.get(0).get("address"));
    }

    @Test
    public void aLatThatIsNotANumberEndsThePathAtThatRow() {
        geoLog("23.1", "2020-01-05 10:00:00");
        // Rows are read in log_time order; the unparsable latitude stops the path, so the valid
        // 12:00 row after it is lost too.
        geoLog("unknown", "2020-01-05 11:00:00");
        geoLog("23.3", "2020-01-05 12:00:00");

        ArrayList<LatLng> path = source.selectLatLng("2020-01-05");

        assertEquals(1, path.size());
        assertEquals(23.1, path.get(0).latitude, 0);
    }

    @Test
    public void userLookupsAreEmptyWithoutAMatchAndSelectUserID1NeedsTheExactDate() {
        user("5", "2020-01-05");

        assertEquals("", source.selectUserID("5"));
        assertEquals("", source.selectUserID1("6", "2020-01-05"));
        // A date prefix does not match; selectUserID1 needs the whole date.
        assertEquals("", source.selectUserID1("5", "2020-01"));
    }

    @Test
    public void selectUserInfoGivesOneMapWhenTwoRowsMatch() {
        user("5", "2020-01-05");
        // Two identical rows are written, yet only the first, with _id 1, comes back.
        user("5", "2020-01-05");

        ArrayList<HashMap<String, String>> info = source.selectUserInfo("2020-01-05", "5");

        assertEquals(1, info.size());
        assertEquals("1", info.get(0).get("_id"));
    }
}
