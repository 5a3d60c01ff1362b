/*
 * Opens a SQLite database file named by BROWSER_DATABASE_NAME. When the file is first created, it
 * builds one table of browser entries with bookmark, title, URL, visit count and date columns.
 */
package com.velsatec.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BrowserDatabaseHelper extends SQLiteOpenHelper {
    public static final String BROWSER_DATABASE_NAME = "xcloud_browser.db";
    public static final int BROWSER_DATABASE_VERSION = 1;

    /**
     * Holds the table name so callers can query the same string that the create statement uses.
     */
    public static interface browserTables {
        public static final String Browser = "BrowserRecorder";
    }

    public BrowserDatabaseHelper(Context context) {
        super(context, BROWSER_DATABASE_NAME, null, BROWSER_DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // The if-not-exists clause makes a repeated create harmless. An insert that omits recycle
        // or type gets 0 and 512.
        db.execSQL("create table if not exists "
                + browserTables.Browser
                + " (" + "_id integer primary key autoincrement,"
                + "bookmark integer," + "title text," + "url text,"
                + "visits integer," + " date long," + "recycle integer NOT NULL DEFAULT 0,"
                + "updated long," + "type integer NOT NULL DEFAULT 512"
                + ")");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
