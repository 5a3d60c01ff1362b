/*
 * Creates and rebuilds the single wlan_info table, taking the file name, version, table and column
 * names from WlanProvider's constants so the provider and the schema stay in step.
 */
package com.velsatec.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WlanDatabaseHelper extends SQLiteOpenHelper{
    private static final String TAG = "WlanDatabaseHelper";

    public WlanDatabaseHelper(Context context) {
        super(context, WlanProvider.DATABASE_NAME, null, WlanProvider.DATABASE_VERSION);
        Log.d(TAG, "WlanDatabaseHelper");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate, create the database wlan");
        // Because _id is AUTOINCREMENT, ids start at 1 and are not reused, which lets the
        // provider's insert treat any id at or below zero as a failure.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WlanProvider.TABLE_NAME + "("
                + WlanProvider.WLAN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                + WlanProvider.WLAN_NAME + " TEXT," 
                + WlanProvider.WLAN_PWD + " TEXT,"
                + WlanProvider.WLAN_INFO + " TEXT"
                +");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i(TAG, "onUpgrade, upgrading database from version " + oldVersion + 
                " to " + newVersion + ", which will destroy all old data");
        // Any version change drops every stored network entry before onCreate recreates the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + WlanProvider.TABLE_NAME);
        onCreate(db);
    }
}
