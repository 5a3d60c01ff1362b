/*
 * Opens or creates an SQLite database at the caller-supplied name at version 1 and, only when the
 * file is first created, builds one sms_brief table. The table holds an autoincrement _id plus
 * columns for a short SMS record.
 */
package com.velsatec.xcloud.datatransfer.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmsBriefDBHelper extends SQLiteOpenHelper {
    public static final String ID = "_id";

    public static final int DATABASE_VERSION = 1;
    
    public static final String TABLE_NAME = "sms_brief";

    public SmsBriefDBHelper(Context context, String databasePath) {
        super(context, databasePath, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAddressTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
    }

    private void createAddressTable(SQLiteDatabase db) {
        // In SQLite the declared type "long" contains none of the recognised keywords, so mtime
        // and simid get NUMERIC affinity, and whole numbers in them are still stored as integers.
        db.execSQL("create table " + TABLE_NAME + "(" + ID + " integer " +
                "primary key autoincrement, " +
                "mtime long, " +
                "readtype integer, " +
                "seen text, " +
                "boxtype integer, " +
                "simid long, " +
                "lock integer, " +
                "smsAddress text, " +
                "sc text, " +
                "body text);");
    }
}
