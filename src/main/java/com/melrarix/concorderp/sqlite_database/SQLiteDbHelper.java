package com.melrarix.concorderp.sqlite_database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database holding the permanentdata table: one row per sign-in with the server url, the user id
 * and the client id. QueryDatabase reads the last row.
 */
public class SQLiteDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "permanent_data.db";
    private static final int DATABASE_VERSION = 1;

    public SQLiteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE permanentdata (url TEXT, userid TEXT, clientid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS permanentdata");
        onCreate(db);
    }
}
