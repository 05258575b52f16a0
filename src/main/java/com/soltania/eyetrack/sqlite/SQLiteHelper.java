/*
 * Names the app's database file "database.db" at schema version 1 and holds the CREATE TABLE text
 * for its four tables. onCreate and onUpgrade are empty, so the tables come into being only when
 * MyDataSource.open() executes these constants. SQLite applies type affinity, so declared sizes
 * such as varchar(20) or int(11) are not enforced as limits.
 */
package com.soltania.eyetrack.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    public SQLiteHelper(Context context) {
        // Passing null uses the default cursor factory. Raising the version would call onUpgrade,
        // which changes nothing.
        super(context, "database.db", null, 1);
    }

    /**
     * The tables are created by MyDataSource.open() on every open rather than here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Table Creation
     */
    public static final String GEO_LOGS = "CREATE TABLE IF NOT EXISTS geo_logs ( _id integer primary key autoincrement not null, "
            + " `user_id` int(11) NOT NULL, "
            + " lat varchar(20) NOT NULL, "
            + " long varchar(20) NOT NULL, "
            + " log_time datetime NOT NULL, "
            + " gps_flag varchar(10) NOT NULL, "
            + " status int(10) DEFAULT 0)";

    /**
     * Mirrors geo_logs up to log_time, then adds the required text columns address, distance, time
     * and status. MyDataSource reads these by index 5 to 8.
     */
    public static final String TRACK_USERS = "CREATE TABLE IF NOT EXISTS track_users ( _id integer primary key autoincrement not null, "
            + " `user_id` int(11) NOT NULL, "
            + " lat varchar(20) NOT NULL, "
            + " long varchar(20) NOT NULL, "
            + " log_time datetime NOT NULL, "
            + " address varchar(80) NOT NULL, "
            + " distance varchar(20) NOT NULL, "
            + " time varchar(20) NOT NULL, "
            + " status varchar(20) NOT NULL)";

    /**
     * Same columns as user_status1. MyDataSource looks this table up by user_id and exact date,
     * while user_status1 is listed whole or checked by user_id alone.
     */
    public static final String USER_STATUS = "CREATE TABLE IF NOT EXISTS user_status ( _id integer primary key autoincrement not null, "
            + " `user_id` int(11) NOT NULL, "
            + " name varchar(40) NOT NULL, "
            + " date datetime NOT NULL, "
            + " time varchar(20) DEFAULT '00:00:00')";

    public static final String USER_STATUS1 = "CREATE TABLE IF NOT EXISTS user_status1 ( _id integer primary key autoincrement not null, "
            + " `user_id` int(11) NOT NULL, "
            + " name varchar(40) NOT NULL, "
            + " date datetime NOT NULL, "
            + " time varchar(20) DEFAULT '00:00:00')";

}
