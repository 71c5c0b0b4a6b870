/*
 * Loads the stored server URL, user ID and client ID from the last row of the permanentdata SQLite
 * table when constructed, and exposes them through getters and setters. The setters change only
 * this object's copies, not the table.
 */
package com.melrarix.concorderp.utility_classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrarix.concorderp.sqlite_database.SQLiteDbHelper;

public class QueryDatabase {
    SQLiteDatabase db;
    private Cursor cursor;
    String main_url,user_id,client_id;
    Context context;
    public QueryDatabase(Context context) {
       this.context=context;
       // The table is read once here; calling queryAlldata again refreshes the fields.
       queryAlldata();
    }
    public void queryAlldata(){
        db = new SQLiteDbHelper(context).getReadableDatabase();
        cursor = db.query("permanentdata", null, null, null, null,
                null, null);
        // The last row is taken as current; with an empty table all three fields stay null.
        if (cursor != null && cursor.moveToLast()) {
            main_url = cursor.getString(cursor.getColumnIndex("url"));
            user_id = cursor.getString(cursor.getColumnIndex("userid"));
            client_id= cursor.getString(cursor.getColumnIndex("clientid"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // The database is closed after each read, so the object keeps no open handle.
        db.close();
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
}
