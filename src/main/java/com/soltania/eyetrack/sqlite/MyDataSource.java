/*
 * Stores location logs and user records in one local SQLite database. Each write method first
 * calls open(), which creates any missing tables, then runs one statement and closes the
 * connection in a finally block. The write methods that return a boolean report whether that
 * statement ran without an exception. Read methods open a readable connection, run a query, copy
 * the needed columns of each row into maps keyed by fixed names, then close the cursor and the
 * connection. selectLatLng and selectOtherLatLng also refill the static logTimeList so that it
 * lines up with the points they return.
 */
package com.soltania.eyetrack.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MyDataSource {
    /**
     * Every method reassigns this connection and closes it before returning, so no call can rely
     * on a connection left open by an earlier one.
     */
    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;

    /**
     * Stays null until selectLatLng or selectOtherLatLng runs. Each of those calls replaces it
     * with a new list holding only its own rows.
     */
    public static ArrayList<HashMap<String, String>> logTimeList = null;

    Context context;
    /**
     * Opening in the constructor means all four tables exist before any query method runs.
     */
    public MyDataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
        this.context = context;
        open();
    }

    /**
     * Creates the tables here because SQLiteHelper.onCreate is empty. Each statement uses IF NOT
     * EXISTS, so calling this again leaves existing tables and rows unchanged.
     */
    public void open() throws SQLException {

        database = dbHelper.getWritableDatabase();
        database.execSQL(SQLiteHelper.GEO_LOGS);
        database.execSQL(SQLiteHelper.TRACK_USERS);
        database.execSQL(SQLiteHelper.USER_STATUS);
        database.execSQL(SQLiteHelper.USER_STATUS1);
    }

    /**
     * Builds the column list and the placeholder list in the same pass, so they keep the order of
     * the pairs. For example, pairs (user_id,"7") and (lat,"12.5") give "insert into
     * geo_logs(user_id,lat)VALUES(?,?)" with args ["7","12.5"]. An empty list gives empty
     * parentheses, the statement fails, and the method returns false.
     */
    public boolean insert(String tableName,List<NameValuePair> nameValuePair){
        boolean bool=false;
        String column="";
        String value="";
        // One slot per pair. String.valueOf turns a null value into the text "null", not SQL NULL.
        String[] args=new String[nameValuePair.size()];
        for(int i=0;i<nameValuePair.size();i++){
            // values are bound as parameters instead of being quoted into the statement
            args[i]=String.valueOf(nameValuePair.get(i).getValue());
            // Every pair except the last gets a trailing comma, so the lists never end with a
            // separator.
            if(i!=nameValuePair.size()-1){
                column=column+nameValuePair.get(i).getName()+",";
                value=value+"?,";
            }else{
                column=column+nameValuePair.get(i).getName();
                value=value+"?";
            }
        }

        String query="insert into  "+tableName+"("+column+")VALUES("+value+")";
        try{
            open();
            database = dbHelper.getWritableDatabase();
            database.execSQL(query, args);
            bool=true;
        }catch(Exception e){
            Log.e("ERROR", e.getMessage());
        }finally{
            // Closes even when execSQL throws, so the next call starts from a fresh connection.
            database.close();
        }
        return bool;
    }

    /**
     * track_users declares every column except _id as NOT NULL with no default. The values must
     * therefore hold user_id, lat, long, log_time, address, distance, time and status for the row
     * to be stored.
     */
    public void insertLatLongs(ContentValues values){
        try{
            open();
            database = dbHelper.getWritableDatabase();
            database.insert("track_users", null, values);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.close();
        }
    }

    /**
     * In user_status, user_id, name and date are required. time falls back to '00:00:00' when it
     * is absent.
     */
    public void insertUser(ContentValues values){
        try{
            open();
            database = dbHelper.getWritableDatabase();
            database.insert("user_status", null, values);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            database.close();
        }
    }


    /**
     * Runs the caller's complete statement as given. true only means it ran without an exception,
     * not that any row was removed.
     */
    public boolean deleteRecord(String query){
        boolean bool=false;
        try{
            open();
            database = dbHelper.getWritableDatabase();
            database.execSQL(query);
            bool=true;
        }catch(Exception e){
            Log.e("ERROR", e.getMessage());
        }finally{
            database.close();
        }
        return bool;
    }

    /**
     * As with deleteRecord, true does not mean any row matched the statement.
     */
    public boolean updateRecord(String query){
        boolean bool=false;
        try{
            open();
            database = dbHelper.getWritableDatabase();
            database.execSQL(query);
            bool=true;
        }catch(Exception e){
            Log.e("ERROR", e.getMessage());
        }finally{
            database.close();
        }
        return bool;
    }

    /**
     * Returns at most 100 geo_logs rows whose status is 0, oldest log_time first. Each row becomes
     * a JSONObject, and the status column is not copied into it.
     */
    public ArrayList<Object> selectAllData(){

        String query = "SELECT * FROM geo_logs where status = 0 ORDER BY log_time ASC LIMIT 100";

        database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(query,null);

        ArrayList<Object> alldata = new ArrayList<Object>();

        if(cursor.moveToFirst()) {
            do{
                HashMap<String, String> map = new HashMap<String,String>();
                for (int i = 0; i < cursor.getColumnCount(); i++){

                    // These indexes follow the column order in SQLiteHelper.GEO_LOGS: 0 _id, 1
                    // user_id, 2 lat, 3 long, 4 log_time, 5 gps_flag.
                    map.put("_id",cursor.getString(0));
                    map.put("user_id",cursor.getString(1));
                    map.put("lat",cursor.getString(2));
                    map.put("long",cursor.getString(3));
                    map.put("log_time",cursor.getString(4));
                    map.put("gps_flag",cursor.getString(5));
                }

                JSONObject json = new JSONObject(map);

                alldata.add(json);
            } while (cursor.moveToNext());
            Log.d("all data",alldata.toString());
        }
        cursor.close();
        database.close();
        return alldata;

    }

    public ArrayList<LatLng> selectLatLng(String created_date){

        ArrayList<LatLng> latLongs = new ArrayList<LatLng>();

        // The bound value gets a trailing % below, so this is a prefix match. Passing the leading
        // date part of log_time selects that day's rows.
        String query = "SELECT * FROM geo_logs where log_time LIKE ?";

        database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(query,new String[]{created_date + "%"});
        logTimeList = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    double lat = 0.0;
                    double lon = 0.0;

                    HashMap<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {

                        // lat and long are stored as text and parsed here. A value that cannot be
                        // parsed throws, the rows read so far are kept, and the cursor and
                        // connection are still closed after the catch.
                        lat = Double.valueOf(cursor.getString(2));
                        lon = Double.valueOf(cursor.getString(3));
                        map.put("log_time", cursor.getString(4));
                    }


                    // Adding the map and the point together for each row keeps logTimeList.get(i)
                    // paired with the i-th returned point.
                    logTimeList.add(map);
                    latLongs.add(new LatLng(lat, lon));

                    Log.d("lat long data", latLongs.toString());

                } while (cursor.moveToNext());
            }
        }catch (Exception e){

        }
        cursor.close();
        database.close();

        return latLongs;
    }

    public ArrayList<LatLng> selectOtherLatLng(String created_date, String id){

        ArrayList<LatLng> latLongs = new ArrayList<LatLng>();
        // user_id has INTEGER affinity, so SQLite converts the bound text "7" to the number 7
        // before comparing. Unlike selectLatLng, log_time matches created_date anywhere in the
        // text.
        String query = "SELECT * FROM track_users where user_id = ? AND log_time LIKE ?";

        database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(id), "%" + created_date + "%"});
        logTimeList = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    double lat = 0.0;
                    double lon = 0.0;

                    HashMap<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {

                        lat = Double.valueOf(cursor.getString(2));
                        lon = Double.valueOf(cursor.getString(3));
                        map.put("log_time", cursor.getString(4));
                        // Column 5 of track_users is address, which is stored in logTimeList
                        // beside each point's log_time.
                        map.put("address", cursor.getString(5));
                    }


                    logTimeList.add(map);
                    latLongs.add(new LatLng(lat, lon));

                } while (cursor.moveToNext());
                Log.d("lat long data", latLongs.toString());
            }
        }catch (Exception e){

        }
        cursor.close();
        database.close();

        return latLongs;
    }

    /**
     * Uses the same filter as selectOtherLatLng but returns only the descriptive columns 4 to 8,
     * not lat or long. It leaves logTimeList untouched.
     */
    public ArrayList<HashMap<String, String>> selectAddress(String created_date, String id){

        ArrayList<HashMap<String, String>> address = new ArrayList<HashMap<String, String>>();

        String query = "SELECT * FROM track_users where user_id = ? AND log_time LIKE ?";

        database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(id), "%" + created_date + "%"});
        try {
            if (cursor.moveToFirst()) {
                do {

                    HashMap<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {

                        map.put("log_time", cursor.getString(4));
                        map.put("address", cursor.getString(5));

                        map.put("distance", cursor.getString(6));
                        map.put("time", cursor.getString(7));
                        map.put("status", cursor.getString(8));
                    }


                    address.add(map);

                } while (cursor.moveToNext());
                Log.d("address data", address.toString());
            }
        }catch (Exception e){

        }
        cursor.close();
        database.close();

        return address;
    }


    /**
     * Returns every user_status1 row with no filter, in the order SQLite returns them.
     */
    public ArrayList<HashMap<String, String>> selectUserList(){
        ArrayList<HashMap<String, String>> alldata = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM user_status1 ";
        Log.d("query",query);
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(query,null);
        if(cursor.moveToFirst()) {
            do{
                HashMap<String, String> map = new HashMap<String,String>();
                for (int i = 0; i < cursor.getColumnCount(); i++){
                    map.put("_id",cursor.getString(0));
                    map.put("user_id",cursor.getString(1));
                    map.put("name",cursor.getString(2));
                    map.put("date",cursor.getString(3));
                    map.put("time",cursor.getString(4));
                }
                alldata.add(map);
                Log.d("all data",alldata.toString());
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return alldata;
    }

    /**
     * Checks only whether a row exists. It returns the given user_id if at least one row matches,
     * otherwise an empty string.
     */
    public String selectUserID(String user_id){
        String id = "";
        String query = "SELECT user_id FROM user_status1 where user_id=?";
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(user_id)});
        if(cursor.getCount() > 0){
            id = user_id;
        }

        cursor.close();
        database.close();
        return id;
    }


    /**
     * Same existence check against user_status. The date must equal the stored text exactly,
     * because this uses = rather than LIKE.
     */
    public String selectUserID1(String user_id, String created_date){
        String id = "";
        String query = "SELECT * FROM user_status where user_id = ? AND date = ?";
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(user_id), String.valueOf(created_date)});
        if(cursor.getCount() > 0){
            id = user_id;
        }

        cursor.close();
        database.close();
        return id;
    }

    /**
     * Reads only the first matching row, so the list holds zero or one map.
     */
    public ArrayList<HashMap<String, String>> selectUserInfo(String created_date, String id){

        String query = "SELECT * FROM user_status where user_id = ? AND date = ?";

        database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(id), String.valueOf(created_date)});

        ArrayList<HashMap<String, String>> alldata = new ArrayList<HashMap<String, String>>();
        if(cursor.moveToFirst()) {
            HashMap<String, String> map = new HashMap<String,String>();
            for (int i = 0; i < cursor.getColumnCount(); i++){
                map.put("_id",cursor.getString(0));
                map.put("user_id",cursor.getString(1));
                map.put("name",cursor.getString(2));
                map.put("date",cursor.getString(3));
                map.put("time",cursor.getString(4));
            }
            alldata.add(map);
            Log.d("all data",alldata.toString());
        }
        cursor.close();
        database.close();
        return alldata;
    }

}
